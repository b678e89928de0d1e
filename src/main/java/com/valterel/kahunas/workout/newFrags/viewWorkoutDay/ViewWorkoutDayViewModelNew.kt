package com.valterel.kahunas.workout.newFrags.viewWorkoutDay

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan

/**
 * The day page's state; it outlives the page's view, so a recreated page keeps its day.
 */
class ViewWorkoutDayViewModelNew : ViewModel() {
    var currentWorkoutPlan: WorkoutPlan? = null
    var currentWorkoutDay: WorkoutDay? = null
    var dayPosition: Int? = null
    var totalDaysSize: Int? = null
}
