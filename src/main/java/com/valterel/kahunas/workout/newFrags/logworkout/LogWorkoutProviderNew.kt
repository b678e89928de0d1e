/*
 * Drives the log-workout screen. On construction it records itself as the shared instance and
 * builds a presenter for the fragment. It then fetches the previous log for the current day and
 * merges any added or swapped exercise handed back through the back-stack entry into the view
 * model's workout day, before the presenter draws it. Button listeners drive the stopwatch and
 * rest countdown through StopwatchServiceUtils, while two local broadcast receivers feed timer
 * text back into the views. The view model's currentWorkoutDay is the shared state that deletes,
 * swaps, date and time picks, saves and completion all read or edit.
 */
package com.valterel.kahunas.workout.newFrags.logworkout

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController

import com.valterel.kahunas.BaseActivity
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.restTimer.RestTimerDialog
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.changeExtendedDateToTime
import com.valterel.kahunas.supportingFiles.Extensions.changeExtendedToShortFormat
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.isServiceRunning
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutBroadcastReceiver
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutCountdownBroadcastReceiver
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.KIOPrevWorkoutLog
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Holds no view state of its own beyond the date parts, the timer helpers, the last stopwatch
 * reading and the achievement list; everything else is read from or written to the view model and
 * the presenter.
 */
class LogWorkoutProviderNew {
    /**
     * The fragment that owns this provider; it supplies the context, activity, view and nav
     * controller used by every method here.
     */
    var controller: LogWorkoutFragmentNew
    /**
     * Built in the constructor from the controller; every listener and redraw goes through it, so
     * each use is null-safe.
     */
    var presenter: LogWorkoutPresenterNew?
    var viewModel: LogWorkoutViewModelNew?

    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Date parts of the chosen log time, with month counted 1 to 12 as in Joda. initDialogs fills
     * all five, and each picker callback rebuilds the full date from all five with non-null
     * assertions, so initDialogs must run before either dialog is shown.
     */
    private var timePickerDialog: TimePickerDialog? = null
    private var selectedYear: Int? = null
    private var selectedMonth: Int? = null
    private var selectedDay: Int? = null
    private var selectedHour: Int? = null
    private var selectedMin: Int? = null

    /**
     * Created only in initTimerService, so for an already logged workout it stays null and the
     * stopwatch and rest timer buttons do nothing.
     */
    private var stopwatchServiceUtils: StopwatchServiceUtils? = null
    /**
     * Also set only in initTimerService; the register and unregister methods are no-ops until
     * then.
     */
    var localBroadcastManager: LocalBroadcastManager? = null
    private var logWorkoutBroadcastReceiver: LogWorkoutBroadcastReceiver? = null
    private var logWorkoutCountdownBroadcastReceiver: LogWorkoutCountdownBroadcastReceiver? = null

    /**
     * Last elapsed value received from the stopwatch broadcast; it stays 0 if no broadcast
     * arrived, and completeWorkout sends it on as "timemillis".
     */
    private var stopwatchMillis: Long = 0L
    /**
     * Null until a saved "achievementlist" is loaded or the first achievement is shown.
     */
    private var achievementsList: ArrayList<AchievementDialog.AchievementInfo>? = null

    /**
     * The order matters: the presenter must exist before loadPreviousWorkoutLog, because that call
     * may reach checkingBackstack and draw at once when no fetch is needed. loadAchievementsList
     * can run after initTargets because the achievement listener reads the field only when it
     * fires.
     */
    constructor(controller: LogWorkoutFragmentNew, viewModel: LogWorkoutViewModelNew?) {
        this.controller = controller
        this.viewModel = viewModel
        instance = this
        this.presenter = LogWorkoutPresenterNew(controller)
        loadPreviousWorkoutLog()
        initTargets()

        loadAchievementsList()
        // An already logged workout gets no stopwatch or rest timer; the timer area is hidden
        // instead.
        if (!LogWorkoutFragmentNew.isLoggedWorkout) {
            initRestTimer()
            initTimerService()
        } else
            presenter?.hideTimer(true)

        // Runs only when the flag is explicitly true; a null view model skips it.
        if (viewModel?.loggingEmptySimplePlan == true) {
            presenter?.simplePlanLogging(viewModel.currentWorkoutPlan)
        }
    }

    /**
     * Handles at most one back-stack result per call, and an added exercise takes priority over a
     * swap. In both result branches the redraw happens inside the observer, so the screen is drawn
     * once the LiveData delivers the stored value. With no result present it redraws directly.
     */
    private fun checkingBackstack(){
        val navController = controller.findNavController()
        val currentBackStackEntry = navController.currentBackStackEntry
        val savedStateHandle = currentBackStackEntry?.savedStateHandle

        // The key is removed inside the observer, so the same result is not applied a second time
        // when this method runs again on the same entry.
        if (savedStateHandle != null && savedStateHandle.contains(RESULT_FROM_ADD_EXERCISE)) {
            savedStateHandle.getLiveData<String>(RESULT_FROM_ADD_EXERCISE)
                .observe(currentBackStackEntry) {
                    savedStateHandle.remove<String>(RESULT_FROM_ADD_EXERCISE)

                    val currentWorkoutDay = viewModel?.currentWorkoutDay

                    // The chosen exercise arrives as KIOExercise JSON. It is converted and given a
                    // default set, then wrapped as its own single-exercise "normal" group and
                    // appended after all existing groups.
                    val kioExercise = Gson().fromJson(it, KIOExercise::class.java)
                    val workOutExercise = kioExercise.exerciseToWorkoutExercise()
                    viewModel?.addDefaultSetForNewExercise(workOutExercise)
                    val workout = Workout(arrayListOf(workOutExercise), "normal")

                    // Creates the missing exercise list and group array so the append has a
                    // target. If currentWorkoutDay itself is null, nothing is added, but the
                    // presenter still redraws.
                    if (currentWorkoutDay?.exercise_list == null) {
                        currentWorkoutDay?.exercise_list = ExerciseList(workout = arrayListOf())
                    }
                    if (currentWorkoutDay?.exercise_list?.workout == null) {
                        currentWorkoutDay?.exercise_list?.workout = arrayListOf()
                    }
                    currentWorkoutDay?.exercise_list?.workout?.add(workout)
                    viewModel?.currentWorkoutDay = currentWorkoutDay

                    presenter?.setAllWorkoutData(viewModel?.currentWorkoutDay, LogWorkoutFragmentNew.isLoggedWorkout)
                }
        } else if (savedStateHandle != null && savedStateHandle.contains("swapbundle")) {
            println("BACKSTACK_SWAPBUNDLE")
            savedStateHandle.getLiveData<Bundle>("swapbundle")
                .observe(currentBackStackEntry) {

                    savedStateHandle.remove<Bundle>("swapbundle")

                    // "maintype" picks the section. For warmup and cooldown, "internalposition" is
                    // the section entry and the exercise at index 0 of that entry is replaced. For
                    // workout, "mainposition" is the group and "internalposition" the exercise
                    // inside it: for example, 2 and 1 replace the second exercise of the third
                    // group.
                    val maintype = it.getInt("maintype")
                    val mainPosition = it.getInt("mainposition")
                    val position = it.getInt("internalposition")
                    val bundleEx = Gson().fromJson(
                        it.getString(RESULT_FROM_SWAP_EXERCISE),
                        KIOExercise::class.java
                    ).exerciseToWorkoutExercise()

                    if (maintype == KIOExerciseType.WARMUP.value) {
                        // An out-of-range index throws here; the exception is printed, the swap is
                        // skipped, and the redraw below still runs.
                        try {
                            viewModel?.currentWorkoutDay?.exercise_list?.warmup?.get(position)?.list?.set(0, bundleEx)
                            viewModel?.currentWorkoutDay?.exercise_list?.swapWarmupExercise(
                                bundleEx,
                                position
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (maintype == KIOExerciseType.WORKOUT.value) {
                        try {
                            viewModel?.currentWorkoutDay?.exercise_list?.workout?.get(mainPosition)?.list?.set(position, bundleEx)
                            viewModel?.currentWorkoutDay?.exercise_list?.swapWorkoutExercise(
                                bundleEx,
                                mainPosition,
                                position
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (maintype == KIOExerciseType.COOLDOWN.value) {
                        try {
                            viewModel?.currentWorkoutDay?.exercise_list?.cooldown?.get(position)?.list?.set(0, bundleEx)
                            viewModel?.currentWorkoutDay?.exercise_list?.swapCooldownExercise(
                                bundleEx,
                                position
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Redraws after any swap attempt, including an unknown maintype that changed
                    // nothing.
                    presenter?.setAllWorkoutData(viewModel?.currentWorkoutDay, LogWorkoutFragmentNew.isLoggedWorkout)
                }
        } else {
            presenter?.setAllWorkoutData(viewModel?.currentWorkoutDay, LogWorkoutFragmentNew.isLoggedWorkout)
        }
    }

    /**
     * Each constructor call reaches checkingBackstack once, either after the request returns or at
     * once when no fetch is made.
     */
    private fun loadPreviousWorkoutLog() {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            // The response data is parsed as a KIOPrevWorkoutLog and attached to the current day,
            // so the presenter can show previous values when it draws.
            override fun onResponse(response: ApiResponseNew?) {
                val prevWorkoutLog = Gson().fromJson(response?.data, KIOPrevWorkoutLog::class.java)
                viewModel?.currentWorkoutDay?.setPrevWorkoutLog(prevWorkoutLog)
                // Set on success and on failure alike, so the previous log is fetched at most once
                // per view model.
                viewModel?.havePreviousLoggedData = true

                Extensions.logLargeString(response.toString(), response.toString())
                checkingBackstack()
            }

            override fun onFailure(
                code: Int?,
                message: String?,
                response: ApiResponseNew?
            ) {
                Log.d("API", message ?: "")
                viewModel?.havePreviousLoggedData = true
                checkingBackstack()
            }
        }

        // Fetches only when both flags are explicitly false. A null view model, a simple-plan log
        // or an already fetched log goes straight to checkingBackstack.
        if (viewModel?.havePreviousLoggedData == false && viewModel?.loggingEmptySimplePlan == false) {
            val userId = DataManager.shared.currentUser?.uuid
            val dayId = viewModel?.currentWorkoutDay?.uuid
            ApiClient.getPreviousWorkoutLog(userId, dayId, callback)
        } else {
            checkingBackstack()
        }
    }

    /**
     * Binds every presenter control to an action and shows the initial date and time. It relies on
     * the presenter's views already existing, which the constructor ensures by creating the
     * presenter first.
     */
    private fun initTargets() {
        presenter?.backBtn?.setOnClickListener {
            // Saves through the view model before leaving, so edits survive the back action.
            viewModel?.saveData()
            (controller.activity as? BaseActivity)?.backAction()
        }

        presenter?.addExerciseBtn?.setOnClickListener {
            // Opens the exercise screen with "addtolist" set; the result this provider reads back
            // is handled in checkingBackstack under RESULT_FROM_ADD_EXERCISE.
            val bundle = bundleOf("addtolist" to true)
            controller.context?.getActivity()?.topNavController()
                ?.navigateTo(R.id.exercisefragment, bundle, true)
        }

        // Pause and play swap visibility, so only one of the two buttons shows at a time.
        presenter?.stopWatchPauseBtn?.setOnClickListener {
            presenter?.stopWatchPlayBtn?.visibility = View.VISIBLE
            presenter?.stopWatchPauseBtn?.visibility = View.GONE
            stopwatchServiceUtils?.pauseTimerService()
        }

        presenter?.stopWatchPlayBtn?.setOnClickListener {
            presenter?.stopWatchPlayBtn?.visibility = View.GONE
            presenter?.stopWatchPauseBtn?.visibility = View.VISIBLE
            stopwatchServiceUtils?.resumeTimerService()
        }

        // Must run before the pickers can be shown below. It parses viewModel.selectedDate, which
        // therefore has to be in the "yyyy-MM-dd HH:mm:ss" form.
        initDialogs()

        presenter?.dateEditText?.setOnClickListener {
            datePickerDialog?.show()
        }

        presenter?.timeEditText?.setOnClickListener {
            timePickerDialog?.show()
        }

        // Both the short date text and the time text are derived from the same selectedDate
        // string.
        val selectedDate =
            viewModel?.selectedDate?.let { it.changeExtendedToShortFormat(it) }
        val selectedTime =
            viewModel?.selectedDate?.let { it.changeExtendedDateToTime(it) }
        presenter?.setSelectedDate(selectedDate)
        presenter?.setSelectedTime(selectedTime)

        // Each section's adapter shows long reps text in the same dialog, given the text and its
        // index.
        presenter?.warmupAdapter?.repsLongTextCallback = { result, index ->
            Extensions.showRepsDialog(controller.context, result, index)
        }
        presenter?.workoutAdapter?.repsLongTextCallback = { result, index ->
            Extensions.showRepsDialog(controller.context, result, index)
        }
        presenter?.cooldownAdapter?.repsLongTextCallback = { result, index ->
            Extensions.showRepsDialog(controller.context, result, index)
        }

        // Each delete asks for confirmation first; Cancel only dismisses. For warmup the adapter's
        // third index is the section entry removed, and the first two are passed on as the
        // logged-exercise positions.
        presenter?.warmupAdapter?.exerciseDeteleRequest = { index0, index1, index2 ->
            controller.activity?.let {
                val negativeClick = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }

                val positiveClick = DialogInterface.OnClickListener { dialog, _ ->
                    deleteWarmupExercise(index2, index0, index1)
                    dialog.dismiss()
                }

                it.showAlert(
                    title = "Delete Exercise?",
                    message = "This action cannot be undone!",
                    positiveBtnText = "Delete",
                    positiveClick = positiveClick,
                    negativeBtnText = "Cancel",
                    negativeClick = negativeClick,
                )
            }
        }

        // Same index mapping as warmup: index2 is the cooldown entry removed.
        presenter?.cooldownAdapter?.exerciseDeteleRequest = { index0, index1, index2 ->
            controller.activity?.let {
                val negativeClick = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }

                val positiveClick = DialogInterface.OnClickListener { dialog, _ ->
                    deleteCooldownExercise(index2, index0, index1)
                    dialog.dismiss()
                }

                it.showAlert(
                    title = "Delete Exercise?",
                    message = "This action cannot be undone!",
                    positiveBtnText = "Delete",
                    positiveClick = positiveClick,
                    negativeBtnText = "Cancel",
                    negativeClick = negativeClick,
                )
            }
        }


        // For workout, index1 becomes the group position, index2 the exercise inside the group and
        // index0 the logged-exercise position.
        presenter?.workoutAdapter?.exerciseDeteleRequest = { index0, index1, index2 ->
            controller.activity?.let {
                val negativeClick = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }

                val positiveClick = DialogInterface.OnClickListener { dialog, _ ->
                    deleteWorkoutExercise(index1, index2, index0)
                    dialog.dismiss()
                }

                it.showAlert(
                    title = "Delete Exercise?",
                    message = "This action cannot be undone!",
                    positiveBtnText = "Delete",
                    positiveClick = positiveClick,
                    negativeBtnText = "Cancel",
                    negativeClick = negativeClick,
                )
            }
        }

        presenter?.workoutAdapter?.achievementRequest = {
            // The list starts from any saved "achievementlist" and grows with each achievement
            // shown; it is saved at once, so a rebuilt log screen keeps it.
            if (achievementsList == null)
                achievementsList = arrayListOf()
            val dialog = AchievementDialog(controller.requireContext(), it)
            achievementsList?.add(it)
            DataManager.shared.saveString(Gson().toJson(achievementsList), "achievementlist")
            dialog.show()
        }

        // Saves the achievement list before completing. This happens even when completeWorkout
        // then stops because there are no exercises.
        presenter?.completeWorkoutBtn?.setOnClickListener {
            DataManager.shared.saveString(Gson().toJson(achievementsList), "achievementlist")
            completeWorkout()
        }

        // The rest countdown has its own pause and play pair, separate from the stopwatch buttons
        // above.
        presenter?.restTimerPauseBtn?.setOnClickListener {
            presenter?.restTimerPauseBtn?.visibility = View.GONE
            presenter?.restTimerPlayBtn?.visibility = View.VISIBLE
            stopwatchServiceUtils?.pauseCountdownTimerService()
        }

        presenter?.restTimerPlayBtn?.setOnClickListener {
            presenter?.restTimerPauseBtn?.visibility = View.VISIBLE
            presenter?.restTimerPlayBtn?.visibility = View.GONE
            stopwatchServiceUtils?.resumeCountdownTimerService()
        }

        // Closing stops the countdown service and hides the rest timer view, whatever its state.
        presenter?.restTimerCloseBtn?.setOnClickListener {
            stopwatchServiceUtils?.stopCountdownTimerService()
            presenter?.restTimerView?.visibility = View.GONE
        }

        // The header rest-timer button is shown for both new and logged workouts.
        presenter?.headerRestTimerBtn?.visibility = View.VISIBLE
        presenter?.headerRestTimerBtn?.setOnClickListener {
            showRestTimerDialog()
        }
    }

    /**
     * A null position does nothing. When the last warmup entry is removed, the title and list are
     * hidden instead of redrawn; otherwise the presenter rebuilds the warmup section. For example,
     * removing entry 0 of a one-entry warmup leaves size 0 and hides both views.
     */
    private fun deleteWarmupExercise(position0: Int?, position1: Int?, position2: Int?) {
        position0?.let {
            viewModel?.currentWorkoutDay?.exercise_list?.warmup?.removeAt(position0)

            viewModel?.currentWorkoutDay?.exercise_list?.deleteLoggedExercise(
                position1,
                position2,
                position0
            )
            if (viewModel?.currentWorkoutDay?.exercise_list?.warmup?.size == 0) {
                presenter?.warmupTitle?.visibility = View.GONE
                presenter?.warmupRecyclerView?.visibility = View.GONE
                presenter?.warmupRecyclerView?.adapter?.notifyDataSetChanged()
            } else {
                presenter?.setWarmupData(viewModel?.currentWorkoutDay)
            }
        }
    }

    /**
     * Mirrors deleteWarmupExercise for the cooldown section and its title and list.
     */
    private fun deleteCooldownExercise(position0: Int?, position1: Int?, position2: Int?) {
        position0?.let {
            viewModel?.currentWorkoutDay?.exercise_list?.cooldown?.removeAt(position0)

            viewModel?.currentWorkoutDay?.exercise_list?.deleteLoggedExercise(
                position1,
                position2,
                position0
            )
            if (viewModel?.currentWorkoutDay?.exercise_list?.cooldown?.size == 0) {
                presenter?.cooldownTitle?.visibility = View.GONE
                presenter?.cooldownRecyclerView?.visibility = View.GONE
                presenter?.cooldownRecyclerView?.adapter?.notifyDataSetChanged()
            } else {
                presenter?.setCooldownData(viewModel?.currentWorkoutDay)
            }
        }
    }

    /**
     * Needs both the group and the inner position. For a superset, only the inner exercise is
     * removed, and the group goes only once it is empty: with a two-exercise superset as group 3,
     * the first delete leaves one exercise and the second removes group 3, shifting later groups
     * down. Any other type removes the whole group. Whatever the type, the whole adapter is
     * refreshed.
     */
    private fun deleteWorkoutExercise(position0: Int?, position1: Int?, position2: Int?) {
        position0?.let { pos0 ->
            position1?.let { pos1 ->
                when (viewModel?.currentWorkoutDay?.exercise_list?.workout?.getOrNull(pos0)?.type) {
                    "superset" -> {
                        viewModel?.currentWorkoutDay?.exercise_list?.workout?.getOrNull(pos0)?.list?.removeAt(pos1)

                        if (viewModel?.currentWorkoutDay?.exercise_list?.workout?.getOrNull(pos0)?.list?.size == 0) {
                            viewModel?.currentWorkoutDay?.exercise_list?.workout?.removeAt(pos0)
                        }

                        viewModel?.currentWorkoutDay?.exercise_list?.deleteLoggedExercise(
                            position2,
                            pos0,
                            pos1,
                            true
                        )
                    }
                    "circuit" -> {
                        // circuit exercises are left unchanged
                    }
                    else -> {
                        viewModel?.currentWorkoutDay?.exercise_list?.workout?.removeAt(pos0)
                        viewModel?.currentWorkoutDay?.exercise_list?.deleteLoggedExercise(
                            position2,
                            pos0,
                            pos1,
                            false
                        )
                    }
                }

                presenter?.workoutRecyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Writes five "active_" strings, the same five keys completeWorkout deletes. The day and plan
     * are stored as JSON, and the size and position only when non-null.
     */
    fun saveWorkoutState() {
        println("TO_SAVE_DAY ${viewModel?.currentWorkoutDay}")
        // Kotlin renders a null flag as the text "null", so a null view model stores that rather
        // than "false".
        DataManager.shared.saveString(
            viewModel?.loggingEmptySimplePlan.toString(),
            "active_is_simple_plan"
        )
        DataManager.shared.saveString(
            Gson().toJson(viewModel?.currentWorkoutDay),
            "active_currentworkoutday"
        )
        DataManager.shared.saveString(
            Gson().toJson(viewModel?.currentWorkoutPlan),
            "active_currentworkoutplan"
        )
        viewModel?.totalDaysSize?.let {
            DataManager.shared.saveString(
                it.toString(),
                "active_totalDaysSize"
            )
        }
        viewModel?.dayPosition?.let {
            DataManager.shared.saveString(
                it.toString(),
                "active_dayPosition"
            )
        }
    }

    /**
     * If all three sections are null or empty, it only shows an alert and returns, leaving the
     * saved state and navigation untouched.
     */
    private fun completeWorkout() {
        if (viewModel?.currentWorkoutDay?.exercise_list?.warmup.isNullOrEmpty()
            && viewModel?.currentWorkoutDay?.exercise_list?.workout.isNullOrEmpty()
            && viewModel?.currentWorkoutDay?.exercise_list?.cooldown.isNullOrEmpty()
        ) {
            controller.activity?.let {
                it.showAlert(
                    title = "Complete Workout",
                    message = "No exercises to log, please add an exercise",
                    positiveBtnText = "Ok",
                    positiveClick = { _, _ -> })
            }
            return
        }

        // Clears exactly the keys written by saveWorkoutState.
        DataManager.shared.deleteSavedString("active_is_simple_plan")
        DataManager.shared.deleteSavedString("active_currentworkoutday")
        DataManager.shared.deleteSavedString("active_currentworkoutplan")
        DataManager.shared.deleteSavedString("active_totalDaysSize")
        DataManager.shared.deleteSavedString("active_dayPosition")

        // The completion screen gets the day and plan as JSON, the achievement list, the elapsed
        // milliseconds and the simple-plan flag, which defaults to false when unknown.
        val navigationData = Bundle()
        navigationData.putString("currentworkoutday", Gson().toJson(viewModel?.currentWorkoutDay))
        navigationData.putString("currentworkoutplan", Gson().toJson(viewModel?.currentWorkoutPlan))
        navigationData.putParcelableArrayList("achievementslist", achievementsList)
        navigationData.putLong("timemillis", stopwatchMillis)
        navigationData.putBoolean("logsimplepplan", viewModel?.loggingEmptySimplePlan ?: false)

        // "loggedWorkout" is added only when editing an already logged workout, and carries the
        // same day JSON as "currentworkoutday".
        if (LogWorkoutFragmentNew.isLoggedWorkout) {
            navigationData.putString("loggedWorkout", Gson().toJson(viewModel?.currentWorkoutDay))
        }

        navigationData.putLong("timemillis", stopwatchMillis)
        // The day count and position are added only when the view model knows them.
        viewModel?.totalDaysSize?.let { navigationData.putInt("totalDaysSize", it) }
        viewModel?.dayPosition?.let { navigationData.putInt("dayPosition", it) }

        controller.context?.getActivity()?.topNavController()
            ?.navigateTo(R.id.completeWorkoutFragmentNew, navigationData, true)
    }

    /**
     * Public entry point for the fragment to save through the view model without going through the
     * back button.
     */
    fun saveWorkout() {
        viewModel?.saveData()
    }

    /**
     * LOCAL NOTIFICATION AND TIMER METHODS
     */
    fun initLocalNotification()
    {
        // Schedules the reminder only for a new workout and only when the rest-timer notification
        // switch is explicitly true; a null switch counts as off.
        if (!LogWorkoutFragmentNew.isLoggedWorkout) {
            if (DataManager.shared.notificationRestTimerSwitchStatus == true) {
                LocalNotificationsHelper.shared.scheduleRepeatingNotification(
                    controller.context,
                    "👋 Are you still working out?",
                    "Your workout is not finished and the timer is still running.",
                    7879
                )
            }
        }
    }

    /**
     * Uses the same id that initLocalNotification schedules with.
     */
    fun removeLocalNotification()
    {
        LocalNotificationsHelper().removeScheduledNotification(
            controller.context?.getActivity(),
            7879
        )
    }

    /**
     * Restores the rest timer views from the service's static flags. When the countdown is paused,
     * it shows the play button and the last saved value. The final visibility of the view, though,
     * comes from the running flag alone, because the second check always sets it.
     */
    private fun initRestTimer() {
        if (StopwatchService.isCountDownTimerPaused) {
            presenter?.restTimerPauseBtn?.visibility = View.GONE
            presenter?.restTimerPlayBtn?.visibility = View.VISIBLE

            // editMode is read from LogWorkoutFragment, not from LogWorkoutFragmentNew.
            if (!LogWorkoutFragment.editMode)
                presenter?.restTimerView?.visibility = View.VISIBLE

            presenter?.restTimerValue?.text = DataManager.shared.getLastRestTimerValue()
        } else {
            presenter?.restTimerView?.visibility = View.GONE
        }

        if (!StopwatchService.isCountDownTimerRunning) {
            presenter?.restTimerView?.visibility = View.GONE
        } else {
            presenter?.restTimerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Creates the timer helper, the broadcast manager and both receivers, then starts or resets
     * the stopwatch service. The receivers created here are the ones the register methods hand to
     * the broadcast manager.
     */
    private fun initTimerService() {
        stopwatchServiceUtils = StopwatchServiceUtils(controller.requireActivity().applicationContext)
        localBroadcastManager = LocalBroadcastManager.getInstance(controller.requireContext())

        logWorkoutBroadcastReceiver =
            LogWorkoutBroadcastReceiver(object : LogWorkoutBroadcastReceiver.LogWorkoutBroadcastCallback {
                // Each stopwatch tick writes the text straight into the fragment's view and keeps
                // the milliseconds for completeWorkout. A tick arriving after the view is gone
                // throws on the assertion, and that is caught and printed.
                override fun onGetTimeValue(time: String, mills: Long) {
                    try {
                        controller.view!!.findViewById<TextView>(R.id.log_workout_timer_textview).text = time
                        stopwatchMillis = mills
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            })

        logWorkoutCountdownBroadcastReceiver =
            LogWorkoutCountdownBroadcastReceiver(object : LogWorkoutCountdownBroadcastReceiver.LogWorkoutCountdownBroadcastCallback {
                // The countdown service is started from this broadcast, carrying the rest period
                // string. The views are shown only outside edit mode, but the service starts
                // either way.
                override fun onCountdownTimerStart(restPeriod: String) {
                    stopwatchServiceUtils?.startCountdownTimerService(restPeriod)
                    if (!LogWorkoutFragment.editMode) {
                        presenter?.restTimerView?.visibility = View.VISIBLE
                        presenter?.restTimerPauseBtn?.visibility = View.VISIBLE
                        presenter?.restTimerPlayBtn?.visibility = View.GONE
                    }
                }

                // When the countdown completes, the service is stopped and the rest view hidden.
                override fun onCountdownTimerCompleted() {
                    stopwatchServiceUtils?.stopCountdownTimerService()
                    presenter?.restTimerView?.visibility = View.GONE
                }

                override fun onGetCountdownTimeValue(time: String) {
                    presenter?.restTimerValue?.text = time
                }
            })


        // If the service is not running, the stopwatch starts, except for a logged workout. If it
        // is already running, its timers are reset only when StopwatchService.resetTimers is set.
        if (!controller.requireContext().isServiceRunning(controller.requireContext(), StopwatchService::class.java)) {
            if (!LogWorkoutFragmentNew.isLoggedWorkout)
                stopwatchServiceUtils?.startTimerService()
        } else {
            if (StopwatchService.resetTimers) {
                stopwatchServiceUtils?.resetAll()
            }
        }

        // In timer-only mode the paused flag is cleared and a start is requested again for a new
        // workout. The rest view then follows the countdown: shown while running, hidden while
        // only paused.
        if (DataManager.shared.getIsTimerOnly()) {
            StopwatchService.isTimerPaused = false
            if (!LogWorkoutFragmentNew.isLoggedWorkout)
                stopwatchServiceUtils?.startTimerService()
            if (StopwatchService.isCountDownTimerRunning) {
                presenter?.restTimerView?.visibility = View.VISIBLE
            } else if (StopwatchService.isCountDownTimerPaused) {
                presenter?.restTimerView?.visibility = View.GONE
            }
        }

        // Runs 500 ms later on the calling thread's looper, so this method needs a thread with
        // one. When paused, a non-empty saved value and the play button are shown; an empty value
        // leaves the views as they are, and so does a view gone by then.
        Handler(Looper.myLooper()!!).postDelayed({
            if (controller.view == null) return@postDelayed
            if (StopwatchService.isTimerPaused) {
                val savedTimerValue = DataManager.shared.getSavedTimerValue()
                if (!savedTimerValue.isEmpty()) {
                    controller.view!!.findViewById<TextView>(R.id.log_workout_timer_textview).text = savedTimerValue
                    controller.view!!.findViewById<ImageButton>(R.id.log_workout_play_btn).visibility = View.VISIBLE
                    controller.view!!.findViewById<ImageButton>(R.id.log_workout_pause_btn).visibility = View.GONE
                }
            } else {
                // Not paused means the stopwatch is running, so the pause button is the one shown.
                controller.view!!.findViewById<ImageButton>(R.id.log_workout_pause_btn).visibility = View.VISIBLE
                controller.view!!.findViewById<ImageButton>(R.id.log_workout_play_btn).visibility = View.GONE
            }
        }, 500)

        // The stopwatch area is made visible whichever branch ran above.
        presenter?.stopWatchTimerView?.visibility = View.VISIBLE
    }

    /**
     * Listens only for the stopwatch tick action. Registration and removal are paired with
     * unRegisterStopwatchBroadcastReceiver.
     */
    fun registerStopwatchBroadcastReceiver() {
        val timerBroadcastIntentFilter = IntentFilter("com.valterel.kahunas.timer.action")

        logWorkoutBroadcastReceiver?.let {
            localBroadcastManager?.registerReceiver(
                it,
                timerBroadcastIntentFilter
            )
        }
    }

    fun unRegisterStopwatchBroadcastReceiver() {
        logWorkoutBroadcastReceiver?.let { localBroadcastManager?.unregisterReceiver(it) }
    }

    /**
     * A single filter carries all three countdown actions, so the one countdown receiver gets each
     * of them.
     */
    fun registerCountdownBroadcastReceiver() {
        val timerBroadcastIntentFilter = IntentFilter()
        timerBroadcastIntentFilter.addAction("com.valterel.kahunas.countdown.timer.action")
        timerBroadcastIntentFilter.addAction("com.valterel.kahunas.countdown.start.timer.action")
        timerBroadcastIntentFilter.addAction("com.valterel.kahunas.countdown.completed.timer.action")

        logWorkoutCountdownBroadcastReceiver?.let {
            localBroadcastManager?.registerReceiver(
                it,
                timerBroadcastIntentFilter
            )
        }
    }

    fun unRegisterCountdownBroadcastReceiver() {
        logWorkoutCountdownBroadcastReceiver?.let { localBroadcastManager?.unregisterReceiver(it) }
    }

    /**
     * Stops the countdown service and hides the rest timer once the countdown is no longer running
     */
    fun checkIfRestTimerIsCompleted() {
        if (!StopwatchService.isCountDownTimerRunning) {
            stopwatchServiceUtils?.stopCountdownTimerService()
            presenter?.restTimerView?.visibility = View.GONE
        }
    }

    /**
     * Dismisses any previous dialog before creating a fresh one, so at most one rest timer dialog
     * made here is showing.
     */
    fun showRestTimerDialog() {
        presenter?.restTimerDialog?.dismiss()
        presenter?.restTimerDialog = RestTimerDialog(controller.requireContext())
        presenter?.restTimerDialog?.show()
    }

    /**
     * A missing saved string leaves the list null. Otherwise it is rebuilt from JSON using a
     * TypeToken, so Gson knows the element type.
     */
    private fun loadAchievementsList() {
        DataManager.shared.getSavedString("achievementlist")?.let { savedString ->
            val type = object : TypeToken<ArrayList<AchievementDialog.AchievementInfo>>() {}.type
            type?.let {
                achievementsList = Gson().fromJson(savedString, type)
            }
        }
    }

    /**
     * Parses selectedDate with the pattern "yyyy-MM-dd HH:mm:ss" and copies its five parts into
     * the selected fields. Both pickers open on this parsed value.
     */
    private fun initDialogs() {
        val c = Calendar.getInstance()
        val dateTime = DateTime.parse(
            viewModel?.selectedDate,
            DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
        )

        c.time = dateTime.toDate()
        selectedYear = dateTime.year
        selectedMonth = dateTime.monthOfYear
        selectedDay = dateTime.dayOfMonth
        selectedHour = dateTime.hourOfDay
        selectedMin = dateTime.minuteOfHour

        initDatePickerDialog(dateTime)
        initTimePickerDialog(dateTime)
    }

    /**
     * Android's date picker counts months from 0 while Joda counts from 1, hence the -1 when
     * opening and the +1 on pick. For example, a stored month 3 opens the picker at 2, and picking
     * month 2 stores 3 again.
     */
    private fun initDatePickerDialog(dateTime: DateTime) {
        datePickerDialog = DatePickerDialog(
            controller.requireContext(),
            { _, year, monthOfYear, dayOfMonth ->
                selectedYear = year
                selectedMonth = monthOfYear + 1
                selectedDay = dayOfMonth

                // The stored hour and minute are reused, so picking a date keeps the chosen time,
                // while the seconds become 0.
                val jodaSelectedDate = DateTime(
                    selectedYear!!, selectedMonth!!, selectedDay!!,
                    selectedHour!!, selectedMin!!
                )

                val formattedSelectedDate =
                    jodaSelectedDate.toString("yyyy-MM-dd HH:mm:ss")

                // The log date, selectedDate and selectedTime are all updated together, so the day
                // and the two labels stay consistent.
                viewModel?.currentWorkoutDay?.log_date = formattedSelectedDate
                viewModel?.selectedDate = formattedSelectedDate
                viewModel?.selectedTime = jodaSelectedDate.toLocalTime().toString("HH:mm")

                presenter?.setSelectedDate(
                    viewModel?.selectedDate?.let { date ->
                        date.changeExtendedToShortFormat(
                            date
                        )
                    }
                )
            },
            dateTime.year,
            dateTime.monthOfYear - 1,
            dateTime.dayOfMonth
        )
    }

    /**
     * Opens in 24-hour mode. On pick it keeps the stored date parts and rebuilds the full
     * date-time with the new hour and minute. For example, picking 18:05 stores "18:05" as
     * selectedTime and a log date ending in 18:05:00.
     */
    private fun initTimePickerDialog(dateTime: DateTime) {
        timePickerDialog = TimePickerDialog(
            controller.requireContext(),
            { _, hour, minute ->
                selectedHour = hour
                selectedMin = minute

                val jodaSelectedDate = DateTime(
                    selectedYear!!, selectedMonth!!, selectedDay!!,
                    selectedHour!!, selectedMin!!
                )

                val formattedSelectedDate =
                    jodaSelectedDate.toString("yyyy-MM-dd HH:mm:ss")

                viewModel?.currentWorkoutDay?.log_date = formattedSelectedDate
                viewModel?.selectedDate = formattedSelectedDate
                viewModel?.selectedTime = jodaSelectedDate.toLocalTime().toString("HH:mm")

                presenter?.setSelectedTime(viewModel?.selectedTime)
            },
            dateTime.hourOfDay,
            dateTime.minuteOfHour,
            true
        )
    }

    /**
     * Result keys and the most recently created provider
     */
    companion object {
        /**
         * Keys under which the exercise screens hand results back through the saved state handle;
         * checkingBackstack reads them.
         */
        const val RESULT_FROM_ADD_EXERCISE = "RESULT_FROM_ADD_EXERCISE"
        const val RESULT_FROM_SWAP_EXERCISE = "RESULT_FROM_SWAP_EXERCISE"


        /**
         * Set by every constructor call, so it refers to the most recently created provider;
         * nothing here clears it.
         */
        var instance: LogWorkoutProviderNew? = null

    }
}
