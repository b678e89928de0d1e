/*
 * Runs the coach's client dashboard, creating and editing calendar events, choosing an event's
 * client, a client's own event request, the food search and the upgrade dialog through the app's
 * screens under Robolectric, against the test REST server. `open` navigates straight to a
 * destination with bundled arguments and settles, so a test can skip the menus that would lead
 * there. `argument` reads what the current destination was opened with. `events` fetches a user's
 * calendar events from the server and parses them, so the tests check what was stored and not only
 * what the screen shows. `searchFood` types a query and waits before settling, so the results can
 * be read afterwards.
 */
package com.valterel.kahunas.coach.clientView

import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The coach's client dashboard, calendar events, the food searches and the upgrade dialog, in the
 * app's own activities.
 */
@RunWith(RobolectricTestRunner::class)
class CoachDashboardTest : RestTestSupport() {

    /**
     * This client is passed to screens as the `user` argument, serialized to JSON with Gson.
     */
    private val client = KIOUser(uuid = "client-1", name = "Robin Client")

    private fun AppHost.open(destination: Int, vararg args: Pair<String, Any?>) {
        // `bundleOf` puts each pair into the bundle; settling lets the new destination finish
        // loading before the test goes on.
        navController()!!.navigate(destination, bundleOf(*args))
        settle()
    }

    private fun AppHost.destination() = navController()!!.currentDestination!!.id

    /**
     * This returns null when the current entry has no arguments or no value under the key.
     */
    private fun AppHost.argument(key: String) = navController()!!.currentBackStackEntry!!.arguments?.get(key)

    private fun events(userUuid: String): List<KIOCalendarEvent> {
        val outcome = Outcome<ApiResponse>()
        ApiClient.events(userUuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                outcome.response = response
                outcome.done = true
            }
        })
        // The response's data is parsed as a JSON array of events; the `!!` fails the test if no
        // response came back.
        return Gson().fromJson(await(outcome).response!!.data, Array<KIOCalendarEvent>::class.java).toList()
    }

    private fun AppHost.searchFood(text: String) {
        type("search_input_text", text)
        // The test waits 600 ms after typing, then settles, before reading the search results.
        waitFor(600)
        settle()
    }

    // ---- the client dashboard, calendar events, food searches and the upgrade dialog ----

    @Test
    fun coachChoosesAClientAndOpensTheClientsWorkoutPlan() {
        val host = coachOnTheClientsDashboard()
        // The dashboard needs time to load its plans and events before all five titles can show.
        host.waitFor(1100)
        assertTrue(host.texts().containsAll(listOf("Robin Client", "Lean Bulk", "Daily Basics", "Strength Block", "Spring 10k")))
        host.tap("workout_plan_button")
        assertEquals(R.id.viewWorkoutPlanFragment, host.destination())
        // The workout plan screen must be opened with the client's program uuid as `planuuid`.
        assertEquals("prog-detailed", host.argument("planuuid"))
        host.waitFor(1000)
        host.back()
        // The second back leaves the dashboard; the client chooser must not come back over the
        // plans list.
        host.back()
        // The chooser is gone for good once a client is chosen.
        assertEquals(R.id.plansFragment, host.destination())
        assertEquals(1, host.windows().size)
    }

    @Test
    fun coachCreatesAnEventWithAProgramAndEditsItKeepingItsDates() {
        val host = launchAs("coach@example.com", "coach123")
        // Opening the calendar with a client preselects that client for new events.
        host.open(R.id.calendarMainFragment, "user" to Gson().toJson(client))
        host.tap("add_event_button")
        assertTrue("New Event" in host.texts())
        // The new event's client field is filled in from the client passed to the calendar.
        assertEquals("Robin Client", (host.find("client_input_text") as EditText).text.toString())
        host.type("name_input_text", "Deload")
        host.tap("workout_input_text")
        assertEquals(R.id.plansListFragmentNew, host.destination())
        // Picking row 1 in the plans list returns to the event editor with that program set.
        host.pickRow("recycler_view", 1)
        assertEquals(R.id.editCalendarEventFragment, host.destination())
        host.tap("submit_button")
        host.tap("Ok")
        assertEquals(R.id.calendarMainFragment, host.destination())
        val created = events("client-1").single { it.title == "Deload" }
        // An event created without choosing a type is stored as a Training Phase.
        assertEquals("Training Phase", created.event_type)
        assertNotNull(created.workout_uuid)

        // Tapping the event's title in the calendar opens it for editing.
        host.tap("Deload")
        assertTrue("Edit Event" in host.texts())
        host.tap("workout_input_text")
        // Picking row 0 this time gives the event a different program.
        host.pickRow("recycler_view", 0)
        host.tap("submit_button")
        host.tap("Ok")
        val edited = events("client-1").filter { it.title == "Deload" }
        assertEquals(1, edited.size)
        // The edit must update the same event, not create a second one, and it must keep its start
        // and end.
        assertEquals(created.uuid, edited[0].uuid)
        assertEquals(created.event_start, edited[0].event_start)
        assertEquals(created.event_end, edited[0].event_end)
        assertTrue(edited[0].workout_uuid != created.workout_uuid)
    }

    @Test
    fun programPickedForAnEventIsTakenOnceAndTheEventKeepsItsDetails() {
        val host = launchAs("coach@example.com", "coach123")
        host.open(R.id.calendarMainFragment, "user" to Gson().toJson(client))
        // "Strength Block" is the seeded event, `event-1`, opened here for editing.
        host.tap("Strength Block")
        host.tap("notification_checkbox")
        host.tap("workout_input_text")
        host.pickRow("recycler_view", 1)
        // A program removed stays removed when the plans list is left without a pick.
        host.tap("remove_workout_button")
        host.tap("workout_input_text")
        host.back()
        // Backing out of the list must not bring the removed program back.
        assertEquals("", (host.find("workout_input_text") as EditText).text.toString())
        host.tap("workout_input_text")
        host.pickRow("recycler_view", 1)
        host.tap("submit_button")
        host.tap("Ok")
        val saved = events("client-1").single { it.uuid == "event-1" }
        // The stored event keeps its description, has its notification flag set to "1", and holds
        // the program picked second.
        assertEquals(listOf("Phase one", "1", "Home Basics"), listOf(saved.description, saved.send_notification, saved.workout_title))
    }

    @Test
    fun anEndPickedBeforeAnyStartIsTheStartToo() {
        val host = launchAs("coach@example.com", "coach123")
        host.open(R.id.editCalendarEventFragment)
        host.tap("end_date_input_text")
        // The date picker is confirmed without choosing a date, so it uses its default date.
        host.tap("OK")
        val end = (host.find("end_date_input_text") as EditText).text.toString()
        assertTrue(end.isNotEmpty())
        // With no start set, the start date takes the same date as the end.
        assertEquals(end, (host.find("start_date_input_text") as EditText).text.toString())
    }

    @Test
    fun upgradeDialogShowsAfterTheAppIsUpdated() {
        // No saved version: no build before this one saved it.
        DataManager.shared.deleteSavedString("upgradeCompleteSeenAppVersion")
        val host = launchAs("coach@example.com", "coach123")
        // With no saved version, the app counts as just updated, so the dialog lists what is new.
        assertTrue(host.texts().containsAll(listOf("Workout Builder", "New Check-in Layout")))
        host.tap("Continue")
        // "Continue" must close the dialog.
        assertFalse("Workout Builder" in host.texts())
    }

    // ---- failures, required fields, the event's client and the food lists ----

    @Test
    fun dashboardOfAnUnknownClientShowsTheFailureAndNoPlan() {
        val host = launchAs("coach@example.com", "coach123")
        // `nobody` is a uuid that no user on the server has.
        host.open(R.id.viewClientFragment, "user" to Gson().toJson(KIOUser(uuid = "nobody", name = "Nobody")))
        assertTrue("User not found" in host.texts())
        // "Ok" dismisses the failure message.
        host.tap("Ok")
        host.tap("supplement_plan_button")
        // The supplement plan button shows a message instead of navigating, since no plan loaded.
        assertTrue("No Plan added" in host.texts())
        assertEquals(R.id.viewClientFragment, host.destination())
    }

    @Test
    fun eventNeedsANameAndATrainingPhaseAProgram() {
        val host = launchAs("coach@example.com", "coach123")
        host.open(R.id.calendarMainFragment, "user" to Gson().toJson(client))
        host.tap("add_event_button")
        // Submitting an empty form must stop at the missing name first.
        host.tap("submit_button")
        assertTrue("Event Name is required" in host.texts())
        host.tap("Ok")
        host.type("name_input_text", "Phase")
        host.tap("submit_button")
        // With a name given but the type left as Training Phase, a program is also required.
        assertTrue("Workout Program is required" in host.texts())
        host.tap("Ok")
        // Neither failed submit may reach the server, which still holds only its one seeded event.
        assertEquals(1, events("client-1").size)
    }

    @Test
    fun coachPicksTheEventsClientFromTheirClients() {
        val host = launchAs("coach@example.com", "coach123")
        // Reached from the coach's home, the calendar has no client given, so the new event's
        // client field starts empty.
        host.tap("calendar_button")
        host.tap("add_event_button")
        assertEquals("", (host.find("client_input_text") as EditText).text.toString())
        host.tap("client_input_text")
        assertTrue("Choose Client" in host.texts())
        // The chooser's list is found without an id, and row 0 is this coach's client.
        host.pickRow(null, 0)
        assertEquals("Robin Client", (host.find("client_input_text") as EditText).text.toString())
    }

    @Test
    fun clientRequestsAnEventForThemselves() {
        val host = launchAs("client@example.com", "client123")
        // Opened with no `user` argument, the calendar shows the signed-in client's own events.
        host.open(R.id.calendarMainFragment)
        assertTrue("Strength Block" in host.texts())
        host.tap("add_event_button")
        assertTrue("New Request" in host.texts())
        // A client's request hides the client field, since the event is for the client.
        assertFalse(host.activity!!.findViewById<View>(R.id.client_view).isShown)
        host.type("name_input_text", "Physio")
        // Position 2 of the type spinner is stored as "Appointment".
        host.pickRow("type_spinner", 2)
        host.tap("submit_button")
        host.tap("Ok")
        // The new request must show in the calendar right after it is confirmed.
        assertTrue("Physio" in host.texts())
        assertEquals("Appointment", events("client-1").single { it.title == "Physio" }.event_type)
    }

    @Test
    fun aSearchWithNoFoodsShowsNothingFound() {
        val host = launchAs("client@example.com", "client123")
        // The log manager is given a plan with one meal, Breakfast, so meal position 0 exists for
        // the search screen.
        KIONutritionLogManager.shared.initialize(KIODietPlan(uuid = "diet-1", meals = arrayListOf(KIODietMeal("Breakfast"))))
        host.open(R.id.searchFoodFragment, "selectedMealPosition" to 0)
        host.searchFood("zzzz")
        // A query that matches no food must show "Nothing found".
        assertTrue("Nothing found" in host.texts())
        // A single window means the empty result is shown on the screen itself, with no dialog
        // opened.
        assertEquals(1, host.windows().size)
    }
}
