/*
 * Walks a client through the workout screens of the app's navigation graph, signing in through
 * WorkoutFlowSupport and checking both the views and what the REST server stores. Data is seeded
 * before the screen under test opens: logs through logSquatsBefore, extra exercises and tags
 * through addExercises and RestServer's static db read by reflection. Finishing a workout, the
 * record popup, the load calculator, swapping, editing instructions and the old log screen each
 * have a test, several including an activity recreate or leaving before replies arrive.
 */
package com.valterel.kahunas.workout.newFrags.completeWorkout

import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import server.RestServer

/**
 * In the client's activity: completing a workout, the record popup, the load calculator, swapping
 * an exercise, editing its instructions and the old logged-workout screen.
 */
@RunWith(RobolectricTestRunner::class)
class CompleteWorkoutTest : WorkoutFlowSupport() {

    /**
     * Reads a TextView's text by id name; throws if the view is absent or of another type.
     */
    private fun text(host: com.valterel.kahunas.start.AppHost, id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun completingTheWorkoutKeepsItInTheLogHistory() {
        val host = signInClient()
        host.openDay(0)
        host.logSet(0, "80", "8")
        host.click("complete_workout_btn")
        assertEquals(R.id.completeWorkoutFragmentNew, host.navController()!!.currentDestination!!.id)

        // One tap on the slider gives the difficulty 2 found on the stored log below.
        host.tap("workout_difficulty_emoji_slider")
        host.tap("workout_time_picker_container")
        // 45 on the minutes picker shows as "45 m" and is stored as total_time 45.
        host.pick("min_number_picker", 45)
        host.tap("ok_btn")
        assertEquals("45 m", text(host, "workout_time_textview"))
        host.type("coach_notes_edittext", "Felt strong")
        host.tap("complete_workout_finish")
        // The message argument lists every shown text if the save message is missing.
        assertTrue(host.texts().toString(), host.texts().contains("Workout saved successfully"))
        host.tap("Ok")

        val log = logsThisMonth().single()
        assertEquals("2", log.get("difficulty_level").asString)
        assertEquals("45", log.get("total_time").asString)
        assertEquals("Felt strong", log.get("notes").asString)
        // Stored logs nest exercises as exercise_list, then workout groups, each group's list,
        // then each exercise's logged_data.
        val squat = log.getAsJsonObject("exercise_list").getAsJsonArray("workout")[0].asJsonObject.getAsJsonArray("list")[0].asJsonObject
        assertEquals("80", squat.getAsJsonArray("logged_data")[0].asJsonObject.get("weight").asString)
        // The next day of the program is prepared for the plan view.
        assertTrue(DataManager.shared.getSavedString("preparedDayprog-detailed")!!.contains("\"day_position\":1"))
        // Nothing is left saved under achievementlist after the save.
        assertEquals(null, DataManager.shared.getSavedString("achievementlist"))
    }

    @Test
    fun aSetBeatingThePreviousBestShowsTheRecordAndTheCompleteScreenListsIt() {
        val host = signInClient()
        logSquatsBefore(100 to 5, 100 to 5, 100 to 5)
        host.openDay(0)
        // The check compares the last planned set (the squat has three).
        host.logSet(2, "105", "6")
        // The popup opens as soon as the set is logged, naming the exercise and the new record as
        // "105kgx6".
        assertEquals("Back Squat", text(host, "achievement_exercise_title"))
        assertTrue(text(host, "achievement_new_record").startsWith("105kgx6"))
        host.tap("achievement_ok_btn")

        host.click("complete_workout_btn")
        assertEquals("Back Squat", text(host, "exercise_title"))
        // The margin is the new weight over the old best: 105 minus 100 gives 5.0 kg.
        assertEquals("5.0 kg", text(host, "record_beat_by"))
    }

    @Test
    fun theRowMenuOpensTheLoadCalculator() {
        val host = signInClient()
        host.openDay(0)
        host.openRowMenu("Back Squat")
        host.chooseMenu("Load Calculator")
        assertEquals(R.id.calculatorFragment, host.navController()!!.currentDestination!!.id)

        // Picker entry 4 is what yields the 5 reps, and later the 5-rep goal, used in the figures
        // below.
        host.click("reps_edit_text")
        host.pick("number_picker", 4)
        host.type("weight_edit_text", "100")
        host.click("rep_goal_edit_text")
        host.pick("number_picker", 4)
        host.click("done_btn")
        // Epley: 100 kg for 5 reps is a one-rep max of 100 x (1 + 5/30); a goal of 5 reps gives 100 back.
        assertEquals(116.67f, text(host, "estimated_text").toFloat(), 0.01f)
        // The goal weight inverts the formula: 116.67 divided by (1 + 5/30) gives 100 kg again.
        assertEquals(100f, text(host, "weight_text").toFloat(), 0.01f)
    }

    @Test
    fun aSwappedExerciseReplacesTheOldOneInTheLog() {
        val host = signInClient()
        host.openDay(0)
        host.openRowMenu("Back Squat")
        host.chooseMenu("Swap")
        assertEquals(R.id.swapExerciseContainerFragment, host.navController()!!.currentDestination!!.id)
        // Waits for the swap lists to load before searching their rows.
        host.waitFor(500)
        // No tags on the squat: the Recommended tab gives way to All.
        var row = host.shownViews().first { (it as? TextView)?.text?.toString() == "Rowing" }
        // Climbs from the text to the row that is the RecyclerView's direct child and clicks that
        // row, as a tap on the list item would.
        while ((row.parent as? androidx.recyclerview.widget.RecyclerView) == null) row = row.parent as android.view.View
        row.performClick()
        host.settle()

        assertEquals(R.id.logWorkoutFragmentNew, host.navController()!!.currentDestination!!.id)
        val names = host.all("exercise_name_text_view").map { (it as TextView).text.toString() }
        assertFalse(names.toString(), names.contains("Back Squat"))
        // Rowing takes the squat's place at index 1 and Back Squat appears nowhere.
        assertEquals(names.toString(), "Rowing", names[1])
    }

    @Test
    fun theRecommendedTabPagesThroughTheTaggedExercisesAndStillSwapsAfterARotation() {
        // Adds 25 exercises tagged legs, named "Lunge 1" onward as the final check shows.
        addExercises(25, "Lunge", "legs")
        // Tags the first program's first workout exercise with legs in RestServer's static db
        // before sign-in loads the plan.
        val programs = ReflectionHelpers.getStaticField<JsonObject>(RestServer::class.java, "db").getAsJsonArray("programs")
        programs[0].asJsonObject.getAsJsonArray("workout_days")[0].asJsonObject.getAsJsonObject("exercise_list")
            .getAsJsonArray("workout")[0].asJsonObject.getAsJsonArray("list")[0].asJsonObject.add("tags", JsonArray().apply { add("legs") })
        val host = signInClient()
        host.openDay(0)
        host.openRowMenu("Back Squat")
        host.chooseMenu("Swap")
        host.waitFor(500)
        // The first tab lists the exercises tagged as the squat is: itself and the lunges.
        assertEquals(20, (host.find("#0 recycler_view") as RecyclerView).adapter!!.itemCount)
        val scroll = host.find("#0 scroll_view") as NestedScrollView
        // Scrolling the NestedScrollView to its bottom loads the next page, bringing all 26.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        host.settle()
        assertEquals(26, (host.find("#0 recycler_view") as RecyclerView).adapter!!.itemCount)

        // Rebuilt by the system (a rotation): still the squat's tags, still a swap.
        host.activity!!.recreate()
        host.settle()
        // Row 1 is "Lunge 1", which replaces the squat in the log even after the rebuild.
        host.pickRow("#0 recycler_view", 1)
        assertEquals(R.id.logWorkoutFragmentNew, host.navController()!!.currentDestination!!.id)
        assertEquals("Lunge 1", (host.all("exercise_name_text_view")[1] as TextView).text.toString())
    }

    @Test
    fun editedInstructionsAreKeptAndShownAgain() {
        val host = signInClient()
        // The day's first workout exercise is taken from the plan and passed to the screen as
        // JSON.
        val squat = plan().workout_days?.get(0)?.exercise_list?.workout?.get(0)?.list?.get(0)!!
        host.navController()!!.navigate(R.id.editExerciseInstructionsFragment, bundleOf("selectedExercise" to Gson().toJson(squat)))
        host.settle()
        assertEquals("Back Squat", text(host, "edit_exercise_name_edittext"))
        assertEquals("3", text(host, "edit_exercise_sets_edittext"))

        host.type("edit_exercise_name_edittext", "Front Squat")
        host.type("edit_exercise_reps_edittext", "6")
        host.click("edit_exercise_save_btn")
        // Saved before the recreate, so the edited name and reps must come back after the rebuild.
        host.activity!!.recreate()
        host.settle()
        assertEquals("Front Squat", text(host, "edit_exercise_name_edittext"))
        assertEquals("6", text(host, "edit_exercise_reps_edittext"))
    }

    @Test
    fun theOldLoggedWorkoutScreenShowsTheLogAndDeletesIt() {
        val host = signInClient()
        // Two sets in one log give the summary line "100kg x 5, 110kg x 3".
        logSquatsBefore(100 to 5, 110 to 3)
        val logId = logsThisMonth().single().get("logid").asString
        // The workout argument carries only the id; the log's details come from the server.
        host.navController()!!.navigate(R.id.loggedWorkoutFragment, bundleOf(
            "user" to Gson().toJson(DataManager.shared.currentUser), "workout" to "{\"id\":\"$logId\"}"))
        host.settle()
        assertEquals("Day A", text(host, "title_text_view"))
        assertEquals("100kg x 5, 110kg x 3", text(host, "logged_exercise_sets"))
        assertTrue(host.find("difficulty_level_image") != null)

        host.click("dot_menu")
        host.chooseMenu("Delete")
        host.tap("Delete")
        assertTrue(host.texts().contains("Logged workout deleted successfully"))
        host.tap("Ok")
        // After the delete no log remains this month.
        assertTrue(logsThisMonth().isEmpty())
    }

    @Test
    fun theOldLoggedWorkoutScreenLeftBeforeItsAnswersArriveLetsThemPass() {
        val host = signInClient()
        logSquatsBefore(100 to 5)
        val logId = logsThisMonth().single().get("logid").asString
        val args = bundleOf("user" to Gson().toJson(DataManager.shared.currentUser), "workout" to "{\"id\":\"$logId\"}")
        // Left before the log arrives.
        host.whileAnswersWait({ host.navController()!!.navigate(R.id.loggedWorkoutFragment, args) }, { host.navController()!!.popBackStack() })

        // Opening again after leaving early shows the screen normally.
        host.navController()!!.navigate(R.id.loggedWorkoutFragment, args)
        host.settle()
        host.click("dot_menu")
        host.chooseMenu("Delete")
        // Removed meanwhile elsewhere: the delete fails, after the user has left.
        newApi { ApiClient.removeWorkoutLog(DataManager.shared.currentUser!!.uuid!!, logId, it) }
        host.whileAnswersWait({ host.find("Delete")!!.performClick() }, { host.navController()!!.popBackStack() })
        // No failure message shows once the user has left.
        assertFalse(host.texts().contains("Workout log not found"))
    }
}
