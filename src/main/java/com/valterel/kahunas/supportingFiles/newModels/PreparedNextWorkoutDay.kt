package com.valterel.kahunas.supportingFiles.newModels

/**
 * The day to open next in a plan, saved under "preparedDay<plan_uuid>" after a logged workout.
 */
data class PreparedNextWorkoutDay(
    val plan_uuid: String? = null,
    val day_title: String? = null,
    val day_position: Int? = null
)
