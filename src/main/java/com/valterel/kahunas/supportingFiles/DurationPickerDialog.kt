/*
 * Wraps CustomDurationPicker for hours and minutes: it opens at the given values with seconds at
 * zero and passes only hours and minutes on.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.view.View
import com.valterel.kahunas.R

/**
 * Hours-and-minutes picker: CustomDurationPicker with its seconds column hidden.
 */
class DurationPickerDialog(
    context: Context,
    hours: Int,
    mins: Int,
    callback: DurationPickerCallback
) {
    interface DurationPickerCallback {
        fun onDurationSelected(hours: Int, mins: Int)
    }

    private val picker = CustomDurationPicker(context).apply {
        setSelectedValues(hours, mins, 0)
        onNewTimerValue = { h, m, _ -> callback.onDurationSelected(h, m) }
    }

    fun show() {
        picker.show()
        // Hidden only after show(), because the dialog's views are created when it is first shown.
        picker.findViewById<View>(R.id.secs_number_picker)?.visibility = View.GONE
    }
}
