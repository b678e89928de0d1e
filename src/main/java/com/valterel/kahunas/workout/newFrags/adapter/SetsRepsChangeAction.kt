/*
 * Copies the exercise and its holder's adapter position into LogWorkoutPresenterNew's shared
 * static fields, then fires the optional unit-change request.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutPresenterNew

class SetsRepsChangeAction(
    private val item: WorkoutExercise?,
    private val holder: ExerciseDataAdapterNew.ExerciseDataViewHolder,
    private val unitChangeRequest: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        LogWorkoutPresenterNew.currentWorkoutExercise = item
        LogWorkoutPresenterNew.currentItemPosition = holder.position
        // A null request still leaves the shared fields updated.
        unitChangeRequest?.invoke()
    }
}
