/*
 * Binds the plans list screen's views on behalf of a PlansListFragment. At construction it looks
 * up the scroll view, recycler, refresh layout, search field and buttons in the fragment's view.
 * It also gives the recycler a PlansAdapter and tints controls with the theme's accent colour.
 * After that, callers set the title for a section, push new plan lists and apply search text, all
 * through that one adapter. Every lookup calls requireView, so the presenter must only be created
 * while the fragment has a view.
 */
package com.valterel.kahunas.coach.plans

import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.uiUtils.PlansAdapter
import com.valterel.kahunas.uiUtils.Section

class PlansListPresenter(var controller : PlansListFragment) {

    var scrollView : NestedScrollView? = null
    var itemsRecycler : RecyclerView? = null
    var swipeRefreshLayout : SwipeRefreshLayout? = null
    var searchTextField : EditText? = null
    var clearButton : ImageButton? = null
    var createButton : ImageButton? = null

    /**
     * initUI has to run first. setTheme reaches createButton and searchTextField through safe
     * calls, so with the order swapped they would still be null and would stay untinted without
     * any error.
     */
    init {
        initUI()
        setTheme()
    }

    fun setTheme() {
        val accentColor = KIOThemeManager.shared.accentColor()
        // With no accent colour, the back button, create button and search cursor all keep their
        // default look.
        if (accentColor != null) {
            val accentColorInt = accentColor.toInt()
            controller.requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(accentColorInt)
            createButton?.imageTintList = ColorStateList.valueOf(accentColorInt)
            searchTextField?.let { searchTextField ->
                searchTextField.setCursorColor(controller.requireContext(), accentColorInt)
            }
        }
    }

    private fun initUI() {
        scrollView = controller.requireView().findViewById(R.id.scroll_view)
        itemsRecycler = controller.requireView().findViewById(R.id.recycler_view)
        itemsRecycler?.adapter = PlansAdapter()
        swipeRefreshLayout = controller.requireView().findViewById(R.id.swipe_refresh_layout)

        searchTextField = controller.requireView().findViewById(R.id.search_edit_text)
        clearButton = controller.requireView().findViewById(R.id.clear_search_button)
        createButton = controller.requireView().findViewById(R.id.create_button)
    }

    /**
     * Only check-ins, Q&A and the fallback hide the create button; diet, workout and supplement
     * plans leave its visibility as it was. Vault is the one section PlansFragment lists without
     * its own branch, so it gets the fallback title.
     */
    fun setTitleForSection(section : Section) {
        when(section) {
            Section.DietPlans -> {
                controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(R.string.diet_plans)
            }
            Section.WorkoutPlans -> {
                controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(R.string.workout_plans)
            }
            Section.SupplementPlans -> {
                controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(R.string.supplement_plans)
            }
            Section.CheckIns -> {
                controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(R.string.check_ins)
                createButton?.visibility = View.GONE
            }
            Section.QnA -> {
                controller.requireView().findViewById<TextView>(R.id.title_text_view).setText("Q&A")
                createButton?.visibility = View.GONE
            }

            else -> {
                controller.requireView().findViewById<TextView>(R.id.title_text_view).setText("Plans")
                createButton?.visibility = View.GONE
            }
        }
    }

    /**
     * If the recycler is missing or holds another adapter type, the safe cast yields null and the
     * update is dropped.
     */
    fun updateList(array : ArrayList<KIOPlan>?) {
        val adapter = itemsRecycler?.adapter as? PlansAdapter
        adapter?.updateItems(array)
    }

    fun search(text : String) {
        val adapter = itemsRecycler?.adapter as? PlansAdapter
        adapter?.searchText = text
        // Nothing here redraws the list when searchText is set, so every row is rebound to reflect
        // the new text.
        adapter?.notifyDataSetChanged()
    }

}
