package com.valterel.kahunas.supportingFiles.timerx.core

/**
 * Counts down from its start time to zero, where it stops. Built by TimerBuilder.
 */
class Timer internal constructor(
    startMillis: Long,
    format: String,
    useExactDelay: Boolean,
    tickListener: ((Long, CharSequence) -> Unit)?,
    actions: List<Pair<Long, () -> Unit>>
) : TimeCounter(startMillis, format, useExactDelay, tickListener, emptyList(), actions) {

    override fun valueAt(startMillis: Long, countedMillis: Long) = maxOf(0L, startMillis - countedMillis)

    override fun hasReached(value: Long, mark: Long) = value <= mark

    override fun millisToNextStep(value: Long, step: Long) = (value % step).takeIf { it > 0 } ?: step

    override fun isFinished(value: Long) = value == 0L
}
