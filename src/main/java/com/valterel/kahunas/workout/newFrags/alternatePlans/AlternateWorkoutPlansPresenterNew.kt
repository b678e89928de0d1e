/*
 * Presenter for the alternate workout plans screen, built from its fragment. On construction it
 * looks up the list, header title, back and add buttons in the fragment's view. It sets the title,
 * shows the add button to coaches only, and tints that button with the theme accent color.
 */
package com.valterel.kahunas.workout.newFrags.alternatePlans

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class AlternateWorkoutPlansPresenterNew(var controller: AlternateWorkoutPlansFragmentNew) {

    var recyclerView: RecyclerView? = null

    var titleTextView: TextView? = null

    var backButton: ImageButton? = null

    var addButton: ImageView? = null

    /**
     * Runs during construction, so the fragment's view must already exist or the !! lookups in
     * initUI throw.
     */
    init {
        initUI()
        setTheme()
    }

    private fun initUI() {
        recyclerView = controller.view!!.findViewById(R.id.alternate_workout_plans_recyclerview)
        titleTextView = controller.view!!.findViewById(R.id.header_main_title)
        backButton = controller.view!!.findViewById(R.id.back_btn)
        addButton = controller.view!!.findViewById(R.id.add_plan_button)

        titleTextView?.text = controller.context?.resources?.getString(R.string.workout_plans)

        val user = DataManager.shared.currentUser
        // A missing user counts as a non-coach. The button is only ever made visible here and
        // never hidden, so for non-coaches its layout default applies.
        val isCoach = user?.isCoach ?: false
        if (isCoach) {
            addButton?.visibility = View.VISIBLE
        }
    }

    private fun setTheme() {
        val accentColor = KIOThemeManager.shared.accentColor()
        // No tint is applied when the theme manager returns no accent color.
        accentColor?.let {
            addButton?.imageTintList =  ColorStateList.valueOf(it)
        }
    }
}
