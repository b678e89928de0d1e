package com.valterel.kahunas.supportingFiles.model

/**
 * One set of an exercise on the old log screen.
 */
data class KIOExerciseSet(
    var id: String? = null,
    var reps: Float? = null,
    var weight: Float? = null,
    var weight_unit: String? = null,
    var bodyweight: String? = null,
    var isLogged: Boolean = false
)
