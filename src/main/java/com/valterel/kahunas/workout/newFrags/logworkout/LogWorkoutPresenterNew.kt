/*
 * Drives the workout-logging screen: the presenter looks up the fragment's views once, wires three
 * vertical exercise lists and a three-column attachment grid, and tints them with the accent
 * colour. The fragment then pushes data in: setAllWorkoutData fills the warm-up, main and
 * cool-down lists from a WorkoutDay, simplePlanLogging reveals the plan's summary, HTML content
 * and attachments, and the date and time setters fill the two inputs. It must be built after the
 * fragment's view exists, since every lookup goes through requireView. The weight-unit button
 * reads and writes state in the companion object, so whatever exercise, adapter and row were
 * stored there last decide what a tap changes.
 */
package com.valterel.kahunas.workout.newFrags.logworkout

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.restTimer.RestTimerDialog
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.GlideImageGetter
import com.valterel.kahunas.supportingFiles.GridSpacingItemDecoration
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.workout.newFrags.adapter.DocumentsAttachmentAdapterNew
import com.valterel.kahunas.workout.newFrags.adapter.ExerciseAdapterNew
import com.valterel.kahunas.workout.newFrags.adapter.ExerciseDataAdapterNew
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import org.sufficientlysecure.htmltextview.HtmlTextView

class LogWorkoutPresenterNew(controller: LogWorkoutFragmentNew) {
    /**
     * Assigned in init before initUI runs, because initUI and setTheme reach the fragment's view
     * and context through it.
     */
    var controller: LogWorkoutFragmentNew
    var headerMainTitle: TextView? = null
    var backBtn: ImageButton? = null
    var headerRestTimerBtn: ImageButton? = null
    var warmupTitle: TextView? = null
    var workoutTitle: TextView? = null
    var cooldownTitle: TextView? = null
    var warmupRecyclerView: RecyclerView? = null
    var cooldownRecyclerView: RecyclerView? = null
    var workoutRecyclerView: RecyclerView? = null
    var completeWorkoutBtn: Button? = null
    var addExerciseBtn: Button? = null
    var stopWatchTimerView: LinearLayout? = null
    var stopWatchTextView: TextView? = null
    var stopWatchPlayBtn: ImageButton? = null
    var stopWatchPauseBtn: ImageButton? = null
    var restTimerRestTitle: TextView? = null
    var restTimerValue: TextView? = null
    var restTimerPauseBtn: ImageButton? = null
    var restTimerPlayBtn: ImageButton? = null
    var restTimerView: ConstraintLayout? = null
    var restTimerCloseBtn: ImageButton? = null
    var restTimerDialog: RestTimerDialog? = null
    /**
     * The warm-up and cool-down adapters get only the logging flag; only the main workout adapter
     * below also receives a default weight unit.
     */
    var warmupAdapter = ExerciseAdapterNew(isWorkoutLog = true)
    var cooldownAdapter = ExerciseAdapterNew(isWorkoutLog = true)
    /**
     * Built during property initialisation from the constructor parameter, before init assigns the
     * controller property; if the fragment's viewModel is null the adapter gets a null default
     * unit.
     */
    var workoutAdapter =
        ExerciseAdapterNew(
            isWorkoutLog = true,
            defaultWeightUnit = controller.viewModel?.getDefaultWeightUnitForClient(),
        )
    var workoutSummaryContentContainer: LinearLayout? = null
    var workoutSummaryContainer: LinearLayout? = null
    var workoutSummaryTitle: TextView? = null
    var workoutSummaryDescription: TextView? = null
    var workoutContentContainer: LinearLayout? = null
    var workoutContentTitle: TextView? = null
    var workoutContentDescription: HtmlTextView? = null
    var attachmentsContainer: LinearLayout? = null
    var attachmentsRecyclerView: RecyclerView? = null
    var attachmentsSeparator: View? = null
    /**
     * Backs the attachment grid; simplePlanLogging replaces its items with the plan's media.
     */
    private val documentsAttachmentsAdapter = DocumentsAttachmentAdapterNew()
    var dateEditText: EditText? = null
    var timeEditText: EditText? = null

    init {
        // Order matters: the controller must be set before initUI looks views up, and setTheme
        // must come after initUI because it styles the views initUI found.
        this.controller = controller
        initUI()
        setTheme()
    }

    /**
     * Every lookup calls requireView, which throws if the fragment has no view yet. Lookups
     * written with an explicit cast throw when the id is absent from the layout, while the uncast
     * ones just leave the field null.
     */
    private fun initUI() {
        warmupTitle = controller.requireView().findViewById(R.id.logworkout_warmup_title)
        workoutTitle = controller.requireView().findViewById(R.id.logworkout_workout_title)
        cooldownTitle = controller.requireView().findViewById(R.id.logworkout_cooldown_title)
        warmupRecyclerView = controller.requireView().findViewById(R.id.logworkout_warmup_recycler_view)
        cooldownRecyclerView = controller.requireView().findViewById(R.id.logworkout_cooldown_recycler_view)
        workoutRecyclerView = controller.requireView().findViewById(R.id.logworkout_workout_recycler_view)

        completeWorkoutBtn = controller.requireView().findViewById(R.id.complete_workout_btn) as Button
        backBtn = controller.requireView().findViewById(R.id.back_btn) as ImageButton
        headerMainTitle = controller.requireView().findViewById(R.id.header_main_title) as TextView
        // Must be found here, because setupChageWeightUnit at the end of initUI and setTheme in
        // init both read this shared field.
        changeWeightUnitButton = controller.requireView().findViewById(R.id.change_weight_unit_button) as ExtendedFloatingActionButton
        addExerciseBtn = controller.requireView().findViewById(R.id.add_exercsie_button) as Button
        stopWatchTimerView = controller.requireView().findViewById(R.id.stop_watch_timer_view) as LinearLayout
        stopWatchTextView = controller.requireView().findViewById(R.id.log_workout_timer_textview) as TextView
        stopWatchPauseBtn = controller.requireView().findViewById(R.id.log_workout_pause_btn) as ImageButton
        stopWatchPlayBtn = controller.requireView().findViewById(R.id.log_workout_play_btn) as ImageButton
        restTimerRestTitle = controller.requireView().findViewById(R.id.rest_timer_rest_title) as TextView
        restTimerValue = controller.requireView().findViewById(R.id.rest_timer_value) as TextView
        restTimerPauseBtn = controller.requireView().findViewById(R.id.rest_timer_pause_icon) as ImageButton
        restTimerPlayBtn = controller.requireView().findViewById(R.id.rest_timer_play_icon) as ImageButton
        restTimerView = controller.requireView().findViewById(R.id.rest_timer_view) as ConstraintLayout
        restTimerCloseBtn = controller.requireView().findViewById(R.id.rest_timer_close_btn) as ImageButton
        headerRestTimerBtn = controller.requireView().findViewById(R.id.header_rest_timer_btn) as ImageButton
        workoutSummaryContentContainer = controller.requireView().findViewById(R.id.workout_summary_content_container)
        workoutSummaryContainer = controller.requireView().findViewById(R.id.workout_summary_container)
        workoutSummaryTitle = controller.requireView().findViewById(R.id.workout_summary_title)
        workoutSummaryDescription = controller.requireView().findViewById(R.id.workout_summary_description)
        workoutContentContainer = controller.requireView().findViewById(R.id.workout_content_container)
        workoutContentTitle = controller.requireView().findViewById(R.id.workout_content_title)
        workoutContentDescription = controller.requireView().findViewById(R.id.workout_content_description)
        attachmentsContainer = controller.requireView().findViewById(R.id.attachments_container)
        attachmentsRecyclerView = controller.requireView().findViewById(R.id.attachments_recycler_view)
        attachmentsSeparator = controller.requireView().findViewById(R.id.attachments_separator)

        dateEditText = controller.requireView().findViewById(R.id.date_input_text)
        timeEditText = controller.requireView().findViewById(R.id.time_input_text)

        // Each list gets its own adapter instance, so warm-up, workout and cool-down rows are kept
        // in separate adapters.
        warmupRecyclerView?.also {
            it.layoutManager = LinearLayoutManager(controller.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = warmupAdapter
        }
        cooldownRecyclerView?.also {
            it.layoutManager = LinearLayoutManager(controller.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = cooldownAdapter
        }
        workoutRecyclerView?.also {
            it.layoutManager = LinearLayoutManager(controller.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = workoutAdapter
        }
        attachmentsRecyclerView?.also {
            // The decoration is given the same span count of 3 as the grid; change both together.
            it.layoutManager = GridLayoutManager(it.context, 3)
            it.adapter = documentsAttachmentsAdapter
            it.addItemDecoration(GridSpacingItemDecoration(spanCount = 3, spacing = 24, includeEdge = false))
        }

        // Called with its default false, which shows the header rest-timer button; a logged
        // workout has to call hideTimer(true) afterwards to remove it.
        hideTimer()
        // Runs last so the weight-unit button field is already assigned.
        setupChageWeightUnit()
    }

    /**
     * Sections are only ever made visible here, never hidden, so a later call with empty text
     * leaves earlier sections showing. Example: short_desc "Legs" with an empty long_desc shows
     * the summary containers and text but not the content container. A null plan does nothing.
     */
    fun simplePlanLogging(workoutPlan: WorkoutPlan?) {
        workoutPlan?.also { plan ->
            plan.short_desc?.also {
                // Either description alone is enough to reveal the shared summary content
                // container.
                if (it.isNotEmpty()) {
                    workoutSummaryContentContainer?.visibility = View.VISIBLE
                    workoutSummaryContainer?.visibility = View.VISIBLE
                    workoutSummaryDescription?.text = plan.short_desc
                }
            }
            plan.long_desc?.also {
                if (it.isNotEmpty()) {
                    workoutSummaryContentContainer?.visibility = View.VISIBLE
                    workoutContentContainer?.visibility = View.VISIBLE
                    settingHtmlDescription(plan.long_desc ?: "")
                }
            }
            // Any non-null media list, even an empty one, reveals the attachments container and
            // replaces the grid's items.
            plan.media?.also {
                attachmentsContainer?.visibility = View.VISIBLE
                documentsAttachmentsAdapter.updateItems(plan.media as ArrayList<Media>)
            }
        }
    }

    /**
     * Installs the link handler first, then renders the HTML with images fetched through a
     * GlideImageGetter bound to the same text view.
     */
    private fun settingHtmlDescription(description: String) {
        // Links in the description open in an external viewer
        workoutContentDescription?.setOnClickATagListener { widget, spannedText, href ->
            val intentForWeb = Intent(Intent.ACTION_VIEW, Uri.parse(href))
            // If the fragment has no context, or no activity is found from it, the tap starts
            // nothing.
            controller.context?.getActivity()?.startActivity(intentForWeb)
            true
        }
        workoutContentDescription?.let { it.setHtml(description, GlideImageGetter(it, true)) }
    }

    /**
     * Passing true hides the header rest-timer button with GONE so it frees its space; false, the
     * default, makes it visible again.
     */
    fun hideTimer(isLOggedWorkout: Boolean = false) {
        headerRestTimerBtn?.visibility = if (isLOggedWorkout) View.GONE else View.VISIBLE
    }

    private fun setupChageWeightUnit() {
        // The label starts from the stored exercise's unit, or from the global DataManager unit
        // when no exercise is stored.
        changeWeightUnitButton?.text = currentWorkoutExercise?.weightUnit ?: DataManager.shared.weightUnit
        // Toggles the current exercise between kg and lbs
        changeWeightUnitButton?.setOnClickListener {
            // Each branch updates five things together: the unit string, the numeric weight_unit
            // code (1 for lbs, 0 for kg), the global default, the button label, and a conversion
            // through changeExerciseWeightUnit with the same code. Any other unit string, or no
            // stored exercise, changes nothing.
            if (currentWorkoutExercise?.weightUnit == "kg") {
                currentWorkoutExercise?.weightUnit = "lbs"
                currentWorkoutExercise?.weight_unit = 1
                DataManager.shared.weightUnit = "lbs"
                changeWeightUnitButton?.text = "lbs"
                currentWorkoutExercise?.changeExerciseWeightUnit(1)
            } else if (currentWorkoutExercise?.weightUnit == "lbs") {
                currentWorkoutExercise?.weightUnit = "kg"
                DataManager.shared.weightUnit = "kg"
                changeWeightUnitButton?.text = "kg"
                currentWorkoutExercise?.weight_unit = 0
                currentWorkoutExercise?.changeExerciseWeightUnit(0)
            }
            // Runs whether or not a branch matched, and only when a position is stored; the
            // position is used as an index into the stored adapter.
            if (currentItemPosition != null) adapter?.notifyItemChanged(currentItemPosition!!)
        }
    }

    private fun setTheme() {
        // Nothing is tinted when the theme manager has no accent colour. Alpha 20 out of 255,
        // about 8% opacity, gives the faint accent used for backgrounds.
        KIOThemeManager.shared.accentColor()?.let { color ->
            val colorBackground = ColorUtils.setAlphaComponent(color, 20)

            completeWorkoutBtn?.setBackgroundColor(color)
            changeWeightUnitButton?.setTextColor(color)
            changeWeightUnitButton?.setIconTint(ColorStateList.valueOf(color))
            addExerciseBtn?.setTextColor(color)
            addExerciseBtn?.setBackgroundColor(colorBackground)
            restTimerView?.setBackgroundColor(colorBackground)
            headerRestTimerBtn?.imageTintList = ColorStateList.valueOf(color)
            stopWatchTimerView?.backgroundTintList = ColorStateList.valueOf(colorBackground)

            // The timer text and rest-timer icons use the exercise_instructions colour resolved
            // against the current theme, and are skipped when the fragment has no context.
            controller.context?.also { context ->
                stopWatchTextView?.setTextColor(context.resources.getColor(R.color.exercise_instructions, context.theme))
                restTimerRestTitle?.setTextColor(context.resources.getColor(R.color.exercise_instructions, context.theme))
                restTimerPlayBtn?.imageTintList = ColorStateList.valueOf(context.resources.getColor(R.color.exercise_instructions, context.theme))
                restTimerPauseBtn?.imageTintList = ColorStateList.valueOf(context.resources.getColor(R.color.exercise_instructions, context.theme))
            }
        }
    }

    fun setSelectedDate(text: String?) {
        // A null value clears the field instead of keeping the previous text.
        dateEditText?.setText(text ?: "")
    }

    fun setSelectedTime(text: String?) {
        // A null value clears the field, as for the date.
        timeEditText?.setText(text ?: "")
    }

    /**
     * Flattens the warm-up groups into one list. Example: groups of 2 and 3 exercises plus a null
     * group give 5 items in group order. A null or empty warm-up leaves the title, the list and
     * the adapter as they were.
     */
    fun setWarmupData(
        currentWorkoutDay: WorkoutDay?,
        loggedWorkout: Boolean = false,
    ) {
        val warmup = currentWorkoutDay?.exercise_list?.warmup
        if (warmup != null && warmup.isNotEmpty()) {
            warmupTitle?.visibility = View.VISIBLE
            warmupRecyclerView?.visibility = View.VISIBLE
            var items = ArrayList<WorkoutExercise>()
            for (item in warmup) {
                if (item != null && item.list != null) {
                    item.list?.also { items.addAll(it) }
                }
            }
            // Reads the adapter back from the RecyclerView; it is the one attached in initUI, and
            // this local name shadows the field.
            val warmupAdapter = warmupRecyclerView?.adapter as ExerciseAdapterNew
            currentWorkoutDay?.exercise_list?.also {
                // superSetList is null because the grouping has already been flattened into list.
                warmupAdapter.updateWorkoutList(
                    exerciseList = it,
                    superSetList = null,
                    list = items,
                    exerciseType = KIOExerciseType.WARMUP.value,
                    isLoggedWorkout = loggedWorkout,
                )
            }
        }
    }

    /**
     * Same flow as setWarmupData, applied to the cool-down views and tagged with the COOLDOWN
     * type.
     */
    fun setCooldownData(
        currentWorkoutDay: WorkoutDay?,
        loggedWorkout: Boolean = false,
    ) {
        val cooldown = currentWorkoutDay?.exercise_list?.cooldown
        if (cooldown != null && cooldown.isNotEmpty()) {
            cooldownTitle?.visibility = View.VISIBLE
            cooldownRecyclerView?.visibility = View.VISIBLE
            var items = ArrayList<WorkoutExercise>()
            for (item in cooldown) {
                if (item != null && item.list != null) {
                    item.list?.also { items.addAll(it) }
                }
            }
            val cooldownAdapter = cooldownRecyclerView?.adapter as ExerciseAdapterNew
            currentWorkoutDay?.exercise_list?.also {
                cooldownAdapter.updateWorkoutList(
                    exerciseList = it,
                    superSetList = null,
                    list = items,
                    exerciseType = KIOExerciseType.COOLDOWN.value,
                    isLoggedWorkout = loggedWorkout,
                )
            }
        }
    }

    /**
     * Unlike the other two sections, the main workout keeps its groups: they go in as superSetList
     * with list null, so the adapter receives the grouping. This method never changes visibility;
     * setAllWorkoutData decides whether the title shows.
     */
    fun setWorkoutData(
        currentWorkoutDay: WorkoutDay?,
        loggedWorkout: Boolean = false,
    ) {
        val workout = currentWorkoutDay?.exercise_list?.workout
        if (workout != null && workout.isNotEmpty()) {
            val workoutAdapter = workoutRecyclerView?.adapter as ExerciseAdapterNew
            currentWorkoutDay?.exercise_list?.also {
                workoutAdapter.updateWorkoutList(
                    exerciseList = it,
                    superSetList = workout,
                    list = null,
                    exerciseType = KIOExerciseType.WORKOUT.value,
                    isLoggedWorkout = loggedWorkout,
                )
            }
        }
    }

    fun setAllWorkoutData(
        currentWorkoutDay: WorkoutDay?,
        isLOggedWorkout: Boolean = false,
    ) {
        // The title shows only when loggingEmptySimplePlan is exactly false; a true or null flag,
        // or a missing viewModel, hides it.
        if (controller.viewModel?.loggingEmptySimplePlan == false) {
            workoutTitle?.visibility = View.VISIBLE
        } else {
            workoutTitle?.visibility = View.GONE
        }
        addExerciseBtn?.visibility = View.VISIBLE
        completeWorkoutBtn?.visibility = View.VISIBLE
        // title wins over workout_name; if both are null the header text is set to null.
        headerMainTitle?.text = currentWorkoutDay?.title ?: currentWorkoutDay?.workout_name
        println("CURENT_DATA_EDIT ${currentWorkoutDay}")
        // Each section fills only its own adapter and ignores null or empty input, so a day with
        // only a workout list leaves the warm-up and cool-down views as they were.
        setWarmupData(currentWorkoutDay, isLOggedWorkout)
        setWorkoutData(currentWorkoutDay, isLOggedWorkout)
        setCooldownData(currentWorkoutDay, isLOggedWorkout)
    }

    /**
     * These are shared by every presenter instance. The weight-unit button acts on whichever
     * exercise, adapter and row position were stored here last, and a newly built presenter
     * replaces the stored button. The log screen clears the button and adapter when its view is
     * destroyed.
     */
    companion object {
        var adapter: ExerciseDataAdapterNew? = null
        /**
         * Paired with adapter above; while it is null a unit toggle updates the exercise but
         * refreshes no row.
         */
        var currentItemPosition: Int? = null
        var currentWorkoutExercise: WorkoutExercise? = null
        var changeWeightUnitButton: ExtendedFloatingActionButton? = null
    }
}
