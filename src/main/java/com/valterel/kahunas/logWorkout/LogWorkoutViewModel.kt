package com.valterel.kahunas.logWorkout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.google.gson.Gson

/**
 * State of the older log workout screen. Its workout is cached under the keys below, which
 * BaseActivity.checkScreenCache reads to reopen the screen.
 */
class LogWorkoutViewModel : ViewModel() {

    companion object {
        const val currentWorkoutPlanKey = "LogWorkout.currentPlan"
        const val currentWorkoutKey = "LogWorkout.currentWorkout"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentWorkoutPlanKey)
            DataManager.shared.deleteSavedString(currentWorkoutKey)
        }

        // Caches the workout and plan, then opens the older log screen (in edit mode when the
        // workout is marked for editing).
        fun startWorkout(workout: KIOWorkout, workoutPlan: KIOWorkoutPlan, activity: AppCompatActivity?) {
            DataManager.shared.saveString(Gson().toJson(workoutPlan), currentWorkoutPlanKey)
            DataManager.shared.saveString(Gson().toJson(workout), currentWorkoutKey)
            LogWorkoutFragment.editMode = workout.setToEdit
            activity?.topNavController()?.navigateTo(R.id.logWorkoutFragment)
        }
    }
}
