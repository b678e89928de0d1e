package com.valterel.kahunas.workout.newFrags.completeWorkout

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.workout.CalculatorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules behind completing a workout and the load calculator. */
@RunWith(RobolectricTestRunner::class)
class CompleteWorkoutRulesTest : WorkoutFlowSupport() {

    @Test
    fun calculatorBranches() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val calculator = CalculatorFragment()
        calculator.show(activity.supportFragmentManager, "calculator")
        shadowOf(Looper.getMainLooper()).idle()
        val view = calculator.requireView()
        fun enter(reps: String, weight: String, goal: String, rir: String): Pair<Float, Float> {
            view.findViewById<TextView>(R.id.rir_edit_text).text = rir
            view.findViewById<TextView>(R.id.weight_edit_text).text = weight
            view.findViewById<TextView>(R.id.rep_goal_edit_text).text = goal
            view.findViewById<TextView>(R.id.reps_edit_text).text = reps
            return view.findViewById<TextView>(R.id.estimated_text).text.toString().toFloat() to
                view.findViewById<TextView>(R.id.weight_text).text.toString().toFloat()
        }
        // One rep for a one-rep goal: both are the weight lifted.
        assertEquals(100f to 100f, enter("1", "100", "1", ""))
        // One rep done: the weight is the one-rep max, and the target is worked out from it.
        val (max, target) = enter("1", "100", "5", "")
        assertEquals(100f, max, 0.001f)
        assertEquals(100f / (1f + 5f / 30f), target, 0.01f)
        // Reps in reserve count as reps of the goal: 3 reps with 2 in reserve weigh as a 5-rep goal.
        assertEquals(100f, enter("5", "100", "3", "2").second, 0.01f)
    }

    @Test
    fun editingALoggedWorkoutUpdatesItAndKeepsItsDifficultyAndTime() {
        val host = signInClient()
        logSquatsBefore(100 to 5)
        val log = logsThisMonth().single()
        host.navController()!!.navigate(R.id.completeWorkoutFragmentNew, bundleOf("loggedWorkout" to log.toString()))
        host.settle()
        assertEquals("40 m", (host.find("workout_time_textview") as TextView).text.toString())
        host.type("coach_notes_edittext", "Edited")
        host.tap("complete_workout_finish")
        assertTrue(host.texts().contains("Workout update successfully"))
        host.tap("Ok")

        val updated = logsThisMonth().single()
        assertEquals(log.get("logid"), updated.get("logid"))
        assertEquals("1", updated.get("difficulty_level").asString)
        assertEquals("40", updated.get("total_time").asString)
        assertEquals("Edited", updated.get("notes").asString)
    }

    @Test
    fun recordsOutliveARebuiltLogScreenButNotADiscardedLog() {
        val host = signInClient()
        logSquatsBefore(100 to 5, 100 to 5, 100 to 5)
        host.openDay(0)
        host.logSet(2, "105", "6")
        host.tap("achievement_ok_btn")
        host.openRowMenu("Back Squat")
        host.chooseMenu("Load Calculator")
        host.back()
        host.click("complete_workout_btn")
        assertEquals("Back Squat", (host.find("exercise_title") as TextView).text.toString())

        host.back()
        host.back()
        host.tap("Delete")
        host.openDay(0)
        host.click("complete_workout_btn")
        assertEquals(null, host.find("exercise_title"))
    }

    @Test
    fun aNewLogUnderOneMinuteIsRefused() {
        val host = signInClient()
        host.openDay(0)
        host.logSet(0, "80", "8")
        host.click("complete_workout_btn")
        host.tap("complete_workout_finish")
        assertTrue(host.texts().contains("Client cannot log a workout in under one minute"))
        host.tap("Ok")
        assertTrue(logsThisMonth().isEmpty())
    }
}
