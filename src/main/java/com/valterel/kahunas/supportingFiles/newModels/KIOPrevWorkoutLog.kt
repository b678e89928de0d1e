package com.valterel.kahunas.supportingFiles.newModels

/**
 * The previous log of a workout day: one item per logged workout exercise.
 */
class KIOPrevWorkoutLog : ArrayList<KIOPrevWorkoutLogItem>()

data class KIOPrevWorkoutLogItem(
    val workout_exercise_uuid: String? = null,
    val logged_data: List<LoggedData>? = null,
    val achievement: List<Achievement?>? = null
)
