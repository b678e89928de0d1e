/*
 * Shows a modal dialog for picking a duration in hours, minutes and seconds, and passes the result
 * to onNewTimerValue. The three selected fields are shared state: setSelectedValues seeds them,
 * onCreate copies them into the pickers, and each picker's listener writes changes back, so OK
 * reports what the wheels show.
 */
package com.valterel.kahunas.supportingFiles

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.valterel.kahunas.R
import com.shawnlin.numberpicker.NumberPicker

class CustomDurationPicker(contex: Context) : Dialog(contex) {

    private var selectedHour = 0
    private var selectedMin = 0
    private var selectedSec = 0
    /**
     * Called only from the OK button, with hours, minutes and seconds in that order; when null, OK
     * just closes the dialog.
     */
    var onNewTimerValue: ((Int, Int, Int) -> Unit)? = null

    /**
     * Works before or after the dialog is shown: before onCreate the lookups find no views, the ?.
     * calls skip them, and initNumberPickers applies the stored fields later.
     */
    fun setSelectedValues(hours: Int, mins: Int, secs: Int) {
        this.selectedHour = hours
        this.selectedMin = mins
        this.selectedSec = secs

        findViewById<NumberPicker>(R.id.hours_number_picker)?.value = selectedHour
        findViewById<NumberPicker>(R.id.min_number_picker)?.value = selectedMin
        findViewById<NumberPicker>(R.id.secs_number_picker)?.value = selectedSec
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the calls below, since each finds its views in this layout.
        setContentView(R.layout.dialog_custom_duration_picker)
        // Back presses and outside touches do nothing, so only the OK or Cancel button closes the
        // dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setTheme()
        initNumberPickers()
        initTargets()
    }

    private fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let { color ->
            findViewById<TextView>(R.id.ok_btn)?.setTextColor(color)
            findViewById<TextView>(R.id.cancel_btn)?.setTextColor(color)
        }
    }

    private fun initNumberPickers() {
        findViewById<NumberPicker>(R.id.hours_number_picker)?.apply {
            // Bounds are set before value so the stored value falls inside the range; hours run
            // from 0 to 10.
            minValue = 0
            maxValue = 10
            value = selectedHour
        }

        findViewById<NumberPicker>(R.id.min_number_picker)?.apply {
            minValue = 0
            maxValue = 59
            value = selectedMin
        }

        findViewById<NumberPicker>(R.id.secs_number_picker)?.apply {
            minValue = 0
            maxValue = 59
            value = selectedSec
        }

        // Pads each wheel label to two digits, so 5 shows as 05.
        findViewById<NumberPicker>(R.id.hours_number_picker)?.setFormatter("%02d")
        findViewById<NumberPicker>(R.id.min_number_picker)?.setFormatter("%02d")
        findViewById<NumberPicker>(R.id.secs_number_picker)?.setFormatter("%02d")
    }

    private fun initTargets() {
        findViewById<NumberPicker>(R.id.hours_number_picker)?.setOnValueChangedListener { _, _, newVal ->
            selectedHour = newVal
        }

        findViewById<NumberPicker>(R.id.min_number_picker)?.setOnValueChangedListener { _, _, newVal ->
            selectedMin = newVal
        }

        findViewById<NumberPicker>(R.id.secs_number_picker)?.setOnValueChangedListener { _, _, newVal ->
            selectedSec = newVal
        }

        findViewById<TextView>(R.id.ok_btn)?.setOnClickListener {
            onNewTimerValue?.invoke(selectedHour, selectedMin, selectedSec)
            dismiss()
        }

        findViewById<TextView>(R.id.cancel_btn)?.setOnClickListener {
            dismiss()
        }
    }
}
