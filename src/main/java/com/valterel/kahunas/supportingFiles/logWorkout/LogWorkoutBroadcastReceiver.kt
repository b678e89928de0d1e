package com.valterel.kahunas.supportingFiles.logWorkout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the workout stopwatch ticks that StopwatchService sends through LocalBroadcastManager.
 */
class LogWorkoutBroadcastReceiver(private val callback: LogWorkoutBroadcastCallback) : BroadcastReceiver() {

    interface LogWorkoutBroadcastCallback {
        fun onGetTimeValue(time: String, mills: Long)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != ACTION) return
        callback.onGetTimeValue(intent.getStringExtra(EXTRA_TIME) ?: "", intent.getLongExtra(EXTRA_MILLIS, 0L))
    }

    companion object {
        const val ACTION = "com.valterel.kahunas.timer.action"
        const val EXTRA_TIME = "com.valterel.kahunas.timer.extra.time"
        const val EXTRA_MILLIS = "com.valterel.kahunas.timer.extra.millis"
    }
}
