package com.valterel.kahunas.workout.logbook.workouts.viewWorkout

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.valterel.kahunas.supportingFiles.model.KIOUser

class LoggedWorkoutViewModel : ViewModel() {
    // The client whose log is shown (null: the signed-in user).
    var currentUser: KIOUser? = null
    var currentWorkout: KIOLoggedWorkout? = null
}
