/*
 * Runs the food search screen for a client adding to a nutrition log and for a coach editing a
 * diet plan. It checks destinations, shown texts and the foods held by
 * KIONutritionLogManager.shared. searchFood waits 600 ms on the app's clock so the typed search
 * runs and is answered. leaveBeforeTheAnswer starts a request and leaves the screen while holding
 * the lock on RestServer's class, so any answer can arrive only after the screen is gone.
 */
package com.valterel.kahunas.diet

import android.os.Looper
import android.widget.EditText
import androidx.core.os.bundleOf
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.RestServer
import java.time.Duration

/** The food searches, opened from the client's nutrition log and the coach's diet plan editor. */
@RunWith(RobolectricTestRunner::class)
class FoodSearchTest : RestTestSupport() {

    private fun AppHost.searchFood(text: String) {
        type("search_input_text", text)
        // waitFor advances the clock in 100 ms steps and settles after each, so the search started
        // by typing runs and its answer is shown within these 600 ms.
        waitFor(600)
    }

    private fun AppHost.destination() = navController()!!.currentDestination!!.id

    /** Starts a search, then leaves the screen before the stand-in answers it. */
    private fun AppHost.leaveBeforeTheAnswer(start: () -> Unit) {
        // The screen is left and the looper idled while this lock is held, and the answer waits
        // behind it.
        synchronized(RestServer::class.java) {
            start()
            // This calls the activity's onBackPressed directly. AppHost.back would settle, and
            // settle counts the held request as a call in flight, so it would spin until its time
            // limit.
            activity!!.onBackPressed()
            // Only the main looper is idled here, to let the screen close before the lock is
            // released.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Once the lock is released, the late answer arrives after the screen has closed.
        settle()
    }

    @Test
    fun clientAddsFoodsFromTheSearchToTheFirstMeal() {
        val host = launchAs("logger@example.com", "logger123")
        host.tap("Nutrition Plans")
        host.tap("plain_screen_food_search")
        host.searchFood("egg")
        assertTrue(host.texts().containsAll(listOf("Egg", "72kcal", "6g")))
        // The swipe reveals the row's buttons, and tapRowEnd hits the right end of the row, where
        // they show.
        host.swipe("#0 Egg")
        host.tapRowEnd("#0 Egg")
        assertEquals(R.id.DietPlanFragment, host.destination())
        // Meal 0 of the current log day is Breakfast, and the added food lands there.
        val breakfast = KIONutritionLogManager.shared.currentLogDay!!.meals!![0]
        assertEquals("Breakfast" to listOf("Egg"), breakfast.title to breakfast.foods!!.map { it.name })

        // Recent foods, several at once: a long press starts the choice.
        host.tap("plain_screen_food_search")
        host.searchFood("oat")
        host.swipe("#0 title_text_view")
        host.tapRowEnd("#0 title_text_view")
        host.tap("plain_screen_food_search")
        host.tap("Recent")
        assertTrue(host.texts().containsAll(listOf("Egg", "Rolled Oats")))
        // The long press starts multiple choice; ticking two rows makes the add button count 2.
        host.longPress("#0 title_text_view")
        host.tap("#0 checkbox_container")
        host.tap("#1 checkbox_container")
        assertTrue("Add Food Items (2)" in host.texts())
        host.tap("add_selected_items_btn")
        assertEquals(R.id.DietPlanFragment, host.destination())
        // The two recent foods are added after the Egg and Rolled Oats added one at a time.
        assertEquals(listOf("Egg", "Rolled Oats", "Rolled Oats", "Egg"),
            KIONutritionLogManager.shared.currentLogDay!!.meals!![0].foods!!.map { it.name })
    }

    @Test
    fun leavingTheSearchBeforeItRunsOrIsAnsweredKeepsTheAppRunning() {
        val host = launchAs("client@example.com", "client123")
        // The log gets a single meal so that selectedMealPosition 0 has a meal to refer to.
        KIONutritionLogManager.shared.initialize(KIODietPlan(uuid = "diet-1", meals = arrayListOf(KIODietMeal("Breakfast"))))
        // This records where the app starts, so the final check shows that every search screen was
        // left.
        val home = host.destination()
        fun open() {
            host.navController()!!.navigate(R.id.searchFoodFragment, bundleOf("selectedMealPosition" to 0))
            host.settle()
        }
        // Typed, then left before the search runs.
        open()
        host.type("search_input_text", "egg")
        host.back()
        // The search's delay runs out after the screen has already gone.
        host.waitFor(600)
        // Left before the answer to the client's own foods, then to a search that finds nothing.
        open()
        host.leaveBeforeTheAnswer { (host.find("tablayoutfood") as TabLayout).getTabAt(2)!!.select() }
        open()
        host.leaveBeforeTheAnswer {
            (host.find("search_input_text") as EditText).setText("zzzz")
            // Inside the lock, the main looper runs 500 ms so the delayed search for "zzzz" starts
            // and its request waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertEquals(home, host.destination())
    }

    @Test
    fun coachPicksAFoodForTheDietPlanBeingEdited() {
        val host = launchAs("coach@example.com", "coach123")
        host.tap("Nutrition Plans")
        // With no id this picks the first plan in the list shown last, then waits for its details
        // to load.
        host.pickRow(null, 0)
        host.waitFor(600)
        host.tap("menu_button")
        host.chooseMenu("Edit")
        host.tap("plain_screen_food_search")
        // Typed, then left before the search runs.
        host.type("search_input_text", "egg")
        host.back()
        host.waitFor(600)
        host.tap("plain_screen_food_search")
        host.searchFood("egg")
        host.pickRow("foods_recycler_view", 0)
        assertEquals(R.id.editFoodFragment, host.destination())
        val args = host.navController()!!.currentBackStackEntry!!.arguments!!
        assertEquals("Egg", Gson().fromJson(args.getString("food"), KIODietFood::class.java).name)
        // The food editor receives the diet plan editor's id as its "destination", and the
        // selected food arrives in it as JSON.
        assertEquals(R.id.editDietPlanFragment, args.getInt("destination"))
    }
}
