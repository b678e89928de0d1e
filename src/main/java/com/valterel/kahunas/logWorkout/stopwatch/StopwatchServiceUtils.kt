package com.valterel.kahunas.logWorkout.stopwatch

import android.content.Context
import android.content.Intent

/**
 * Sends the log screen's stopwatch and rest countdown commands to StopwatchService.
 */
class StopwatchServiceUtils(private val context: Context) {

    fun startTimerService() = send(StopwatchService.ACTION_START)

    fun pauseTimerService() = send(StopwatchService.ACTION_PAUSE)

    fun resumeTimerService() = send(StopwatchService.ACTION_RESUME)

    fun resetAll() = send(StopwatchService.ACTION_RESET)

    /** restPeriod: the coach's rest in seconds, or empty for the user's own period. */
    fun startCountdownTimerService(restPeriod: String) {
        context.startService(
            Intent(context, StopwatchService::class.java)
                .setAction(StopwatchService.ACTION_COUNTDOWN_START)
                .putExtra(StopwatchService.EXTRA_REST_PERIOD, restPeriod)
        )
    }

    /** Stops the countdown only; nothing is started for it. */
    fun stopCountdownTimerService() {
        StopwatchService.stopCountdownState()
    }

    fun pauseCountdownTimerService() = send(StopwatchService.ACTION_COUNTDOWN_PAUSE)

    fun resumeCountdownTimerService() = send(StopwatchService.ACTION_COUNTDOWN_RESUME)

    /** Stops the service and keeps the time reached, so the workout can go on later. */
    fun stopTimerOnlyService() {
        StopwatchService.keepTimerValue()
        context.stopService(Intent(context, StopwatchService::class.java))
    }

    /** Stops the service and drops both counts. */
    fun stopTimerService() {
        StopwatchService.clearState()
        context.stopService(Intent(context, StopwatchService::class.java))
    }

    private fun send(action: String) {
        context.startService(Intent(context, StopwatchService::class.java).setAction(action))
    }
}
