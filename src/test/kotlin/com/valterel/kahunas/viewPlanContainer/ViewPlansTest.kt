/*
 * Drives the app's plan screens end to end on Robolectric, using the sign-in and REST helpers of
 * RestTestSupport. Each test signs a user in, launches AppHost, navigates by destination id with
 * bundled arguments, then reads the shown views by id name or by text. Some tests first seed data
 * with newApi calls, DataManager's saved strings or an upload, since the screens read that state
 * when they set up. Waits and settle calls let delayed setup and network replies finish before
 * anything is asserted, so the assertions see the settled screen.
 */
package com.valterel.kahunas.viewPlanContainer

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import com.valterel.kahunas.uiUtils.Section
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import retrofit2.Retrofit

/** The plan viewers in the app's activities: workout plan and day, alternate plans, plan container, PDF. */
@RunWith(RobolectricTestRunner::class)
class ViewPlansTest : RestTestSupport() {

    /** A signed-in user starting the app. */
    private fun start(email: String, password: String): AppHost {
        // Signing in must come before launch, so the app starts already as this user.
        signIn(email, password)
        return AppHost().launch()
    }

    /**
     * Both the controller and its current destination are asserted non-null, so this throws if
     * called before navigation is set up.
     */
    private fun AppHost.destination() = navController()!!.currentDestination!!.id

    /** Opens a screen as its callers do; the plan screens set up after a 500 ms delay, the day tabs after 800 ms. */
    private fun AppHost.go(id: Int, vararg args: Pair<String, Any?>) {
        // Arguments go in as a Bundle under the same keys the screens read, such as planuuid, user
        // or docUrl.
        navController()!!.navigate(id, bundleOf(*args))
        // Each wait outlasts the 800 ms tab delay, so the screen's delayed setup has run by the
        // time this returns.
        waitFor(1000)
        waitFor(1000)
    }

    /**
     * Returns every shown view whose id name matches, cast to RecyclerView; a match of another
     * view type throws.
     */
    private fun AppHost.lists(id: String) = shownViews().filter { idName(it) == id }.map { it as RecyclerView }

    /**
     * The user argument is a JSON string, which is why callers pass Gson output rather than the
     * object.
     */
    private fun AppHost.openPlan(uuid: String, user: String) =
        go(R.id.viewWorkoutPlanFragment, "planuuid" to uuid, "user" to user)

    @Test
    fun clientSwitchesDayTabsAndLogsTheSelectedDay() {
        val host = start("client@example.com", "client123")
        // The user is the signed-in user read back from DataManager and serialized to JSON.
        host.openPlan("prog-detailed", Gson().toJson(DataManager.shared.currentUser))
        val tabs = host.find("tab_layout") as TabLayout
        // Tab titles follow the plan's days in order.
        assertEquals(listOf("Day A", "Day B"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Day A: one warm-up row, the squat and the bench/push-up superset, one cool-down row.
        assertTrue(host.lists("workout_recycler_view").any { it.adapter!!.itemCount == 2 })
        assertTrue(host.texts().containsAll(listOf("Warm up well.", "Back Squat", "Superset", "Push Up", "Rowing")))
        assertFalse("Volume" in host.texts())
        tabs.getTabAt(1)!!.select()
        // settle lets the tab change reach the pager before its current item is read.
        host.settle()
        assertEquals(1, (host.find("view_pager") as ViewPager2).currentItem)
        // Log Workout must open the pager's selected day, so Day B's Bike Sprint shows and Day A's
        // Back Squat does not.
        host.tap("log_workout_btn")
        assertEquals(R.id.logWorkoutFragmentNew, host.destination())
        assertTrue("Bike Sprint" in host.texts())
        assertFalse("Back Squat" in host.texts())
    }

    @Test
    fun detailedPlanOpensAtThePreparedNextDay() {
        val host = start("client@example.com", "client123")
        // The prepared day is saved under "preparedDay" plus the plan uuid before the plan opens,
        // so the screen starts at day_position 1 instead of the first tab.
        DataManager.shared.saveString("""{"plan_uuid":"prog-detailed","day_title":"Day B","day_position":1}""", "preparedDayprog-detailed")
        host.openPlan("prog-detailed", Gson().toJson(DataManager.shared.currentUser))
        assertEquals(1, (host.find("tab_layout") as TabLayout).selectedTabPosition)
        assertEquals(1, (host.find("view_pager") as ViewPager2).currentItem)
        host.tap("log_workout_btn")
        // The logging screen follows the prepared day as well, not only the tabs.
        assertTrue("Bike Sprint" in host.texts())
    }

    @Test
    fun clientOpensTheSimpleProgramsPdfAndItsPageDraws() {
        val host = start("client@example.com", "client123")
        host.openPlan("prog-detailed", Gson().toJson(DataManager.shared.currentUser))
        // The second spinner row switches to the simple program; the choice is saved under
        // "selectedWorkoutPlan" plus the client's uuid, as asserted below.
        host.pickRow("spinner", 1)
        host.waitFor(1000)
        assertTrue(host.texts().containsAll(listOf("Home Basics", "No equipment needed.", "Push ups and planks, three times a week.")))
        assertEquals("prog-simple", DataManager.shared.getSavedString("selectedWorkoutPlanclient-1"))
        // Tapping the first attachment opens the PDF screen titled with the file's name.
        host.pickRow("attachments_recycler_view", 0)
        assertEquals(R.id.pdfViewFragment, host.destination())
        assertTrue("guide.pdf" in host.texts())
        // The seeded page: a blue block across its top.
        val page = ((host.find("activity_main_pdf_view") as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        val bitmap = (page.drawable as BitmapDrawable).bitmap
        // A point midway across and one eighth down lies inside that block, so this pixel proves
        // the page was actually drawn.
        assertEquals(Color.rgb(0x33, 0x66, 0xCC), bitmap.getPixel(bitmap.width / 2, bitmap.height / 8))
    }

    @Test
    fun pdfScreenShowsOnlyWholeDownloadsOfTheDocumentAsked() {
        val host = start("coach@example.com", "coach123")
        // The coach fetches the plan directly to read its first media file's URL, which the PDF
        // screen is then given.
        val plan = newApi { ApiClient.viewPlan("prog-simple", Section.WorkoutPlans, null, it) }.response?.data!!
        val url = plan.asJsonObject["workout_plan"].asJsonObject["media"].asJsonArray[0].asJsonObject["file_url"].asString
        // Back while the stand-in holds the download.
        host.whileAnswersWait({ host.navController()!!.navigate(R.id.pdfViewFragment, bundleOf("docUrl" to url, "title" to "guide.pdf")) },
            { host.activity!!.onBackPressed() })
        // Another program's document of the same name opens as itself, not as the one fetched before.
        val other = File("examples/training-plan.pdf").readBytes()
        // The part key closes the quoted name and adds a filename, so the upload reaches the
        // server named guide.pdf like the first document.
        val parts = hashMapOf("uuid" to ApiClient.toRequestBody("prog-detailed"),
            "attachments[]\"; filename=\"guide.pdf\" " to other.toRequestBody("application/pdf".toMediaType()))
        // The newly added file is taken as the last item of the reply's array.
        val otherUrl = newApi { ApiClient.addMedia(parts, it) }.response?.data!!.asJsonArray.last().asJsonObject["file_url"].asString
        host.go(R.id.pdfViewFragment, "docUrl" to otherUrl, "title" to "guide.pdf")
        // The PDF view's private file field, read by reflection, is compared byte for byte with
        // what was uploaded.
        val shown = ReflectionHelpers.getField<File>(host.find("activity_main_pdf_view"), "file")
        assertTrue(shown.readBytes().contentEquals(other))
        // A server that promises 1000 bytes and sends a few: no part of them is kept as the document.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The daemon thread serves one connection: it reads request lines up to the blank one,
        // then answers with Content-Length 1000 but sends only the eight bytes "%PDF-1.4" before
        // closing.
        thread(isDaemon = true) {
            server.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // A null line, from a closed stream, also ends the loop.
                while (!request.readLine().isNullOrEmpty()) Unit
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n%PDF-1.4".toByteArray())
            }
        }
        // Binding to port 0 took any free port, so the URL is built from the port actually
        // assigned.
        host.go(R.id.pdfViewFragment, "docUrl" to "http://127.0.0.1:${server.localPort}/broken.pdf", "title" to "broken.pdf")
        // Closed only after go has waited, by which time its one connection has been served.
        server.close()
        // No cache file ends with broken.pdf, so the truncated download is not kept under that
        // name.
        assertFalse(host.activity!!.cacheDir.list()!!.any { it.endsWith("broken.pdf") })
    }

    @Test
    fun otherPlansButtonShowsAgainWhenTheAppComesBack() {
        val host = start("client@example.com", "client123")
        // Two plans give the container more than one to offer, which is when the other plans
        // button appears.
        val plans = listOf(KIOWorkoutPlan(title = "A"), KIOWorkoutPlan(title = "B"))
        host.go(R.id.viewPlanContainerFragment, "plansSection" to Section.WorkoutPlans, "plan" to Gson().toJson(plans[0]),
            "user" to Gson().toJson(KIOUser(uuid = "client-1", workout_plans = plans)))
        // Comparing with true makes a missing view (null) fail the assertion instead of throwing.
        assertTrue(host.find("other_plans_button")?.isShown == true)
        host.home()
        // FLAG_ACTIVITY_SINGLE_TOP brings the client activity back to the front instead of
        // stacking a new one, the return path the button must survive.
        host.open(Intent(host.activity, ClientActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        assertTrue(host.find("other_plans_button")?.isShown == true)
    }

    @Test
    fun savedWorkoutsListKeepsItsRowsInStepWithTheLoadedPages() {
        // Signs in without launching, so the saved workouts are on the server before the app first
        // loads the list.
        signIn("client@example.com", "client123")
        // Thirteen saves is one more than the first page of twelve, so a second page must load.
        for (n in 1..13) {
            // Each form value becomes a RequestBody for the multipart logWorkout call.
            val parts = hashMapOf("save_workout" to "1", "workout_name" to "Saved $n", "plan_uuid" to "prog-simple",
                "exercise_list" to "{}").mapValuesTo(HashMap<String, RequestBody?>()) { ApiClient.toRequestBody(it.value) }
            newApi { ApiClient.logWorkout(parts, it) }
        }
        val host = AppHost().launch()
        host.openPlan("prog-simple", Gson().toJson(DataManager.shared.currentUser))
        host.pickRow("spinner", 1)
        host.waitFor(1000)
        host.tap("log_workout_btn")
        val list = host.find("listview") as ListView
        // The first page holds 12 rows.
        assertEquals(12, list.adapter.count)
        // Selecting the last loaded row, then reporting an idle scroll through the list's own
        // listener read by reflection, is what asks for the next page.
        list.setSelection(11)
        host.settle()
        ReflectionHelpers.getField<AbsListView.OnScrollListener>(list, "mOnScrollListener")
            .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        host.settle()
        // The one remaining save arrives and the adapter grows to 13.
        assertEquals(13, list.adapter.count)
        host.pickRow("listview", 12)
        assertEquals(R.id.logWorkoutFragmentNew, host.destination())
        // Row 12 opens "Saved 1", the first one saved, so the list puts it last.
        assertTrue("Saved 1" in host.texts())
    }

    @Test
    fun clientPicksAnAlternatePlan() {
        val host = start("client@example.com", "client123")
        host.openPlan("prog-detailed", Gson().toJson(DataManager.shared.currentUser))
        // The change plan button opens the alternate plans list, showing the section heading and
        // both programs.
        host.tap("change_workout_plan_btn")
        assertEquals(R.id.alternateWorkoutPlansFragmentNew, host.destination())
        assertTrue(host.texts().containsAll(listOf("Workout Programs", "Strength Block", "Home Basics")))
        // Picking a program by its text returns to the plan viewer with that program loaded.
        host.tap("Home Basics")
        host.waitFor(1000)
        assertEquals(R.id.viewWorkoutPlanFragment, host.destination())
        assertTrue("No equipment needed." in host.texts())
        // The simple program has no day tabs, so the tab layout is either absent or hidden, and
        // both pass this check.
        assertFalse(host.find("tab_layout")?.isShown == true)
    }

    @Test
    fun coachSwipesAwayAnAlternatePlanAndAddsItBack() {
        val host = coachOnTheClientsDashboard()
        host.tap("Workout Plan")
        host.waitFor(1000)
        assertTrue("Strength Block" in host.texts())
        // Only a client logs a workout.
        assertFalse("Log Workout" in host.texts())
        host.tap("add_plan_button")
        assertEquals(R.id.alternateWorkoutPlansFragmentNew, host.destination())
        val list = host.find("alternate_workout_plans_recyclerview") as RecyclerView
        // The client has two alternate plans at this point.
        assertEquals(2, list.adapter!!.itemCount)
        // The swipe handling is the list's single ItemTouchHelper, which RecyclerView holds as an
        // item decoration; its callback is read by reflection to swipe rows without touch events.
        val swipe = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val swiped = ReflectionHelpers.getField<ItemTouchHelper.Callback>(swipe, "mCallback")
        // Both rows are swiped before either is confirmed, so both delete prompts are open
        // together.
        swiped.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        swiped.onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        host.settle()
        // Both deletes are sent before either reply is handled, the first plan's reply first.
        host.shownViews().filter { host.text(it) == "Delete" }.forEach { it.performClick() }
        // The OkHttp dispatcher behind ApiClient's Retrofit counts calls in flight: the main
        // looper runs one task at a time until a call starts, then the thread sleeps until all
        // calls finish, before any reply is handled.
        val calls = (ReflectionHelpers.getField<Retrofit>(ApiClient, "retrofit").callFactory() as OkHttpClient).dispatcher
        while (calls.runningCallsCount() == 0) shadowOf(Looper.getMainLooper()).runOneTask()
        while (calls.runningCallsCount() > 0) Thread.sleep(10)
        host.settle()
        assertTrue("Plan removed successfully" in host.texts())
        // Both plans are gone from the list and from the client's assigned programs on the server.
        assertEquals(0, list.adapter!!.itemCount)
        val assigned = newApi { ApiClient.getAssignedProgram("client-1", it) }.response?.data.toString()
        assertFalse(assigned.contains("Home Basics") || assigned.contains("Strength Block"))
        // One Okay per delete dismisses its success alert.
        host.tap("Okay")
        host.tap("Okay")
        host.tap("add_plan_button")
        // Adding back: the picker's second row confirmed through Change, No and Ok returns to the
        // alternate list with Home Basics in it.
        host.pickRow("recycler_view", 1)
        host.tap("Change")
        host.tap("No")
        host.tap("Ok")
        assertEquals(R.id.alternateWorkoutPlansFragmentNew, host.destination())
        assertTrue("Home Basics" in host.texts())
    }

    @Test
    fun coachOpensANewDetailedProgramWithNoDaysYet() {
        val host = start("coach@example.com", "coach123")
        // Only a title is given, so the new program has no days yet.
        val parts = hashMapOf("type" to "1", "title" to "Empty Block", "tags" to "", "short_desc" to "", "long_desc" to "")
            .mapValuesTo(HashMap<String, RequestBody>()) { ApiClient.toRequestBody(it.value) }
        val created = newApi { ApiClient.createWorkoutProgram(parts, it) }.response!!.data!!.asJsonObject
        // Only planuuid is passed, with no user argument, unlike the client's openPlan.
        host.go(R.id.viewWorkoutPlanFragment, "planuuid" to created.getAsJsonObject("workout_plan").get("uuid").asString)
        // The title showing means the screen sets up even with an empty day list.
        assertTrue("Empty Block" in host.texts())
    }

    @Test
    fun clientOpensTheSupplementPlanHandedByItsId() {
        val host = start("client@example.com", "client123")
        // The client reaches the plan by tapping the Supplement Plans entry alone, with no list
        // row to pick.
        host.tap("Supplement Plans")
        host.waitFor(1000)
        assertEquals(R.id.viewPlanContainerFragment, host.destination())
        assertTrue(host.texts().containsAll(listOf("Daily Basics", "Take with food.", "Vitamin D", "1000 IU", "Creatine")))
    }

    @Test
    fun coachOpensASupplementPlan() {
        val host = start("coach@example.com", "coach123")
        host.tap("Supplement Plans")
        // The coach has to pick the plan from the list first.
        host.pickRow("recycler_view", 0)
        host.waitFor(1000)
        assertEquals(R.id.viewPlanContainerFragment, host.destination())
        assertTrue(host.texts().containsAll(listOf("Daily Basics", "Take with food.", "Vitamin D", "1000 IU", "Creatine")))
        // Opening the container saves its section's name under currentTypeKey.
        assertEquals(Section.SupplementPlans.name, DataManager.shared.getSavedString(ViewPlanContainerViewModel.currentTypeKey))
        host.back()
        // Leaving the screen clears the saved current plan.
        assertEquals(null, DataManager.shared.getSavedString(ViewPlanContainerViewModel.currentPlanKey))
    }
}
