/*
 * Tests the rules of the complete-workout step through the full client flow of WorkoutFlowSupport:
 * editing an existing log, records carried across screens, a save that outlives its screen and a
 * minimum duration. Logs are seeded with logSquatsBefore and read back from the server with
 * logsThisMonth, so each check covers what was stored, not only what was shown.
 */
package com.valterel.kahunas.workout.newFrags.completeWorkout

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.valterel.kahunas.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules behind completing a workout and the load calculator. */
@RunWith(RobolectricTestRunner::class)
class CompleteWorkoutRulesTest : WorkoutFlowSupport() {

    @Test
    fun editingALoggedWorkoutUpdatesItAndKeepsItsDifficultyAndTime() {
        val host = signInClient()
        logSquatsBefore(100 to 5)
        val log = logsThisMonth().single()
        // Passing a stored log as a JSON string opens the screen on that log for editing.
        host.navController()!!.navigate(R.id.completeWorkoutFragmentNew, bundleOf("loggedWorkout" to log.toString()))
        host.settle()
        // The seeded log's 40 minutes show before anything is changed.
        assertEquals("40 m", (host.find("workout_time_textview") as TextView).text.toString())
        host.type("coach_notes_edittext", "Edited")
        host.tap("complete_workout_finish")
        // An edit is confirmed with the update message, not the save message of a new log.
        assertTrue(host.texts().contains("Workout update successfully"))
        host.tap("Ok")

        val updated = logsThisMonth().single()
        // Same logid, so the edit replaced the log in place; difficulty and time stay as seeded
        // while only the notes change.
        assertEquals(log.get("logid"), updated.get("logid"))
        assertEquals("1", updated.get("difficulty_level").asString)
        assertEquals("40", updated.get("total_time").asString)
        assertEquals("Edited", updated.get("notes").asString)
    }

    @Test
    fun recordsOutliveARebuiltLogScreenButNotADiscardedLog() {
        val host = signInClient()
        // Three earlier logs of 100 kg for 5 set the previous best that 105 kg for 6 then beats.
        logSquatsBefore(100 to 5, 100 to 5, 100 to 5)
        host.openDay(0)
        host.logSet(2, "105", "6")
        host.tap("achievement_ok_btn")
        host.openRowMenu("Back Squat")
        // Opening the calculator and coming back rebuilds the log screen; the record must still
        // reach the complete screen.
        host.chooseMenu("Load Calculator")
        host.back()
        host.click("complete_workout_btn")
        assertEquals("Back Squat", (host.find("exercise_title") as TextView).text.toString())

        // Two backs and Delete discard the whole log, so reopening the day starts without that
        // record.
        host.back()
        host.back()
        host.tap("Delete")
        host.openDay(0)
        host.click("complete_workout_btn")
        // find gives null when no record row is shown.
        assertEquals(null, host.find("exercise_title"))
    }

    @Test
    fun theCompleteScreenOutlivesARecreatedActivityAndItsSaveOutlivesTheScreen() {
        val host = signInClient()
        host.openDay(0)
        host.logSet(0, "80", "8")
        host.click("complete_workout_btn")
        // recreate rebuilds the activity as a configuration change would; the complete screen must
        // come back on the same day.
        host.activity!!.recreate()
        host.settle()
        assertEquals("Day A", host.activity!!.findViewById<TextView>(R.id.workout_title).text.toString())
        host.tap("workout_time_picker_container")
        host.pick("min_number_picker", 45)
        host.tap("ok_btn")
        // The user leaves (the back key, its pop done at once) before the save is answered.
        host.find("complete_workout_finish")!!.performClick()
        (host.activity as FragmentActivity).run {
            // executePendingTransactions makes the back navigation's pop happen at once, before
            // the save reply arrives.
            onBackPressedDispatcher.onBackPressed()
            supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().childFragmentManager.executePendingTransactions()
        }
        host.settle()
        // The user is back on the log screen, and the save still stored the 80 kg set.
        assertEquals(R.id.logWorkoutFragmentNew, host.navController()!!.currentDestination!!.id)
        val squat = logsThisMonth().single().getAsJsonObject("exercise_list").getAsJsonArray("workout")[0].asJsonObject
        assertEquals("80", squat.getAsJsonArray("list")[0].asJsonObject.getAsJsonArray("logged_data")[0].asJsonObject.get("weight").asString)
    }

    @Test
    fun aNewLogUnderOneMinuteIsRefused() {
        val host = signInClient()
        host.openDay(0)
        host.logSet(0, "80", "8")
        host.click("complete_workout_btn")
        // No time was picked, so the new log lasts under a minute and is refused with this
        // message.
        host.tap("complete_workout_finish")
        assertTrue(host.texts().contains("Client cannot log a workout in under one minute"))
        host.tap("Ok")
        // Nothing is stored for the refused log.
        assertTrue(logsThisMonth().isEmpty())
    }
}
