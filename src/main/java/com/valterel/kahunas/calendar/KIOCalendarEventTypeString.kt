package com.valterel.kahunas.calendar

/**
 * The event types the calendar treats specially; value is the type's title as the server names it.
 */
enum class KIOCalendarEventTypeString(val value: String) {
    TrainingPhase("Training Phase"),
    MenstrualCycle("Menstrual Cycle")
}
