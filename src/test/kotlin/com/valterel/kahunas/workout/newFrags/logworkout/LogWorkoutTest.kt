package com.valterel.kahunas.workout.newFrags.logworkout

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.valterel.kahunas.R
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.workout.newFrags.completeWorkout.WorkoutFlowSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logging a workout in the log screen: the ticked sets are the ones the log sends. */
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
}
