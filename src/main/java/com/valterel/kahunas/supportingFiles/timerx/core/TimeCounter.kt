package com.valterel.kahunas.supportingFiles.timerx.core

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.math.abs

/**
 * The engine shared by Timer and Stopwatch: counts time on the main looper and reports it through
 * the tick listener, formatted by the letters H, M and S (e.g. "HH:MM:SS"). A mark (a format
 * change or an action at a given time) fires once, on the first tick that reaches it.
 */
abstract class TimeCounter internal constructor(
    private val startMillis: Long,
    private var format: String,
    private val useExactDelay: Boolean,
    private var tickListener: ((Long, CharSequence) -> Unit)?,
    formatChanges: List<Pair<Long, String>>,
    actions: List<Pair<Long, () -> Unit>>
) {
    private val handler = Handler(Looper.getMainLooper())
    private val pendingFormats = formatChanges.toMutableList()
    private val pendingActions = actions.toMutableList()
    private var countedMillis = 0L
    private var runStartedAt = 0L
    private var running = false
    private val tickRunnable = Runnable { tick() }

    /** The value shown for the time counted so far: elapsed time or time left. */
    protected abstract fun valueAt(startMillis: Long, countedMillis: Long): Long

    /** Whether the value has got to the mark in the direction this counter runs. */
    protected abstract fun hasReached(value: Long, mark: Long): Boolean

    /** Milliseconds until the value next crosses a whole step. */
    protected abstract fun millisToNextStep(value: Long, step: Long): Long

    protected open fun isFinished(value: Long) = false

    fun start() {
        if (running) return
        running = true
        runStartedAt = SystemClock.elapsedRealtime()
        tick()
    }

    fun stop() {
        if (!running) return
        countedMillis += SystemClock.elapsedRealtime() - runStartedAt
        running = false
        handler.removeCallbacks(tickRunnable)
    }

    /** Stops counting and drops the listener and the pending actions. */
    fun release() {
        stop()
        tickListener = null
        pendingActions.clear()
    }

    private fun tick() {
        val value = valueAt(startMillis, countedMillis + SystemClock.elapsedRealtime() - runStartedAt)
        pendingFormats.filter { hasReached(value, it.first) }.forEach {
            format = it.second
            pendingFormats.remove(it)
        }
        val dueActions = pendingActions.filter { hasReached(value, it.first) }
        pendingActions.removeAll(dueActions)
        tickListener?.invoke(value, formatTime(value, format))
        dueActions.forEach { it.second() }
        if (isFinished(value)) {
            stop()
        } else if (running) {
            val step = stepOf(format)
            var delay = if (useExactDelay) millisToNextStep(value, step) else step
            (pendingFormats.map { it.first } + pendingActions.map { it.first }).forEach {
                delay = minOf(delay, abs(value - it))
            }
            handler.postDelayed(tickRunnable, maxOf(delay, 1L))
        }
    }

    internal companion object {
        private fun unitMillis(letter: Char): Long? = when (letter) {
            'H' -> 3_600_000L
            'M' -> 60_000L
            'S' -> 1_000L
            else -> null
        }

        /** The smallest unit in the format, so each tick changes the text. */
        fun stepOf(format: String): Long =
            "SMH".firstOrNull { it in format }?.let { unitMillis(it) } ?: 1_000L

        /**
         * Each run of a letter shows that unit padded to the run's length. The largest unit in
         * the format is not wrapped, so "MM:SS" shows 90 minutes as "90:00".
         */
        fun formatTime(millis: Long, format: String): String {
            val largest = "HMS".firstOrNull { it in format }
            val out = StringBuilder()
            var i = 0
            while (i < format.length) {
                val letter = format[i]
                var end = i
                while (end < format.length && format[end] == letter) end++
                val unit = unitMillis(letter)
                if (unit == null) {
                    out.append(format, i, end)
                } else {
                    val whole = millis / unit
                    out.append((if (letter == largest) whole else whole % 60).toString().padStart(end - i, '0'))
                }
                i = end
            }
            return out.toString()
        }
    }
}
