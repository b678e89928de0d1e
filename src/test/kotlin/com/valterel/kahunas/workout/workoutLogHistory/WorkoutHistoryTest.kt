/*
 * Drives the workout history screens through the running app under Robolectric. Tests sign in as
 * the client and record workouts straight through the API with logDayA. They then reach the log
 * history, calendar, logged workout, exercise library and exercise history by navigating, tapping
 * and typing, and check what is shown and, for deletion, what the server still holds. Calendar
 * checks are tied to the current month and to day numbers 10 and 17. The last adapter test binds
 * one reused row holder to several rows in turn, to check that a rebound row keeps nothing of the
 * row it showed before.
 */
package com.valterel.kahunas.workout.workoutLogHistory

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.LoggedData
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.workoutLogHistory.logedWorkout.LogedExerciseAdapterNew
import com.valterel.kahunas.workout.workoutLogHistory.logedWorkout.LogedExerciseDataAdapterNew
import com.valterel.kahunas.workout.workoutLogHistory.logedWorkout.LogedSetAdaperNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/** Workout history: log history tabs, calendar, logged workout, exercise library and history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the month grid and the day's logs both show
class WorkoutHistoryTest : RestTestSupport() {

    /**
     * Taken when the test instance is built; logged dates, marked days and expected titles are all
     * worked out from it, so the tests follow the real current month.
     */
    private val month = YearMonth.now()

    // Days 10 and 17 are never shown twice in a month's grid (in-dates come from the 23rd on,
    // out-dates are at most the 6th).
    private val firstDay = month.atDay(10)
    private val secondDay = month.atDay(17)

    /**
     * The UI tests begin here, and the extension helpers below act on the returned host.
     */
    private fun signIn(): AppHost = launchAs("client@example.com", "client123")

    /** Logs day A of the seeded program on a date: two squat sets of 5 reps at these weights. */
    private fun logDayA(date: String, weights: List<Int>, lastSetDone: Boolean = true) {
        // Every set is ticked except that, with lastSetDone false, the last one is sent with
        // is_logged 0: weights [100, 50] give 1 then 0.
        val sets = weights.mapIndexed { i, w ->
            """{"weight":"$w","reps":"5","weight_unit":0,"is_logged":${if (i < weights.size - 1 || lastSetDone) 1 else 0}}"""
        }.joinToString(",")
        // exercise_list travels as one JSON string whose workout section has a single group
        // holding only the squat; trimMargin removes the margin bars so the text is plain JSON.
        val list = """{"warmup":[],"workout":[[{"workout_exercise_uuid":"we-a-squat","exercise_uuid":"ex-squat",
            |"exercise_name":"Back Squat","exercise_type":1,"logged_data":[$sets]}]],"cooldown":[]}""".trimMargin()
        // log_date puts the given yyyy-MM-dd date at 10:30, so the log falls on that calendar day;
        // the notes text is what the logged workout test looks for on screen.
        val params = hashMapOf(
            "workout_uuid" to "day-a", "plan_uuid" to "prog-detailed", "workout_name" to "Day A",
            "log_date" to "$date 10:30:00", "difficulty_level" to "2", "total_time" to "45", "notes" to "Felt strong",
            "exercise_list" to list
        ).mapValues { ApiClient.toRequestBody(it.value) }
        // mapValues gives a read-only Map, so it is copied into a HashMap for logWorkout.
        val outcome = newApi { ApiClient.logWorkout(HashMap(params), it) }
        // Stops the test at the setup step, with the server's message, instead of letting a later
        // screen check fail for an unrelated reason.
        check(outcome.response != null) { "log not saved: ${outcome.message}" }
    }

    /**
     * Serialized anew on each read, so a screen opened later gets DataManager's current user as it
     * is then, as the JSON string argument the screens take.
     */
    private val user get() = Gson().toJson(DataManager.shared.currentUser)

    /**
     * The pairs become the destination's argument bundle; the 1000 ms wait gives the new screen
     * time to load before the next check.
     */
    private fun AppHost.go(id: Int, vararg args: Pair<String, Any?>) {
        navController()!!.navigate(id, bundleOf(*args))
        waitFor(1000)
    }

    private fun AppHost.destination() = navController()!!.currentDestination!!.id

    /** The log history, opened as the plan screen's logbook button opens it. */
    private fun AppHost.openLogHistory() = go(R.id.workoutCalendarFragment, "user" to user)

    /**
     * Returns the parent of the first shown label with that day number, i.e. the whole cell; an
     * in- or out-date with the same number could be found first, hence the choice of days 10 and
     * 17.
     */
    private fun AppHost.dayCell(day: Int): View = shownViews()
        .first { idName(it) == "calendarDayText" && (it as TextView).text == day.toString() }.parent as View

    /**
     * A day counts as marked when its cell shows an event_view; the number is read from the
     * calendarDayText in the same parent, in shownViews order, so callers sort when more than one
     * day may be marked.
     */
    private fun AppHost.markedDays(): List<Int> = shownViews()
        .filter { idName(it) == "event_view" }
        .map { ((it.parent as View).findViewById<TextView>(R.id.calendarDayText)).text.toString().toInt() }

    private fun AppHost.tapDay(day: Int) {
        dayCell(day).performClick()
        settle()
    }

    /**
     * An unchecked cast: an id that is missing or not a RecyclerView fails right here.
     */
    private fun AppHost.list(id: String) = find(id) as RecyclerView

    /**
     * The exercise library is the log history's second tab, index 1.
     */
    private fun AppHost.openLibrary() {
        openLogHistory()
        (find("tab_layout") as TabLayout).getTabAt(1)!!.select()
        settle()
    }

    /**
     * Asks the server, not the screen, for this month's log count; the month is sent as two-digit
     * month, a slash and the year, e.g. month 3 gives "03/" then the year.
     */
    private fun monthLogs(): Int = newApi {
        ApiClient.getWorkoutLogHistory(DataManager.shared.currentUser!!.uuid!!, "%02d/%d".format(month.monthValue, month.year), it)
    }.response!!.data!!.asJsonArray.size()

    // ---- the calendar, a logged workout, the exercise library, its history and picker ----

    @Test
    fun calendarMarksBothLoggedDaysAndListsThem() {
        val host = signIn()
        // Both logs exist before the screen opens, so its first load of the month holds both.
        logDayA(firstDay.toString(), listOf(80, 90))
        logDayA(secondDay.toString(), listOf(85, 95))
        host.openLogHistory()
        assertEquals("Calendar", host.text(host.find("header_main_title")!!))
        assertEquals(listOf(10, 17), host.markedDays().sorted())

        host.tapDay(10)
        assertTrue("Day A" in host.texts())
        // One log on day 10 gives two items, in line with the header-plus-log pair per date that
        // list mode counts below.
        assertEquals(2, host.list("events_recycler").adapter!!.itemCount)

        host.tap("list_img")
        // List mode: both dates of the month, each a header and its log.
        assertEquals(4, host.list("events_recycler").adapter!!.itemCount)
        assertEquals(null, host.find("calendarView"))
        // Back from a logged workout, list mode stays.
        host.pickRow("events_recycler", 1)
        host.back()
        assertEquals(4, host.list("events_recycler").adapter!!.itemCount)
        assertEquals(null, host.find("calendarView"))
        // The current month's title carries no year, per title().
        assertEquals(title(month), host.text(host.find("date_text_view")!!))

        (host.find("tab_layout") as TabLayout).getTabAt(1)!!.select()
        host.settle()
        assertEquals("Exercises", host.text(host.find("header_main_title")!!))
    }

    @Test
    fun loggedWorkoutShowsItsSetsIsEditedAndDeleted() {
        val host = signIn()
        logDayA(firstDay.toString(), listOf(80, 90))
        host.openLogHistory()
        host.tapDay(10)
        // Row 0 is the day's header, row 1 its log.
        host.pickRow("events_recycler", 1)
        assertEquals(R.id.logedWorkoutFragment, host.destination())
        val texts = host.texts()
        // The message lists every text on screen, so a failure shows what was there.
        assertTrue(texts.toString(), "Back Squat" in texts && "80" in texts && "90" in texts && "Felt strong" in texts)

        host.tap("edit_button")
        host.chooseMenu("Edit")
        assertEquals(R.id.logWorkoutFragmentNew, host.destination())
        // Leaves the edit screen without saving, back to the logged workout, for the delete path.
        host.navController()!!.popBackStack()
        host.settle()

        host.tap("edit_button")
        host.chooseMenu("Delete")
        // The second tap confirms the dialog, whose button is also labelled Delete.
        host.tap("Delete")
        // Checked on the server, so the deletion must have been sent, not only hidden.
        assertEquals(0, monthLogs())
        assertEquals(R.id.workoutCalendarFragment, host.destination())
    }

    @Test
    fun exerciseLibraryFindsAnExerciseByNameAndOpensItsHistory() {
        val host = signIn()
        host.openLogHistory()
        (host.find("tab_layout") as TabLayout).getTabAt(1)!!.select()
        host.settle()
        // Six exercises in the library before any search.
        assertEquals(6, host.list("recycler_view").adapter!!.itemCount)
        host.type("search_edit_text", "bench")
        host.tap("serch_button_new")
        // "bench" matches only Bench Press.
        assertEquals(1, host.list("recycler_view").adapter!!.itemCount)
        host.pickRow("recycler_view", 0)
        assertEquals(R.id.exerciseDetailsNewFragment, host.destination())
        assertEquals("Bench Press", host.text(host.find("header_main_title")!!))
        host.back()
        // A search with no match empties the list.
        host.type("search_edit_text", "zumba")
        host.tap("serch_button_new")
        assertEquals(0, host.list("recycler_view").adapter!!.itemCount)
        // Clear empties the field and lists every exercise again.
        host.tap("clear_search_button")
        assertEquals("", (host.find("search_edit_text") as EditText).text.toString())
        assertEquals(6, host.list("recycler_view").adapter!!.itemCount)
    }

    @Test
    fun aNewSearchLoadsItsNextPageAfterAnEarlierSearchReachedItsLast() {
        // 25 extra lunge exercises: a first page of 20 leaves a second page of 5.
        addExercises(25, "Lunge", "legs")
        val host = signIn()
        host.openLibrary()
        // The bench search has one result and so ends on its last page; the lunge search after it
        // must start paging again.
        host.type("search_edit_text", "bench")
        host.tap("serch_button_new")
        host.type("search_edit_text", "lunge")
        host.tap("serch_button_new")
        assertEquals(20, host.list("recycler_view").adapter!!.itemCount)
        // Scrolled to the bottom: the next page follows.
        val scroll = host.find("scroll_view") as NestedScrollView
        // Content height minus the view's own height is the largest scroll offset, i.e. the very
        // bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        host.settle()
        // 20 from the first page plus 5 from the second.
        assertEquals(25, host.list("recycler_view").adapter!!.itemCount)
    }

    @Test
    fun theLibraryRebuiltByTheSystemStillOpensTheUsersHistory() {
        val host = signIn()
        logDayA(firstDay.toString(), listOf(80, 90))
        host.openLibrary()
        // Rebuilds the activity and its fragments as the system would; the rebuilt library must
        // still pass the user on when a row is opened.
        host.activity!!.recreate()
        host.settle()
        host.pickRow("recycler_view", 0)
        assertEquals("Back Squat", host.text(host.find("header_main_title")!!))
        // The one squat log made above.
        assertEquals(1, host.list("recycler_view").adapter?.itemCount)
    }

    @Test
    fun exerciseHistoryChartsTheLoggedWeights() {
        val host = signIn()
        // Last month's log peaks at 90 and this month's at 100, so the default range must reach
        // back over both.
        logDayA(firstDay.minusMonths(1).toString(), listOf(80, 90))
        logDayA(firstDay.toString(), listOf(85, 100))
        // Only uuid and title are set on the exercise passed in.
        host.go(R.id.exerciseDetailsNewFragment, "exercise" to Gson().toJson(KIOExercise(uuid = "ex-squat", title = "Back Squat")), "user" to user)
        val chart = host.find("line_chart") as LineChart
        // The first graph type, oldest log first: each log's heaviest set.
        assertEquals(listOf(90f, 100f), chart.data!!.getDataSetByIndex(0).values.map { it.y })
        assertEquals(2, host.list("recycler_view").adapter!!.itemCount)
    }

    @Test
    fun exercisePickerReturnsThePickOrOnlyShowsInLibraryMode() {
        val host = signIn()
        host.openLogHistory()
        // addtolist opens the picker mode, in which a pick returns to the screen underneath.
        host.go(R.id.exercisefragment, "addtolist" to true)
        assertTrue(host.find("header_view")!!.isShown)
        host.pickRow("recycler_view", 1)
        assertEquals(R.id.workoutCalendarFragment, host.destination())
        // The pick comes back as exercise JSON in the savedStateHandle of the entry beneath the
        // picker, which is the current entry once the picker has popped.
        val picked = host.navController()!!.currentBackStackEntry!!.savedStateHandle.get<String>("RESULT_FROM_ADD_EXERCISE")
        assertEquals("Bench Press", Gson().fromJson(picked, KIOExercise::class.java).title)

        // The client home's library: view only.
        host.go(R.id.exercisefragment, "showheader" to true, "disabelitemclick" to true)
        // With disabelitemclick, tapping a row below must leave the user on the library.
        assertEquals("Exercise Library", host.text(host.find("header_main_title")!!))
        host.pickRow("recycler_view", 1)
        assertEquals(R.id.exercisefragment, host.destination())
    }

    /** Binds [holder] to each row in turn, as a list scrolling past them reuses one row. */
    private fun <H : RecyclerView.ViewHolder> RecyclerView.Adapter<H>.bindInTurn(holder: H, vararg rows: Int) =
        rows.forEach { bindViewHolder(holder, it) }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private fun shown(row: RecyclerView.ViewHolder, id: Int) = row.itemView.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aRowOfALoggedWorkoutBoundAgainShowsOnlyItsNewContent() {
        // No sign-in is needed here: the activity only serves as a parent for inflating row
        // holders.
        val parent = RecyclerView(AppHost().launch().activity!!).apply { layoutManager = LinearLayoutManager(context) }
        // Four empty groups: circuit, superset, a plain group with an empty type, and circuit
        // again.
        val groups = listOf("circuit", "superset", "", "circuit").map { Workout(ArrayList(), it) }
        val groupAdapter = LogedExerciseAdapterNew(null, groups, null, KIOExerciseType.WORKOUT.value)
        // One holder is reused for every bind below, as a scrolling list reuses a row.
        val group = groupAdapter.createViewHolder(parent, 0)
        // A superset after a circuit: no circuit header; a circuit after a superset and a plain group: neither's header.
        groupAdapter.bindInTurn(group, 0, 1)
        assertEquals(false, shown(group, R.id.circuit_set_top_container) || shown(group, R.id.circuit_set_properties_container))
        groupAdapter.bindInTurn(group, 2, 3)
        assertEquals(false, shown(group, R.id.superset_title) || shown(group, R.id.others_spacer))
        // After four binds the inner list still has one item decoration, so binds don't stack
        // decorations.
        assertEquals(1, group.itemView.findViewById<RecyclerView>(R.id.exercise_recyclerview).itemDecorationCount)

        val sets = arrayListOf(LoggedData(reps = "5", weight = 80f))
        // Only the first exercise has logged sets; the second is sets x reps with none, the third
        // is type 2.
        val exercises = arrayListOf(WorkoutExercise(exercise_type = 1, logged_data = sets), WorkoutExercise(exercise_type = 1), WorkoutExercise(exercise_type = 2))
        val exerciseAdapter = LogedExerciseDataAdapterNew(exercises, null, false, false, true, KIOExerciseType.WORKOUT.value, false)
        val exercise = exerciseAdapter.createViewHolder(parent, 0)
        exerciseAdapter.bindInTurn(exercise, 0, 1)
        // No sets logged: none of the previous exercise's stay.
        assertEquals(null, exercise.itemView.findViewById<RecyclerView>(R.id.sets_reps_recyclerview).adapter)
        // A reps exercise after sets x reps ones: only its own layout.
        exerciseAdapter.bindInTurn(exercise, 2)
        assertEquals(listOf(false, true), listOf(R.id.included_type_sets_reps, R.id.included_type_reps).map { shown(exercise, it) })

        // The first set is empty, the second has weight and reps.
        val setAdapter = LogedSetAdaperNew(arrayListOf(LoggedData(), LoggedData(reps = "5", weight = 80f)), 0f, null)
        val set = setAdapter.createViewHolder(parent, 0)
        // A set with weight and reps after one without: both show.
        setAdapter.bindInTurn(set, 0, 1)
        assertEquals(true, shown(set, R.id.sets_reps_weight_view) && shown(set, R.id.sets_reps_reps_view))
    }

    // ---- month paging and the total volume ----

    private fun title(m: YearMonth) =
        DateTimeFormatter.ofPattern("MMMM").format(m) + if (m.year != YearMonth.now().year) " ${m.year}" else ""

    @Test
    fun monthArrowsChangeTheMonthAndLoadEachMonthOnce() {
        val host = signIn()
        // Only last month has a log, on day 10.
        logDayA(firstDay.minusMonths(1).toString(), listOf(80))
        host.openLogHistory()
        assertEquals(title(month), host.text(host.find("date_text_view")!!))
        assertEquals(emptyList<Int>(), host.markedDays())

        host.tap("prev_month_image")
        host.waitFor(1000)
        assertEquals(title(month.minusMonths(1)), host.text(host.find("date_text_view")!!))
        assertEquals(listOf(10), host.markedDays())

        // A month already loaded is not asked for again while the screen lives.
        logDayA(month.minusMonths(1).atDay(17).toString(), listOf(80))
        host.tap("next_month_image")
        host.waitFor(1000)
        host.tap("prev_month_image")
        host.waitFor(1000)
        // Day 17 of last month is on the server by now, but going back still shows only day 10,
        // since that month is not requested again.
        assertEquals(listOf(10), host.markedDays())
    }

    @Test
    fun aMonthAnsweredAfterTheUserMovedOnStaysWithItsOwnMonth() {
        val host = signIn()
        logDayA(firstDay.minusMonths(1).toString(), listOf(80))
        logDayA(secondDay.toString(), listOf(80))
        host.openLogHistory()
        // The previous month's logs arrive once the user is back on this month.
        host.whileAnswersWait({ host.find("prev_month_image")!!.performClick() }, { host.find("next_month_image")!!.performClick() })
        assertEquals(title(month), host.text(host.find("date_text_view")!!))
        // Only this month's day 17 is marked; last month's late answer, for day 10, is not drawn
        // onto this month's grid.
        assertEquals(listOf(17), host.markedDays())
    }

    @Test
    fun exerciseHistoryClearsTheCurveWhenAFilterHasNoPoints() {
        val host = signIn()
        // Five months back: within the year filter but outside three months.
        logDayA(firstDay.minusMonths(5).toString(), listOf(80))
        host.go(R.id.exerciseDetailsNewFragment, "exercise" to Gson().toJson(KIOExercise(uuid = "ex-squat", title = "Back Squat")), "user" to user)
        host.tap("year_button")
        val chart = host.find("line_chart") as LineChart
        assertEquals(listOf(80f), chart.data!!.getDataSetByIndex(0).values.map { it.y })
        host.tap("three_month_button")
        // The three-month filter has no point, so the chart is left with no data rather than the
        // year's curve.
        assertEquals(null, chart.data)
    }

    @Test
    fun totalVolumeCountsOnlyCompletedSets() {
        val host = signIn()
        // 100 kg x 5 reps ticked = 500; the unticked 50 kg set would have raised it to 750.
        logDayA(firstDay.toString(), listOf(100, 50), lastSetDone = false)
        host.openLogHistory()
        host.tapDay(10)
        host.pickRow("events_recycler", 1)
        assertEquals("Total volume: 500 kg", host.text(host.find("total_volume")!!))
    }

}
