/*
 * Holds one exercise set's reps, weight and effort values as nullable fields, with weight_unit and
 * is_logged defaulting to 0 rather than null.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class ExerciseSetSetsAndReps(
    var sets: String? = null,
    var reps: String? = null,
    var weight: String? = null,
    var rir: String? = null,
    var rpe: String? = null,
    var weight_unit: Int? = 0,
    var bodyweight: Int? = null,
    var is_logged: Int? = 0,
    var rpe_rating: String? = null,
    var setNumber: String? = null,
    var performed_at: String? = null
){
    /**
     * Replaces rpe with rpe_rating, even when that is null.
     */
    fun convertPre(){
        rpe = rpe_rating
    }
}
