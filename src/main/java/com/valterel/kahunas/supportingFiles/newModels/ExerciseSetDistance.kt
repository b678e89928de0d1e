/*
 * One set's distance and unit with its times and is_logged value; every field nullable and
 * mutable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class ExerciseSetDistance(
    var distance: String? = null,
    var distance_unit: String? = null,
    var performed_at: String? = null,
    var log_time: String? = null,
    var is_logged: Int? = null
)
