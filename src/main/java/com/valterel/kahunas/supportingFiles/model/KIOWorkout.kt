package com.valterel.kahunas.supportingFiles.model

/**
 * A workout of the old API, as the old log screen takes it.
 */
data class KIOWorkout(
    var uuid: String = "",
    var name: String = "",
    var created_date: String? = null,
    var total_time: String? = null,
    var difficulty_level: String? = null,
    var exercises_list: ArrayList<KIOExercise> = ArrayList(),
    var setToEdit: Boolean = false
)
