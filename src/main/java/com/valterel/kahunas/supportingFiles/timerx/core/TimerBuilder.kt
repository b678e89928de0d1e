package com.valterel.kahunas.supportingFiles.timerx.core

import java.util.concurrent.TimeUnit

class TimerBuilder {
    private var startMillis = 0L
    private var format = "HH:MM:SS"
    private var useExactDelay = false
    private var tickListener: ((Long, CharSequence) -> Unit)? = null
    private val actions = ArrayList<Pair<Long, () -> Unit>>()

    fun startTime(time: Long, unit: TimeUnit) = apply { startMillis = unit.toMillis(time) }

    fun startFormat(format: String) = apply { this.format = format }

    /** With exact delay each tick lands on a whole step of the time left, not a step after the last tick. */
    fun useExactDelay(useExactDelay: Boolean) = apply { this.useExactDelay = useExactDelay }

    fun onTick(listener: (millis: Long, time: CharSequence) -> Unit) = apply { tickListener = listener }

    /** Runs the action once, when the time left gets to the given time. */
    fun actionWhen(time: Long, unit: TimeUnit, action: () -> Unit) = apply { actions.add(unit.toMillis(time) to action) }

    fun build() = Timer(startMillis, format, useExactDelay, tickListener, actions)
}
