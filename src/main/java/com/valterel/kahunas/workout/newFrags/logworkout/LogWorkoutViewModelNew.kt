/*
 * Holds the state of one workout-day logging session: the plan and day being logged, the chosen
 * log date and time, and the day's position among the plan's days. The day's exercise lists are
 * converted from edit form to log form and given default sets through calls on its exercise list.
 * The plan, the day and a short date label are saved to DataManager as JSON strings under three
 * fixed keys, and fetchData reads them back, so an unfinished workout can be resumed. Before
 * navigating, the companion's startWorkout checks that cache and either opens the log screen
 * directly or asks whether to continue or replace the saved workout.
 */
package com.valterel.kahunas.workout.newFrags.logworkout

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.changeExtendedDateToTime
import com.valterel.kahunas.supportingFiles.Extensions.gsonWithNumberPolicy
import com.valterel.kahunas.supportingFiles.Extensions.logLargeString
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.logWorkoutNew.LogDataHelper
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import org.joda.time.DateTime

class LogWorkoutViewModelNew : ViewModel()
{
    var currentWorkoutPlan: WorkoutPlan? = null
    var currentWorkoutDay: WorkoutDay? = null
    var loggingEmptySimplePlan = false
    var dayPosition: Int? = null
    var totalDaysSize: Int? = null
    var havePreviousLoggedData = false
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val simpleTimeFormat = SimpleDateFormat("HH:mm")
    /**
     * Both defaults are taken when the view model is created, in "yyyy-MM-dd HH:mm:ss" and "HH:mm"
     * form respectively.
     */
    var selectedDate = simpleDateFormat.format(Date())
    /**
     * Passing the millisecond Long works because DateFormat.format accepts any Number as a time
     * value.
     */
    var selectedTime = simpleTimeFormat.format(Date().time)

    /**
     * With no current day this does nothing; an existing log_date wins over the default, otherwise
     * the day is stamped with selectedDate.
     */
    fun setDataEndTime()
    {
        currentWorkoutDay?.run {
            if (log_date != null)
            {
                this@LogWorkoutViewModelNew.selectedDate = log_date ?: simpleDateFormat.format(Date())
                selectedTime = selectedDate.changeExtendedDateToTime(selectedDate)
            }
            else
            {
                log_date = selectedDate
            }
        }
    }

    /**
     * Converts every exercise in the workout, warmup and cooldown groups one by one, and only then
     * runs the list-level warmup/cooldown conversion and builds the logged exercise list.
     */
    fun convertDataInModel()
    {
        currentWorkoutDay?.exercise_list?.workout?.forEach {
            it?.list?.forEach {
                it?.convertFromEditToLogWorkout()
            }
        }

        currentWorkoutDay?.exercise_list?.warmup?.forEach {
            it?.list?.forEach {
                it?.convertFromEditToLogWorkout()
            }
        }

        currentWorkoutDay?.exercise_list?.cooldown?.forEach {
            it?.list?.forEach {
                it?.convertFromEditToLogWorkout()
            }
        }

        currentWorkoutDay?.exercise_list?.convertFromEditToLogCoolDownWarmUp()
        currentWorkoutDay?.exercise_list?.prepareLoggedExerciseList()
    }

    fun addDefaultSets()
    {
        currentWorkoutDay?.exercise_list?.addDetaultSets()
    }

    fun addDefaultSetForNewExercise(workoutExercise: WorkoutExercise?)
    {
        currentWorkoutDay?.exercise_list?.addDefaultSetForNewWorkoutExercise(workoutExercise)
    }

    /**
     * The three keys are deleted first, so every key ends up holding only what this call writes.
     */
    fun saveData()
    {
        clearScreenCache()

        val planType = object : TypeToken<WorkoutPlan?>()
        {
        }.type
        val dayType = object : TypeToken<WorkoutDay?>()
        {
        }.type

        val currentPlanJson = gsonWithNumberPolicy.toJson(currentWorkoutPlan, planType)
        DataManager.shared.saveString(currentPlanJson, currentWorkoutPlanKey)

        val currentDayJson = gsonWithNumberPolicy.toJson(currentWorkoutDay, dayType)
        DataManager.shared.saveString(currentDayJson, currentWorkoutDayKey)

        // Stored as day of month plus short month name, which startWorkout inserts into its resume
        // prompt.
        val currentWorkoutDate = DateTime().toString("d MMM")
        DataManager.shared.saveString(currentWorkoutDate, currentWorkoutDateKey)
    }

    /**
     * Each key is read on its own; a key with no saved value leaves the matching field as it was.
     */
    fun fetchData()
    {
        val planType = object : TypeToken<WorkoutPlan?>()
        {
        }.type
        val dayType = object : TypeToken<WorkoutDay?>()
        {
        }.type

        DataManager.shared.getSavedString(currentWorkoutPlanKey)?.let {
            val workoutPlanTemp = gsonWithNumberPolicy.fromJson<WorkoutPlan>(it, planType)
            currentWorkoutPlan = workoutPlanTemp
        }
        DataManager.shared.getSavedString(currentWorkoutDayKey)?.let {
            val workoutDayTemp = gsonWithNumberPolicy.fromJson<WorkoutDay>(it, dayType)
            // The saved day is mapped through LogDataHelper before it replaces currentWorkoutDay,
            // and its logged lists are then cleared and rebuilt, simple list first.
            LogDataHelper.mapWorkoutDayLoggedData(workoutDayTemp)
            currentWorkoutDay = workoutDayTemp
            currentWorkoutDay?.exercise_list?.clearAllLoggedLists()
            currentWorkoutDay?.exercise_list?.prepareLoggedExerciseListSimple()
            currentWorkoutDay?.exercise_list?.prepareLoggedExerciseList()
            logLargeString(it, it)

        }
    }

    /**
     * Returns null until a plan has been set or fetched.
     */
    fun getDefaultWeightUnitForClient(): Int?
    {
        return currentWorkoutPlan?.default_weight_unit
    }

    companion object
    {
        // These keys are shared by saveData, fetchData, clearScreenCache and startWorkout, so
        // renaming one would orphan any workout already cached.
        const val currentWorkoutPlanKey = "LogWorkoutNew.currentPlan"
        const val currentWorkoutDayKey = "LogWorkoutNew.currentWorkout"
        const val currentWorkoutDateKey = "LogWorkoutNew.currentWorkout.date"

        fun clearScreenCache()
        {
            DataManager.shared.deleteSavedString(currentWorkoutPlanKey)
            DataManager.shared.deleteSavedString(currentWorkoutDayKey)
            DataManager.shared.deleteSavedString((currentWorkoutDateKey))
        }

        // If a workout is already saved in progress, ask whether to continue it or start the new one
        fun startWorkout(currentDay: WorkoutDay?, currentPlan: WorkoutPlan?, activity: AppCompatActivity?, totalDaysSize: Int? = null, dayPosition: Int? = null)
        {
            // Only a saved day string that is present and non-empty counts as a workout in
            // progress; otherwise the run block below opens the log screen directly. With a null
            // activity the inner let yields null, so that run block also executes.
            DataManager.shared.getSavedString(currentWorkoutDayKey)?.takeIf { it.isNotEmpty() }?.let {
                val workoutDate = DataManager.shared.getSavedString(currentWorkoutDateKey)
                // The date text is left empty when no date label was saved.
                val dateString = if (workoutDate != null) " $workoutDate" else ""

                activity?.let { act ->
                    val msg = "You have a workout in progress (saved on $dateString).\n\nDo you want to cancel it and start new one instead?"

                    // Continue: reopen the saved workout from the cache
                    val yesClick = DialogInterface.OnClickListener { dialog, _ ->
                        openWorkoutLog(null, null, act, DataManager.shared.getSavedString("active_totalDaysSize")?.toIntOrNull(), DataManager.shared.getSavedString("active_dayPosition")?.toIntOrNull())
                        dialog.dismiss()
                    }
                    // Start new: drop the saved workout and timers first
                    val noClick = DialogInterface.OnClickListener { dialog, _ ->
                        StopwatchService.resetTimers = true
                        // Timers, the cached workout and the achievement list are all cleared
                        // before navigation, so the new screen finds no cached workout.
                        DataManager.shared.clearLogWorkoutTimerValue()
                        clearScreenCache()
                        DataManager.shared.deleteSavedString("achievementlist")
                        openWorkoutLog(currentDay, currentPlan, act, totalDaysSize, dayPosition)
                        dialog.dismiss()
                    }
                    val cancelClick = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }

                    // Labels pair with the listener that follows each one: "Continue" resumes,
                    // "Cancel" only closes the dialog, "Start new workout" discards the saved
                    // workout.
                    act.showAlert(
                        null,
                        msg,
                        "Continue",
                        yesClick,
                        "Cancel",
                        cancelClick,
                        "Start new workout",
                        noClick
                    )
                }
            } ?: run {
                openWorkoutLog(currentDay, currentPlan, activity, totalDaysSize, dayPosition)
            }
        }

        // Plan and day travel as JSON strings built with a plain Gson instance; a String satisfies
        // putSerializable.
        private fun openWorkoutLog(currentDay: WorkoutDay?, currentPlan: WorkoutPlan?, activity: AppCompatActivity?, totalDaysSize: Int? = null, dayPosition: Int? = null)
        {
            val bundle = Bundle().apply {
                putSerializable("currentWorkoutPlan", Gson().toJson(currentPlan))
                putSerializable("currentWorkoutDay", Gson().toJson(currentDay))
                // The optional ints are put only when present, so the receiving screen can tell
                // that they are absent.
                totalDaysSize?.let {
                    putInt("totalDaysSize", totalDaysSize)
                }
                dayPosition?.let {
                    putInt("dayPosition", dayPosition)
                }
            }
            // Nothing happens if either the activity or its top navigation controller is null.
            activity?.topNavController()?.let {
                it.navigateTo(R.id.logWorkoutFragmentNew, bundle)
            }
        }

    }

}
