/*
 * Describes a workout plan with its text, media, tags and ordered workout days.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class WorkoutPlan(
    var long_desc: String? = null,
    val media: List<Media?>? = null,
    var short_desc: String? = null,
    var tags: List<String?>? = null,
    var title: String? = null,
    var type: Type? = null,
    val updated_at: String? = null,
    val user_uuid: String? = null,
    val uuid: String? = null,
    val workout_days: List<WorkoutDay?>? = null,
    var default_weight_unit: Int? = null
){
    /**
     * A null list, day or title yields an empty string, but an index outside workout_days still
     * throws from get.
     */
    fun getWorkoutDayTitle(index:Int) = workout_days?.get(index)?.title
        ?: ""

    fun getWorkoutType() = type
}
