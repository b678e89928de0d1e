/*
 * Cleans up the logged sets of a workout day. mapWorkoutDayLoggedData walks the warmup, cooldown
 * and workout groups of a loaded WorkoutDay. It replaces each raw logged set, in place, with the
 * typed object SetMapper returns for the exercise type, then points each logged item's logged_data
 * at that same mapped list. The two filter functions drop sets with nothing entered for Sets/Reps
 * and Reps exercises, writing "0" into a blank weight on the sets they keep. All of this changes
 * the caller's own objects rather than copies.
 */
package com.valterel.kahunas.supportingFiles.logWorkoutNew

import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetReps
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.LoggedExerciseWorkout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay

import java.util.ArrayList

object LogDataHelper {

    /**
     * A null day, exercise list, section, group or exercise skips only that part. Warmup and
     * cooldown convert only SetsReps exercises, while the workout section converts five exercise
     * types.
     */
    fun mapWorkoutDayLoggedData(loaded: WorkoutDay?){
        loaded?.exercise_list?.warmup?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                if(exercise?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    // set only replaces the element at an index and never changes the list's size,
                    // so the loop still visits every original index once.
                    exercise.workoutLoggedSets?.forEachIndexed { index, o ->
                        exercise.workoutLoggedSets?.set(index, SetMapper.getExcerciseSetSetsAndReps(o))
                    }
                }
            }
        }

        //cool down wise mapping
        loaded?.exercise_list?.cooldown?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                if(exercise?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    exercise.workoutLoggedSets?.forEachIndexed { index, o ->
                        exercise.workoutLoggedSets?.set(index, SetMapper.getExcerciseSetSetsAndReps(o))
                    }
                }
            }
        }

        // workout sets are mapped according to their exercise type
        loaded?.exercise_list?.workout?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                when (exercise?.exercise_type) {
                    // The when has no else branch, so an exercise type not listed here keeps its
                    // raw sets unchanged.
                    KIOSingleExerciseType.SetsReps.value -> {
                        exercise?.workoutLoggedSets?.forEachIndexed { index, o ->
                            exercise.workoutLoggedSets?.set(index, SetMapper.getExcerciseSetSetsAndReps(o))
                        }
                    }
                    KIOSingleExerciseType.Reps.value -> {
                        exercise?.workoutLoggedSets?.forEachIndexed { index, o ->
                            exercise.workoutLoggedSets?.set(index,SetMapper.getExcerciseSetReps(o))
                        }
                    }
                    KIOSingleExerciseType.Kcal.value -> {
                        exercise?.workoutLoggedSets?.forEachIndexed { index, o ->
                            exercise.workoutLoggedSets?.set(index, SetMapper.getExcerciseSetKcal(o))
                        }
                    }
                    KIOSingleExerciseType.Time.value -> {
                        exercise?.workoutLoggedSets?.forEachIndexed { index, o ->
                            exercise.workoutLoggedSets?.set(index, SetMapper.getExcerciseSetTime(o))
                        }
                    }
                    KIOSingleExerciseType.Distance.value -> {
                        exercise?.workoutLoggedSets?.forEachIndexed { index, o ->
                            exercise.workoutLoggedSets?.set(index, SetMapper.getExcerciseSetDistance(o))
                        }
                    }
                }
            }
        }

        // copy the mapped sets into the logged items
        loaded?.exercise_list?.workout?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                exercise?.logged_item_workout?.let { logData ->
                    logData.logged_data = exercise?.workoutLoggedSets
                }
            }
        }

        // Unlike the workout section above, warmup and cooldown hand over their sets only for
        // SetsReps exercises. The same list reference is assigned, so later edits to
        // workoutLoggedSets also show in logged_data.
        loaded?.exercise_list?.warmup?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                if (exercise?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    exercise?.logged_item_workout?.let { logData ->
                        logData.logged_data = exercise?.workoutLoggedSets
                    }
                }
            }
        }

        loaded?.exercise_list?.cooldown?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                if (exercise?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    exercise?.logged_item_workout?.let { logData ->
                        logData.logged_data = exercise?.workoutLoggedSets
                    }
                }
            }
        }

        loaded?.exercise_list?.workout?.forEach { workout ->
            workout?.list?.forEach { exercise ->
                exercise?.logged_item_workout?.logged_data?.forEach { }
            }
        }
    }

    /**
     * Either argument may be null and is then skipped. A non-null set whose weight is null or ""
     * gets "0", so every set the filters keep carries a weight string.
     */
    private fun setWeightFieldValue(loggedSet: ExerciseSetSetsAndReps?, loggedSetReps: ExerciseSetReps?) {
        loggedSet?.apply {
            if (this.weight.isNullOrEmpty()){
                this.weight = "0"
            }
        }
        loggedSetReps?.apply {
            if (this.weight.isNullOrEmpty()){
                this.weight = "0"
            }
        }
    }

    /**
     * Returns null when weight, reps, rir and rpe are all null or empty; otherwise the set is
     * kept, with a blank weight filled. Example: weight "", reps "8" passes the empty check, is
     * not bodyweight and has no weight, so the reps branch sets weight to "0" and returns it.
     */
    private fun filterSetAndRepsLoggedData(set: Any): ExerciseSetSetsAndReps? {
        val loggedSet = SetMapper.getExcerciseSetSetsAndReps(set)
        if (loggedSet?.weight.isNullOrEmpty() && loggedSet?.reps.isNullOrEmpty() && loggedSet?.rir.isNullOrEmpty() && loggedSet?.rpe.isNullOrEmpty()) {
            return null
        }
        // Branches are checked top to bottom. A bodyweight set (bodyweight == 1) is kept with its
        // weight defaulted even if only rir or rpe was entered.
        return when {
            loggedSet?.bodyweight == 1 -> {
                setWeightFieldValue(loggedSet, null)
                loggedSet
            }
            !loggedSet?.weight.isNullOrEmpty() -> loggedSet
            !loggedSet?.reps.isNullOrEmpty() -> {
                setWeightFieldValue(loggedSet, null)
                loggedSet
            }
            !loggedSet?.rir.isNullOrEmpty() || (!loggedSet?.rpe.isNullOrEmpty()) -> {
                setWeightFieldValue(loggedSet, null)
                loggedSet
            }
            else -> null
        }
    }

    /**
     * Same rule as the Sets/Reps filter but checks only weight and reps. Example: weight null,
     * reps "12" becomes weight "0", reps "12"; weight "" and reps "" returns null and the set is
     * dropped.
     */
    private fun filterRepsLoggedData(set: Any): ExerciseSetReps? {
        val loggedSet = SetMapper.getExcerciseSetReps(set)
        if (loggedSet?.weight.isNullOrEmpty() && loggedSet?.reps.isNullOrEmpty()) {
            return null
        }
        return when {
            loggedSet?.bodyweight == 1 -> {
                setWeightFieldValue(null, loggedSet)
                loggedSet
            }
            !loggedSet?.weight.isNullOrEmpty() -> loggedSet
            !loggedSet?.reps.isNullOrEmpty() -> {
                setWeightFieldValue(null, loggedSet)
                loggedSet
            }
            else -> null
        }
    }

    /**
     * Each item is converted to JSON and read back with Gson as a LoggedExerciseWorkout, so
     * untyped items can be read through typed fields. The output keeps the input order and length.
     */
    fun filterSimpleListForEmptyLoggedSets(list: ArrayList<Any>): ArrayList<Any> {
        val loggedWorkout = ArrayList<Any>()
        list.forEach { set ->
            val obj = Extensions.gsonWithNumberPolicy.fromJson(Extensions.gsonWithNumberPolicy.toJson(set), LoggedExerciseWorkout::class.java)
            // Only SetsReps items are replaced by the converted copy with empty sets removed.
            // Every other item, Reps included, is added as the original object.
            if (obj.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                val loggedSets = arrayListOf<Any>()
                obj.logged_data?.forEach { rawSet ->
                    filterSetAndRepsLoggedData(rawSet)?.let(loggedSets::add)
                }
                obj.logged_data = loggedSets
                loggedWorkout.add(obj)
            }else{
                loggedWorkout.add(set)
            }
        }
        return loggedWorkout
    }

    /**
     * The outer list holds groups of exercises. Each group produces exactly one output list, even
     * if empty. The exercise objects are filtered in place and re-added, so the caller's input
     * list sees the same changes.
     */
    fun filterWorkoutListForEmptyLoggedSets(list: ArrayList<ArrayList<LoggedExerciseWorkout>>): ArrayList<ArrayList<LoggedExerciseWorkout>> {
        val loggedWorkout = ArrayList<ArrayList<LoggedExerciseWorkout>>()
        list.forEach { list1 ->
            val supersetSetList = ArrayList<LoggedExerciseWorkout>()
            list1.forEach { set ->
                if (set.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    val loggedSets = ArrayList<Any>()
                    // A null rest_period becomes "" for SetsReps exercises only; other types keep
                    // whatever they had.
                    set.rest_period = set.rest_period ?: ""
                    set.logged_data?.forEach { rawSet ->
                        filterSetAndRepsLoggedData(rawSet)?.let(loggedSets::add)
                    }
                    set.logged_data = loggedSets
                    supersetSetList.add(set)
                } else if (set.exercise_type == KIOSingleExerciseType.Reps.value) {
                    // Reps exercises use the weight-and-reps check, so sets holding only rir or
                    // rpe never survive here.
                    val loggedSets = ArrayList<Any>()
                    set.logged_data?.forEach { rawSet ->
                        filterRepsLoggedData(rawSet)?.let(loggedSets::add)
                    }
                    set.logged_data = loggedSets
                    supersetSetList.add(set)
                } else {
                    supersetSetList.add(set)
                }
            }
            loggedWorkout.add(supersetSetList)
        }
        return loggedWorkout
    }

}
