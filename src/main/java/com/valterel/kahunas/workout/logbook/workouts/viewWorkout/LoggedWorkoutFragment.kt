/*
 * Shows one logged workout (title, exercises, total volume, time and difficulty) and offers Edit
 * and Delete from a popup menu. The user and workout arrive as JSON fragment arguments and are
 * kept in a view model. The screen is drawn from that data first. A details request then copies
 * the first returned record's fields onto the stored workout and redraws. Edit rebuilds the log as
 * a plan-style workout for the log-workout flow. Delete posts the log id and leaves the screen
 * after the user dismisses the success alert.
 */
package com.valterel.kahunas.workout.logbook.workouts.viewWorkout

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOExerciseSet
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import okhttp3.RequestBody

class LoggedWorkoutFragment : Fragment() {

    /**
     * Holds currentUser and currentWorkout; it stays null until onViewCreated assigns it, which is
     * why every access goes through safe calls.
     */
    private var viewModel: LoggedWorkoutViewModel? = null

    // Data
    val adapter = LoggedExercisesAdapter()

    companion object {
        // Creates the fragment without arguments, so onViewCreated finds no workout and loadData
        // sends no request.
        fun newInstance() = LoggedWorkoutFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate
        return inflater.inflate(R.layout.logged_workout_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTheme()
        // The view model is scoped to this fragment, so the workout it holds outlives a rebuilt
        // view.
        viewModel = ViewModelProvider(this).get(LoggedWorkoutViewModel::class.java)
        // The user is parsed again on every view creation; a missing argument passes null to Gson,
        // which yields a null user.
        viewModel?.currentUser = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        // The workout argument is parsed only when the view model has none, so fields already
        // filled in by loadData are not overwritten by the older argument copy.
        if (viewModel?.currentWorkout == null) {
            arguments?.getString("workout")?.let {
                viewModel?.currentWorkout = Gson().fromJson(it, KIOLoggedWorkout::class.java)
            }
        }
        loadData()
        view.findViewById<ImageView>(R.id.dot_menu)?.visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.dot_menu)?.setOnClickListener {
            val popupMenu = PopupMenu(requireContext(), requireView().findViewById(R.id.dot_menu))
            // Item ids 1 and 2 are the values matched in the when below; the titles are only
            // display text.
            popupMenu.menu.add(0, 1, 1, "Edit") // (groupId, itemId, order, title)
            popupMenu.menu.add(0, 2, 2, "Delete")
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> {
                        // Handle Edit action
                        startLogWorkoutInEditMode()
                    }
                    2 -> {
                        // Handle Delete action
                        requireActivity().showAlert("",
                            "Delete workout log?",
                            "Delete",
                            { dialogInterface, _ ->
                                deleteLogWorkout()
                                // The delete request is only sent, not awaited, before the dialog
                                // closes; its result arrives later in deleteLogWorkout's callback.
                                dialogInterface.dismiss()
                            },
                            "Cancel",
                            { dialogInterface, _ ->
                                dialogInterface.dismiss()
                            }
                        )
                    }
                }
                // True marks every click as handled, including ids other than 1 and 2.
                true
            }
            popupMenu.show()
        }
        // Back button
        val backButton: ImageButton = view.findViewById(R.id.back_button)
        backButton.setOnClickListener {
            activity?.onBackPressed()
        }
        // Recycler view
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter
        // Draws immediately from the argument data; loadData's callback draws again once the
        // details arrive.
        setWorkout()
    }

    private fun setWorkout() {
        // Get workout
        val workout = viewModel?.currentWorkout

        // Title
        requireView().findViewById<TextView>(R.id.title_text_view)?.apply {
            // The day title wins over the workout title; an empty title shows when both are null.
            text = workout?.day_title ?: workout?.workout_title ?: ""
        }
        // The adapter receives null when the workout or its list is missing.
        adapter.updateItems(workout?.exercises_list)

        // Total volume
        requireView().findViewById<TextView>(R.id.total_volume_text)?.apply {
            val totalWeight = viewModel?.currentWorkout?.totalWeight
            // Any non-null total is printed as it is; "-" appears only when totalWeight is null.
            val weightText = totalWeight ?: "-"
            text = "Total Volume: $weightText"
        }
        // Total time
        requireView().findViewById<TextView>(R.id.total_time_text)?.apply {
            // Hidden first, so the row shows only when the check below finds a positive time.
            visibility = View.GONE
        }
        viewModel?.currentWorkout?.total_time?.let { total_time ->
            if ((total_time.toIntOrNull() ?: 0) > 0) {
                requireView().findViewById<TextView>(R.id.total_time_text)?.apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.total_time_text)?.apply {
                    // total_time already parsed as an Int, so toLong cannot fail here. Only
                    // element 2 of the returned value is displayed.
                    val h = Extensions.getHoursAndMins(total_time.toLong(),total_time.toLong())
                    text = "Total Time: ${h[2]}"
                }
            }
        }
        // Difficulty level
        requireView().findViewById<LinearLayout>(R.id.difficulty_level_container)?.visibility = View.GONE
        // The container is shown whenever a level is present, even if no image matches it below.
        viewModel?.currentWorkout?.difficulty_level?.let { difficulty_level ->
            requireView().findViewById<LinearLayout>(R.id.difficulty_level_container)?.visibility = View.VISIBLE
            // Set image
            var imageResource: Int? = null
            // Levels 0 to 4 map to emoji_1 through emoji_5, so level 2 shows emoji_3. Any other
            // value leaves imageResource null, and the image view keeps whatever it had.
            when (difficulty_level.toInt()) {
                0 -> {
                    imageResource = R.drawable.emoji_1
                }
                1 -> {
                    imageResource = R.drawable.emoji_2
                }
                2 -> {
                    imageResource = R.drawable.emoji_3
                }
                3 -> {
                    imageResource = R.drawable.emoji_4
                }
                4 -> {
                    imageResource = R.drawable.emoji_5
                }
            }
            imageResource?.let {
                requireView().findViewById<ImageView>(R.id.difficulty_level_image)?.setImageResource(it)
            }
        }
    }

    fun loadData() {
        // The user from the arguments is preferred; the shared DataManager user is the fallback.
        val userUuid = viewModel?.currentUser?.uuid ?: DataManager.shared.currentUser?.uuid
        // The log id is preferred over uuid, the same order used by the edit and delete paths.
        val workoutId = if (viewModel?.currentWorkout?.id != null) viewModel?.currentWorkout?.id else viewModel?.currentWorkout?.uuid
            // Without both identifiers no request is made and the screen keeps the argument data.
            if (userUuid != null && workoutId != null) {
                ApiClient.viewWorkoutLogDetails(userUuid,workoutId,object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        try {
                            // asJsonArray throws when data is not an array; the catch below
                            // absorbs that and any parse error.
                            val workouts = Gson().fromJson(response?.data?.asJsonArray, Array<KIOLoggedWorkout>::class.java).asList()
                            val arrG = ArrayList(workouts)
                            // Only the first record is used. An empty array sets all of these
                            // fields to null, so a redraw then clears the exercises, time and
                            // difficulty.
                            viewModel?.currentWorkout?.exercises_list = arrG.firstOrNull()?.exercises_list
                            viewModel?.currentWorkout?.total_time = arrG.firstOrNull()?.total_time
                            viewModel?.currentWorkout?.difficulty_level = arrG.firstOrNull()?.difficulty_level
                            viewModel?.currentWorkout?.day_title = arrG.firstOrNull()?.day_title
                            viewModel?.currentWorkout?.workout_form_uuid = arrG.firstOrNull()?.workout_form_uuid
                            viewModel?.currentWorkout?.workout_title = arrG.firstOrNull()?.workout_title
                            // An existing created_on is kept; otherwise the first exercise of the
                            // first record supplies it.
                            viewModel?.currentWorkout?.created_on = viewModel?.currentWorkout?.created_on  ?: arrG.firstOrNull()?.exercises_list?.firstOrNull()?.created_on
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // This runs even when parsing threw, so the screen redraws with whatever
                        // fields were already set; a view already gone (the user left) is not drawn.
                        if (view != null) setWorkout()
                    }
                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        // On failure only a message is shown; the screen is not redrawn.
                        activity?.apply { Extensions.showFailureMessage(this,message) }
                    }
                })
            }
    }

    /**
     * Runs at the start of onViewCreated and relies on requireView, so it must not be called
     * before the view exists. Tints apply only when an accent colour is configured.
     */
    fun setTheme() {
        // Icon tint
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(accentColor)
            requireView().findViewById<ImageView>(R.id.dot_menu)?.imageTintList = ColorStateList.valueOf(accentColor)

        }
    }

    private fun startLogWorkoutInEditMode() {
            val workout = KIOWorkout()
            val workoutPlan = KIOWorkoutPlan()

            workout.setToEdit = true // Open the log workout screen in editing mode

            // Exercises List for log
            val arrExercise = ArrayList<KIOExercise>()
            for (logExercise: KIOLoggedExercise in viewModel?.currentWorkout?.exercises_list ?: emptyList()) {
                // Assignment does not copy, so the notes and sets written below land on the
                // exercise object held by the stored log.
                val loggedExercise = logExercise.exercise
                loggedExercise.userNotes = logExercise.notes
                // The set count is the logged set count as text; for example, three logged sets
                // give "3".
                loggedExercise.sets = logExercise.workout_data?.size.toString() // number of sets taken from the logged sets count
                // Logged sets
                logExercise.workout_data?.forEach { data ->
                    val kioExerciseSet = KIOExerciseSet(null,data.reps?.floatOrNull(),data.weight?.floatOrNull(),data.weight_unit,data.bodyweight,false)
                    // Set on every pass, so the last set decides. Only a numeric zero gives false,
                    // while "1", null or non-numeric text give true.
                    loggedExercise.bodyweight = if(data.bodyweight?.toIntOrNull() == 0) false else true
                    // Sets are added only when logged_sets already exists on the exercise.
                    loggedExercise.logged_sets?.add(kioExerciseSet)
                }

                arrExercise.add(loggedExercise)
            }

            // Add date
            workout.created_date = viewModel?.currentWorkout?.date?.toString("yyyy-MM-dd HH:mm:ss")
            workout.total_time = viewModel?.currentWorkout?.total_time
            workout.difficulty_level = viewModel?.currentWorkout?.difficulty_level

            // Start log workout
            workoutPlan.uuid = viewModel?.currentWorkout?.workout_form_uuid ?: viewModel?.currentUser?.workout_plan_id
            workoutPlan.title = viewModel?.currentWorkout?.workout_title ?: viewModel?.currentUser?.workoutplanName
            // The same id-over-uuid order as loadData; an empty string when both are null.
            workout.uuid = viewModel?.currentWorkout?.id ?: viewModel?.currentWorkout?.uuid ?: ""
            workout.exercises_list = arrExercise
            workout.name = viewModel?.currentWorkout?.day_title ?: viewModel?.currentWorkout?.workout_title ?: ""

        // Hands the rebuilt workout and plan to the log-workout flow using the activity behind
        // this fragment's context.
        LogWorkoutViewModel.startWorkout(workout, workoutPlan, this.requireContext().getActivity())
    }


    private fun deleteLogWorkout() {
        // Multipart form fields keyed by name; the delete call needs only the log id.
        val body = HashMap<String, RequestBody>()
        // The log id is preferred over uuid, as in loadData; an empty string when both are null.
        body["workout_log_id"] = ApiClient.toRequestBody(viewModel?.currentWorkout?.id ?: viewModel?.currentWorkout?.uuid ?: "")

        ApiClient.deleteWorkoutLog(body,object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Any response counts as success; its content is not inspected before the alert.
                activity?.showAlert("", "Logged workout deleted successfully", "Ok", {
                            dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Navigation pops only after Ok is tapped; if the fragment has lost its
                        // context by then, nothing is popped.
                        context?.getActivity()?.topNavController()?.popBackStack()
                    })
            }
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
               // Failure shows the server message and the screen stays as it was.
               activity?.apply { Extensions.showFailureMessage(this,message) }
            }
        })
    }

}
