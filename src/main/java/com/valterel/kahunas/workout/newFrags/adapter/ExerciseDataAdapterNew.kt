package com.valterel.kahunas.workout.newFrags.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions.convertNumberToChar
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.SquareLayout
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.google.android.material.button.MaterialButton

/**
 * Adapter for the exercises of one block. Every row is bound with the same block-level settings
 * and callbacks, and only the WorkoutExercise at the row's position differs.
 */
class ExerciseDataAdapterNew(
    var mainExercises: ExerciseList?,
    var workout: Workout?,
    var list: ArrayList<WorkoutExercise>,
    var itemTag: String?,
    var isSuperSet: Boolean,
    var isCircuitSet: Boolean,
    var isLoggable: Boolean?,
    var exerciseMainType: Int?,
    var mainPosition: Int?,
    var isLoggedWorkout: Boolean = false,
    var unitChangeRequest: (() -> Unit)?,
    var exerciseDeteleRequest: ((multiPosition: Int?, position: Int?, exerciseMainType: Int?) -> Unit)?,
    var achievementRequest: ((achievementInfo: AchievementDialog.AchievementInfo?) -> Unit)?,
    var repsLongTextCallback: ((exercise_type: String?, long_text: String?) -> Unit)?,
    var defaultWeightUnit: Int? = null ) : RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseDataViewHolder {
            // The layout is picked once per holder, because every row shares one view type.
            // Changing isLoggable later does not re-inflate holders that already exist. A null
            // value is treated as read-only.
            val layout = if (isLoggable == true) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.new_item_exercise_loggable_redesigned, parent, false)
            } else {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.new_item_exercise_redesigned, parent, false)
            }
            return ExerciseDataViewHolder(layout)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ExerciseDataViewHolder, position: Int) {
            // Each bind gets its own ExerciseStopwatch, so no two rows ever share one and a
            // rebound row starts with a fresh instance.
            val exerciseStopwatch = ExerciseStopwatch()
            holder.bind(
                mainExercises, exerciseStopwatch, workout,
                list.get(position), itemTag, isSuperSet,
                isCircuitSet, exerciseMainType,
                isLoggable, isLoggedWorkout, mainPosition,
                unitChangeRequest, exerciseDeteleRequest,
                achievementRequest, repsLongTextCallback,
                defaultWeightUnit)
        }
    /**
     * Fills one exercise row. Each stat, the notes, and the loggable controls are set from the
     * item and the flags passed in.
     */
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            mainExercises: ExerciseList?,
            exerciseStopwatch: ExerciseStopwatch?,
            workout: Workout?,
            item: WorkoutExercise?,
            itemTag: String?,
            isSuperSet: Boolean,
            isCircuitSet: Boolean,
            exerciseMainType: Int?,
            isLoggable: Boolean?,
            isLoggedWorkout: Boolean = false,
            mainPosition: Int?,
            unitChangeRequest: (() -> Unit)?,
            exerciseDeteleRequest: ((multiPosition: Int?, position: Int?, exerciseMainType: Int?) -> Unit)?,
            achievementRequest: ((achievementInfo: AchievementDialog.AchievementInfo) -> Unit)?,
            repsLongTextCallback: ((exercise_type: String?, long_text: String?) -> Unit)?,
            defaultWeightUnit: Int?,
        ) {
            // Set the text for each TextView using the item data
            itemView.findViewById<TextView>(R.id.exercise_name_text_view).text = item?.exercise_name ?: ""
            setTheme(isLoggable)
            setExerciseTitle(item)
            setSets(item?.sets)
            setReps(item?.reps, repsLongTextCallback)
            setRest(item?.rest_period)
            setRir(item?.rir)
            setRpe(item?.rpe_rating)
            setIntensity(item?.intensity)
            setTempo(item?.tempo)
            setMedia(item?.media)
            setNotes(item?.notes, isLoggable)
            setKcal(item?.kcal)
            setHeartRate(item?.heart_rate)
            // A missing time period is shown as 0.
            setTime(item?.time_period ?: 0)
            setDistance(item?.distance, item?.distance_unit, isLoggable)
            setLoggableMyNotes(mainExercises, item, isLoggable, exerciseMainType, mainPosition)
            setLoggableItems(exerciseStopwatch, item, exerciseMainType, isLoggable, isCircuitSet, unitChangeRequest, achievementRequest, defaultWeightUnit, isLoggedWorkout)

            // Superset and circuit rows append the 1-based row position to the tag, e.g. tag "A"
            // at position 0 shows "A1". Other tagged rows show the tag alone.
            itemTag?.let {
                if(isSuperSet){
                    itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = it + "${position+1}"
                } else if(isCircuitSet){
                    itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = it + "${position+1}"
                } else {
                    itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = it
                }
            } ?: run {
                itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = position.convertNumberToChar()
            }

            // The menu button is looked up null-safely, so a layout without it simply has no menu.
            itemView.findViewById<ImageButton>(R.id.new_menu_btn)?.setOnClickListener {
                showExerciseMenu(itemView.context, it, item,
                    exerciseMainType, mainPosition,
                    exerciseDeteleRequest)
            }
        }

        private fun setExerciseTitle(item: WorkoutExercise?){
            itemView.findViewById<TextView>(R.id.exercise_name_text_view).text = item?.exercise_name ?: ""
        }

        private fun setTheme(isLoggable: Boolean?) {
            val primary = KIOThemeManager.shared.accentColor()
            // With no accent colour, no tint is applied and the views keep their layout colours.
            primary?.let { color ->
                val transparentColor = ColorUtils.setAlphaComponent(color, 20)
                itemView.findViewById<SquareLayout>(R.id.exercise_alpha_tag_container).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(color)
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.reps_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.rest_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.rir_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.distance_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                itemView.findViewById<LinearLayout>(R.id.time_view_new).backgroundTintList =
                    android.content.res.ColorStateList.valueOf(transparentColor)
                if(isLoggable == true){
                    // These lookups are null-safe because the add-set button exists only inside
                    // the sets/reps include of the loggable layout.
                    itemView.findViewById<View?>(R.id.included_type_sets_reps)?.findViewById<MaterialButton?>(R.id.sets_reps_add_set_btn)?.run {
                        setBackgroundColor(transparentColor)
                    }
                }
            }
        }

        private fun setLoggableMyNotes(mainExercises: ExerciseList?, item : WorkoutExercise?, isLoggable: Boolean?,
                                exerciseMainType: Int?,
                                mainPosition: Int?
        ) {
            // Read-only rows get neither the notes watcher nor the notes container.
            if (isLoggable == true) {
                itemView.findViewById<EditText>(R.id.my_notes_edittext)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int,
                                                       after: Int ) {
                        }
                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int,
                                                   count: Int) {
                        }
                        override fun afterTextChanged(editable: Editable?) {
                            val myNotesText = itemView.findViewById<EditText>(R.id.my_notes_edittext).text.toString()
                            item?.myNotes = myNotesText
                            // Notes are routed by section: warm-up and cool-down rows write to
                            // logged_item_workout only for the sets/reps type and to
                            // logged_item_simple otherwise. Workout rows always use
                            // logged_item_workout. Any other type updates only myNotes.
                            when (exerciseMainType) {
                                KIOExerciseType.WARMUP.value, KIOExerciseType.COOLDOWN.value -> {
                                    val isSetsReps = item?.exercise_type?.equals(KIOSingleExerciseType.SetsReps.value) ?: false
                                    if (isSetsReps) {
                                        item?.logged_item_workout?.notes = myNotesText
                                    } else {
                                        item?.logged_item_simple?.notes = myNotesText
                                    }
                                }
                                KIOExerciseType.WORKOUT.value -> {
                                    item?.logged_item_workout?.notes = myNotesText
                                }
                            }
                        }
                    })

                // The container is shown when notes already exist or isMyNotes is set. Otherwise
                // its visibility is left as the layout defines it.
                if (item?.myNotes?.isNotEmpty() == true || item?.isMyNotes == true) {
                    itemView.findViewById<LinearLayout>(R.id.my_notes_container).visibility = View.VISIBLE
                    // The watcher is already attached, so this setText fires it and copies myNotes
                    // into the logged notes as well.
                    itemView.findViewById<EditText>(R.id.my_notes_edittext).setText(item?.myNotes)
                }
            }
        }
    }

}
