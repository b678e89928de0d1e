package com.valterel.kahunas.workout.newFrags.logworkout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutBroadcastReceiver
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutCountdownBroadcastReceiver
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.LoggedExerciseWorkout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.completeWorkout.WorkoutFlowSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** W3: logging a workout in the log screen, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class LogWorkoutTest : WorkoutFlowSupport() {

    private fun AppHost.logScreen(): LogWorkoutFragmentNew =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<LogWorkoutFragmentNew>().single()

    @Test
    fun loggedSetsStandInTheLogThatCompletingSends() {
        val host = signInClient()
        host.openDay(0)
        // The client's stored unit is kg and no set was logged in lbs: no kg/lbs switch is offered.
        assertEquals(null, host.find("change_weight_unit_button"))
        host.logSet(0, "80", "8")
        host.logSet(1, "85", "6")
        // Un-tick the second set, then add a fourth set to the squat.
        host.all("sets_reps_complete_button")[1].performClick()
        host.all("sets_reps_add_set_btn")[0].performClick()
        host.settle()
        assertEquals(4 + 3, host.all("sets_reps_weight_edit_text").size)

        val log = host.logScreen().viewModel!!.currentWorkoutDay!!.exercise_list!!.getLogDict()
        val squat = log.getAsJsonArray("workout")[0].asJsonArray[0].asJsonObject
        val sets = squat.getAsJsonArray("logged_data")
        // The added set is empty and is not sent; the un-ticked one keeps its values.
        assertEquals(2, sets.size())
        assertEquals("80", sets[0].asJsonObject.get("weight").asString)
        assertEquals(1, sets[0].asJsonObject.get("is_logged").asInt)
        assertEquals(0, sets[1].asJsonObject.get("is_logged").asInt)
    }

    @Test
    fun aTickedKcalRowIsSentAsLogged() {
        val host = signInClient()
        host.openDay(1)
        host.type("kcal_kcal_edit_text", "120")
        host.click("kcal_complete_button")
        val log = host.logScreen().viewModel!!.currentWorkoutDay!!.exercise_list!!.getLogDict()
        val bike = log.getAsJsonArray("workout")[0].asJsonArray[0].asJsonObject
        assertEquals(1, bike.getAsJsonArray("logged_data")[0].asJsonObject.get("is_logged").asInt)
    }

    @Test
    fun leavingThePlanViewersOrTheLogScreenAtOnceLeavesNoDelayedTaskBehind() {
        val host = signInClient()
        host.tap("Workout Programs")
        host.back()
        host.tap("Nutrition Plans")
        host.back()
        host.waitFor(600)
        host.tap("Workout Programs")
        host.waitFor(1000)
        host.tap("log_workout_btn")
        host.back()
        host.tap("Save")
        host.waitFor(600)
        assertEquals(R.id.viewWorkoutPlanFragment, host.navController()!!.currentDestination!!.id)
    }

    @Test
    fun aSetKeepsItsTypeWhenMappedAndAUnitSwitchReachesEveryLoggedSet() {
        val typed = ExerciseSetSetsAndReps(weight = "50", reps = "10", weight_unit = 0)
        assertSame(typed, SetMapper.getExcerciseSetSetsAndReps(typed))
        val restored = Gson().fromJson("""{"weight":"60","reps":"8","weight_unit":0}""", LinkedTreeMap::class.java)
        assertEquals("60", SetMapper.getExcerciseSetSetsAndReps(restored).weight)

        val exercise = WorkoutExercise(exercise_type = KIOSingleExerciseType.SetsReps.value,
            logged_item_workout = LoggedExerciseWorkout(logged_data = arrayListOf(typed, ExerciseSetSetsAndReps(weight = "55", weight_unit = 0))))
        exercise.changeExerciseWeightUnit(1)
        assertTrue(exercise.logged_item_workout!!.logged_data!!.all { (it as ExerciseSetSetsAndReps).weight_unit == 1 })
    }

    @Test
    fun stopwatchAndRestCountdown() {
        val app = RuntimeEnvironment.getApplication()
        val times = ArrayList<String>()
        val rest = ArrayList<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                if (intent.action == LogWorkoutBroadcastReceiver.ACTION) times.add(intent.getStringExtra(LogWorkoutBroadcastReceiver.EXTRA_TIME)!!)
                else rest.add(intent.getStringExtra(LogWorkoutCountdownBroadcastReceiver.EXTRA_TIME) ?: "done")
            }
        }, IntentFilter(LogWorkoutBroadcastReceiver.ACTION).apply {
            addAction(LogWorkoutCountdownBroadcastReceiver.ACTION_TICK)
            addAction(LogWorkoutCountdownBroadcastReceiver.ACTION_COMPLETED)
        })
        val looper = shadowOf(Looper.getMainLooper())
        val service = Robolectric.buildService(StopwatchService::class.java, Intent().setAction(StopwatchService.ACTION_RESET)).create()
        service.startCommand(0, 1)
        service.withIntent(Intent().setAction(StopwatchService.ACTION_START)).startCommand(0, 2)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("00:00:03", times.last())

        // Paused, the count stands still and is kept.
        service.withIntent(Intent().setAction(StopwatchService.ACTION_PAUSE)).startCommand(0, 3)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals("00:00:03", times.last())
        assertEquals("00:00:03", DataManager.shared.getSavedTimerValue())

        // The coach's rest period counts down to the end; with the user's override, their own period is used.
        service.withIntent(Intent().setAction(StopwatchService.ACTION_COUNTDOWN_START)
            .putExtra(StopwatchService.EXTRA_REST_PERIOD, "5")).startCommand(0, 4)
        assertEquals("00:00:05", rest.first())
        looper.idleFor(Duration.ofSeconds(6))
        assertEquals("done", rest.last())
        DataManager.shared.overrideRestTimerSwitchStatus = true
        service.withIntent(Intent().setAction(StopwatchService.ACTION_COUNTDOWN_START)
            .putExtra(StopwatchService.EXTRA_REST_PERIOD, "5")).startCommand(0, 5)
        assertEquals("00:01:00", rest.last())
        DataManager.shared.overrideRestTimerSwitchStatus = false
        service.destroy()
    }
}
