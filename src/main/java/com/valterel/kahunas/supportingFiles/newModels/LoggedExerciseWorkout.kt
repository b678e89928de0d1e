/*
 * Describes one exercise entry of a logged workout as a data class.
 */
package com.valterel.kahunas.supportingFiles.newModels

/**
 * Every field is nullable and defaulted; only the last four are mutable, with is_logged starting
 * at 0 and rest_period at "0".
 */
data class LoggedExerciseWorkout(
    val workout_exercise_uuid: String? = null,
    val exercise_uuid: String? = null,
    val exercise_name: String? = null,
    val exercise_type: Int? = null,
    val group_type: Int? = null,
    val circuit_uuid: String? = null,
    val total_rounds: Int? = null,
    var is_logged: Int? = 0,
    var rest_period: String? = "0",
    var logged_data: ArrayList<Any>? = null,
    var notes: String? = null
)
