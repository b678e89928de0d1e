package com.valterel.kahunas.supportingFiles.model

/**
 * An exercise of the old API (the v1 one is newModels.KIOExercise).
 */
data class KIOExercise(
    var uuid: String? = null,
    var title: String? = null,
    var sets: String? = null,
    var userNotes: String? = null,
    var bodyweight: Boolean = false,
    var logged_sets: ArrayList<KIOExerciseSet>? = ArrayList()
)
