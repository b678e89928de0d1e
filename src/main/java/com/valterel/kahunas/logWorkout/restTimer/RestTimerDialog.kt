/*
 * Shows the rest timer settings and binds each control straight to DataManager, so every change is
 * saved at once and nothing is written when the dialog closes. The own-period label opens
 * CustomDurationPicker, which stores the picked total in seconds under
 * StopwatchService.OWN_REST_PERIOD_KEY. StopwatchService reads that key again only when a
 * countdown starts, so a new period applies from the next rest on.
 */
package com.valterel.kahunas.logWorkout.restTimer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.supportingFiles.CustomDurationPicker
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager

/**
 * Rest timer settings, opened from the log screen's header: the rest countdown after logged sets
 * on or off, the user's own rest period in place of the coach's, and the "still working out"
 * reminder while the app is in the background.
 */
class RestTimerDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rest_timer)

        // isChecked is set before the listener is attached, here and for the two switches below,
        // so loading the saved value does not write it back.
        findViewById<CompoundButton>(R.id.rest_timer_switch)?.apply {
            isChecked = DataManager.shared.restTimerSwitchStatus
            setOnCheckedChangeListener { _, checked -> DataManager.shared.restTimerSwitchStatus = checked }
        }
        findViewById<CompoundButton>(R.id.rest_timer_override_switch)?.apply {
            isChecked = DataManager.shared.overrideRestTimerSwitchStatus
            setOnCheckedChangeListener { _, checked -> DataManager.shared.overrideRestTimerSwitchStatus = checked }
        }
        findViewById<CompoundButton>(R.id.rest_timer_notification_switch)?.apply {
            // The property is typed Boolean?, so == true gives the plain Boolean the switch needs;
            // its getter already yields true when nothing was saved.
            isChecked = DataManager.shared.notificationRestTimerSwitchStatus == true
            setOnCheckedChangeListener { _, checked -> DataManager.shared.notificationRestTimerSwitchStatus = checked }
        }

        // Unlike the switches, this view is required: !! throws if the layout has no
        // rest_timer_own_period.
        val ownPeriod = findViewById<TextView>(R.id.rest_timer_own_period)!!
        ownPeriod.text = StopwatchService.formatMillis(StopwatchService.ownRestPeriodSeconds() * 1000L)
        ownPeriod.setOnClickListener {
            val seconds = StopwatchService.ownRestPeriodSeconds()
            CustomDurationPicker(context).apply {
                // Splits the total seconds into picker columns: 3725 gives 3725/3600 = 1 h,
                // 3725/60 % 60 = 2 min and 3725 % 60 = 5 s.
                setSelectedValues((seconds / 3600).toInt(), (seconds / 60 % 60).toInt(), (seconds % 60).toInt())
                // Stored as a decimal string so ownRestPeriodSeconds can read it back with
                // toLongOrNull; 0 h 1 m 30 s is stored as "90".
                onNewTimerValue = { h, m, s ->
                    val picked = h * 3600L + m * 60L + s
                    DataManager.shared.saveString(picked.toString(), StopwatchService.OWN_REST_PERIOD_KEY)
                    ownPeriod.text = StopwatchService.formatMillis(picked * 1000L)
                }
            }.show()
        }

        findViewById<TextView>(R.id.rest_timer_done_btn)?.apply {
            KIOThemeManager.shared.accentColor()?.let {
                setTextColor(it)
                ownPeriod.setTextColor(it)
            }
            setOnClickListener { dismiss() }
        }
    }
}
