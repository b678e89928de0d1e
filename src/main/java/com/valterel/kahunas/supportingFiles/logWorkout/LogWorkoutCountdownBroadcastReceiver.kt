package com.valterel.kahunas.supportingFiles.logWorkout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the rest countdown broadcasts: a start request from a logged set or circuit round, the
 * ticks and the end sent by StopwatchService.
 */
class LogWorkoutCountdownBroadcastReceiver(private val callback: LogWorkoutCountdownBroadcastCallback) : BroadcastReceiver() {

    interface LogWorkoutCountdownBroadcastCallback {
        fun onCountdownTimerStart(restPeriod: String)
        fun onCountdownTimerCompleted()
        fun onGetCountdownTimeValue(time: String)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            // The coach's period is absent when the user's own period applies.
            ACTION_START -> callback.onCountdownTimerStart(intent.getStringExtra(EXTRA_COACH_REST_PERIOD) ?: "")
            ACTION_TICK -> callback.onGetCountdownTimeValue(intent.getStringExtra(EXTRA_TIME) ?: "")
            ACTION_COMPLETED -> callback.onCountdownTimerCompleted()
        }
    }

    companion object {
        const val ACTION_TICK = "com.valterel.kahunas.countdown.timer.action"
        const val ACTION_START = "com.valterel.kahunas.countdown.start.timer.action"
        const val ACTION_COMPLETED = "com.valterel.kahunas.countdown.completed.timer.action"
        const val EXTRA_COACH_REST_PERIOD = "com.valterel.kahunas.workout.log.rest.timer.coach.extra"
        const val EXTRA_TIME = "com.valterel.kahunas.countdown.extra.time"
    }
}
