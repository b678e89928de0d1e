/*
 * One set's number, reps and weight, with weight_unit and bodyweight codes plus times; every field
 * is nullable and mutable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class ExerciseSetReps(
    var setNumber: String? = null,
    var reps: String? = null,
    var weight: String? = null,
    var weight_unit: Int? = null,
    var bodyweight: Int? = null,
    var log_time: String? = null,
    var performed_at: String? = null
)
