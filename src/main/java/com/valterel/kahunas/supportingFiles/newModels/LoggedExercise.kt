/*
 * Groups one exercise's identifiers, name, type, logged flag and notes with its per-set LoggedData
 * list.
 */
package com.valterel.kahunas.supportingFiles.newModels

/**
 * Only is_logged and notes are mutable; logged_data defaults to empty but may still be null.
 */
data class LoggedExercise(
    val workout_exercise_uuid: String? = null,
    val exercise_uuid: String? = null,
    val exercise_name: String? = null,
    val exercise_type: Int? = null,
    var is_logged: Int? = null,
    val logged_data: List<LoggedData>? = emptyList(),
    var notes: String? = null,
)
