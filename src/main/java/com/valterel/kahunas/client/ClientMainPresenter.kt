/*
 * Finds the client home's views once, when it is built, and fills the header from DataManager's
 * current user. The tiles start from a default section list rebuilt for that user and are
 * reordered by the saved order in customSectionList. setHeader calls setUser, and setUser ends
 * with checkSections, so each header refresh also refreshes the tiles unless the edit-mode header
 * is showing. Tile taps go back through the fragment's provider. It must be built after the
 * fragment's view exists, since init calls requireView.
 */
package com.valterel.kahunas.client

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter

/**
 * The client home's views: header, tiles (in the order the client saved), edit-mode header,
 * check-in buttons with the upload progress, and the goal countdown.
 */
class ClientMainPresenter(var controller: ClientMainFragment) {

    var sectionsRecyclerView: RecyclerView? = null
    var dailyCheckInButton: View? = null
    var listEditModeCancelBtn: View? = null
    var listEditModeSaveBtn: View? = null
    var listEditModeHeaderView: View? = null
    var goalCountDownView: View? = null
    var isClientHasGoalCountDown: Boolean = false

    // Every section the client's plans and settings offer, in the default order.
    var defaultSectionsList: ArrayList<Section>? = ArrayList()

    // The tiles as the client arranged them: the saved order, then sections offered since.
    val customSectionList: ArrayList<Section>?
        get() {
            // Returns null only when defaultSectionsList is null.
            val default = defaultSectionsList ?: return null
            // Saved sections that are no longer offered are dropped, and unsaved offered ones are
            // appended in default order. For example, default [A, B, C, D] and saved [C, X, A]
            // give [C, A] + [B, D] = [C, A, B, D].
            val saved = DataManager.shared.getSectionsList()?.filter { it in default } ?: emptyList()
            return ArrayList(saved + default.filter { it !in saved })
        }

    /**
     * The views are looked up first, and the defaults are built before the adapter because
     * customSectionList reads them. setHeader comes last because it reaches checkSections, which
     * needs the adapter and the edit-mode header.
     */
    init {
        val view = controller.requireView()
        sectionsRecyclerView = view.findViewById(R.id.sections_recycler_view)
        dailyCheckInButton = view.findViewById(R.id.daily_check_in_button)
        listEditModeCancelBtn = view.findViewById(R.id.list_edit_mode_cancel_btn)
        listEditModeSaveBtn = view.findViewById(R.id.list_edit_mode_save_btn)
        listEditModeHeaderView = view.findViewById(R.id.list_edit_mode_header_view)
        goalCountDownView = view.findViewById(R.id.goal_count_down_view)
        updateDefaultSections(DataManager.shared.currentUser)
        sectionsRecyclerView?.layoutManager = GridLayoutManager(controller.context, 2)
        // The grid has two columns and long clicks do nothing here. controller.provider is read
        // when a tile is tapped, so the tap uses whichever provider the fragment holds at that
        // moment.
        sectionsRecyclerView?.adapter = SectionsAdapter(customSectionList ?: ArrayList(), onLongClick = {}) { section ->
            controller.provider?.navigateToSection(section)
        }
        setHeader()
    }

    fun setUploadingProgress(progress: Float) {
        // Does nothing when the fragment has no view or the layout has no such bar.
        val bar = controller.view?.findViewById<ProgressBar>(R.id.check_in_upload_progress) ?: return
        bar.progress = progress.toInt()
        // The bar is shown only strictly between 0 and 100, so both 0 and 100 hide it. For
        // example, 42.7 shows it with progress 42, because toInt truncates.
        bar.visibility = if (progress > 0f && progress < 100f) View.VISIBLE else View.GONE
    }

    fun setUser(user: KIOUser) {
        val view = controller.view ?: return
        view.findViewById<Button>(R.id.profile_button_area).text = user.fullName
        val avatar = view.findViewById<ImageView>(R.id.avatar_image_view)
        // With no profile image, nothing is loaded and the avatar keeps whatever it showed before.
        if (!user.profile.isNullOrEmpty()) Glide.with(avatar.context).load(ApiHelper().getUrlWithHeaders(user.profile)).into(avatar)
        // The check-in button appears only when the user has a check-in form id, and the daily
        // check-in button only when they have a habit form id.
        view.findViewById<View>(R.id.check_in_button).visibility = if (user.check_in_form_id.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.check_in_name_text_view).text = user.checkinName ?: ""
        dailyCheckInButton?.visibility = if (user.habit_form_id.isNullOrEmpty()) View.GONE else View.VISIBLE
        checkSections()
    }

    fun setHeader() {
        // Does nothing while there is no current user.
        DataManager.shared.currentUser?.let { setUser(it) }
    }

    // Shows the tiles again for the current user (outside edit mode).
    fun checkSections() {
        updateDefaultSections(DataManager.shared.currentUser)
        (sectionsRecyclerView?.adapter as? SectionsAdapter)?.let {
            // A missing edit-mode header view also compares as not VISIBLE, so the tiles are reset
            // in that case too.
            if (listEditModeHeaderView?.visibility != View.VISIBLE) it.setIsEditMode(false, customSectionList)
        }
    }

    /**
     * Rebuilds the offered sections in a fixed order, then keeps only those whose isVisible is
     * true, in the same order.
     */
    private fun updateDefaultSections(user: KIOUser?) {
        defaultSectionsList = arrayListOf(
            Section.WorkoutPlans, Section.DietPlans, Section.SupplementPlans, Section.CheckIns,
            Section.DailyCheckIns, Section.Goal, Section.VideoLib, Section.Notes, Section.Cardio,
            Section.Calendar
        ).apply {
            // Welcome Pack is offered only to a user with a non-empty welcome_pack, so a null user
            // never gets it.
            if (!user?.welcome_pack.isNullOrEmpty()) add(Section.WelcomePack)
        }.filterTo(ArrayList()) { it.isVisible }
    }
}
