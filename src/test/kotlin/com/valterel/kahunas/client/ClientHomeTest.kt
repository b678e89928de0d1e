/*
 * Drives the client's home, check-ins, notes, daily progress and progress photos through the app's
 * own screens under Robolectric, against the test REST server, and checks both what the screens
 * show and what the server stored. Before each test, the saved user, the tile order, the
 * swipe-hint flag and the cached check-in screen are reset, so no state carries over from an
 * earlier test. `login` repeats that reset before launching, so a test can switch from client to
 * coach part-way through. `oldApi` turns a callback-style `ApiClient` call into a blocking one
 * through an `Outcome`, which lets tests read server state directly. The tile helpers scroll the
 * home's sections list before tapping, because only the tiles laid out on screen can be tapped.
 */
package com.valterel.kahunas.client

import android.content.Intent
import android.graphics.Rect
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.checkIn.ClientGoalMoniter
import com.valterel.kahunas.supportingFiles.checkIn.PhotoCompareDialog
import com.valterel.kahunas.supportingFiles.clientFragment.ItemMoveCallback
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import server.RestServer

/** The client home, check-ins, daily progress and progress photos, in the app's own activities. */
@RunWith(RobolectricTestRunner::class)
class ClientHomeTest : RestTestSupport() {

    // The app's saved state outlives a test's application, so each test starts signed out.
    @Before
    fun signOut() {
        // An empty `KIOUser` is saved as the current user, so the next launch finds no one signed
        // in.
        DataManager.shared.saveCurrentUser(KIOUser())
        // Dropping the saved tile order lets each test start from the default tiles; the
        // swipe-hint flag is reset with it.
        listOf("sectionsList", "showSwipeHint").forEach { DataManager.shared.deleteSavedString(it) }
        // Without this, a check-in form screen cached by an earlier test could be shown again.
        FillCheckInViewModel.clearScreenCache()
    }

    /**
     * Signing out first means a coach login after a client login, or the reverse, starts from
     * nothing the earlier user saved.
     */
    private fun login(email: String, password: String): AppHost {
        signOut()
        return launchAs(email, password)
    }

    private fun client() = login("client@example.com", "client123")

    /**
     * Either `!!` fails the test with a null pointer if the host has no nav controller or no
     * current destination yet.
     */
    private fun AppHost.destination() = navController()!!.currentDestination!!.id

    /**
     * The cast to `SectionsAdapter` is what gives access to `getItems()`, the tile order that the
     * tests compare.
     */
    private fun AppHost.tiles() = (find("sections_recycler_view") as RecyclerView).adapter as SectionsAdapter

    // Scrolls the home to a tile (the screen shows only some), then taps it.
    private fun AppHost.openTile(section: Section) {
        (find("sections_recycler_view") as RecyclerView).scrollToPosition(tiles().getItems().indexOf(section))
        // Settling after the scroll lets the tile's view be laid out, so the tap by its title can
        // find it.
        settle()
        tap(section.title)
    }

    // Scrolls a form so the view shows on screen, as the user would before tapping it.
    private fun AppHost.reveal(target: String): AppHost {
        val view = find(target)!!
        // The rectangle is the view's own bounds in its coordinates, so scrolling parents move it
        // fully on screen; `true` asks for the move without animation.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        // Settling here lets the scroll finish before the returned host is used to tap.
        settle()
        return this
    }

    /**
     * Both callback paths set `done`; only `onResponse` stores the response, so after a failure
     * the returned value is null.
     */
    private fun oldApi(call: (ApiHelper.ApiRequestCallback) -> Unit): ApiResponse? {
        val outcome = Outcome<ApiResponse>()
        call(object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                outcome.response = response
                outcome.done = true
            }

            // The failure code and message are ignored: the caller only sees a null response.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                outcome.done = true
            }
        })
        // `await` holds until the callback marks the `Outcome` done, which turns the asynchronous
        // call into a plain return value.
        return await(outcome).response
    }

    /**
     * This fails the test with a null pointer if the call fails or the response carries no data.
     */
    private fun clientCheckIns(): JsonArray = oldApi { ApiClient.checkIns("client-1", it) }!!.data!!.asJsonArray

    @Test
    fun homeReordersTilesKeepsTheOrderAndOpensTargets() {
        val host = client()
        // A client's login must land on the client home, showing the name and the default tiles.
        assertEquals(R.id.clientMainFragment, host.destination())
        assertTrue(host.texts().containsAll(listOf("Robin Client", "Workout Programs", "Nutrition Plans")))
        // Waiting a second lets the events load, so the "Spring 10k" entry can appear.
        host.waitFor(1000)
        assertTrue("Spring 10k" in host.texts())
        // The `update_badges` broadcast must make the home add both badges: the message badge and
        // the notification badge.
        LocalBroadcastManager.getInstance(host.activity!!).sendBroadcast(Intent("update_badges"))
        host.settle()
        assertTrue(host.find("messages_badge") != null && host.find("notifiacitons_badge") != null)
        val list = host.find("sections_recycler_view") as RecyclerView
        // This snapshot is the baseline for the cancelled drag and the saved drag below.
        val before = host.tiles().getItems()
        // A cancelled drag is dropped: a later save without a drag keeps the order.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        host.settle()
        // Calling `onMove` directly with the holders at positions 0 and 1 stands for dragging the
        // first tile onto the second.
        ItemMoveCallback(host.tiles()).onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        host.tap("list_edit_mode_cancel_btn")
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        host.settle()
        // The save comes after a fresh long press with no move, so the cancelled swap must not
        // reappear here.
        host.tap("list_edit_mode_save_btn")
        assertEquals(before, host.tiles().getItems())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        host.settle()
        assertTrue(host.find("list_edit_mode_save_btn") != null)
        ItemMoveCallback(host.tiles()).onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        host.tap("list_edit_mode_save_btn")
        // The expected order after the saved drag is the first two tiles swapped, for example [A,
        // B, C] becoming [B, A, C].
        val moved = listOf(before[1], before[0]) + before.drop(2)
        assertEquals(moved, host.tiles().getItems())
        // A fresh launch reads the saved order back, which shows the order was stored and not only
        // held in the adapter.
        assertEquals(moved, AppHost().launch().tiles().getItems())

        // Opening a tile goes through `openTile`, which scrolls first, since the Notes tile may be
        // off screen after the reorder.
        host.openTile(Section.Notes)
        assertEquals(R.id.textViewFragment, host.destination())
        assertTrue("Keep the rest periods short." in host.texts())
        host.back()
        host.openTile(Section.Goal)
        assertEquals(R.id.goalViewFragment, host.destination())
    }

    @Test
    fun checkInDraftIsResumedAndSubmitted() {
        val host = client()
        // The check-in button opens the form for the client's current check-in.
        host.tap("check_in_button")
        assertEquals(R.id.fillCheckInFragment, host.destination())
        // "High" sits lower in the form, so it is scrolled into view before the tap.
        host.reveal("High").tap("High")
        host.type("answer_edit_text", "77.5")
        // Leaving the form with answers entered brings up a prompt; "Save" keeps the answers as a
        // draft and returns to the home.
        host.back()
        host.tap("Save")
        assertEquals(R.id.clientMainFragment, host.destination())

        host.tap("check_in_button")
        // On the second visit, the saved draft triggers the resume prompt; "Continue" refills the
        // form from it.
        assertTrue(host.texts().any { it.startsWith("Looks like you have answered") })
        host.tap("Continue")
        assertEquals("77.5", (host.find("answer_edit_text") as EditText).text.toString())
        assertTrue((host.find("High") as RadioButton).isChecked)
        val fields = host.find("fields_container") as LinearLayout
        // The first field's answer box is filled through the field container, since
        // `answer_edit_text` alone matches a different field.
        fields.getChildAt(0).findViewById<EditText>(R.id.answer_edit_text).setText("Solid week")
        host.reveal("submit_button").tap("submit_button")

        assertEquals(R.id.clientMainFragment, host.destination())
        // Submitting must delete the stored draft, so the next check-in starts empty.
        assertNull(DataManager.shared.getSavedString(FillCheckInViewModel.currentCheckInKey))
        // The seeded check-in is `checkin-1`, so the only other one is the check-in this test just
        // submitted.
        val sent = clientCheckIns().map { it.asJsonObject }.first { it["uuid"].asString != "checkin-1" }
        // Answers are keyed by label, so the test does not depend on the order of the fields.
        val answers = sent["fields"].asJsonArray.associate { it.asJsonObject["label"].asString to it.asJsonObject["value"].asString }
        assertEquals(mapOf("How was your week?" to "Solid week", "Body weight (kg)" to "77.5", "Energy" to "High"), answers)
    }

    @Test
    fun checkInPhotosUploadAndShowInThePagerAndProgressPhotos() {
        val host = client()
        host.tap("check_in_button")
        // The first tap on add photos raises the permission prompt; once it is allowed, each later
        // tap picks one file.
        host.tap("add_photos_button")
        host.allow()
        for (name in listOf("front.png", "side.png")) {
            host.tap("add_photos_button")
            host.pick("stubs/server/files/$name")
        }
        assertTrue("Photos attached: 2" in host.texts())
        // "Ok" dismisses the dialog shown after the submit.
        host.tap("submit_button")
        host.tap("Ok")
        // The home heard the upload through to its end.
        assertEquals(100, host.activity!!.findViewById<ProgressBar>(R.id.check_in_upload_progress).progress)
        // The first entry in the server's list is taken to be the check-in just sent.
        val sent = clientCheckIns()[0].asJsonObject
        assertEquals(2, sent["photos"].asJsonArray.size())

        host.openTile(Section.DailyCheckIns)
        host.tap("Progress Photos")
        // Two dates, each with its header and two photos.
        assertEquals(6, (host.find("photos_recycler_view") as RecyclerView).adapter!!.itemCount)
        host.back()
        host.openTile(Section.CheckIns)
        host.tap("Ok")
        (host.find("recycler_view") as RecyclerView).scrollToPosition(4)
        host.settle()
        assertTrue(host.shownViews().any { host.idName(it) == "attachments_recycler" && (it as RecyclerView).adapter!!.itemCount == 2 })
    }

    @Test
    fun coachCompletesACheckInInThePager() {
        // A coach opens this client's check-ins from the dashboard, and "Ok" dismisses the dialog
        // shown on opening them.
        val host = coachOnTheClientsDashboard()
        host.tap("check_ins_button")
        host.tap("Ok")
        // The fetched check-in replaces the listed one: a header, its three answers, photos and videos.
        assertEquals(6, (host.find("recycler_view") as RecyclerView).adapter!!.itemCount)
        assertTrue("Good, hit every session." in host.texts())
        assertTrue("Robin Client" in host.texts())
        host.tap("header_menu_btn")
        host.chooseMenu("Complete Check In")
        // Reading the check-in back from the server shows the menu action was stored there, not
        // only shown on screen.
        val completed = oldApi { ApiClient.viewCheckIn("checkin-1", it) }!!.data!!.asJsonObject
        assertEquals(1, completed["completed"].asInt)
    }

    @Test
    fun clientReadsTheirAnswersInTheCheckInLog() {
        val host = client()
        host.openTile(Section.CheckIns)
        host.tap("Ok")
        // The log must show the form name, a question and the client's stored answers.
        assertTrue(host.texts().containsAll(listOf("Weekly", "How was your week?", "Good, hit every session.", "78.4")))
    }

    @Test
    fun coachEditsTheClientsNotesAndTheClientReadsThem() {
        // A stored note with double spaces, an indent and angle brackets opens in the editor as it is.
        val stored = "Rest:  90 s\n  <heavy> days"
        // The notes are stored through the API as the coach, before any screen is opened.
        signIn("coach@example.com", "coach123")
        oldApi { ApiClient.saveNotes("client-1", stored, it) }
        // Signing out clears the saved user left by the API sign-in, before the dashboard login.
        signOut()
        val host = coachOnTheClientsDashboard()
        host.tap("notes_button")
        host.tap("menu_button")
        host.chooseMenu("Edit")
        assertTrue("Edit Notes" in host.texts())
        // The editor must hold exactly the stored text.
        assertEquals(stored, (host.find("edit_text") as EditText).text.toString())
        host.type("edit_text", "Sleep eight hours.")
        host.tap("save_button")
        host.tap("Ok")
        // After saving and confirming, the app returns to the client's dashboard.
        assertEquals(R.id.viewClientFragment, host.destination())
        // The client logs in afresh, after a sign-out, and must read the coach's new note.
        val home = client()
        home.openTile(Section.Notes)
        assertTrue("Sleep eight hours." in home.texts())
    }

    @Test
    fun dailyProgressShowsItsTabs() {
        val host = client()
        host.openTile(Section.DailyCheckIns)
        assertEquals(R.id.viewDailyCheckInsFragment, host.destination())
        assertTrue(host.texts().containsAll(listOf("Daily Habits", "Weight", "Progress Photos", "Data")))
        // The Daily Habits tab shows each habit's answer, here "Water (2 l): Yes".
        assertTrue(host.texts().any { it.contains("Water (2 l): Yes") })
        // The tabs restored after a configuration change get the user too.
        host.activity!!.recreate()
        host.settle()
        assertTrue(host.texts().any { it.contains("Water (2 l): Yes") })
        host.tap("Weight")
        // The Weight tab must show the starting weight.
        assertTrue(host.texts().any { it.startsWith("Start: 78.9 kg") })
    }

    @Test
    fun progressPhotosAreComparedAndDeleted() {
        val host = client()
        host.openTile(Section.DailyCheckIns)
        host.tap("Progress Photos")
        host.tap("photos_compare_btn")
        val grid = host.find("photos_recycler_view") as RecyclerView
        // Unchecking the first photo takes it back, so checking the second one alone compares nothing.
        for (row in listOf(1, 1, 2)) {
            grid.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<CheckBox>(R.id.check_box).performClick()
        }
        host.settle()
        // With a single selection, no compare dialog may open.
        assertFalse(ShadowDialog.getLatestDialog() is PhotoCompareDialog)
        // Checking row 1 again makes two selections, which must open the compare dialog.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.check_box).performClick()
        host.settle()
        assertTrue(ShadowDialog.getLatestDialog() is PhotoCompareDialog)
        host.tap("dialog_photo_compare_close_btn")

        // The first photo of the first date group is recorded before deleting, so the test can
        // check which photo is left.
        val first = oldApi { ApiClient.getClientProgressPhotos("client-1", it) }!!.data!!.asJsonArray[0].asJsonArray[0]
        // Tapping the photo in row 1 opens the photo viewer in a new window.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.image_view).performClick()
        host.settle()
        // Paged on to the second photo, the viewer deletes that one.
        (host.shownViews(host.windows().last()).first { it is RecyclerView } as RecyclerView).scrollToPosition(1)
        host.settle()
        host.tap("delete_progress_image")
        host.tap("Delete Photo")
        // The first date group on the server must now hold only the photo recorded before the
        // delete.
        assertEquals(first, oldApi { ApiClient.getClientProgressPhotos("client-1", it) }!!.data!!.asJsonArray[0].asJsonArray.single())
        // The grid shrinks to two rows: the date header and the one photo left.
        assertEquals(2, grid.adapter!!.itemCount)
    }

    // ---- drafts, tile order, the goal countdown and deleting a check-in ----

    @Test
    fun draftOfAnotherFormIsDroppedWithoutAsking() {
        val host = client()
        // The draft belongs to form `old-form`, which is not the form the check-in button opens.
        DataManager.shared.saveString(Gson().toJson(KIOCheckInForm(uuid = "old-form")), FillCheckInViewModel.currentCheckInKey)
        host.tap("check_in_button")
        assertEquals(R.id.fillCheckInFragment, host.destination())
        // A draft of another form must not bring up the resume prompt.
        assertFalse(host.texts().any { it.startsWith("Looks like you have answered") })
        // Opening the form must also delete that draft.
        assertNull(DataManager.shared.getSavedString(FillCheckInViewModel.currentCheckInKey))
    }

    @Test
    fun theFirstQuestionnaireOpensOnce() {
        // The server's in-memory data is reached through its static `db` field by reflection.
        val users = ReflectionHelpers.getStaticField<JsonObject>(RestServer::class.java, "db").getAsJsonArray("users")
        // Setting `initialqa_fill` to 0 for `client-1` marks the first questionnaire as not yet
        // filled.
        users.map { it.asJsonObject }.first { it["uuid"].asString == "client-1" }.addProperty("initialqa_fill", 0)
        val host = client()
        // After login the questionnaire opens on its own, with the client home just beneath it on
        // the back stack.
        assertEquals(R.id.fillCheckInFragment, host.destination())
        assertEquals(R.id.clientMainFragment, host.navController()!!.previousBackStackEntry!!.destination.id)
    }

    @Test
    fun savedOrderComesFirstAndNewSectionsFollow() {
        client()
        // The saved order mixes two client tiles with the Vault, which is not a client tile.
        DataManager.shared.saveSectionsList(arrayListOf(Section.Notes, Section.Vault, Section.Calendar))
        // A new launch builds the tiles from the saved order.
        val tiles = AppHost().launch().tiles().getItems()
        // The Vault is not a client tile, so it is left out; the sections not saved keep their place after.
        assertEquals(listOf(Section.Notes, Section.Calendar, Section.WorkoutPlans), tiles.take(3))
        // No tile may appear twice, even though Notes and Calendar appear both in the saved order
        // and in the defaults.
        assertEquals(tiles.distinct(), tiles)
        assertFalse(Section.Vault in tiles)
    }

    @Test
    fun goalAYearAwayCountsAllItsWeeks() {
        // The home layout is inflated outside any activity; it gets the app theme through a
        // `ContextThemeWrapper`.
        val view = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).inflate(R.layout.fragment_client_main, null)
        // The goal lies one year and nine days ahead, which is 374 or 375 days.
        DataManager.shared.saveClientGoalCountdown(LocalDate.now().plusYears(1).plusDays(9).toString())
        ClientGoalMoniter(view.findViewById(R.id.goal_count_down_view), "Marathon").updateGoalStatus()
        val slot = view.findViewById<View>(R.id.timer_value_1_layout)
        // 374 / 7 = 53.4 and 375 / 7 = 53.6, so the first slot shows 53 whole weeks.
        assertEquals("53", slot.findViewById<TextView>(R.id.goal_timer_item_time_text).text.toString())
        assertEquals("weeks", slot.findViewById<TextView>(R.id.goal_timer_item_time_unit).text.toString())
    }

    @Test
    fun deletingACheckInMovesThePagerOn() {
        client()
        // The client submits an empty answer list for `form-1`, so `client-1` now has two
        // check-ins.
        oldApi { ApiClient.submitCheckIn("form-1", "[]", false, it) }
        // The first check-in in the server's list, the one just submitted, is the one expected to
        // remain.
        val newest = clientCheckIns()[0].asJsonObject["uuid"].asString
        val host = login("coach@example.com", "coach123")
        val checkIn = KIOCheckIn(uuid = "checkin-1", user_uuid = "client-1")
        val user = KIOUser(uuid = "client-1", name = "Robin Client")
        // The pager is opened directly, with the check-in and the user passed as JSON strings.
        host.navController()!!.navigate(R.id.viewCheckInContainerFragment, bundleOf("checkIn" to Gson().toJson(checkIn), "user" to Gson().toJson(user)))
        host.settle()
        // "Ok" dismisses the dialog shown when the pager opens.
        host.tap("Ok")
        // Back from the chat the check-ins load again, and the pager stays on the one shown.
        host.tap("chat_button")
        host.back()
        // After the reload, the pager stays on page 1, which holds the check-in it showed before
        // the chat.
        assertEquals(1, (host.find("view_pager") as androidx.viewpager2.widget.ViewPager2).currentItem)
        host.tap("header_menu_btn")
        host.chooseMenu("Delete Check In")
        host.tap("Delete")
        // Only the newly submitted check-in must remain on the server.
        assertEquals(listOf(newest), clientCheckIns().map { it.asJsonObject["uuid"].asString })
        // The pager must drop the deleted page, leaving one.
        assertEquals(1, (host.find("view_pager") as androidx.viewpager2.widget.ViewPager2).adapter!!.itemCount)
    }
}
