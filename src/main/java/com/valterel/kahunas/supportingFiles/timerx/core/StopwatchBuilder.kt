package com.valterel.kahunas.supportingFiles.timerx.core

import java.util.concurrent.TimeUnit

class StopwatchBuilder {
    private var startMillis = 0L
    private var format = "HH:MM:SS"
    private var useExactDelay = false
    private var tickListener: ((Long, CharSequence) -> Unit)? = null
    private val formatChanges = ArrayList<Pair<Long, String>>()

    fun startTime(time: Long, unit: TimeUnit) = apply { startMillis = unit.toMillis(time) }

    fun startFormat(format: String) = apply { this.format = format }

    /** With exact delay each tick lands on a whole step of the elapsed time, not a step after the last tick. */
    fun useExactDelay(useExactDelay: Boolean) = apply { this.useExactDelay = useExactDelay }

    /** Switches to the new format once the elapsed time gets to the given time. */
    fun changeFormatWhen(time: Long, unit: TimeUnit, newFormat: String) =
        apply { formatChanges.add(unit.toMillis(time) to newFormat) }

    fun onTick(listener: (millis: Long, time: CharSequence) -> Unit) = apply { tickListener = listener }

    fun build() = Stopwatch(startMillis, format, useExactDelay, tickListener, formatChanges)
}
