package com.valterel.kahunas.workout.newFrags.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog

class ExerciseDataAdapterNew : RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {

    private var unitChangeRequest: (() -> Unit)? = null

    private var achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)? = null

    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Shows the logging controls that fit the exercise's main type and single-exercise type.
         * When isLoggable is false or null, nothing here is made visible.
         */
        private fun setLoggableItems(
            exerciseStopwatch: ExerciseStopwatch?,
            item: WorkoutExercise?,
            exerciseMainType: Int?,
            isLoggable: Boolean?,
            isCircuitSet: Boolean,
            unitChangeRequest: () -> Unit,
            achievementRequest: (AchievementDialog.AchievementInfo) -> Unit,
            defaultWeightUnit: Int?,
            isLoggedWorkout: Boolean
        ) {
            // Only WORKOUT items that are loggable get the per-type logging container. A null
            // isLoggable or main type falls through to the next branch.
            if (isLoggable == true && (exerciseMainType != KIOExerciseType.WARMUP.value) && (exerciseMainType != KIOExerciseType.COOLDOWN.value) && (exerciseMainType == KIOExerciseType.WORKOUT.value)) {
                itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility =
                    View.VISIBLE

                // Circuit sets skip per-type logging and only hide the menu button. The loggable
                // container stays visible.
                if (!isCircuitSet) {
                    // A null or unlisted exercise_type leaves the container visible but fills in
                    // nothing.
                    when (item?.exercise_type) {
                        KIOSingleExerciseType.SetsReps.value -> {
                            workoutSetsAndReps(
                                item,
                                unitChangeRequest,
                                achievementRequest,
                                defaultWeightUnit,
                                isLoggedWorkout
                            )
                        }
                        KIOSingleExerciseType.Reps.value -> {
                            workoutReps(
                                item,
                                exerciseStopwatch,
                                unitChangeRequest,
                                achievementRequest,
                                defaultWeightUnit,
                                isLoggedWorkout
                            )
                        }
                        KIOSingleExerciseType.Kcal.value -> {
                            // Kcal, Distance and Time take no unit-change callback or default
                            // weight unit. Only SetsReps and Reps use a weight unit.
                            workoutKcal(
                                item,
                                exerciseStopwatch,
                                achievementRequest,
                                isLoggedWorkout
                            )
                        }
                        KIOSingleExerciseType.Distance.value -> {
                            workoutDistance(
                                item,
                                exerciseStopwatch,
                                achievementRequest,
                                isLoggedWorkout
                            )
                        }
                        KIOSingleExerciseType.Time.value -> {
                            workoutTime(
                                item,
                                exerciseStopwatch,
                                achievementRequest,
                                isLoggedWorkout
                            )
                        }
                    }
                } else {//hide for circuit exercise
                    itemView.findViewById<ImageButton>(R.id.new_menu_btn).visibility =
                        View.GONE
                }
            } else if (isLoggable == true && (exerciseMainType == KIOExerciseType.WARMUP.value || exerciseMainType == KIOExerciseType.COOLDOWN.value)) {
                //NORMAL
                if (item?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    // Warm-up and cool-down SetsReps items reuse the full workout logging. Every
                    // other type gets a single completion toggle.
                    itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility =
                        View.VISIBLE

                    workoutSetsAndReps(item, unitChangeRequest, achievementRequest, defaultWeightUnit, isLoggedWorkout)
                } else { //COOLDOWN WARMUP NORMAL
                    itemView.findViewById<ConstraintLayout>(R.id.warmup_cooldown_complete_button).visibility =
                        View.VISIBLE

                    // Any is_logged other than 0 or 1, including null, leaves the checkmark as it
                    // was.
                    if (item?.logged_item_simple?.is_logged == 1) {
                        updateCheckmarkButton(
                            itemView.findViewById<FrameLayout>(R.id.warmup_cooldown_background_view),
                            itemView.findViewById<ImageView>(R.id.warmup_cooldown_complete_checkmark),
                            true
                        )

                    } else if (item?.logged_item_simple?.is_logged == 0) {
                        updateCheckmarkButton(
                            itemView.findViewById<FrameLayout>(R.id.warmup_cooldown_background_view),
                            itemView.findViewById<ImageView>(R.id.warmup_cooldown_complete_checkmark),
                            false
                        )
                    }

                    // Setting the listener on each bind replaces the previous one, so the tap
                    // always acts on the item bound last.
                    itemView.findViewById<ConstraintLayout>(R.id.warmup_cooldown_complete_button)
                        ?.setOnClickListener { view ->
                            // warmup items give the stronger haptic feedback, cooldown items the lighter one
                            Extensions.performHapticFeedback(view, view, exerciseMainType == KIOExerciseType.WARMUP.value)

                            // Only an explicit 0 turns the item on. Both 1 and null go to
                            // unchecked, though a null logged_item_simple is not written to.
                            if (item?.logged_item_simple?.is_logged == 0) {
                                // The item is changed in place, so the toggled state carries over
                                // when the row is bound again.
                                item.logged_item_simple?.is_logged = 1
                                updateCheckmarkButton(
                                    itemView.findViewById<FrameLayout>(R.id.warmup_cooldown_background_view),
                                    itemView.findViewById<ImageView>(R.id.warmup_cooldown_complete_checkmark),
                                    true
                                )

                            } else {
                                item?.logged_item_simple?.is_logged = 0
                                updateCheckmarkButton(
                                    itemView.findViewById<FrameLayout>(R.id.warmup_cooldown_background_view),
                                    itemView.findViewById<ImageView>(R.id.warmup_cooldown_complete_checkmark),
                                    false
                                )
                            }
                        }
                }
            }
        }

    }

}
