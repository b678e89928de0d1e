package com.valterel.kahunas.supportingFiles

import com.valterel.kahunas.supportingFiles.timerx.core.StopwatchBuilder
import java.util.concurrent.TimeUnit

internal class ExerciseStopwatchInitStopwatch1(
    private val startTime: Long?,
    private val stopwatch: ExerciseStopwatch
) : Function1<StopwatchBuilder, Unit> {
    override fun invoke(builder: StopwatchBuilder) {
        builder.useExactDelay(true)
        // A null startTime starts the count at zero.
        builder.startTime(startTime ?: 0L, TimeUnit.MILLISECONDS)
        builder.startFormat("HH:MM:SS")
        builder.changeFormatWhen(1L, TimeUnit.HOURS, "HH:MM:SS")
        builder.onTick { millis, formatted ->
            stopwatch.lastMillis = millis
            stopwatch.lastValue = formatted.toString()
            stopwatch.mListener?.onTick(millis, formatted.toString())
        }
    }
}
