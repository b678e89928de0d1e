/*
 * Finds the exercise list screen's views in the fragment's inflated layout and tints the search
 * controls with the theme accent color. It also passes list data and search text on to the
 * recycler's adapter. The constructor looks up the views first and applies the theme second,
 * because theming reads the search views found during lookup. updateList and search act only when
 * the recycler holds an ExerciseAdapterNew, and otherwise do nothing.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exercises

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
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise

class ExercisePresenter (var controller: ExerciseFragment){

    var itemsRecycler : RecyclerView? = null
    var scrollView : NestedScrollView? = null
    var swipeRefreshLayout : SwipeRefreshLayout? = null
    var searchTextField: EditText? = null
    var clearButton : ImageButton? = null
    var serchButton : LinearLayout? = null

    var headerView : View? = null
    var headerBackBtn : ImageButton? = null
    var headerMainTitle : TextView? = null

    /**
     * Construct this only after the fragment's view exists, because initUI dereferences
     * controller.view with !! and throws when it is null.
     */
    init {
        initUI()
        setTheme()
    }

    private fun initUI(){
        scrollView = controller.view!!.findViewById(R.id.scroll_view)
        itemsRecycler = controller.view!!.findViewById(R.id.recycler_view)
        itemsRecycler?.adapter = ExerciseAdapterNew()

        swipeRefreshLayout = controller.view!!.findViewById(R.id.swipe_refresh_layout)

        searchTextField = controller.view!!.findViewById(R.id.search_edit_text)
        clearButton = controller.view!!.findViewById(R.id.clear_search_button)

        serchButton = controller.view!!.findViewById(R.id.serch_button_new)

        headerView = controller.view!!.findViewById(R.id.header_view)
        // The back button is looked up inside header_view rather than the whole layout, so the
        // match is limited to that header's back_btn.
        headerBackBtn = controller.view!!.findViewById<View>(R.id.header_view).findViewById(R.id.back_btn)
        headerMainTitle = controller.view!!.findViewById(R.id.header_main_title)
    }

    private fun setTheme(){
        // When the theme manager returns null, neither the search button tint nor the cursor color
        // is changed.
        KIOThemeManager.shared.accentColor()?.let {
            serchButton?.backgroundTintList = ColorStateList.valueOf(it)
            searchTextField?.let { editText ->
                editText.setCursorColor(controller.requireContext(), it)
            }
        }
    }

    fun updateList(array : ArrayList<KIOExercise>){
        val adapter = itemsRecycler?.adapter
        if (adapter is ExerciseAdapterNew){
            adapter.updateItems(array)
        }
    }

    fun search(text : String){
        val adapter = itemsRecycler?.adapter
        if (adapter is ExerciseAdapterNew){
            adapter.searchText = text
            // notifyDataSetChanged rebinds every row, so the new search text reaches all visible
            // items.
            adapter.notifyDataSetChanged()
        }
    }

}
