/*
 * Shows one day of a workout plan. The constructor arguments are copied into a fragment-scoped
 * ViewModel in onViewCreated, and setData then reads only from that ViewModel. setData fills the
 * notes, warmup, workout, cooldown and attachment sections, and a per-body-part volume list. Each
 * section is made visible only when it has data; otherwise it keeps whatever visibility the layout
 * gives it. initVolumeAdapter must run before setData, because setData fills the volume adapter
 * through totalVolumeCalulate. startDayLog hands the same ViewModel state on to start logging the
 * day.
 */
package com.valterel.kahunas.workout.newFrags.viewWorkoutDay

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.GridSpacingItemDecoration
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.workout.newFrags.adapter.DocumentsAttachmentAdapterNew
import com.valterel.kahunas.workout.newFrags.adapter.ExerciseAdapterNew
import com.valterel.kahunas.workout.newFrags.adapter.TagsAdapter
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutViewModelNew
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * Every parameter defaults to null, so the fragment can also be built with no arguments; in that
 * case onViewCreated leaves the ViewModel's existing values in place.
 */
class ViewWorkoutDayFragmentNew(
    var workoutPlan: WorkoutPlan? = null,
    var workoutDay: WorkoutDay? = null,
    var dayPosition: Int? = null,
    var totalDaysSize: Int? = null,
) : Fragment() {

    /**
     * Set in onAttach and passed to the layout managers and reps dialogs; it is null before the
     * fragment is attached.
     */
    private var mContext: Context? = null
    /**
     * Kept from onCreateView; every view lookup in this class goes through it rather than the view
     * passed to onViewCreated.
     */
    private var rootView: View? = null
    var viewModel: ViewWorkoutDayViewModelNew? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()

        // Forces the root FrameLayout to be measured and laid out again each time the fragment
        // resumes.
        val layout = rootView?.findViewById<FrameLayout>(R.id.root)

        layout?.requestLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_view_workout_day_new, container, false)
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same ViewModel instance is returned for as long as the
        // fragment lives.
        viewModel = ViewModelProvider(this)[ViewWorkoutDayViewModelNew::class.java]
        // Each value is copied only when non-null, so a null argument never overwrites state the
        // ViewModel already holds.
        viewModel?.let {
            if (workoutPlan != null) {
                it.currentWorkoutPlan = this.workoutPlan
            }
            if (workoutDay != null) {
                it.currentWorkoutDay = this.workoutDay!!
            }
            if (this.dayPosition != null) {
                it.dayPosition = this.dayPosition!!
            }
            if (this.totalDaysSize != null) {
                it.totalDaysSize = this.totalDaysSize!!
            }
        }

        setTheme()

        initVolumeAdapter()

        setData()
    }

    private fun setTheme() {
        KIOThemeManager.shared.accentColor()?.toInt()
    }

    /**
     * Created when the fragment is constructed, so it already exists when setData calls
     * updateItems on it through totalVolumeCalulate.
     */
    private val volumeAdapter = TagsAdapter()
    private fun initVolumeAdapter() {
        rootView?.findViewById<RecyclerView>(R.id.volume_recycler_view)?.apply {
            // Lays out the volume labels in rows that wrap onto new lines as they fill.
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)

            adapter = volumeAdapter
        }
    }

    private fun setData() {
        val warmupListExercises =
            viewModel?.currentWorkoutDay?.exercise_list?.warmup
        val workoutListExercises =
            viewModel?.currentWorkoutDay?.exercise_list?.workout
        val cooldownListExercises =
            viewModel?.currentWorkoutDay?.exercise_list?.cooldown
        val exerciseListMedia =
            viewModel?.currentWorkoutPlan?.media

        // Volume is computed from the main workout groups only; warmup and cooldown exercises do
        // not count toward it.
        totalVolumeCalulate(workoutListExercises)

        // The note container is only made visible, never hidden, so an empty note leaves the
        // layout's default visibility unchanged.
        if (!viewModel?.currentWorkoutDay?.additional_note.isNullOrEmpty()) {
            rootView?.findViewById<LinearLayout>(R.id.workout_instructions_container)?.visibility =
                View.VISIBLE

            rootView?.findViewById<TextView>(R.id.workout_instructions_description)?.text =
                viewModel?.currentWorkoutDay?.additional_note
        }

        if (!warmupListExercises.isNullOrEmpty()) {
            rootView?.findViewById<TextView>(R.id.warmup_title)?.visibility = View.VISIBLE
            rootView?.findViewById<RecyclerView>(R.id.warmup_recycler_view)?.visibility =
                View.VISIBLE
            // Flattens the list of each warmup group into one list, so the adapter receives the
            // exercises without their grouping. A group whose list is null adds nothing.
            var warmupList = arrayListOf<WorkoutExercise>()
            warmupListExercises?.forEach {
                it?.list?.let { listExercise ->
                    warmupList.addAll(listExercise)
                }
            }
            val exerciseAdapter = ExerciseAdapterNew(
                warmupListExercises = warmupList,
                exerciseType = KIOExerciseType.WARMUP.value
            )

            // The adapter calls this to show long reps text in a dialog, using the context saved
            // in onAttach.
            exerciseAdapter.repsLongTextCallback = { text, textContainer ->
                Extensions.showRepsDialog(mContext, text, textContainer)
            }

            rootView?.findViewById<RecyclerView>(R.id.warmup_recycler_view)?.apply {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

                adapter = exerciseAdapter
            }
        }

        if (!workoutListExercises.isNullOrEmpty()) {
            rootView?.findViewById<TextView>(R.id.workout_title)?.visibility = View.VISIBLE
            rootView?.findViewById<RecyclerView>(R.id.workout_recycler_view)?.visibility =
                View.VISIBLE
            // Unlike warmup and cooldown, the workout groups are passed to the adapter as they
            // are, without being flattened.
            val exerciseAdapter = ExerciseAdapterNew(
                workoutListExercises = workoutListExercises,
                exerciseType = KIOExerciseType.WORKOUT.value
            )
            exerciseAdapter.repsLongTextCallback = { text, textContainer ->
                Extensions.showRepsDialog(mContext, text, textContainer)
            }
            rootView?.findViewById<RecyclerView>(R.id.workout_recycler_view)?.apply {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

                adapter = exerciseAdapter
            }
        }

        if (!cooldownListExercises.isNullOrEmpty()) {
            rootView?.findViewById<TextView>(R.id.cooldown_title)?.visibility = View.VISIBLE
            rootView?.findViewById<RecyclerView>(R.id.cooldown_recycler_view)?.visibility =
                View.VISIBLE
            // Flattened in the same way as the warmup list. The adapter then receives both the
            // flat list and the original groups.
            var cooldownList = arrayListOf<WorkoutExercise>()
            cooldownListExercises?.forEach {
                it?.list?.let { listExercise ->
                    cooldownList.addAll(listExercise)
                }
            }
            val exerciseAdapter = ExerciseAdapterNew(
                workoutListExercises = cooldownListExercises,
                warmupListExercises = cooldownList,
                exerciseType = KIOExerciseType.COOLDOWN.value
            )
            exerciseAdapter.repsLongTextCallback = { text, textContainer ->
                Extensions.showRepsDialog(mContext, text, textContainer)
            }
            rootView?.findViewById<RecyclerView>(R.id.cooldown_recycler_view)?.apply {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

                adapter = exerciseAdapter
            }
        }

        if (!exerciseListMedia.isNullOrEmpty()) {
            rootView?.findViewById<LinearLayout>(R.id.attachments_recycler_view_container)?.visibility =
                View.VISIBLE

            rootView?.findViewById<View>(R.id.attachments_separator)?.visibility =
                View.VISIBLE

            rootView?.findViewById<RecyclerView>(R.id.attachments_recycler_view)?.let {
                // Shows attachments in a grid of three columns. The item decoration below adds
                // spacing of 24 between cells, with none at the outer edges.
                it.layoutManager = GridLayoutManager(it.context, 3)
                it.adapter = documentsAttachmentsAdapter
                it.addItemDecoration(
                    GridSpacingItemDecoration(
                        spanCount = 3,
                        spacing = 24,
                        includeEdge = false
                    )
                )
            }

            documentsAttachmentsAdapter.updateItems(exerciseListMedia as ArrayList<Media>)
        }
    }

    /**
     * Passes the ViewModel's current plan, day, position and day count on to start a workout log.
     * The activity is null when the fragment is not attached to one.
     */
    fun startDayLog() {
        LogWorkoutViewModelNew.startWorkout(
            currentDay = viewModel?.currentWorkoutDay,
            currentPlan = viewModel?.currentWorkoutPlan,
            activity = this.activity?.let { Extensions.getActivity(it) },
            totalDaysSize = viewModel?.totalDaysSize,
            dayPosition = viewModel?.dayPosition,
        )
    }

    // Sums each body part's volume, weighted by the exercise's set count (1 when unknown)
    private fun totalVolumeCalulate(exercise: List<Workout?>?) {
        // Keys use an empty string for a body part with no name, so unnamed parts are added
        // together under one key rather than a null key.
        var map: HashMap<String?, Float> = HashMap<String?, Float>()
        exercise?.forEach { w ->
            w?.list?.forEach { e ->
                val sets: Float = e?.sets?.let { Extensions.floatOrNull(it) } ?: 1f
                e?.bodypart?.forEach { bp ->
                    val volume = bp?.body_volume ?: "0.00"
                    val total = (map.get(bp?.body_part_name ?: "") ?: 0f) + (volume.toFloat() * sets)
                    map.put(bp?.body_part_name ?: "", total)
                }
            }
        }

        if (map.isNotEmpty()) {
            println("VOLUME_BODYPART " + map)

            // The totals are always computed, but they are shown only when the current user is a
            // coach; a missing user counts as not a coach.
            val isCoach = DataManager.shared.currentUser?.isCoach ?: false
            if (isCoach) {
                rootView?.findViewById<TextView>(R.id.volume_title)?.visibility = View.VISIBLE
                rootView?.findViewById<RecyclerView>(R.id.volume_recycler_view)?.visibility =
                    View.VISIBLE

                var ddd: ArrayList<String> = arrayListOf<String>()
                map.entries.forEach {
                    // Float.toString gives "6.0" for a whole total, so removing the suffix makes
                    // the label "Chest 6". A total like 6.5 stays "Chest 6.5".
                    val x = it.value.toString()
                    ddd.add("${it.key} ${x.removeSuffix(".0")}")
                }
                println("OUR_VOLUMSE " + ddd)
                volumeAdapter.updateItems(ddd)
            }
        }
    }

    /**
     * Set up when the fragment is constructed and attached to the grid in setData only when the
     * plan has media.
     */
    private val documentsAttachmentsAdapter = DocumentsAttachmentAdapterNew()
}
