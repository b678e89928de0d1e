package com.valterel.kahunas.workout.logbook.exercises.exerciseDetails

/**
 * The span of an exercise's history to show.
 */
enum class HistoryTermFilter {
    Month
}
