/*
 * Counts up from the start offset on TimeCounter's engine, which gets format changes but never
 * timed actions.
 */
package com.valterel.kahunas.supportingFiles.timerx.core

/**
 * Counts up from its start time until stopped. Built by StopwatchBuilder.
 */
class Stopwatch internal constructor(
    startMillis: Long,
    format: String,
    useExactDelay: Boolean,
    tickListener: ((Long, CharSequence) -> Unit)?,
    formatChanges: List<Pair<Long, String>>
) : TimeCounter(startMillis, format, useExactDelay, tickListener, formatChanges, emptyList()) {

    override fun valueAt(startMillis: Long, countedMillis: Long) = startMillis + countedMillis

    override fun hasReached(value: Long, mark: Long) = value >= mark

    /**
     * E.g. value 2300 with step 1000 gives 1000 - 300 = 700 ms, so the next tick lands at 3000.
     */
    override fun millisToNextStep(value: Long, step: Long) = step - value % step
}
