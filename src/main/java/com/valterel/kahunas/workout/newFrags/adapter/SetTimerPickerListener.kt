/*
 * Acts as the callback for a timer picker that passes hours, minutes and seconds. It writes the
 * zero-padded HH:MM:SS text into the EditText and into the exercise's time_str. It then stores the
 * total in seconds, as a string, in the logged set's log_time, choosing the SetMapper accessor by
 * exercise type.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.widget.EditText
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

class SetTimerPickerListener(
    private val timeView: EditText,
    private val item: WorkoutExercise?,
    private val type: KIOSingleExerciseType,
    private val loggedSet: Any?,
) : (Int, Int, Int) -> Unit {
    override fun invoke(hours: Int, minutes: Int, seconds: Int) {
        timeView.setText("%02d:%02d:%02d".format(hours, minutes, seconds))
        item?.time_str = "%02d:%02d:%02d".format(hours, minutes, seconds)
        // Total seconds, for example 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723, stored as "3723".
        val newTimer = hours * 60 * 60 + minutes * 60 + seconds

        // Types not listed fall into the empty else branch, so only the two text fields change.
        when (type) {
            KIOSingleExerciseType.Reps -> {
                val logSet = SetMapper.getExcerciseSetReps(loggedSet)
                logSet?.log_time = newTimer.toString()
            }

            KIOSingleExerciseType.Distance -> {
                val logSet = SetMapper.getExcerciseSetDistance(loggedSet)
                logSet?.log_time = newTimer.toString()
            }

            KIOSingleExerciseType.Time -> {
                val logSet = SetMapper.getExcerciseSetTime(loggedSet)
                logSet?.log_time = newTimer.toString()
            }

            KIOSingleExerciseType.Kcal -> {
                val logSet = SetMapper.getExcerciseSetKcal(loggedSet)
                logSet?.log_time = newTimer.toString()
            }

            else -> {}
        }
    }
}
