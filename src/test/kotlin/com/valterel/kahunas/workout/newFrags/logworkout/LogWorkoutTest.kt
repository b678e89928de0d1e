package com.valterel.kahunas.workout.newFrags.logworkout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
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
    fun aRecycledRowWritesOnlyIntoTheSetOrExerciseItNowShows() {
        val host = signInClient()
        host.openDay(0)
        host.logSet(0, "80", "8")
        host.logSet(1, "85", "6")
        // The squat's first set row is rebound to its second set, as scrolling recycles a row.
        val sets = host.all("sets_reps_recyclerview")[0] as RecyclerView
        sets.adapter!!.bindViewHolder(sets.findViewHolderForAdapterPosition(0)!!, 1)
        val workout = host.logScreen().viewModel!!.currentWorkoutDay!!.exercise_list!!.workout!!
        val first = workout[0].list!![0].workoutLoggedSets!![0] as ExerciseSetSetsAndReps
        assertEquals("80" to "8", first.weight to first.reps)

        // The superset's bench row, with notes, is rebound to the push-up, which has none.
        host.openRowMenu("Bench Press")
        host.chooseMenu("Add Notes")
        var row: View = host.shownViews().first { (it as? TextView)?.text?.toString() == "Bench Press" }
        while (row.parent !is RecyclerView) row = row.parent as View
        val notes = row.findViewById<EditText>(R.id.my_notes_edittext)
        notes.setText("Go deep")
        (row.parent as RecyclerView).adapter!!.bindViewHolder((row.parent as RecyclerView).getChildViewHolder(row), 1)
        assertEquals(View.GONE, row.findViewById<View>(R.id.my_notes_container).visibility)
        assertEquals("", notes.text.toString())
        notes.setText("Slow")
        assertEquals(listOf("Go deep", "Slow"), workout[1].list!!.map { it.myNotes })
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
        // Nor does the log screen's shared unit button keep its view alive.
        assertEquals(null, LogWorkoutPresenterNew.changeWeightUnitButton)
    }
}
