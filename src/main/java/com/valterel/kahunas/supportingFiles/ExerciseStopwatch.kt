package com.valterel.kahunas.supportingFiles

import com.valterel.kahunas.supportingFiles.timerx.core.Stopwatch
import com.valterel.kahunas.supportingFiles.timerx.core.StopwatchBuilder
import java.util.concurrent.TimeUnit

/**
 * Stopwatch of one exercise row. It keeps the last tick (milliseconds and its "HH:MM:SS" text)
 * and hands each tick on to mListener.
 */
class ExerciseStopwatch {
    var lastMillis: Long = 0L
    var lastValue: String = ""
    var mListener: Listener? = null
    private var stopwatch: Stopwatch? = null

    interface Listener {
        fun onTick(millis: Long, value: String)
    }

    /** Builds the stopwatch to count on from startTime (milliseconds; null starts at zero). */
    fun initStopwatch(startTime: Long?) {
        stopwatch?.release()
        stopwatch = StopwatchBuilder().also { builder ->
            builder.useExactDelay(true)
            // A null startTime starts the count at zero.
            builder.startTime(startTime ?: 0L, TimeUnit.MILLISECONDS)
            builder.startFormat("HH:MM:SS")
            builder.changeFormatWhen(1L, TimeUnit.HOURS, "HH:MM:SS")
            builder.onTick { millis, formatted ->
                lastMillis = millis
                lastValue = formatted.toString()
                mListener?.onTick(millis, formatted.toString())
            }
        }.build()
    }

    fun start() {
        stopwatch?.start()
    }

    fun stop() {
        stopwatch?.stop()
    }
}
