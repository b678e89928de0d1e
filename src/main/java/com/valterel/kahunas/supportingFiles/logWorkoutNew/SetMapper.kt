package com.valterel.kahunas.supportingFiles.logWorkoutNew

import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetDistance
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetKcal
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetReps
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetTime

/**
 * Logged sets arrive as Gson maps (from saved or server JSON) or as typed sets. Each getter hands
 * back a typed set: the same instance when it already has the type, so edits land in the list,
 * else a copy converted through JSON (an empty set for null).
 */
object SetMapper {
    private val gson = Gson()

    private fun <T> map(set: Any?, type: Class<T>): T =
        gson.fromJson(gson.toJsonTree(set), type) ?: type.getDeclaredConstructor().newInstance()

    fun getExcerciseSetSetsAndReps(set: Any?): ExerciseSetSetsAndReps =
        set as? ExerciseSetSetsAndReps ?: map(set, ExerciseSetSetsAndReps::class.java)

    fun getExcerciseSetReps(set: Any?): ExerciseSetReps =
        set as? ExerciseSetReps ?: map(set, ExerciseSetReps::class.java)

    fun getExcerciseSetKcal(set: Any?): ExerciseSetKcal =
        set as? ExerciseSetKcal ?: map(set, ExerciseSetKcal::class.java)

    fun getExcerciseSetTime(set: Any?): ExerciseSetTime =
        set as? ExerciseSetTime ?: map(set, ExerciseSetTime::class.java)

    fun getExcerciseSetDistance(set: Any?): ExerciseSetDistance =
        set as? ExerciseSetDistance ?: map(set, ExerciseSetDistance::class.java)
}
