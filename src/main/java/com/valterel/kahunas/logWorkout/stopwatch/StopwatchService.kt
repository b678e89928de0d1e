package com.valterel.kahunas.logWorkout.stopwatch

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutBroadcastReceiver
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutCountdownBroadcastReceiver

/**
 * Started service behind the log screen's workout stopwatch and rest countdown. It ticks once a
 * second on the main looper and reports each value through local broadcasts, which the log
 * screen's receivers pick up. StopwatchServiceUtils sends it the commands below.
 */
class StopwatchService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            tick()
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> startStopwatch()
            ACTION_PAUSE -> pauseStopwatch()
            ACTION_RESUME -> resumeStopwatch()
            ACTION_RESET -> resetAll()
            ACTION_COUNTDOWN_START -> startCountdown(intent.getStringExtra(EXTRA_REST_PERIOD))
            ACTION_COUNTDOWN_PAUSE -> pauseCountdown()
            ACTION_COUNTDOWN_RESUME -> resumeCountdown()
        }
        handler.removeCallbacks(ticker)
        handler.post(ticker)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(ticker)
        super.onDestroy()
    }

    /**
     * Starts counting. After a "timer only" stop the count goes on from the saved value; a running
     * stopwatch keeps its count; a pending reset starts again from zero.
     */
    private fun startStopwatch() {
        if (resetTimers) {
            resetAll()
        } else if (stopwatchBase == null && !isTimerPaused) {
            stopwatchMillis = parseMillis(DataManager.shared.getSavedTimerValue())
            stopwatchBase = SystemClock.elapsedRealtime()
        }
        DataManager.shared.setIsTimerOnly(false)
    }

    private fun pauseStopwatch() {
        if (isTimerPaused) return
        stopwatchMillis = currentStopwatchMillis()
        stopwatchBase = null
        isTimerPaused = true
        DataManager.shared.saveTimerValue(formatMillis(stopwatchMillis))
    }

    private fun resumeStopwatch() {
        if (!isTimerPaused) return
        isTimerPaused = false
        stopwatchBase = SystemClock.elapsedRealtime()
    }

    private fun resetAll() {
        resetTimers = false
        isTimerPaused = false
        stopwatchMillis = 0L
        stopwatchBase = SystemClock.elapsedRealtime()
        stopCountdown()
    }

    /**
     * The coach's period (seconds) is used unless the user overrides it, or it is missing or 0;
     * the user's own period from the rest timer settings is used then.
     */
    private fun startCountdown(restPeriod: String?) {
        val coachSeconds = restPeriod?.toLongOrNull() ?: 0L
        val seconds =
            if (DataManager.shared.overrideRestTimerSwitchStatus || coachSeconds <= 0L) ownRestPeriodSeconds()
            else coachSeconds
        countdownEnd = SystemClock.elapsedRealtime() + seconds * 1000L
        countdownLeft = seconds * 1000L
        isCountDownTimerRunning = true
        isCountDownTimerPaused = false
        sendCountdownValue()
    }

    private fun stopCountdown() = stopCountdownState()

    private fun pauseCountdown() {
        if (!isCountDownTimerRunning) return
        countdownLeft = currentCountdownLeft()
        countdownEnd = null
        isCountDownTimerPaused = true
        DataManager.shared.saveLastRestTimerValue(formatMillis(countdownLeft))
    }

    private fun resumeCountdown() {
        if (!isCountDownTimerPaused) return
        isCountDownTimerPaused = false
        countdownEnd = SystemClock.elapsedRealtime() + countdownLeft
    }

    private fun tick() {
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        if (!isTimerPaused && stopwatchBase != null) {
            val millis = currentStopwatchMillis()
            broadcastManager.sendBroadcast(Intent(LogWorkoutBroadcastReceiver.ACTION).apply {
                putExtra(LogWorkoutBroadcastReceiver.EXTRA_TIME, formatMillis(millis))
                putExtra(LogWorkoutBroadcastReceiver.EXTRA_MILLIS, millis)
            })
        }
        if (isCountDownTimerRunning && !isCountDownTimerPaused) {
            if (currentCountdownLeft() <= 0L) {
                stopCountdown()
                broadcastManager.sendBroadcast(Intent(LogWorkoutCountdownBroadcastReceiver.ACTION_COMPLETED))
            } else {
                sendCountdownValue()
            }
        }
    }

    private fun sendCountdownValue() {
        val text = formatMillis(currentCountdownLeft() + 999L)
        DataManager.shared.saveLastRestTimerValue(text)
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent(LogWorkoutCountdownBroadcastReceiver.ACTION_TICK)
                .putExtra(LogWorkoutCountdownBroadcastReceiver.EXTRA_TIME, text)
        )
    }

    companion object {
        const val ACTION_START = "com.valterel.kahunas.stopwatch.start"
        const val ACTION_PAUSE = "com.valterel.kahunas.stopwatch.pause"
        const val ACTION_RESUME = "com.valterel.kahunas.stopwatch.resume"
        const val ACTION_RESET = "com.valterel.kahunas.stopwatch.reset"
        const val ACTION_COUNTDOWN_START = "com.valterel.kahunas.countdown.start"
        const val ACTION_COUNTDOWN_PAUSE = "com.valterel.kahunas.countdown.pause"
        const val ACTION_COUNTDOWN_RESUME = "com.valterel.kahunas.countdown.resume"
        const val EXTRA_REST_PERIOD = "com.valterel.kahunas.countdown.rest.period"

        /** Key of the user's own rest period in seconds (rest timer settings). */
        const val OWN_REST_PERIOD_KEY = "restTimerOwnPeriod"
        const val DEFAULT_REST_PERIOD = 60L

        var isTimerPaused = false
        var resetTimers = false
        var isCountDownTimerRunning = false
        var isCountDownTimerPaused = false

        // Stopwatch: millis counted up to stopwatchBase (elapsed-realtime mark), null while paused.
        private var stopwatchMillis = 0L
        private var stopwatchBase: Long? = null
        // Countdown: end mark while running, millis left while paused.
        private var countdownEnd: Long? = null
        private var countdownLeft = 0L

        fun ownRestPeriodSeconds(): Long =
            DataManager.shared.getSavedString(OWN_REST_PERIOD_KEY)?.toLongOrNull() ?: DEFAULT_REST_PERIOD

        /**
         * "Timer only" stop: the count so far is saved so that the next start goes on from it.
         */
        internal fun keepTimerValue() {
            if (stopwatchBase != null) stopwatchMillis = currentStopwatchMillis()
            stopwatchBase = null
            DataManager.shared.saveTimerValue(formatMillis(stopwatchMillis))
            DataManager.shared.setIsTimerOnly(true)
            stopCountdownState()
        }

        /** Clears the counts once the service is stopped for good. */
        internal fun clearState() {
            isTimerPaused = false
            resetTimers = false
            stopwatchMillis = 0L
            stopwatchBase = null
            stopCountdownState()
        }

        internal fun stopCountdownState() {
            countdownEnd = null
            countdownLeft = 0L
            isCountDownTimerRunning = false
            isCountDownTimerPaused = false
        }

        private fun currentStopwatchMillis(): Long =
            stopwatchMillis + (stopwatchBase?.let { SystemClock.elapsedRealtime() - it } ?: 0L)

        private fun currentCountdownLeft(): Long =
            countdownEnd?.let { maxOf(0L, it - SystemClock.elapsedRealtime()) } ?: countdownLeft

        /** "HH:MM:SS", e.g. 3725000 ms gives "01:02:05". */
        fun formatMillis(millis: Long): String {
            val secs = millis / 1000L
            return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)
        }

        /** Reads "HH:MM:SS" or "MM:SS" back into millis; anything else gives 0. */
        fun parseMillis(text: String?): Long {
            val parts = text?.split(":")?.map { it.trim().toLongOrNull() ?: return 0L } ?: return 0L
            if (parts.isEmpty() || parts.size > 3) return 0L
            return parts.fold(0L) { acc, v -> acc * 60 + v } * 1000L
        }
    }
}
