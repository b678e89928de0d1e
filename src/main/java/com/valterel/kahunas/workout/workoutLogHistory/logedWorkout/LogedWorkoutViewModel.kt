package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLog
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory

/**
 * The history entry that was opened, and the full log fetched for it.
 */
class LogedWorkoutViewModel : ViewModel() {
    private var selected: KIOWorkoutLogHistory? = null
    val selectedWorkout: KIOWorkoutLogHistory? get() = selected
    var workout: KIOWorkoutLog? = null

    fun setSelectedWorkout(workout: KIOWorkoutLogHistory?) {
        selected = workout
    }
}
