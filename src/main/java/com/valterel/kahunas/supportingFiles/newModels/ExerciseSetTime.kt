/*
 * One timed set's heart rate, calories, reps and rpe as strings, with its times and is_logged
 * value; all nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class ExerciseSetTime(
    var heart_rate: String? = null,
    var calories: String? = null,
    var performed_at: String? = null,
    var reps: String? = null,
    var rpe: String? = null,
    var log_time: String? = null,
    var is_logged: Int? = null
)
