/*
 * Binds the plans list screen's views. On construction it looks up views from the fragment's
 * inflated layout, puts a PlansAdapterNew on the list and tints the create button and the search
 * cursor with the theme's accent color. It can only be built once the fragment's view exists,
 * since every lookup uses requireView. Afterwards callers set the header per section, and they
 * push items and search text through the adapter.
 */
package com.valterel.kahunas.coach.plans.newFrag

import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutProgram
import com.valterel.kahunas.uiUtils.PlansAdapterNew
import com.valterel.kahunas.uiUtils.Section

class PlansListPresenterNew(var controller: PlansListFragmentNew) {

    var searchTextField: EditText? = null
    var itemsRecycler: RecyclerView? = null
    var scrollView: NestedScrollView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var clearButton: ImageButton? = null
    var createButton: LinearLayout? = null


    init {

        // initUI must run first, because setTheme reads createButton and searchTextField; before
        // initUI they are null, and the safe calls would silently skip the tint.
        initUI()
        setTheme()
    }

    /**
     * If the theme manager returns no accent color, nothing is tinted and the layout's own colors
     * remain.
     */
    fun setTheme() {

        // Accent color
        KIOThemeManager.shared.accentColor()?.let { accentColor ->


            createButton?.backgroundTintList = ColorStateList.valueOf(accentColor)

            searchTextField?.let {

                it.setCursorColor(
                    controller.requireContext(),
                    accentColor
                )
            }
        }
    }

    private fun initUI() {
        scrollView = controller.requireView().findViewById(R.id.scroll_view)

        itemsRecycler = controller.requireView().findViewById(R.id.recycler_view)
        // updateList and search both find this adapter by a safe cast and do nothing if another
        // adapter type replaces it.
        itemsRecycler?.adapter = PlansAdapterNew()


        swipeRefreshLayout = controller.requireView().findViewById(R.id.swipe_refresh_layout)

        searchTextField = controller.requireView().findViewById(R.id.search_edit_text)
        clearButton = controller.requireView().findViewById(R.id.clear_search_button)


        createButton = controller.requireView().findViewById(R.id.create_button_new)


    }


    /**
     * The create button is only ever hidden here, never shown again. After CheckIns, QnA or
     * another section, a later call with a plan section leaves it hidden.
     */
    fun setTitleForSection(section: Section) {

        when (section) {


            Section.WorkoutPlans -> {
                controller.requireView().findViewById<TextView>(R.id.header_main_title)
                    .setText(R.string.workout_plans)
            }

            Section.DietPlans -> {
                controller.requireView().findViewById<TextView>(R.id.header_main_title)
                    .setText(R.string.diet_plans)
            }

            Section.SupplementPlans -> {
                controller.requireView().findViewById<TextView>(R.id.header_main_title)
                    .setText(R.string.supplement_plans)
            }

            Section.CheckIns -> {
                controller.requireView().findViewById<TextView>(R.id.header_main_title)
                    .setText(R.string.check_ins)

                createButton?.visibility = View.GONE
            }

            Section.QnA -> {
                controller.requireView().findViewById<TextView>(R.id.header_main_title).text = "Q&A"

                createButton?.visibility = View.GONE
            }

            else -> {
                controller.requireView().findViewById<TextView>(R.id.header_main_title).text =
                    "Plans"

                createButton?.visibility = View.GONE
            }


        }
    }

    fun updateList(array: ArrayList<KIOWorkoutProgram>) {
        val adapter = itemsRecycler?.adapter as? PlansAdapterNew
        adapter?.updateItems(array)
    }

    fun search(text: String) {
        val adapter = (itemsRecycler?.adapter as? PlansAdapterNew)

        adapter?.let {
            // The adapter only receives the query and redraws every row; the item list passed to
            // updateList is not changed here.
            it.searchText = text
            it.notifyDataSetChanged()
        }
    }
}
