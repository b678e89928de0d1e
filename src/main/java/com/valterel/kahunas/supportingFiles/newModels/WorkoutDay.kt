/*
 * Models one day of a workout plan, with its exercises split into warmup, workout and cooldown
 * lists beside the log fields. Setting the previous workout log stores it on the day and then
 * hands the same log to each entry in all three lists. Exercises added to exercise_list after that
 * call do not receive it.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class WorkoutDay(
    val additional_note: String? = null,
    var exercise_list: ExerciseList? = ExerciseList(),
    val is_restday: Int? = null,
    val is_template: Int? = null,
    val title: String? = null,
    val uuid: String? = null,
    var log_date: String? = null,
    val logid: String? = null,
    val workout_uuid: String? = null,
    val user_uuid: String? = null,
    val plan_uuid: String? = null,
    val workout_name: String? = null,
    val difficulty_level: Int? = null,
    val notes: String? = null,
    val total_time: Int? = null,
    var prev_workout_log: KIOPrevWorkoutLog? = null
) {
    fun setPrevWorkoutLog(prevWorkoutLog: KIOPrevWorkoutLog?) {
        prev_workout_log = prevWorkoutLog

        settingWorkoutExercisePrevLog(prevWorkoutLog)
    }

    /**
     * Null lists and null entries are skipped, and a null prevLog is still passed down to each
     * exercise.
     */
    private fun settingWorkoutExercisePrevLog(prevLog:KIOPrevWorkoutLog?){
        exercise_list?.warmup?.forEach { workout ->
             workout?.settingWorkoutExercisePrevLog(prevLog)
        }

        exercise_list?.workout?.forEach { workout ->
            workout?.settingWorkoutExercisePrevLog(prevLog)
        }

        exercise_list?.cooldown?.forEach { workout ->
            workout?.settingWorkoutExercisePrevLog(prevLog)
        }
    }
}
