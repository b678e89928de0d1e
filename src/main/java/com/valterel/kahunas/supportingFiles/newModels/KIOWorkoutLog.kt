/*
 * Holds one logged workout session as a value type whose fields are all nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

/**
 * Only log_date is a var, so it can be changed after construction.
 */
data class KIOWorkoutLog(
        var log_date : String? = null,
        val logid : String? = null,
        val workout_uuid : String? = null,
        val user_uuid : String? = null,
        val plan_uuid : String? = null,
        val workout_name : String? = null,
        val difficulty_level : Int? = null,
        val notes : String? = null,
        val total_time : Int? = null,
        val exercise_list : ExerciseList? = null

)
