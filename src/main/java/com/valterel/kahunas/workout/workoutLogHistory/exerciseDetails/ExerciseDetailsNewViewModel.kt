package com.valterel.kahunas.workout.workoutLogHistory.exerciseDetails

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise

/**
 * The exercise whose history is shown, for which user, and the workout dropdown: names and uuids
 * kept parallel by index (a null uuid means all workouts).
 */
class ExerciseDetailsNewViewModel : ViewModel() {
    var selectedExercide: KIOExercise? = null
    var currentUser: KIOUser? = null
    var workoutListName: ArrayList<String> = ArrayList()
    var workoutListUUID: ArrayList<String?> = ArrayList()
}
