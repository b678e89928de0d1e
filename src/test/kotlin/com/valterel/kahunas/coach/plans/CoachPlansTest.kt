/*
 * Drives the coach's plans screens through AppHost the way a signed-in coach would, and asserts on
 * navigation destinations, shown texts and list item counts. Where a test needs to know what the
 * server stored, it calls ApiClient directly through newApi instead of reading the screens. The
 * programs helper reads programs back by search text, and createProgram seeds programs without the
 * UI. Each test builds its own host with coach(), and the assertions expect fixed seeded items
 * such as "Lean Bulk", "Strength Block", "Home Basics" and "Sleep Guide".
 */
package com.valterel.kahunas.coach.plans

import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.editPlan.EditSimplePlanFragment
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import com.valterel.kahunas.supportingFiles.newModels.KIOPrograms
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutProgram
import com.valterel.kahunas.uiUtils.Section
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The coach's plans hub, plan and program lists, program editors and vault, in CoachActivity. */
@RunWith(RobolectricTestRunner::class)
class CoachPlansTest : RestTestSupport() {

    // The seeded coach, signed in, opens the app.
    private fun coach(): AppHost {
        // The sign-in comes before launch, so the app starts with the coach already signed in.
        signIn("coach@example.com", "coach123")
        return AppHost().launch()
    }

    /**
     * The `!!` makes a test fail at once if the activity has no NavHostFragment or no current
     * destination.
     */
    private fun AppHost.destination() = navController()!!.currentDestination!!.id

    /**
     * This counts adapter items rather than laid-out rows, so rows scrolled off the test screen
     * still count. A missing list fails the cast instead of giving zero.
     */
    private fun AppHost.rows(id: String = "recycler_view") = (find(id) as RecyclerView).adapter!!.itemCount

    /**
     * Pressing the keyboard action key is what runs this search. Plain typing, as in the Check-in
     * Log test, only settles after the text changes.
     */
    private fun AppHost.searchFor(text: String) {
        type("search_edit_text", text)
        pressKey("search_edit_text")
    }

    private fun programs(search: String): List<KIOWorkoutProgram> {
        // This reads the programs straight from the server, so callers check what was saved rather
        // than what a screen shows.
        val answer = newApi { ApiClient.searchWorkoutPlan(1, "name", search, it) }.response?.data
        // Null data or a missing workout_plan array gives an empty list, so a program that was
        // never saved makes `single()` fail and `size` return 0.
        return Gson().fromJson(answer, KIOPrograms::class.java)?.workout_plan ?: emptyList()
    }

    private fun createProgram(title: String) {
        // Each field is sent as its own multipart body built by ApiClient.toRequestBody. These are
        // the same fields the document-editing test sends, with an attachment added there.
        val map = hashMapOf("type" to "2", "title" to title, "tags" to "", "short_desc" to "", "long_desc" to "x")
            .mapValuesTo(HashMap<String, RequestBody>()) { ApiClient.toRequestBody(it.value) }
        newApi { ApiClient.createWorkoutProgram(map, it) }
    }

    @Test
    fun hubOpensTheOldListsAndTheProgramsList() {
        val host = coach()
        assertEquals(R.id.plansFragment, host.destination())
        assertTrue(host.texts().containsAll(listOf("Nutrition Plans", "Workout Programs", "Check-in Log", "The Vault")))
        host.tap("Workout Programs")
        assertEquals(R.id.plansListFragmentNew, host.destination())
        // Going back returns to the hub, where the next entry can be tapped.
        host.back()
        host.tap("Nutrition Plans")
        assertEquals(R.id.plansListFragment, host.destination())
        assertTrue("Lean Bulk" in host.texts())
    }

    @Test
    fun oldListSearchesAndOpensACheckInForm() {
        val host = coach()
        host.tap("Check-in Log")
        // One seeded check-in form is listed. Text with no match empties the list, and clearing
        // the search brings the form back before row 0 is picked.
        assertEquals(1, host.rows())
        host.type("search_edit_text", "nothing like it")
        assertEquals(0, host.rows())
        host.tap("clear_search_button")
        host.pickRow("recycler_view", 0)
        assertEquals(R.id.viewCheckInFormFragment, host.destination())
        // The viewer gets the form as a JSON string argument named "checkInForm", which is parsed
        // back into a KIOPlan here.
        val form = host.navController()!!.currentBackStackEntry!!.arguments!!.getString("checkInForm")
        assertEquals("Weekly Check-in", Gson().fromJson(form, KIOPlan::class.java).title)
    }

    @Test
    fun vaultListsItsItemsAndOpensAnArticle() {
        val host = coach()
        host.tap("The Vault")
        assertTrue("Sleep Guide" in host.texts())
        host.pickRow("recycler_view", 0)
        assertEquals(R.id.textViewFragment, host.destination())
    }

    @Test
    fun vaultItemIsMovedToAFolderAndDeletedFromItsLongPressMenu() {
        val host = coach()
        host.tap("The Vault")
        // This long-presses by adapter position through the view holder and then settles so the
        // popup menu is up for chooseMenu. A row that is not laid out fails the `!!`.
        fun longPressRow(n: Int) {
            (host.find("recycler_view") as RecyclerView).findViewHolderForAdapterPosition(n)!!.itemView.performLongClick()
            host.settle()
        }
        longPressRow(0)
        host.chooseMenu("Move to Folder")
        // With no id, pickRow picks the list shown last, which is the one opened by "Move to
        // Folder".
        host.pickRow(null, 0)
        // The filter looks only at these two names. After the move, the vault's top level shows
        // the folder "Recovery" and no longer the item.
        assertEquals(listOf("Recovery"), host.texts().filter { it == "Sleep Guide" || it == "Recovery" })
        host.pickRow("recycler_view", 0)
        assertTrue("Sleep Guide" in host.texts())
        longPressRow(0)
        host.chooseMenu("Delete")
        // The second "Delete" is the confirmation button. find takes the last match and windows()
        // puts dialogs after the activity's own window, so the dialog's button wins over the menu
        // text.
        host.tap("Delete")
        // The folder opened above is now empty.
        assertEquals(0, host.rows())
    }

    @Test
    fun programsAreSearchedByNameAndByTag() {
        val host = coach()
        host.tap("Workout Programs")
        // The two seeded programs are listed.
        assertEquals(2, host.rows())
        host.searchFor("strength")
        assertTrue("Strength Block" in host.texts())
        assertFalse("Home Basics" in host.texts())
        // The name "Home Basics" does not contain "bodyweight", so only a tag match can list it;
        // the trailing comma marks the text as a tag.
        host.searchFor("bodyweight,")
        assertTrue("Home Basics" in host.texts())
        assertFalse("Strength Block" in host.texts())
    }

    @Test
    fun pagingStopsAtTheLastPage() {
        val host = coach()
        // Twelve created plus the two seeded programs make 14. A first page of 10 leaves 4 for the
        // last page, which is where the 14 below comes from.
        repeat(12) { createProgram("Program $it") }
        host.tap("Workout Programs")
        assertEquals(10, host.rows())
        // The search key on an emptied field lists the plain list's first page again.
        host.searchFor("Program 1")
        host.searchFor("")
        assertEquals(10, host.rows())
        val scroll = host.find("scroll_view") as NestedScrollView
        // The second scroll reaches the end again and must not change the count: 10 + 4 stays 14.
        repeat(2) {
            // The child's height minus the viewport's height is the largest scroll offset, so this
            // scrolls to the very bottom, where the list asks for its next page.
            scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
            host.settle()
            // The last page is added once; scrolling on asks for no page 1 that would replace it.
            assertEquals(14, host.rows())
        }
    }

    @Test
    fun pickedProgramGoesBackToTheCalendarEvent() {
        val host = coach()
        // This opens the programs list directly with the calendarEvent flag set, rather than
        // through the hub.
        host.navController()!!.navigate(R.id.plansListFragmentNew, bundleOf("plansSection" to Section.WorkoutPlans, "calendarEvent" to true))
        host.settle()
        host.pickRow("recycler_view", 0)
        // Picking a row pops back to the hub instead of opening the program. The pick is left as
        // JSON in the hub entry's savedStateHandle under "addworkoutplan".
        assertEquals(R.id.plansFragment, host.destination())
        val picked = host.navController()!!.currentBackStackEntry!!.savedStateHandle.get<String>("addworkoutplan")
        assertEquals("Strength Block", Gson().fromJson(picked, KIOWorkoutProgram::class.java).title)
    }

    @Test
    fun simpleProgramIsCreatedWithAPdf() {
        val host = coach()
        host.tap("Workout Programs")
        host.tap("create_button_new")
        // The create button opens a popup menu, and chooseMenu acts on the popup shown last.
        host.chooseMenu("Simple Program")
        assertEquals(R.id.editSimplePlanNewFragment, host.destination())
        host.type("title_input_text", "Mobility")
        // The trailing comma closes the last tag. The spaces are trimmed, so "hips, recovery," is
        // saved as the two tags checked below.
        host.type("tags_auto_complete", "hips, recovery,")
        host.type("content_input_text", "Stretch every day")
        host.tap("add_item_button")
        // The add button's request is held by AppHost as an open picker, and pick answers it with
        // a content URI for this example file, resolved from the working directory.
        host.pick("examples/training-plan.pdf")
        assertTrue("training-plan.pdf" in host.texts())
        host.tap("save_button")
        assertEquals(R.id.plansListFragmentNew, host.destination())
        // `single()` fails if the save produced no "Mobility" program or more than one.
        val program = programs("Mobility").single()
        assertEquals(listOf("hips", "recovery"), program.tags)
        // The whole plan as text is searched, so the file name may appear anywhere in the answer.
        val saved = newApi { ApiClient.viewPlan(program.uuid!!, Section.WorkoutPlans, null, it) }.response?.data.toString()
        assertTrue(saved.contains("training-plan.pdf"))
    }

    @Test
    fun pdfProgramNeedsAFileAndIsSavedWithIt() {
        val host = coach()
        host.tap("Workout Programs")
        host.tap("create_button_new")
        host.chooseMenu("PDF / Excel Program")
        assertEquals(R.id.editDocumentPlanNewFragment, host.destination())
        host.type("title_input_text", "Race Plan")
        host.tap("save_button")
        // Saving with no file shows this required-field message in a dialog, and "Ok" closes it.
        assertTrue(host.texts().contains("Please Add File this field is required."))
        host.tap("Ok")
        // Two files of the same name are both saved.
        repeat(2) {
            host.tap("add_item_button")
            host.pick("examples/training-plan.pdf")
        }
        host.tap("save_button")
        assertEquals(R.id.plansListFragmentNew, host.destination())
        val saved = newApi { ApiClient.viewPlan(programs("Race Plan").single().uuid!!, Section.WorkoutPlans, null, it) }
        // The saved files sit in workout_plan.media, and their file_name values are compared in
        // order.
        val media = saved.response?.data!!.asJsonObject["workout_plan"].asJsonObject["media"].asJsonArray
        assertEquals(listOf("training-plan.pdf", "training-plan.pdf"), media.map { it.asJsonObject["file_name"].asString })
    }

    @Test
    fun editingAProgramKeepsItsDocumentsOnceAndDeletesOne() {
        val host = coach()
        val map = hashMapOf("type" to "2", "title" to "Old Title", "tags" to "", "short_desc" to "", "long_desc" to "x")
            .mapValuesTo(HashMap<String, RequestBody>()) { ApiClient.toRequestBody(it.value) }
        // The part name carries the multipart filename, so the server receives one attachments[]
        // part named week1.pdf with a PDF header as its body.
        map["attachments[]\"; filename=\"week1.pdf\" "] = "%PDF-1.4".toRequestBody("application/pdf".toMediaType())
        newApi { ApiClient.createWorkoutProgram(map, it) }
        val uuid = programs("Old Title").single().uuid!!
        // The editor's "plan" argument is the saved workout_plan object as JSON text.
        val plan = newApi { ApiClient.viewPlan(uuid, Section.WorkoutPlans, null, it) }.response?.data!!.asJsonObject["workout_plan"].toString()
        host.navController()!!.navigate(R.id.editSimplePlanNewFragment,
            bundleOf("type" to Section.WorkoutPlans, "plan" to plan, "forClient" to false))
        host.settle()
        // A plan passed in makes the editor show its edit title.
        assertTrue("Edit program" in host.texts())
        // Coming back to the editor from the opened document lists it once, not again.
        host.pickRow("recycler_view", 0)
        // Row 0 of the documents list opens the PDF viewer.
        assertEquals(R.id.pdfViewFragment, host.destination())
        host.back()
        // Exactly one .pdf name is shown after coming back.
        assertEquals(listOf("week1.pdf"), host.texts().filter { it.endsWith(".pdf") })
        // The row lies below the fold of the test screen: click it as a scrolled-to tap would.
        host.find("delete_button")!!.performClick()
        host.settle()
        // This confirms the deletion in the dialog.
        host.tap("Delete")
        // The default id here is the editor's documents list, which is now empty.
        assertEquals(0, host.rows())
        host.type("title_input_text", "New Title")
        host.tap("save_button")
        // After the rename, searching "Old Title" finds nothing, while the same uuid still loads
        // below.
        assertEquals(0, programs("Old Title").size)
        val saved = newApi { ApiClient.viewPlan(uuid, Section.WorkoutPlans, null, it) }.response?.data.toString()
        assertTrue(saved.contains("New Title") && !saved.contains("week1.pdf"))
    }

    @Test
    fun oldSimplePlanEditorSavesThePlan() {
        val host = coach()
        // The old editor is not a navigation destination. It is added over the activity's content
        // view, and commitNow attaches it before settle.
        val fragment = EditSimplePlanFragment().apply {
            arguments = bundleOf("type" to Section.WorkoutPlans, "plan" to Gson().toJson(KIOWorkoutPlan(title = "")))
        }
        (host.activity as FragmentActivity).supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        host.settle()
        host.tap("save_button")
        // Saving with an empty title puts the required-field string on the title field's error.
        assertEquals(host.activity!!.getString(R.string.field_is_required), (host.find("title_input_text") as EditText).error)
        host.type("title_input_text", "Old Style")
        host.type("content_input_text", "Line one\nLine two")
        host.tap("save_button")
        // The plans list is read through a hand-made callback whose result is gathered in an
        // Outcome and waited for with await.
        val saved = Outcome<ApiResponse>()
        ApiClient.plans("wp", object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                saved.response = response
                saved.done = true
            }
        })
        val plans = await(saved).response?.data.toString()
        // The newline in the content is stored as "<br>", so "Line one\nLine two" comes back as
        // "Line one<br>Line two".
        assertTrue(plans.contains("Old Style") && plans.contains("Line one<br>Line two"))
    }
}
