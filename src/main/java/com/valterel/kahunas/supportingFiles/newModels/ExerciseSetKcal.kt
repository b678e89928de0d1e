/*
 * One set's kcal with its times and is_logged value, all nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class ExerciseSetKcal(
    var kcal: String? = null,
    var log_time: String? = null,
    var performed_at: String? = null,
    var is_logged: Int? = null
)
