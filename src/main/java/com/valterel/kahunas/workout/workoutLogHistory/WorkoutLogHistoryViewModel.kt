package com.valterel.kahunas.workout.workoutLogHistory

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The user whose log history the two tabs show.
 */
class WorkoutLogHistoryViewModel : ViewModel() {
    var currentUser: KIOUser? = null
}
