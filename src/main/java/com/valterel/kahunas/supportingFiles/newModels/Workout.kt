/*
 * Pairs a list of workout exercises with a type string and fills each exercise's prev_logged_data
 * from previous logs by matching ids.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class Workout(
    val list: ArrayList<WorkoutExercise>? = null,
    val type: String? = null
){
    // Attaches the matching previous log to each exercise that has none yet
    fun settingWorkoutExercisePrevLog(prevLog: KIOPrevWorkoutLog?) {
        // A null list or null prevLog makes this a no-op; otherwise every exercise is checked
        // against every log.
        list?.let { list->
            for (workoutExerciseObject in list) {
                prevLog?.let { prevLogList ->
                    for (workoutPrevLogObject in prevLogList) {
                        if (workoutExerciseObject?.uuid == workoutPrevLogObject.workout_exercise_uuid) {
                            // When several logs match, the first one wins because later matches
                            // see a non-null value.
                            if (workoutExerciseObject?.prev_logged_data == null)
                            {
                                workoutExerciseObject?.prev_logged_data = workoutPrevLogObject
                            }
                        }
                    }
                }
            }
        }
    }
}
