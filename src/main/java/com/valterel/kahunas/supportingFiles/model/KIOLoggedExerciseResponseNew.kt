package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

/**
 * The logbook of one exercise: a chart per graph type, the logged sets, and the workouts it was
 * logged in.
 */
data class KIOLoggedExerciseResponseNew(
    val graphs: ArrayList<KIOGraph>? = null,
    val logged_workouts: ArrayList<WorkoutExercise>? = null,
    val workoutlistdata: ArrayList<KIOLoggedWorkoutName>? = null
)

data class KIOGraph(
    val title: String? = null,
    val data: ArrayList<GraphsData>? = null
)

data class KIOLoggedWorkoutName(
    val workout_name: String = "",
    val workout_uuid: String? = null
)
