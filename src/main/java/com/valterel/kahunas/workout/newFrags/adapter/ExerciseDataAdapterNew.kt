/*
 * Shows the exercises of one group as RecyclerView rows and, when the group is loggable, turns
 * each row into an input form whose edits are written straight into the WorkoutExercise objects of
 * the adapter's list. The adapter only picks a layout and hands every setting plus the row's item
 * to ExerciseDataViewHolder.bind. bind fills the read-only chips (sets, reps, rest, RIR, RPE,
 * media, notes and others), then builds one logging section chosen by the main exercise type and
 * the item's exercise_type. Each section takes its values from the first logged entry via
 * SetMapper, shows the previous log as hints, and writes edits back through text watchers. A
 * complete button toggles is_logged, and logging a set runs checkForAchievments, which reports any
 * new record through the achievement callback. Because rows are recycled, bind first drops the
 * previous item's watchers and bodyweight listener before it fills any field.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import at.blogc.android.views.ExpandableTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.stfalcon.imageviewer.StfalconImageViewer
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.CustomDurationPicker
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.Extensions.convertNumberToChar
import com.valterel.kahunas.supportingFiles.Extensions.convertSeconds
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.formatSeconds
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.getMinsAndSecs
import com.valterel.kahunas.supportingFiles.Extensions.hasEllipsis
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.requestEditTextFocus
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.SquareLayout
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetDistance
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetReps
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.KIOAchievementTypes
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.KIOMediaType
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutPresenterNew
import java.util.concurrent.TimeUnit

/**
 * Holds the settings shared by every row of one group. list is the data source, and the rows
 * change its items in place, so the caller sees logged values without any copy back.
 * exerciseMainType and mainPosition identify the group for the delete and swap actions, and
 * itemTag prefixes the letter badge. defaultWeightUnit, when 0 or 1, fixes the weight unit to kg
 * or lbs instead of the user's setting. Only the holders invoke the four function parameters, and
 * any of them may be null.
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
    var achievementRequest: ((achievementInfo: AchievementDialog.AchievementInfo) -> Unit)?,
    var repsLongTextCallback: ((exercise_type: String?, long_text: String?) -> Unit)?,
    var defaultWeightUnit: Int? = null ) : RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {

        /**
         * isLoggable == true picks the layout with the logging inputs, while false and null both
         * give the read-only layout. The adapter reports a single view type, so a recycled holder
         * keeps the layout it was created with. isLoggable therefore has to stay the same while
         * rows exist, or a row can be bound into the wrong layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseDataViewHolder {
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

        /**
         * A new ExerciseStopwatch is made on every bind and passed down to the section builders,
         * and the adapter keeps no reference to it. Every other argument is the adapter's current
         * field value, so changing a field takes effect for a row only at its next bind.
         */
        override fun onBindViewHolder(holder: ExerciseDataViewHolder, position: Int) {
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
     * Single-method listener that carries a position in the full exercise list and the
     * WorkoutExercise at that position.
     */
    interface makeExerciseAlt {
        fun onMakeExerciseAlt(allExercisesPosition: Int, exercise: WorkoutExercise)
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The text watchers the last bind added. A rebind takes them off before it fills the
        // fields, so a recycled row writes only into the item it now shows.
        private val textWatchers = ArrayList<Pair<EditText, TextWatcher>>()

        /**
         * Registers the watcher and records it so the next bind can remove it. Click, focus and
         * checked-change listeners need no such list, because setting one of them replaces the
         * previous one. Text watchers, by contrast, stack up on the field.
         */
        private fun EditText.watch(watcher: TextWatcher) {
            addTextChangedListener(watcher)
            textWatchers.add(this to watcher)
        }

        /**
         * Fills the row in a fixed order. It first resets the listeners, then sets the title and
         * the read-only chips, then the personal-notes box and the logging section, and last the
         * letter badge and the overflow menu. Each chip setter shows or hides its own view, so a
         * recycled row takes its visibility from the new item, not the old one. item may be null:
         * every setter then gets null and hides its chip, and the title becomes empty.
         */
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
            // The last bind's text watchers come off before the fields are filled, and the
            // bodyweight box is cleared with no listener, so nothing here reaches the item this
            // row showed before.
            textWatchers.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
            textWatchers.clear()
            itemView.findViewById<AppCompatCheckBox?>(R.id.bodyweight_checkbox)?.run { setOnCheckedChangeListener(null); isChecked = false }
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
            // A missing time period is passed as 0, which setTime treats as no time and hides.
            setTime(item?.time_period ?: 0)
            setDistance(item?.distance, item?.distance_unit, isLoggable)
            // The personal-notes box is set up before the logging section. Both attach their
            // watchers through watch, so the next bind removes all of them together.
            setLoggableMyNotes(mainExercises, item, isLoggable, exerciseMainType, mainPosition)
            setLoggableItems(exerciseStopwatch, item, exerciseMainType, isLoggable, isCircuitSet, unitChangeRequest, achievementRequest, defaultWeightUnit, isLoggedWorkout)

            // Rows of a superset or a circuit show the group tag plus their 1-based position, so
            // tag "A" at position 2 gives "A3". Other tagged rows show the tag alone. Rows with no
            // tag show position converted by convertNumberToChar.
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

            // The menu is built on each tap, so it reads the exercise's isMyNotes flag and the
            // user's settings as they are at that moment, not as they were at bind time. The
            // button may be missing from the layout, hence the safe call.
            itemView.findViewById<ImageButton>(R.id.new_menu_btn)?.setOnClickListener {
                showExerciseMenu(itemView.context, it, item,
                    exerciseMainType, mainPosition,
                    exerciseDeteleRequest)
            }
        }

        /**
         * Shows exercise_name, or an empty title when the item or its name is null.
         */
        private fun setExerciseTitle(item: WorkoutExercise?){
            itemView.findViewById<TextView>(R.id.exercise_name_text_view).text = item?.exercise_name ?: ""
        }

        /**
         * Tints the badge container with the full accent colour and every stat chip with the same
         * colour at alpha 20 out of 255. For example, an opaque red becomes red at about 8 percent
         * opacity. With no accent colour nothing is tinted, and the views keep whatever tint they
         * already had.
         */
        private fun setTheme(isLoggable: Boolean?) {
            val primary = KIOThemeManager.shared.accentColor()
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
                    // On loggable rows the add-set button takes the faint colour as its
                    // background. Both lookups use safe calls, so a row without the sets-reps
                    // include is skipped.
                    itemView.findViewById<View?>(R.id.included_type_sets_reps)?.findViewById<MaterialButton?>(R.id.sets_reps_add_set_btn)?.run {
                        setBackgroundColor(transparentColor)
                    }
                }
            }
        }

        /**
         * Only loggable rows get the personal-notes box. The box is cleared before the watcher is
         * attached, so clearing it does not erase the item's notes. The later setText runs after
         * the watcher is attached, so refilling an existing note also writes it again into the
         * logged record's notes field.
         */
        private fun setLoggableMyNotes(mainExercises: ExerciseList?, item : WorkoutExercise?, isLoggable: Boolean?,
                                exerciseMainType: Int?,
                                mainPosition: Int?
        ) {
            if (isLoggable == true) {
                // A recycled row first drops the notes of the item it showed before.
                itemView.findViewById<LinearLayout>(R.id.my_notes_container).visibility = View.GONE
                itemView.findViewById<EditText>(R.id.my_notes_edittext).setText("")
                itemView.findViewById<EditText>(R.id.my_notes_edittext)
                    .watch(object : TextWatcher {
                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int,
                                                       after: Int ) {
                        }
                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int,
                                                   count: Int) {
                        }
                        // Every edit goes to item.myNotes and, depending on the group, to the
                        // notes of the logged record. Warmup and cooldown SetsReps exercises and
                        // all workout exercises use logged_item_workout, and other warmup and
                        // cooldown exercises use logged_item_simple. Any other main type updates
                        // only myNotes. For example, typing "felt easy" on a cooldown row whose
                        // exercise_type is not SetsReps sets both myNotes and
                        // logged_item_simple.notes to "felt easy".
                        override fun afterTextChanged(editable: Editable?) {
                            val myNotesText = itemView.findViewById<EditText>(R.id.my_notes_edittext).text.toString()
                            item?.myNotes = myNotesText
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
                // it stays hidden.
                if (item?.myNotes?.isNotEmpty() == true || item?.isMyNotes == true) {
                    itemView.findViewById<LinearLayout>(R.id.my_notes_container).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(R.id.my_notes_edittext).setText(item?.myNotes)
                }
            }
        }

        /**
         * Picks the logging section for a loggable row. Workout groups show the shared container
         * and call one builder chosen by exercise_type; an exercise_type outside the five handled
         * values shows the container with no section in it. Warmup and cooldown groups use the
         * sets-reps builder for SetsReps exercises and otherwise a single complete toggle stored
         * in logged_item_simple. Non-loggable rows and other main types get nothing here.
         */
        private fun setLoggableItems(
            exerciseStopwatch: ExerciseStopwatch?,
            item: WorkoutExercise?,
            exerciseMainType: Int?,
            isLoggable: Boolean?,
            isCircuitSet: Boolean,
            unitChangeRequest: (() -> Unit)?,
            achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?,
            defaultWeightUnit: Int?,
            isLoggedWorkout: Boolean
        ) {
            // Taken only for loggable rows whose main type is the workout value.
            if (isLoggable == true && (exerciseMainType != KIOExerciseType.WARMUP.value) && (exerciseMainType != KIOExerciseType.COOLDOWN.value) && (exerciseMainType == KIOExerciseType.WORKOUT.value)) {
                itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility =
                    View.VISIBLE

                // Circuit rows get no per-exercise inputs from this method, and their overflow
                // menu button is hidden.
                if (!isCircuitSet) {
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
                    // Warmup and cooldown SetsReps exercises reuse the workout sets-reps section,
                    // including the container it sits in.
                    itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility =
                        View.VISIBLE

                    workoutSetsAndReps(item, unitChangeRequest, achievementRequest, defaultWeightUnit, isLoggedWorkout)
                } else { //COOLDOWN WARMUP NORMAL
                    // Other warmup and cooldown exercises get one complete button. Its state lives
                    // in logged_item_simple.is_logged, with 1 for done and 0 for not done.
                    itemView.findViewById<ConstraintLayout>(R.id.warmup_cooldown_complete_button).visibility =
                        View.VISIBLE

                    // Only 1 and 0 redraw the checkmark at bind time. A null is_logged or a null
                    // logged_item_simple leaves the checkmark as it is.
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

                    itemView.findViewById<ConstraintLayout>(R.id.warmup_cooldown_complete_button)
                        ?.setOnClickListener { view ->
                            // warmup items give the stronger haptic feedback, cooldown items the lighter one
                            Extensions.performHapticFeedback(view, view, exerciseMainType == KIOExerciseType.WARMUP.value)

                            // The toggle treats only 0 as not logged. A tap on 0 stores 1 and
                            // draws the filled checkmark. A tap on any other value stores 0 and
                            // draws the empty one.
                            if (item?.logged_item_simple?.is_logged == 0) {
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

        // Builds the sets-and-reps section of an exercise row: colours, labels, bodyweight
        // checkbox, nested sets list, swipe-to-delete and the add-set button.
        private fun workoutSetsAndReps(item: WorkoutExercise?,unitChangeRequest:(()->Unit)?,achievementRequest:((AchievementDialog.AchievementInfo)->Unit)?, defaultWeightUnit: Int? = null, isLoggedWorkout: Boolean = false){



            // The add-set button takes the accent colour as its text colour and the same colour at
            // alpha 20 as its background. With no accent colour it keeps the layout's colours.
            KIOThemeManager.shared.run {

                accentColor()?.let { color ->
                    val bgColor = ColorUtils.setAlphaComponent(color, 20)

                    itemView.findViewById<View>(R.id.included_type_sets_reps)
                        ?.findViewById<MaterialButton>(R.id.sets_reps_add_set_btn)
                        ?.setTextColor(color)



                    itemView.findViewById<View>(R.id.included_type_sets_reps)
                        ?.findViewById<MaterialButton>(R.id.sets_reps_add_set_btn)
                        ?.setBackgroundColor(bgColor)
                }


            }

            val mainConstraint =  itemView.findViewById<View>(R.id.included_type_sets_reps)


            mainConstraint.visibility = View.VISIBLE


            // Every sets-reps row sets isNeedRest on its item, so building the row changes the
            // data even if nothing is logged.
            item?.isNeedRest = true

            // A default unit of 0 or 1 overwrites the item's unit with kg or lbs. Any other value,
            // or null, keeps the item's own unit.
            defaultWeightUnit?.let {
                when(it){
                    0 -> item?.weightUnit = "kg"
                    1 -> item?.weightUnit = "lbs"
                }
            }

            // The label first shows the user's unit and is then overwritten with the item's unit.
            // The item's unit is filled from the user's unit only when it is null or empty. For
            // example, an item unit of null, a user unit of "lbs" and no default unit give "lbs"
            // on both the item and the label.
            mainConstraint.findViewById<TextView>(R.id.sets_reps_weight_unit).text =
                DataManager.shared.weightUnit

            if(item?.weightUnit.isNullOrEmpty()){
                item?.weightUnit =  DataManager.shared.weightUnit
            }
            mainConstraint.findViewById<TextView>(R.id.sets_reps_weight_unit).text =  item?.weightUnit

            // Only the first logged set decides the checkbox, and a bodyweight of 1 ticks it. This
            // runs before the listener below is attached, so ticking it here writes nothing back.
            // bind already unticked the box, so any other value leaves it clear.
            val exerciseSetSets = SetMapper.getExcerciseSetSetsAndReps(item?.logged_item_workout?.logged_data?.firstOrNull())

            exerciseSetSets?.let {
                if(exerciseSetSets.bodyweight == 1){
                    itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isChecked = true
                }
            }



            // The RIR and RPE columns never show together. With both empty, both titles are
            // hidden. With a RIR value only RIR shows, even if an RPE rating exists too. With only
            // an RPE rating, only RPE shows.
            if(item?.rir.isNullOrEmpty() && item?.rpe_rating.isNullOrEmpty()){

                mainConstraint.findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.GONE
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.GONE

            }else if(!item?.rir.isNullOrEmpty()){
                    mainConstraint.findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.VISIBLE
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.GONE

            }else if(!item?.rpe_rating.isNullOrEmpty()){
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.VISIBLE
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.GONE

            }
            // The bodyweight checkbox and its container are shown for every sets-reps row, whether
            // or not the item has notes.
            itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility = View.VISIBLE
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox)?.visibility = View.VISIBLE
            // Ticking or unticking applies to every logged set of the item, not only the first.
            // Each entry that is an ExerciseSetSetsAndReps gets bodyweight 1 or 0, and the safe
            // cast skips entries of other types.
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).setOnCheckedChangeListener{ buttonView, isChecked ->

                    val loggedData = item?.logged_item_workout?.logged_data

                    if(isChecked){
                        loggedData?.forEach { data ->
                            val setSets = data as? ExerciseSetSetsAndReps
                            setSets?.bodyweight = 1
                        }
                    }else{
                        loggedData?.forEach { data ->
                            val setSets = data as? ExerciseSetSetsAndReps
                            setSets?.bodyweight = 0
                        }
                    }

            }


            // The nested list shows one row per set. Its swipe callback, its adapter and the
            // add-set button below all receive the same item, so sets removed or added through any
            // of them refer to the same data.
            val recyclerView = itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<RecyclerView>(R.id.sets_reps_recyclerview)

            recyclerView?.apply {

                // The swipe callback receives the item, this holder, the context, a trash icon and
                // the colorNoHabit colour.
                val addToMenuIcon = AppCompatResources.getDrawable(context,
                    R.drawable.new_ic_trash
                )

                val backGroundColor = context.getColor(R.color.colorNoHabit)

                val swipeToDeleteCallback = SetsSwipeToDeleteCallback(item,this@ExerciseDataViewHolder,itemView.context,addToMenuIcon,backGroundColor)

                // Each set row reports achievements through checkForAchievments with this row's
                // achievement callback. Unit taps go through SetsRepsChangeAction, which wraps the
                // item, this holder and unitChangeRequest.
                item?.let {
                    adapter = LogSetAdapterNew(exercise = item, achievementCallback ={
                        checkForAchievments(item,achievementRequest = achievementRequest)
                    }, defaultWeightUnit = defaultWeightUnit, isLoggedWorkout = isLoggedWorkout,unitChangeRequest = SetsRepsChangeAction(item,this@ExerciseDataViewHolder,unitChangeRequest))
                }

                // Swipes on set rows are handled by swipeToDeleteCallback through this helper.
                val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
                itemTouchHelper.attachToRecyclerView(this)
            }

            // Adds a set to the item, then tells the nested adapter about one insertion at the
            // last index of workoutLoggedSets. For example, after growing from 3 to 4 sets that
            // index is 3. If workoutLoggedSets is null, the index falls back to 0.
            itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<MaterialButton>(R.id.sets_reps_add_set_btn).setOnClickListener {

                item?.addSetsAndRepsSet()

                itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<RecyclerView>(R.id.sets_reps_recyclerview).adapter?.notifyItemInserted((item?.workoutLoggedSets?.size ?: 1) - 1)
            }






        }

        // Builds the reps, weight and time inputs and the completion control of one exercise row,
        // then attaches their listeners.
        private fun workoutReps(item: WorkoutExercise?, exerciseStopwatch: ExerciseStopwatch?, unitChangeRequest: (() -> Unit)?, achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?, defaultWeightUnit : Int? = null, isLoggedWorkout : Boolean = false) {
            // loggedSet is the first logged entry as mapped by SetMapper, and every watcher and
            // listener in this method writes into this one object.
            var loggedSet = SetMapper.getExcerciseSetReps(item?.logged_item_workout?.logged_data?.firstOrNull())
            itemView.findViewById<View>(R.id.included_type_reps).visibility = View.VISIBLE
            // prevData is the first entry of the previous log and only feeds the hints and the
            // unit choice; the fields themselves show the current log. A weight hint needs a
            // non-null previous weight. A reps hint needs a previous reps string that floatOrNull
            // can parse, so a non-numeric one gives no hint.
            val prevData = item?.prev_logged_data?.logged_data?.firstOrNull()
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text).hint = if(prevData != null && prevData.weight != null) Extensions.toShortString(prevData?.weight!!) else null
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_reps_edit_text).hint = if(prevData != null && prevData.reps != null) Extensions.floatOrNull(prevData.reps!!)?.let { Extensions.toShortString(it) } else null
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).hint = Extensions.formatSeconds(prevData?.log_time)
            // The unit is chosen in this order. A default unit of 0 or 1 wins and sets both the
            // item's unit and loggedSet.weight_unit. Without a default, an item that already has a
            // unit keeps it, and loggedSet is left alone. An item with no unit takes the user's
            // unit, and then any unit stored in the previous log replaces it, 0 as kg and every
            // other value as lbs. For example, a user unit of "kg" and a previous weight_unit of 1
            // give "lbs" and weight_unit 1.
            if(defaultWeightUnit != null) {
                if(defaultWeightUnit == 0) {
                    item?.weightUnit = "kg"
                    loggedSet?.weight_unit = 0
                } else if(defaultWeightUnit == 1) {
                    item?.weightUnit = "lbs"
                    loggedSet?.weight_unit = 1
                }
            } else {
                if (item?.weightUnit.isNullOrEmpty()) {
                    item?.weightUnit = DataManager.shared.weightUnit
                    if (item?.weightUnit == "kg") {
                        loggedSet?.weight_unit = 0
                    } else if (item?.weightUnit == "lbs") {
                        loggedSet?.weight_unit = 1
                    }
                    // for previous logged data
                    if (prevData?.weight_unit != null) {
                        println("Checking weight unit from prev data")
                        if (prevData?.weight_unit!! == 0) {
                            println("Checking weight unit from prev data = 0")
                            item?.weightUnit = "kg"
                            loggedSet?.weight_unit = 0
                        } else {
                            println("Checking weight unit from prev data = 1")
                            item?.weightUnit = "lbs"
                            loggedSet?.weight_unit = 1
                        }
                    }

                }
            }
            // The fields are filled while no watcher is attached, because bind removed the
            // previous ones and the new ones are added further down. These setText calls therefore
            // do not write back into loggedSet.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<TextView>(R.id.reps_weight_textview).text = item?.weightUnit
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_reps_edit_text).setText(loggedSet?.reps)
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text).setText(loggedSet?.weight)
            // A logged workout shows the stored log_time as HH:MM:SS through getDate; otherwise
            // the planned time_str is shown.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).setText(if(isLoggedWorkout) getDate(loggedSet?.log_time) else item?.time_str)
            // The checkbox is ticked only when bodyweight is exactly 1. Null or any other value
            // leaves it unticked, as bind cleared it.
            val isBodyWeight = if((loggedSet == null || loggedSet?.bodyweight == null) || loggedSet?.bodyweight != 1) false else true
            if(isBodyWeight) {
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox)?.isChecked = true
            }
            // A logged item gets the filled checkmark and the tinted fields. An item with
            // is_logged 0, or any previous log that carries an is_logged value, gets the empty
            // style. With neither, the drawing is left as it is.
            val isLogged = if(item?.logged_item_workout == null || item?.logged_item_workout?.is_logged == null || item?.logged_item_workout?.is_logged != 1) false else true
            if (isLogged) {
                // item is logged
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<FrameLayout>(R.id.reps_background_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<ImageView>(R.id.reps_complete_checkmark),
                    true,
                    itemView.findViewById<View>(R.id.included_type_reps),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                )

            } else if(item?.logged_item_workout?.is_logged == 0 || prevData?.is_logged != null) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<FrameLayout>(R.id.reps_background_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<ImageView>(R.id.reps_complete_checkmark),
                    false,
                    itemView.findViewById<View>(R.id.included_type_reps),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                )
            }
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).visibility = View.VISIBLE
            // Setting this listener replaces the one set by an earlier bind. Changes go only into
            // loggedSet, the first logged entry.
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    loggedSet?.bodyweight = 1
                } else {
                    loggedSet?.bodyweight = 0
                }
            }
            // Focus handling runs only when no default unit is fixed. Gaining focus publishes this
            // item and the holder's position to static fields of LogWorkoutPresenterNew, shows its
            // unit button with the item's unit and calls unitChangeRequest, so the screen can
            // change the unit of whichever row holds focus. Losing focus hides the button. All
            // rows share those static fields, so the last row to gain focus is the one they hold.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text)
                .setOnFocusChangeListener { view, hasFocus ->
                    if(defaultWeightUnit == null) {
                        if (hasFocus) {
                            LogWorkoutPresenterNew.changeWeightUnitButton?.visibility = View.VISIBLE
                            LogWorkoutPresenterNew.currentWorkoutExercise = item
                            LogWorkoutPresenterNew.currentItemPosition = this.position
                            LogWorkoutPresenterNew.changeWeightUnitButton?.text = item?.weightUnit ?: DataManager.shared.weightUnit
                            unitChangeRequest?.invoke()
                        } else {
                            LogWorkoutPresenterNew.changeWeightUnitButton?.visibility =
                                View.GONE
                        }
                    }
                }
            // Each edit stores the raw weight text in loggedSet.weight, empty or not; nothing is
            // parsed here.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text)
                .watch(object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun afterTextChanged(p0: Editable?) {
                        val weightText =
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<EditText>(R.id.reps_weight_edit_text).text.toString()
                        loggedSet?.weight = weightText
                    }
                })
            // Extensions.addDecimalLimiter allows one decimal place in the reps field, so a value
            // such as 8.5 can be entered.
            Extensions.addDecimalLimiter(
                itemView.findViewById<View>(R.id.included_type_reps)
                    .findViewById<EditText>(R.id.reps_reps_edit_text),
                1 // Number of decimal places
            )
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_reps_edit_text).watch(object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun afterTextChanged(p0: Editable?) {
                        val repsText =
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<EditText>(R.id.reps_reps_edit_text).text.toString()
                        loggedSet?.reps = repsText
                    }
                })
            // A tap opens the duration picker instead of the keyboard. The chosen time is handled
            // by SetTimerPickerListener, which receives loggedSet and the Reps type.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).setOnClickListener { view ->
                showTimerPicker(
                    item,
                    view as EditText,
                    loggedSet,
                    KIOSingleExerciseType.Reps
                )
            }

            // The complete button and the two labels pass this holder to the handlers below. Each
            // handler reads the field values when the view is tapped, not at bind time.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                ?.setOnClickListener {
                    handleCompleteClick(
                        this,
                        item,
                        achievementRequest,
                        it
                    )
                }

            itemView.findViewById<View>(R.id.included_type_reps)
                ?.findViewById<TextView>(R.id.reps_weight_textview)
                ?.also { textView ->
                    textView.setOnClickListener { view ->
                        handleWeightUnitTextClick(this, view)
                    }
                }

            itemView.findViewById<View>(R.id.included_type_reps)
                ?.findViewById<TextView>(R.id.reps_reps_textview)
                ?.also { textView ->
                    textView.setOnClickListener { view ->
                        handleRepsTextClick(this, view)
                    }
                }
            // A tap anywhere on a field's frame moves focus into that field.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view)
                .setOnClickListener {
                    Extensions.requestEditTextFocus(
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<EditText>(R.id.reps_weight_edit_text)
                    )
                }
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view)
                .setOnClickListener {
                    Extensions.requestEditTextFocus(
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<EditText>(R.id.reps_reps_edit_text)
                    )
                }
        }

        // Tick of the reps row (workoutReps): a logged set is un-logged, otherwise weight and
        // reps are both required to log it.
        private fun handleCompleteClick(
            holder: ExerciseDataViewHolder,
            item: WorkoutExercise?,
            achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?,
            view: View
        ) {
            // The time field is not needed for logging. Un-logging changes only
            // logged_item_workout.is_logged, and achievements are checked only after a successful
            // log. For example, a weight of "60" with an empty reps field leaves the set unlogged,
            // and the tap gives only the haptic feedback.
            with(holder) {
                val enteredWeight =
                    itemView.findViewById<View>(R.id.included_type_reps)
                        .findViewById<EditText>(R.id.reps_weight_edit_text).text.toString()
                val enteredReps =
                    itemView.findViewById<View>(R.id.included_type_reps)
                        .findViewById<EditText>(R.id.reps_reps_edit_text).text.toString()
                Extensions.performHapticFeedback(view, view, true)
                // A tap on a logged set un-logs it; otherwise weight and reps are both required
                if (item?.logged_item_workout?.is_logged == 1) {
                    item.logged_item_workout?.is_logged = 0
                    updateCheckmarkButton(
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                            .findViewById<FrameLayout>(R.id.reps_background_view),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                            .findViewById<ImageView>(R.id.reps_complete_checkmark),
                        false,
                        itemView.findViewById<View>(R.id.included_type_reps),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                    )
                } else if (enteredWeight.isNotEmpty() && enteredReps.isNotEmpty()) {
                    item?.logged_item_workout?.is_logged = 1
                    updateCheckmarkButton(
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                            .findViewById<FrameLayout>(R.id.reps_background_view),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                            .findViewById<ImageView>(R.id.reps_complete_checkmark),
                        true,
                        itemView.findViewById<View>(R.id.included_type_reps),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                    )
                    checkForAchievments(item = item, achievementRequest = achievementRequest)
                }
            }
        }

        // The reps row's labels move focus into their fields.
        private fun handleWeightUnitTextClick(holder: ExerciseDataViewHolder, view: View) {
            with(holder) {
                Extensions.requestEditTextFocus(
                    itemView.findViewById<View>(R.id.included_type_reps)
                        .findViewById<EditText>(R.id.reps_weight_edit_text)
                )
            }
        }

        private fun handleRepsTextClick(holder: ExerciseDataViewHolder, view: View) {
            with(holder) {
                Extensions.requestEditTextFocus(
                    itemView.findViewById<View>(R.id.included_type_reps)
                        .findViewById<EditText>(R.id.reps_reps_edit_text)
                )
            }
        }


        /**
         * Builds the distance section: hints from the previous log, values from the first logged
         * entry, the checkmark, a distance watcher and a time picker. Unlike the reps section,
         * logging needs only a distance, and both logging and un-logging also set is_logged on
         * loggedSet.
         */
        private fun workoutDistance(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch?,
            achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?,
            isLoggedWorkout: Boolean
        ) {
            val loggedSet: ExerciseSetDistance? = SetMapper.getExcerciseSetDistance(
                item?.logged_item_workout?.logged_data?.firstOrNull()
            )

            itemView.findViewById<View>(R.id.included_type_distance).visibility =
                View.VISIBLE
            // The distance hint is the previous distance string as stored, with no formatting. The
            // time hint goes through formatSeconds.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_distance_edit_text).hint =
                item?.prev_logged_data?.logged_data?.firstOrNull()?.distance
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_time_edit_text).hint =
                Extensions.formatSeconds(item?.prev_logged_data?.logged_data?.firstOrNull()?.log_time)
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_distance_edit_text).setText(
                    loggedSet?.distance
                )
            // As in the reps section, a logged workout shows the stored time as HH:MM:SS;
            // otherwise the planned time_str is shown.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_time_edit_text).setText(
                    if (!isLoggedWorkout) item?.time_str
                    else getDate(loggedSet?.log_time)
                )

            // Logged state of the current or the previous workout decides the checkmark
            if (item?.logged_item_workout?.is_logged == 1) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<FrameLayout>(R.id.distance_background_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ImageView>(R.id.distance_complete_checkmark),
                    true,
                    itemView.findViewById<View>(R.id.included_type_distance),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                )
            } else if (item?.logged_item_workout?.is_logged == 0 || item?.prev_logged_data?.logged_data?.firstOrNull()?.is_logged != null) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<FrameLayout>(R.id.distance_background_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ImageView>(R.id.distance_complete_checkmark),
                    false,
                    itemView.findViewById<View>(R.id.included_type_distance),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                )
            }

            // Every edit copies the typed distance and the item's planned distance_unit into
            // loggedSet, so the unit recorded is the planned one; no unit is picked in this row.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_distance_edit_text).watch(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            val enteredDistance =
                                itemView.findViewById<View>(R.id.included_type_distance)
                                    .findViewById<EditText>(R.id.distance_distance_edit_text).text.toString()
                            loggedSet?.distance = enteredDistance
                            loggedSet?.distance_unit = item?.distance_unit

                        }
                    }
                )

            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_time_edit_text).setOnClickListener {
                    showTimerPicker(
                        item,
                        it as EditText,
                        loggedSet,
                        KIOSingleExerciseType.Distance
                    )
                }
            // Logging depends only on a non-empty distance. For example, a distance of "5" with an
            // empty time field logs the set and then runs checkForAchievments.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<ConstraintLayout>(R.id.distance_complete_button)
                .setOnClickListener {
                    val enteredDistance =
                        itemView.findViewById<View>(R.id.included_type_distance)
                            .findViewById<EditText>(R.id.distance_distance_edit_text).text.toString()
                    val enteredTime =
                        itemView.findViewById<View>(R.id.included_type_distance)
                            .findViewById<EditText>(R.id.distance_time_edit_text).text.toString()
                    Extensions.performHapticFeedback(it, it, true)
                    // A tap on a logged set un-logs it; otherwise a distance is required
                    if (item?.logged_item_workout?.is_logged == 1) {
                        item.logged_item_workout?.is_logged = 0
                        loggedSet?.is_logged = 0
                        updateCheckmarkButton(
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<FrameLayout>(R.id.distance_background_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ImageView>(R.id.distance_complete_checkmark),
                            false,
                            itemView.findViewById<View>(R.id.included_type_distance),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                        )
                    } else if (enteredDistance.isNotEmpty()) {
                        item?.logged_item_workout?.is_logged = 1
                        loggedSet?.is_logged = 1
                        updateCheckmarkButton(
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<FrameLayout>(R.id.distance_background_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ImageView>(R.id.distance_complete_checkmark),
                            true,
                            itemView.findViewById<View>(R.id.included_type_distance),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                        )
                        checkForAchievments(item = item, achievementRequest = achievementRequest)
                    }

                }

            // The unit label moves focus into the distance field.
            itemView.findViewById<View>(R.id.included_type_distance)?.findViewById<TextView>(R.id.distance_distance_unit_textview)
                ?.setOnClickListener {
                    Extensions.requestEditTextFocus(
                        itemView.findViewById<View>(R.id.included_type_distance)
                            ?.findViewById<EditText>(R.id.distance_distance_edit_text)
                    )
                }

        }

        // Binds the kcal entry block of an exercise row: hints, current values,
        // completion state, text watcher and click handlers.
        private fun workoutKcal(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch?,
            achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?,
            isLoggedWorkout: Boolean
        ) {
            // The kcal section reads and writes the first logged entry as mapped for kcal, and the
            // first entry of the previous log supplies the kcal and time hints. The row's
            // stopwatch button is also made visible.
            val loggedSet = SetMapper.getExcerciseSetKcal(item?.logged_item_workout?.logged_data?.firstOrNull())
            itemView.findViewById<View>(R.id.included_type_kcal).visibility = View.VISIBLE

            itemView.findViewById<ImageButton>(R.id.stop_watch_btn).visibility = View.VISIBLE

            val prevLoggedSet = item?.prev_logged_data?.logged_data?.firstOrNull()
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_kcal_edit_text).hint = prevLoggedSet?.kcal
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_time_edit_text).hint = Extensions.formatSeconds(prevLoggedSet?.log_time)
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_kcal_edit_text).setText(loggedSet?.kcal)
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_time_edit_text).setText(if (!isLoggedWorkout) item?.time_str else getDate(loggedSet?.log_time))
            // isCircuit holds whether is_logged is 0. When it is true, or the previous log carries
            // any is_logged value, the empty checkmark is drawn. When neither is_logged condition
            // holds, the drawing is left as it is.
            val isLogged = item?.logged_item_workout?.is_logged == 1
            val isCircuit = item?.logged_item_workout?.is_logged == 0
            if (isLogged) {
                val backgroundIv =
                    itemView.findViewById<View>(R.id.included_type_kcal).findViewById<FrameLayout>(
                        R.id.kcal_background_view
                    )
                val checkMarkIv =
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ImageView>(R.id.kcal_complete_checkmark)

                updateCheckmarkButton(
                    backgroundIv,
                    checkMarkIv,
                    true,
                    itemView.findViewById<View>(R.id.included_type_kcal),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                )

            } else if (isCircuit || prevLoggedSet?.is_logged != null) {
                val backgroundIv =
                    itemView.findViewById<View>(R.id.included_type_kcal).findViewById<FrameLayout>(
                        R.id.kcal_background_view
                    )
                val checkMarkIv =
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ImageView>(R.id.kcal_complete_checkmark)

                updateCheckmarkButton(
                    backgroundIv,
                    checkMarkIv,
                    false,
                    itemView.findViewById<View>(R.id.included_type_kcal),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                )
            }
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_kcal_edit_text).watch(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // Stores the typed kcal text, unparsed, in loggedSet.kcal.
                    override fun afterTextChanged(s: Editable?) {
                        val repetitions =
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<EditText>(R.id.kcal_kcal_edit_text).text.toString()
                        loggedSet?.kcal = repetitions
                    }
                })

            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_time_edit_text).setOnClickListener { v ->
                    showTimerPicker(
                        item,
                        v as EditText,
                        loggedSet,
                        KIOSingleExerciseType.Kcal
                    )
                }

            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<ConstraintLayout>(R.id.kcal_complete_button)?.visibility =
                View.VISIBLE
            // Logging needs only a non-empty kcal field; the time field is not checked. Logging
            // and un-logging both update logged_item_workout and loggedSet, and only logging
            // triggers the achievement check. This button passes false to performHapticFeedback,
            // unlike the reps and distance buttons.
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<ConstraintLayout>(R.id.kcal_complete_button)
                ?.setOnClickListener { view ->
                    val repsInput =
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<EditText>(R.id.kcal_kcal_edit_text).text.toString()
                    val weightInput =
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<EditText>(R.id.kcal_time_edit_text).text.toString()
                    Extensions.performHapticFeedback(view, view, false)

                    val backgroundIv =
                        itemView.findViewById<View>(R.id.included_type_kcal).findViewById<FrameLayout>(
                            R.id.kcal_background_view
                        )
                    val checkMarkIv =
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<ImageView>(R.id.kcal_complete_checkmark)

                    var workoutType = item?.logged_item_workout
                    if (item?.logged_item_workout?.is_logged == 1) {
                        workoutType?.is_logged = 0
                        loggedSet?.is_logged = 0
                        updateCheckmarkButton(
                            backgroundIv,
                            checkMarkIv,
                            false,
                            itemView.findViewById<View>(R.id.included_type_kcal),
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                        )
                    } else if (repsInput.isNotEmpty()) {
                        workoutType?.is_logged = 1
                        loggedSet?.is_logged = 1
                        updateCheckmarkButton(
                            backgroundIv,
                            checkMarkIv,
                            true,
                            itemView.findViewById<View>(R.id.included_type_kcal),

                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                        )

                        checkForAchievments(item, achievementRequest)
                    }

                }

            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<TextView?>(R.id.kcal_kcal_textview)?.setOnClickListener {
                    Extensions.requestEditTextFocus(// Request focus for the EditText
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<EditText>(R.id.kcal_kcal_edit_text) as EditText
                    )
                }
        }

        // The views workoutTime reads by their layout ids, looked up with findViewById (the
        // synthetic view properties it was written against no longer exist).
        private val View.included_type_time: View get() = findViewById(R.id.included_type_time)
        /**
         * Each of these properties runs findViewById again on every access, so a chain such as
         * itemView.included_type_time.time_rpe_edit_text does two lookups each time; nothing is
         * cached.
         */
        private val View.stop_watch_btn: ImageButton get() = findViewById(R.id.stop_watch_btn)
        private val View.time_rpe_view: LinearLayout get() = findViewById(R.id.time_rpe_view)
        private val View.time_reps_edit_text: EditText get() = findViewById(R.id.time_reps_edit_text)
        private val View.time_heartrate_edit_text: EditText get() = findViewById(R.id.time_heartrate_edit_text)
        private val View.time_time_edit_text: EditText get() = findViewById(R.id.time_time_edit_text)
        private val View.time_rpe_edit_text: EditText get() = findViewById(R.id.time_rpe_edit_text)
        private val View.time_reps_edit_text_view: ConstraintLayout get() = findViewById(R.id.time_reps_edit_text_view)
        private val View.time_time_edit_text_view: ConstraintLayout get() = findViewById(R.id.time_time_edit_text_view)
        private val View.time_heartrate_edit_text_view: ConstraintLayout get() = findViewById(R.id.time_heartrate_edit_text_view)
        private val View.time_rpe_edit_text_view: ConstraintLayout get() = findViewById(R.id.time_rpe_edit_text_view)
        private val View.time_complete_button: ConstraintLayout get() = findViewById(R.id.time_complete_button)
        private val View.time_background_view: FrameLayout get() = findViewById(R.id.time_background_view)
        private val View.time_complete_checkmark: ImageView get() = findViewById(R.id.time_complete_checkmark)
        private val View.time_reps_textview: TextView get() = findViewById(R.id.time_reps_textview)
        private val View.time_heartrate_textview: TextView get() = findViewById(R.id.time_heartrate_textview)
        private val View.time_rpe_textview: TextView get() = findViewById(R.id.time_rpe_textview)

        /**
         * Builds the time section with reps, heart rate, time and RPE fields. The RPE field is
         * hidden when the plan has no RPE rating, and the row's stopwatch button is shown. Logging
         * needs both reps and heart rate; time and RPE are optional. As in the other sections,
         * values come from the first logged entry and the watchers write back into it.
         */
        private fun workoutTime(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch?,
            achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?,
            isLoggedWorkout: Boolean,
        ) {
            val loggedSet = SetMapper.getExcerciseSetTime(item?.logged_item_workout?.logged_data?.firstOrNull())
            itemView.included_type_time.visibility = View.VISIBLE
            if (item?.rpe_rating.isNullOrEmpty()) {
                itemView.included_type_time.time_rpe_view.visibility = View.GONE
            }
            itemView.stop_watch_btn.visibility = View.VISIBLE

            // hint
            val prevSet = item?.prev_logged_data?.logged_data?.firstOrNull()
            // Hints come from the previous log. Reps are parsed by floatOrNull and shortened,
            // heart rate and RPE are shown as stored, and time goes through formatSeconds. A reps
            // value that does not parse leaves no hint.
            itemView.included_type_time.time_reps_edit_text.hint =
                prevSet?.reps?.floatOrNull()?.toShortString()
            itemView.included_type_time.time_heartrate_edit_text.hint = prevSet?.heart_rate
            itemView.included_type_time.time_time_edit_text.hint =
                Extensions.formatSeconds(prevSet?.log_time)
            itemView.included_type_time.time_rpe_edit_text.hint = prevSet?.rpe_rating


            // text
            itemView.included_type_time.time_reps_edit_text.setText(loggedSet?.reps)
            itemView.included_type_time.time_heartrate_edit_text.setText(loggedSet?.heart_rate)
            // The call after the RPE line sets this field again and decides its text: the logged
            // time for a logged workout, the planned time_str otherwise.
            itemView.included_type_time.time_time_edit_text.setText(item?.time_str)
            itemView.included_type_time.time_rpe_edit_text.setText(loggedSet?.rpe)
            itemView.included_type_time.time_time_edit_text.setText(if (isLoggedWorkout) getDate(loggedSet?.log_time) else item?.time_str)



// completed or not
            val isCompleted = item?.logged_item_workout?.is_logged
            // A value of 1 draws the filled checkmark. A value of 0, or an is_logged value in the
            // previous log, draws the empty one. Otherwise the drawing is left as it is.
            if (isCompleted == 1) {
                updateCheckmarkButton(
                    itemView.included_type_time.time_background_view,
                    itemView.included_type_time.time_complete_checkmark,
                    true,
                    itemView.included_type_time,
                    itemView.included_type_time.time_reps_edit_text_view,
                    itemView.included_type_time.time_time_edit_text_view,
                    itemView.included_type_time.time_heartrate_edit_text_view,
                    itemView.included_type_time.time_rpe_edit_text_view
                )
            } else {
                if (item?.logged_item_workout?.is_logged == 0 || prevSet?.is_logged != null) {
                    updateCheckmarkButton(
                        itemView.included_type_time.time_background_view,
                        itemView.included_type_time.time_complete_checkmark,
                        false,
                        itemView.included_type_time,
                        itemView.included_type_time.time_reps_edit_text_view,
                        itemView.included_type_time.time_time_edit_text_view,
                        itemView.included_type_time.time_heartrate_edit_text_view,
                        itemView.included_type_time.time_rpe_edit_text_view
                    )
                }
            }


            // Three watchers store the raw RPE, reps and heart-rate text in loggedSet on every
            // edit; nothing is parsed or checked here.
            itemView.included_type_time.time_rpe_edit_text.watch(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text =
                        itemView.included_type_time.time_rpe_edit_text.text.toString()
                    loggedSet?.rpe = text
                }
            })


            itemView.included_type_time.time_reps_edit_text.watch(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text =
                        itemView.included_type_time.time_reps_edit_text.text.toString()
                    loggedSet?.reps = text
                }
            })


            itemView.included_type_time.time_heartrate_edit_text.watch(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text =
                        itemView.included_type_time.time_heartrate_edit_text.text.toString()
                    loggedSet?.heart_rate = text
                }
            })
            itemView.included_type_time.time_time_edit_text.setOnClickListener {
                showTimerPicker(
                    item,
                    it as EditText,
                    loggedSet,
                    KIOSingleExerciseType.Time
                )
            }
            itemView.included_type_time.time_complete_button?.let {
                it.visibility = View.VISIBLE

                // For example, reps "12" with an empty heart rate leaves the set unlogged, while
                // reps "12" with heart rate "140" logs it and checks achievements. The time text
                // plays no part in the check.
                itemView.included_type_time.time_complete_button?.setOnClickListener { view ->
                    val reps = itemView.included_type_time.time_reps_edit_text.text.toString()
                    val heartRate =
                        itemView.included_type_time.time_heartrate_edit_text.text.toString()
                    val time = itemView.included_type_time.time_time_edit_text.text.toString()
                    Extensions.performHapticFeedback(view, view, false)

                    // to remove the completion of set
                    if (item?.logged_item_workout?.is_logged == 1) {
                        item?.logged_item_workout?.is_logged = 0
                        loggedSet?.is_logged = 0
                        updateCheckmarkButton(
                            itemView.included_type_time.time_background_view,
                            itemView.included_type_time.time_complete_checkmark,
                            false,
                            itemView.included_type_time,
                            itemView.included_type_time.time_reps_edit_text_view,
                            itemView.included_type_time.time_time_edit_text_view,
                            itemView.included_type_time.time_heartrate_edit_text_view,
                            itemView.included_type_time.time_rpe_edit_text_view
                        )
                    } else if (reps.isNotEmpty() && heartRate.isNotEmpty()) {
                        item?.logged_item_workout?.is_logged = 1
                        loggedSet?.is_logged = 1
                        updateCheckmarkButton(
                            itemView.included_type_time.time_background_view,
                            itemView.included_type_time.time_complete_checkmark,
                            true,
                            itemView.included_type_time,
                            itemView.included_type_time.time_reps_edit_text_view,
                            itemView.included_type_time.time_time_edit_text_view,
                            itemView.included_type_time.time_heartrate_edit_text_view,
                            itemView.included_type_time.time_rpe_edit_text_view
                        )
                        checkForAchievments(item, achievementRequest)
                    }


                }
            }
            // Each label moves focus into its own field.
            itemView.included_type_time?.time_reps_textview?.setOnClickListener {
                itemView.included_type_time?.time_reps_edit_text.requestEditTextFocus()
            }
            itemView.included_type_time?.time_heartrate_textview?.setOnClickListener {
                itemView.included_type_time?.time_heartrate_edit_text.requestEditTextFocus()
            }
            itemView.included_type_time?.time_rpe_textview?.setOnClickListener {
                itemView.included_type_time?.time_rpe_edit_text.requestEditTextFocus()
            }
        }

        /**
         * Shows the planned set count unless it is null, empty or exactly the string "0". Only
         * that exact string is excluded, so "00" is still shown.
         */
        fun setSets(sets: String?) {
            if (!sets.isNullOrEmpty() && sets != "0") {
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sets_text_view_second_new)?.text = sets
            } else {
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new)?.visibility = View.GONE
            }
        }

        /**
         * Shows the planned reps text, and empty or null reps hide the chip. A tap passes two
         * arguments to the callback: the text held by the reps view's Layout, and the raw reps
         * string. Without a callback, the tap does nothing.
         */
        fun setReps(reps: String?, repsLongTextCallback: ((text: String?, rep: String?) -> Unit)?) {
            if (!reps.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.reps_text_view_second_new)?.text = reps
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.setOnClickListener {
                    if (repsLongTextCallback != null) {
                        itemView.findViewById<TextView>(R.id.reps_text_view_second_new)?.layout?.text.let {
                            repsLongTextCallback.invoke(it.toString(), reps)
                        }
                    }
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.visibility = View.GONE
            }
        }

        /**
         * Rest is shown for any non-null period, zero included. A zero period shows "0 sec", and
         * other values go through getMinsAndSecs; only null hides the chip. The zero test runs on
         * restPeriod.toInt(), which keeps only the low 32 bits of the Long.
         */
        fun setRest(restPeriod: Long?) {
            if (restPeriod != null) {
                itemView.findViewById<LinearLayout>(R.id.rest_view_new)?.visibility = View.VISIBLE
                if (restPeriod.toInt() == 0) itemView.findViewById<TextView>(R.id.rest_text_view_second_new)?.text =
                    "0 sec"
                else itemView.findViewById<TextView>(R.id.rest_text_view_second_new)?.text =
                    Extensions.getMinsAndSecs(restPeriod)
            } else {
                itemView.findViewById<LinearLayout>(R.id.rest_view_new)?.visibility = View.GONE
            }
        }

        /**
         * Like the tempo and intensity setters, this shows the string as given when it is
         * non-empty and hides the chip for null or empty text.
         */
        fun setRir(rir: String?) {
            if (!rir.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.rir_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.rir_text_view_second_new)?.text = rir
            } else {
                itemView.findViewById<LinearLayout>(R.id.rir_view_new)?.visibility = View.GONE
            }
        }

        fun setRpe(rpe: String?) {
            if (!rpe.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.rpe_text_view_second_new)?.text = rpe
            } else {
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new)?.visibility = View.GONE
            }
        }

        fun setIntensity(intensity: String?) {
            if (!intensity.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.intensity_text_view_second_new)?.text = intensity
            } else {
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new)?.visibility = View.GONE
            }
        }

        fun setTempo(tempo: String?) {
            if (!tempo.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tempo_text_view_second_new)?.text = tempo
            } else {
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new)?.visibility = View.GONE
            }
        }

        /**
         * Heart rate is hidden both for null or empty text and for the exact string "0", so a plan
         * with a zero heart rate shows no chip.
         */
        fun setHeartRate(heartRate: String?) {
            if (!heartRate.isNullOrEmpty()) {
                if (heartRate == "0") itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility =
                    View.GONE
                else {
                    itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.heart_rate_text_view_second_new)?.text = heartRate
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.GONE
            }
        }

        /**
         * Picks one image and one video from the list. image ends as the file_url of the last
         * non-null entry, whatever its type and even if that url is null. video ends as the
         * mobile_file_url of the last Video, Vimeo or Youtube entry. A video takes precedence and
         * shows a thumbnail that plays the video on tap. With only an image, the thumbnail opens a
         * full-screen viewer. With neither, or with an empty list, the media button is hidden.
         */
        private fun setMedia(mediaList: List<Media?>?) {
            if (mediaList.isNullOrEmpty()) {
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
            } else {
                var image: String? = null
                var video: String? = null
                mediaList.forEach {
                    if (it != null) {
                        image = it.file_url
                        if (it.file_type == KIOMediaType.Video.value
                            || it.file_type == KIOMediaType.Vimeo.value
                            || it.file_type == KIOMediaType.Youtube.value
                        ) video = it.mobile_file_url
                    }
                }

                if (!video.isNullOrEmpty()) {
                    // Without an image, use the thumbnail that sits next to the video playlist
                    val url = image ?: video?.replace("/playlist.m3u8", "/thumbnail.jpg")

                    val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))
                    // The thumbnail request goes through ApiHelperNew().getUrlWithHeaders, while
                    // the image-only branch below loads the plain URL.
                    Glide.with(itemView.context)
                        .load(ApiHelperNew().getUrlWithHeaders(url))
                        .apply(options)
                        .listener(object : RequestListener<Drawable> {
                            // Returning false lets Glide go on with its normal failure handling
                            // after the media button and play icon are hidden.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                    View.GONE
                                itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility =
                                    View.GONE
                                return false
                            }

                            // Returning true tells Glide the resource is handled, so the drawable
                            // is placed on the thumbnail here instead of by the target. A null
                            // resource hides the button and the play icon.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                resource?.let {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_thumbnail)
                                        .setImageDrawable(it)
                                } ?: run {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                        View.GONE
                                    itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility =
                                        View.GONE
                                }
                                return true
                            }
                        }).into(itemView.findViewById(R.id.new_video_thumbnail))

                    // A tap plays the chosen video URL through AttachmentsHelper.
                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener { button ->
                        video?.let {
                            AttachmentsHelper.playVideo(
                                it,
                                button.context
                            )
                        }
                    }
                } else {
                    if (!image.isNullOrEmpty()) {
                        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))
                        Glide.with(itemView.context)
                            .load(image)
                            .apply(options)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                        View.GONE
                                    return false
                                }

                                // As above, true means this listener sets the drawable itself. A
                                // null resource hides the media button, and so does a failed load.
                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    resource?.let {
                                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                            View.VISIBLE
                                        itemView.findViewById<ImageView>(R.id.new_video_thumbnail)
                                            ?.setImageDrawable(it)
                                    } ?: run {
                                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                            View.GONE
                                    }

                                    return true
                                }
                            }).into(itemView.findViewById(R.id.new_video_thumbnail))

                        // The viewer gets a one-element list holding the image URL and loads it
                        // with Glide into its own view; the lambda's image parameter is that list
                        // entry.
                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener {
                            StfalconImageViewer.Builder(
                                itemView.context,
                                arrayListOf(image)
                            ) { view, image ->
                                Glide.with(view.context).load(image).into(view)
                            }.withHiddenStatusBar(false).show()
                        }
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                            View.GONE
                    }
                }
            }
        }


        /**
         * Opens CustomDurationPicker preset from the field's hint, which holds the previous log's
         * time, not the text the user sees. The hint is split on ":" into hours, minutes and
         * seconds, so "01:02:03" gives 1, 2 and 3. A missing or non-numeric part throws; the
         * exception is caught, values parsed before it stay and the rest stay 0. So "5:30" gives 5
         * hours, 30 minutes and 0 seconds. A null or empty hint starts at zero.
         */
        private fun showTimerPicker(
            item: WorkoutExercise?,
            view: EditText,
            loggedSet: Any?,
            type: KIOSingleExerciseType
        ) {
            val picker = CustomDurationPicker(view.context)

            val currentValue = view.hint?.toString() ?: ""
            var pickerHours = 0
            var pickerMinutes = 0
            var pickerSeconds = 0
            if (currentValue.isNotEmpty()) {
                try {
                    val split = currentValue.split(":")
                    pickerHours = Integer.parseInt(split[0])
                    pickerMinutes = Integer.parseInt(split[1])
                    pickerSeconds = Integer.parseInt(split[2])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The listener gets the field, the item, the exercise type and the logged set, and
            // writing the chosen time back is its job. loggedSet is typed Any because the four
            // sections pass different set classes.
            val listener = SetTimerPickerListener(
                view,
                item,
                type,
                loggedSet
            )
            picker.onNewTimerValue = listener
            picker.setSelectedValues(
                pickerHours,
                pickerMinutes,
                pickerSeconds
            )
            picker.show()
        }

        /**
         * Shows the item's notes in an ExpandableTextView with a 500 ms overshoot animation; on
         * loggable rows it also shows notes_bw_container. The text change is posted, so the line
         * count is read after layout. The button then stays only when the text needs more lines
         * than maxLines. Empty or null notes hide the whole notes view.
         */
        private fun setNotes(notes: String?, isLoggable: Boolean?) {
            val view = itemView.findViewById<LinearLayout>(R.id.notes_view)
            if (!notes.isNullOrEmpty()) {
                if (isLoggable == true) {
                    itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility =
                        View.VISIBLE
                }
                view?.visibility = View.VISIBLE
                val expandableTextView = itemView.findViewById<ExpandableTextView>(R.id.notes_text_view)
                expandableTextView.setAnimationDuration(500L)
                expandableTextView.setInterpolator(OvershootInterpolator())
                val btn = itemView.findViewById<ImageButton>(R.id.notes_btn)
                // The view's expanded state, not the button's rotation, decides which way a tap
                // goes. Expanding turns the arrow to 180 degrees, and collapsing turns it back to
                // 0.
                btn.setOnClickListener {
                    if (expandableTextView.isExpanded) {
                        btn.animate().rotation(0f).start()
                        expandableTextView.collapse()
                    } else {
                        btn.animate().rotation(180f).start()
                        expandableTextView.expand()
                    }
                }
                expandableTextView.text = notes
                expandableTextView.post {
                    if (expandableTextView.lineCount > expandableTextView.maxLines) {
                        btn.visibility = View.VISIBLE
                    } else {
                        btn.visibility = View.GONE
                    }
                }
            } else {
                view?.visibility = View.GONE
            }
        }

        // Expands or collapses the notes and swaps the arrow icon to match.
        private fun setNotesExpandClick(
            view: ExpandableTextView,
            holder: ExerciseDataViewHolder,
            clicked: View
        ) {
            // The icon follows the state before the tap. An expanded view collapses and gets the
            // down arrow, and a collapsed one expands and gets the up arrow.
            if (view.isExpanded) {
                view.collapse()
                holder.itemView.findViewById<ImageButton>(R.id.notes_btn).setImageDrawable(
                    ResourcesCompat.getDrawable(
                        clicked.context.resources,
                        R.drawable.ic_arrow_down, clicked.context.theme
                    )
                )
            } else {
                view.expand()
                holder.itemView.findViewById<ImageButton>(R.id.notes_btn).setImageDrawable(
                    ResourcesCompat.getDrawable(
                        clicked.context.resources,
                        R.drawable.ic_arrow_up, clicked.context.theme
                    )
                )
            }
        }

        // Hides the expand button when the notes fit without being cut off.
        private fun setNotesEllipsisCheck(view: ExpandableTextView, holder: ExerciseDataViewHolder) {
            if (!view.hasEllipsis()) {
                holder.itemView.findViewById<ImageButton>(R.id.notes_btn).visibility = View.GONE
            }
        }

        /**
         * Shows the planned kcal as given, and hides the chip for null or empty text.
         */
        fun setKcal(kcal: String?) {
            if (kcal.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.kcal_text_view_second_new).text = kcal
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new)?.visibility = View.VISIBLE
            }
        }

        /**
         * The chip text is the distance, a space and the unit, so "5" and "km" give "5 km", and a
         * null unit gives "5 " with a trailing space. Separately, loggable rows with a non-empty
         * unit copy it to the unit label of the distance inputs. An empty unit leaves that label
         * as it was.
         */
        fun setDistance(distance: String?, distanceUnit: String?, isLoggable: Boolean?) {
            if (distance.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.distance_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.distance_text_view_second_new).text =
                    "$distance ${distanceUnit ?: ""}"
                itemView.findViewById<LinearLayout>(R.id.distance_view_new)?.visibility =
                    View.VISIBLE
            }
            if (!distanceUnit.isNullOrEmpty() && isLoggable == true) {
                itemView.findViewById<View>(R.id.included_type_distance)
                    .findViewById<TextView>(R.id.distance_distance_unit_textview)
                    .text = distanceUnit
            }
        }

        /**
         * Only a positive period is shown, formatted by getMinsAndSecs; zero or a negative period
         * hides the chip.
         */
        fun setTime(time: Int) {
            if (time > 0) {
                itemView.findViewById<TextView>(R.id.time_text_view_second_new).text =
                    time.getMinsAndSecs()
                itemView.findViewById<LinearLayout>(R.id.time_view_new)
                    ?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.time_view_new)
                    ?.visibility = View.GONE
            }
        }

        /**
         * Turns a seconds string into HH:MM:SS. The seconds are converted to milliseconds and
         * split with TimeUnit: hours, then minutes minus whole hours, then seconds minus whole
         * minutes. For example, "3725" gives 3725000 ms, 1 hour, 62 − 60 = 2 minutes and 3725 −
         * 3720 = 5 seconds, so "01:02:05". Null or non-numeric input counts as 0 and gives
         * "00:00:00". Hours above 99 print with more digits. The input and the result are also
         * printed to standard output.
         */
        private fun getDate(totalTime: String?): String {
            println("GET_TIME $totalTime")
            val milliseconds = (totalTime ?: "0").toLongOrNull()?.times(1000) ?: 0

            val hms = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                (TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(milliseconds)
                )),

                (TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                ))
            )

            println("TIME_CONVERT_TOMILL $hms")
            return hms
        }

        /**
         * Draws the complete button in one of two states and restyles up to five related views to
         * match. When true: the no-stroke circle recoloured to tagBackgroundColor, a white
         * checkmark, and the related views in tagBackgroundColorAlphar. When false: the plain
         * circular background, a checkmark tinted iconTintColor, the first view transparent and
         * the rest in newBackgroundSecondaryColor. The first view gets setBackgroundColor, while
         * the others go through changeDrawableBackgroundColor. Null views are skipped.
         */
        private fun updateCheckmarkButton(
            backgroundView: View,
            checkmark: ImageView,
            accentColor: Boolean,
            itemBgSetOne: View? = null,
            itemBgSetTwo: ConstraintLayout? = null,
            itemBgSetThree: ConstraintLayout? = null,
            itemBgSetFour: ConstraintLayout? = null,
            itemBgSetFive: ConstraintLayout? = null
        ) {
            if (accentColor) {
                backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke)
                itemBgSetOne?.setBackgroundColor(
                    itemView.resources.getColor(
                        R.color.tagBackgroundColorAlphar,
                        itemView.context.theme
                    )
                )
                itemBgSetTwo?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetThree?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFour?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFive?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                backgroundView.changeDrawableBackgroundColor(
                    backgroundView,
                    itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme)
                )
                checkmark.imageTintList =
                    ColorStateList.valueOf(
                        itemView.resources.getColor(
                            R.color.white,
                            itemView.context.theme
                        )
                    )
            } else {
                itemBgSetOne?.setBackgroundColor(
                    itemView.resources.getColor(
                        R.color.transparent,
                        itemView.context.theme
                    )
                )
                itemBgSetTwo?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetThree?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFour?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFive?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }

                backgroundView.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(
                    itemView.resources.getColor(
                        R.color.iconTintColor,
                        itemView.context.theme
                    )
                )
            }
        }

        /**
         * Builds a six-item popup on each tap; from bind, childIndex receives exerciseMainType and
         * parentIndex receives mainPosition. Items are added with ids 1 to 6, but getItem takes a
         * zero-based index, so index 1 is Add Notes, 2 is Remove Notes and 4 is Load Calculator.
         * When isMyNotes is true or false, only one of Add Notes and Remove Notes shows; a null
         * flag or a null exercise shows both. A user whose load_calculator is false loses the
         * calculator item, while a null user or flag keeps it.
         */
        private fun showExerciseMenu(
            context: Context,
            view: View,
            exercise: WorkoutExercise?,
            childIndex: Int?,
            parentIndex: Int?,
            exerciseDeteleRequest: ((Int?, Int?, Int?) -> Unit)?
        ) {
            val popup = PopupMenu(context, view)
            popup.menu.add(0, 1, 1, "History")
            popup.menu.add(0, 2, 2, "Add Notes")
            popup.menu.add(0, 3, 3, "Remove Notes")
            popup.menu.add(0, 4, 4, "Swap")
            popup.menu.add(0, 5, 5, "Load Calculator")
            popup.menu.add(0, 6, 6, "Delete")

            if (DataManager.shared.currentUser?.load_calculator == false) {
                popup.menu.getItem(4).isVisible = false
            }

            if (exercise?.isMyNotes == true) {
                popup.menu.getItem(2).isVisible = true
                popup.menu.getItem(1).isVisible = false
            } else if (exercise?.isMyNotes == false) {
                popup.menu.getItem(1).isVisible = true
                popup.menu.getItem(2).isVisible = false
            }
            // History serialises the current user and the exercise with Gson into the arguments of
            // the exercise details screen.
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> {
                        itemView.context?.getActivity()?.topNavController()?.navigateTo(
                            R.id.exerciseDetailsNewFragment,
                            bundleOf(
                                Pair("user",Gson().toJson(DataManager.shared.currentUser)),
                                Pair("exercise",Gson().toJson(exercise?.convertToKIOExercise()))
                            )
                        )
                    }

                    // Add Notes only sets the flag and reveals the box. The text itself is saved
                    // by the notes watcher as the user types.
                    2 -> {
                        exercise?.isMyNotes = true
                        itemView.findViewById<LinearLayout>(R.id.my_notes_container)?.visibility =
                            View.VISIBLE
                    }

                    // Remove Notes clears the box first, which on loggable rows makes the notes
                    // watcher empty myNotes and the logged notes. It then hides the box and calls
                    // removeNotes on the exercise.
                    3 -> {
                        exercise?.isMyNotes = false
                        itemView.findViewById<EditText>(R.id.my_notes_edittext)?.setText("")
                        itemView.findViewById<LinearLayout>(R.id.my_notes_container)?.visibility =
                            View.GONE
                            exercise?.removeNotes()
                    }

                    4 -> {
                        val bundle = bundleOf("swapexercise" to true, "maintype" to childIndex, "mainposition" to parentIndex, "internalposition" to position, "tagslist" to exercise?.tags)
                        itemView.context?.getActivity()?.topNavController()?.navigateTo(
                            R.id.swapExerciseContainerFragment,
                            bundle,true
                        )
                    }

                    5 -> {
                        itemView.context?.getActivity()?.topNavController()?.navigateTo(
                            R.id.calculatorFragment
                        )
                    }
                    // Delete hands exerciseMainType, mainPosition and the row's current position,
                    // in that order, to the delete callback; the list itself is not changed here.
                    6 -> {
                        exerciseDeteleRequest?.invoke(childIndex,parentIndex,position)
                    }
                }

                // Returning true marks every click as handled.
                true
            }
            popup.show()
        }

        // Compares the logged sets with the previous achievements and passes any new record on to the request callback
        private fun checkForAchievments(item: WorkoutExercise?, achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit?)?) {
            // Each previous achievement of a known type can add one record to dialogList. lastInfo
            // tracks the most recent record made so far, for use by the max-weight case.
            val dialogList = ArrayList<AchievementDialog.AchievementInfo>()
            var lastInfo: AchievementDialog.AchievementInfo? = null
            item?.prev_logged_data?.achievement?.forEach { it ->
                if (it?.type == KIOAchievementTypes.MAX_SET_VOLUME.value) {
                    val loggedData = item.logged_item_workout?.logged_data
                    // Set-based checks use the set at index sets − 1, the last planned set, so
                    // sets "3" gives logged_data[2]. A sets value of "0", or one that is not an
                    // integer, gives no set and no record.
                    val excerciseSetSetsAndReps = item.sets?.toIntOrNull()?.let { setCount ->
                        if (setCount != 0) SetMapper.getExcerciseSetSetsAndReps(loggedData?.get(setCount - 1)) else null
                    }

                    excerciseSetSetsAndReps?.let { set ->
                        val prevWeight = it.weight ?: 0.0f
                        val prevReps = it.reps?.toIntOrNull() ?: 0
                        val curWeight = set.weight?.floatOrNull() ?: 0.0f
                        val curReps = set.reps?.toIntOrNull() ?: 0

                        // A set-volume record needs both more weight and more reps than the
                        // previous best. For a best of 50 × 8, a set of 55 × 10 qualifies and the
                        // difference reads "5.0" plus the unit, while 55 × 8 does not. The unit
                        // comes from the set's weight_unit, 0 as kg and 1 as lbs.
                        if (curWeight > prevWeight && curReps > prevReps) {
                            val info = AchievementDialog.AchievementInfo()
                            lastInfo = info
                            val wVolume = curWeight - prevWeight

                            when (set.weight_unit) {
                               0-> {
                                   info.weightUnit = "kg"
                               }
                                1 -> {
                                    info.weightUnit = "lbs"
                                }
                            }

                            info.title = item.exercise_name
                            info.oldData = "${prevWeight.toShortString()}${info.weightUnit}x${prevReps}"
                            info.newData = "${curWeight.toShortString()}${info.weightUnit}x${curReps}"
                            info.achievementType = KIOAchievementTypes.MAX_SET_VOLUME.value
                            info.difference = "$wVolume ${info.weightUnit}"
                            dialogList.add(info)
                        }
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_KCAL.value) {
                    val excerciseSetKcal =
                        SetMapper.getExcerciseSetKcal(item.logged_item_workout?.logged_data?.firstOrNull())

                    // Kcal values are compared as integers. A logged "350" against a best of "300"
                    // gives a record of "50 Kcal". A value such as "350.5" does not parse and
                    // counts as 0.
                    val oldData = it.kcal?.toIntOrNull() ?: 0
                    val newData = excerciseSetKcal?.kcal?.toIntOrNull() ?: 0

                    if (newData > oldData) {
                        val info = AchievementDialog.AchievementInfo()
                        lastInfo = info
                        info.title = item.exercise_name
                        info.oldData = oldData.toString()
                        info.newData = newData.toString()
                        info.weightUnit = "Kcal"
                        info.difference = "${newData - oldData} Kcal"
                        info.achievementType = KIOAchievementTypes.MAX_KCAL.value
                        dialogList.add(info)
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_REPS.value) {
                    // For SetsReps items, max reps uses the last planned set. For other items it
                    // uses the first logged entry, if that entry is an ExerciseSetReps. Only a
                    // strictly higher integer count makes a record, so 10 against a best of 10
                    // gives none.
                    if (item.type != null && item.type == KIOSingleExerciseType.SetsReps.value) {
                        val loggedData = item.logged_item_workout?.logged_data
                        val excerciseSetSetsAndReps = item.sets?.toIntOrNull()?.let { setCount ->
                            if (setCount != 0) SetMapper.getExcerciseSetSetsAndReps(loggedData?.get(setCount - 1)) else null
                        }

                        excerciseSetSetsAndReps?.let { set ->
                            val prevReps = it.reps?.toIntOrNull() ?: 0
                            val curReps = set.reps?.toIntOrNull() ?: 0

                            if (curReps > prevReps) {
                                val info = AchievementDialog.AchievementInfo()
                                lastInfo = info
                                info.title = item.exercise_name
                                info.oldData = prevReps.toString()
                                info.newData = curReps.toString()
                                info.weightUnit = "Reps"
                                info.difference = "${curReps - prevReps} Reps"
                                info.achievementType = KIOAchievementTypes.MAX_REPS.value
                                dialogList.add(info)
                            }
                        }
                    } else {
                        val excerciseRepsStr =
                            item.logged_item_workout?.logged_data?.firstOrNull() as? ExerciseSetReps
                        if (excerciseRepsStr != null) {
                            val oldData = it.reps?.toIntOrNull() ?: 0
                            val newData = excerciseRepsStr.reps?.toIntOrNull() ?: 0
                            if (newData > oldData) {
                                val info = AchievementDialog.AchievementInfo()
                                lastInfo = info
                                info.title = item.exercise_name
                                info.oldData = oldData.toString()
                                info.newData = newData.toString()
                                info.weightUnit = "Reps"
                                info.difference = "${newData - oldData} Reps"
                                info.achievementType = KIOAchievementTypes.MAX_REPS.value
                                dialogList.add(info)
                            }
                        }
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_DISTANCE.value) {
                    val excerciseDistance =
                        SetMapper.getExcerciseSetDistance(item.logged_item_workout?.logged_data?.firstOrNull())

                    // Distances are compared as whole numbers, so a logged "5.5" does not parse
                    // and counts as 0. The difference carries the item's planned distance unit.
                    val oldData = it.distance ?: 0
                    val newData = excerciseDistance?.distance?.toIntOrNull() ?: 0

                    if (newData > oldData) {
                        val info = AchievementDialog.AchievementInfo()
                        lastInfo = info
                        info.title = item.exercise_name
                        info.oldData = oldData.toString()
                        info.newData = newData.toString()
                        info.weightUnit = item.distance_unit
                        info.difference = "${newData - oldData} ${item.distance_unit}"
                        info.achievementType = KIOAchievementTypes.MAX_DISTANCE.value
                        dialogList.add(info)
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_TIME.value) {
                    val excerciseTime =
                        SetMapper.getExcerciseSetTime(item.logged_item_workout?.logged_data?.firstOrNull())

                    // Times are compared as integers. For example, a best of 300 and a new 330
                    // give convertSeconds(30) as the difference, and formatSeconds formats the old
                    // and new values.
                    val oldData = it.log_time ?: 0
                    val newData = excerciseTime?.log_time?.toIntOrNull() ?: 0

                    if (newData > oldData) {
                        val info = AchievementDialog.AchievementInfo()
                        lastInfo = info
                        info.title = item.exercise_name
                        info.oldData = oldData.formatSeconds()
                        info.newData = newData.formatSeconds()
                        info.weightUnit = ""
                        info.difference = "${convertSeconds(newData - oldData)}"
                        info.achievementType = KIOAchievementTypes.MAX_TIME.value
                        dialogList.add(info)
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_WEIGHT.value) {
                    if (item.type != null && item.type == KIOSingleExerciseType.SetsReps.value) {
                        val loggedData = item.logged_item_workout?.logged_data
                        val excerciseSetSetsAndReps = item.sets?.toIntOrNull()?.let { setCount ->
                            if (setCount != 0) SetMapper.getExcerciseSetSetsAndReps(loggedData?.get(setCount - 1)) else null
                        }

                        excerciseSetSetsAndReps?.let { set ->
                            val prevWeight = it.weight ?: 0.0f
                            val prevReps = it.reps?.toIntOrNull() ?: 0
                            val curWeight = set.weight?.floatOrNull() ?: 0.0f
                            val curReps = set.reps?.toIntOrNull() ?: 0
                            // Unit of the last achievement found so far, else the user's weight unit
                            val unitName = lastInfo?.weightUnit ?: DataManager.shared.weightUnit
                            // Max weight needs only more weight; reps may drop. For example, a
                            // best of 60 × 8 beaten by 62.5 × 5 gives a difference of "2.5" plus
                            // the unit from the set's weight_unit.
                            if (curWeight > prevWeight) {
                                val wVolume = curWeight - prevWeight

                                val info = AchievementDialog.AchievementInfo()
                                lastInfo = info
                                info.title = item.exercise_name
                                info.oldData = "${prevWeight.toShortString()}${unitName}x${prevReps}"
                                info.newData = "${curWeight.toShortString()}${unitName}x${curReps}"

                                when (set.weight_unit) {
                                    0 -> {
                                        info.weightUnit = "kg"
                                    }
                                    1 -> {
                                        info.weightUnit = "lbs"
                                    }
                                }

                                info.difference = "$wVolume ${info.weightUnit}"
                                info.achievementType = KIOAchievementTypes.MAX_WEIGHT.value
                                dialogList.add(info)
                            }
                        }
                    }
                }
            }

            // A single record goes straight to the callback. With several, only the set-volume
            // records are passed on, each in its own call, so a kcal record found together with a
            // reps record reports nothing.
            if(dialogList.isNotEmpty() && dialogList.size == 1) {
                // Show the achievement dialog
                dialogList.firstOrNull()?.let {
                    showAchievementDialog(it, achievementRequest)
                }
            } else if(dialogList.isNotEmpty() && dialogList.size > 1) {
                dialogList.forEach {
                    if(it.achievementType == KIOAchievementTypes.MAX_SET_VOLUME.value) {
                        showAchievementDialog(it, achievementRequest)
                    }
                }
            }
        }

        // Function to show the achievement dialog
        private fun showAchievementDialog(achievementInfo: AchievementDialog.AchievementInfo, achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit?)?) {
            // Nothing is shown here. The info only goes to achievementRequest, and with a null
            // callback it is dropped.
            achievementRequest?.invoke(achievementInfo)
        }
    }

}
