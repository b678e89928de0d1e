package com.valterel.kahunas.logWorkout

import androidx.fragment.app.Fragment

/**
 * Destination of the older log workout screen (R.id.logWorkoutFragment); BaseActivity's back
 * handling and the new log screen share its edit-mode flag.
 */
class LogWorkoutFragment : Fragment() {

    companion object {
        /** True while a logged workout is open for editing; the rest timer bar stays hidden. */
        var editMode: Boolean = false
    }
}
