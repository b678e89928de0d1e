/*
 * Drives the workout plan screen of its fragment. It looks up the views once, tints them with the
 * accent color, and then shows or hides sections according to the plan's type and whether the
 * current user is a client or a coach. setPlan is the entry point for each plan: setWorkoutPlan
 * first hides every type-specific section and then enables the Simple, Detailed or PDF set. For
 * Detailed plans it builds one day fragment per workout day, feeds them to a ViewPager2 through
 * the nested PagerAdapter and links that pager to the tab layout, whose selection decides whether
 * the log button shows. preparedNextDay reads a saved JSON record keyed by the current plan UUID
 * and moves the tabs and pager to its stored day position.
 */
package com.valterel.kahunas.workout.newFrags.viewWorkoutPlan

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.GlideImageGetter
import com.valterel.kahunas.supportingFiles.GridSpacingItemDecoration
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.ViewPager2ViewHeightAnimator
import com.valterel.kahunas.supportingFiles.newModels.KIOPlanType
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutPlanNew
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.valterel.kahunas.supportingFiles.newModels.PreparedNextWorkoutDay
import com.valterel.kahunas.workout.newFrags.adapter.DocumentsAttachmentAdapterNew
import com.valterel.kahunas.workout.newFrags.adapter.TagsAdapter
import com.valterel.kahunas.workout.newFrags.viewWorkoutDay.ViewWorkoutDayFragmentNew
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The presenter reaches every view through controller.requireView(), so it must be built only
 * after the fragment's view exists; otherwise construction throws.
 */
class ViewWorkoutPlanPresenter(private val controller: ViewWorkoutPlanFragment) {

    /**
     * All view fields are nullable and filled once in initUI; each later use goes through a safe
     * call and silently does nothing when a view is null.
     */
    var headerTitle: TextView? = null
    var simpleArrayAdapter: ArrayAdapter<String>? = null
    var headerBackBtn: ImageButton? = null
    var headerLogBookBtn: ImageButton? = null
    var editButton: ImageView? = null
    var addButton: ImageView? = null
    var workoutSummaryDescription: TextView? = null
    var workoutContentDescription: HtmlTextView? = null
    var workoutSummaryContentContainer: LinearLayout? = null
    var listLayout: LinearLayout? = null
    var workoutSummaryContainer: LinearLayout? = null
    var workoutContentContainer: LinearLayout? = null
    var tagsRecyclerView: RecyclerView? = null
    var viewPager2ViewHeightAnimator: ViewPager2ViewHeightAnimator? = null
    var viewPager: ViewPager2? = null
    var logWorkoutBtn: Button? = null
    var botomBorder: View? = null
    var headerAltPlans: ImageButton? = null
    var attachmentsRecyclerView: RecyclerView? = null
    var tabLayout: TabLayout? = null
    var listImg: ImageView? = null
    var arrow: ImageView? = null
    var programOverviewContainer: LinearLayout? = null
    /**
     * Holds one day fragment per workout day of a Detailed plan. enablePlanTypeDetailed replaces
     * it with a fresh list each time it runs, and initViewPager hands it to the pager adapter.
     */
    var fragments: ArrayList<ViewWorkoutDayFragmentNew> = ArrayList()
    /**
     * Holds the short description of a Detailed plan for showProgramOverviw. It stays empty until
     * such a plan has a non-empty short description, and it is not reset when a later plan has
     * none.
     */
    var programOvwrviewText = ""
    private val documentsAttachmentsAdapter = DocumentsAttachmentAdapterNew()
    private val tagsAdapter = TagsAdapter()
    var spinner: Spinner? = null
    /**
     * Index of the selected day tab. It is set from the saved prepared day and from each tab
     * selection, and it picks the workout day for the log button rule.
     */
    var selectedPositionTab = 0
    /**
     * Backing list of simpleArrayAdapter. ArrayAdapter keeps this list by reference, so items
     * added here later appear after notifyDataSetChanged.
     */
    val titlesArrayList = arrayListOf<String>()
    /**
     * Last decoded saved day record. It is only overwritten when a saved string exists, so a
     * previous value stays when none is found.
     */
    var preparedNextWorkoutDay: PreparedNextWorkoutDay? = null

    /**
     * The order matters because initUI fills the view fields that every later step reads. At this
     * point no pager adapter exists yet, so preparedNextDay only applies the stored position to
     * selectedPositionTab and to whatever tabs exist. The header starts with the static title
     * showing instead of the spinner.
     */
    init {
        initUI()
        setTheme()
        preparedNextDay()
        initAdapters()
        setTitleInsteadSpinner(true)
    }

    /**
     * Binds each view field by id from the fragment's root view. The height animator is created
     * here but is attached to the pager only in initViewPager.
     */
    private fun initUI() {
        headerTitle =
            controller.requireView().findViewById(R.id.header_main_title)
        headerBackBtn =
            controller.requireView().findViewById(R.id.back_btn)
        headerLogBookBtn =
            controller.requireView().findViewById(R.id.workout_logbook_btn)
        headerAltPlans =
            controller.requireView().findViewById(R.id.change_workout_plan_btn)
        editButton =
            controller.requireView().findViewById(R.id.edit_button)
        addButton =
            controller.requireView().findViewById(R.id.add_plan_button)
        listImg =
            controller.requireView().findViewById(R.id.list_img)
        arrow =
            controller.requireView().findViewById(R.id.arrow)
        listLayout =
            controller.requireView().findViewById(R.id.list_layout)
        spinner =
            controller.requireView().findViewById(R.id.spinner)
        tabLayout =
            controller.requireView().findViewById(R.id.tab_layout)
        viewPager =
            controller.requireView().findViewById(R.id.view_pager)
        attachmentsRecyclerView =
            controller.requireView().findViewById(R.id.attachments_recycler_view)
        tagsRecyclerView =
            controller.requireView().findViewById(R.id.tags_recycler_view)
        programOverviewContainer =
            controller.requireView().findViewById(R.id.program_overview_container)
        workoutSummaryContainer =
            controller.requireView().findViewById(R.id.workout_summary_container)
        workoutContentContainer =
            controller.requireView().findViewById(R.id.workout_content_container)
        workoutSummaryDescription =
            controller.requireView().findViewById(R.id.workout_summary_description)
        workoutContentDescription =
            controller.requireView().findViewById(R.id.workout_content_description)
        logWorkoutBtn =
            controller.requireView().findViewById(R.id.log_workout_btn)
        botomBorder =
            controller.requireView().findViewById(R.id.botom_border)
        workoutSummaryContentContainer =
            controller.requireView().findViewById(R.id.workout_summary_content_container)
        viewPager2ViewHeightAnimator = ViewPager2ViewHeightAnimator()
    }

    /**
     * Returns early without any tinting when no accent color is available, which leaves the
     * layout's own colors. The tab strip background gets the accent at alpha 20 out of 255, about
     * 8 percent opacity. Unselected tab text is grey and selected tab text uses the accent.
     */
    private fun setTheme() {
        val accentColor = KIOThemeManager.shared.accentColor() ?: return
        val transparentAccent = ColorUtils.setAlphaComponent(accentColor, 20)
        logWorkoutBtn?.setBackgroundColor(accentColor)
        controller.context?.resources?.getColor(R.color.greyTitleColor, controller.context?.theme)?.let {
            tabLayout?.setTabTextColors(it, accentColor)
        }
        tabLayout?.setBackgroundColor(transparentAccent)
        tabLayout?.setSelectedTabIndicatorColor(accentColor)
        listImg?.imageTintList = ColorStateList.valueOf(accentColor)
        arrow?.imageTintList = ColorStateList.valueOf(accentColor)
        listLayout?.backgroundTintList = ColorStateList.valueOf(accentColor)
        editButton?.imageTintList = ColorStateList.valueOf(accentColor)
        addButton?.imageTintList = ColorStateList.valueOf(accentColor)
    }

    /**
     * Renders the plan, then chooses the header actions. Clients get the calendar buttons. For
     * everyone else the edit button is considered only when the view model has no currentUser, and
     * viewEditPlanButton still requires a coach.
     */
    fun setPlan(plan: KIOWorkoutPlanNew?) {
        setWorkoutPlan(plan)
        if(DataManager.shared.currentUser?.isClient() == true){
            viewCalendarButton()
        }else{
            if(controller.viewModel?.currentUser == null){
                viewEditPlanButton(plan)
            }
        }

    }

    /**
     * Only ever makes the add button visible, and only for coaches; nothing here hides it again.
     */
    fun viewAddPLanButton(){
        if(DataManager.shared.currentUser?.isCoach() == true){
            addButton?.visibility = View.VISIBLE
        }
    }

    /**
     * The alternative plans button requires a client, while the logbook button is shown to every
     * caller of this method whatever their role.
     */
    fun viewCalendarButton(){
        if(DataManager.shared.currentUser?.isClient() == true){
            headerAltPlans?.visibility =  View.VISIBLE
        }
        headerLogBookBtn?.visibility = View.VISIBLE
    }

    /**
     * Makes the edit button visible for coaches only; it never hides the button.
     */
    fun viewEditPlanButton(plan: KIOWorkoutPlanNew?){
        if(DataManager.shared.currentUser?.isCoach() == true){
            editButton?.visibility = View.VISIBLE
        }
    }

    /**
     * true shows the static title and removes the spinner from layout; false does the reverse.
     * GONE is used so the hidden view takes no space.
     */
    fun setTitleInsteadSpinner(isShow: Boolean) {
        if (isShow) {
            headerTitle?.visibility = View.VISIBLE
            spinner?.visibility = View.GONE
        } else if (!isShow) {
            headerTitle?.visibility = View.GONE
            spinner?.visibility = View.VISIBLE
        }
    }

    /**
     * Pops a menu anchored to the edit button with item ids 1 and 2 and passes the tapped id to
     * completion, so callers read 1 as Edit and 2 as Delete. For Detailed plans the first item,
     * Edit, is hidden and only Delete remains.
     */
    fun showAttachmentsMenu(
        plan: KIOWorkoutPlanNew?,
        completion: (Int) -> Unit
    ) {
        val popupMenu = PopupMenu(controller.context, editButton)
        popupMenu.menu.add(0, 1, 1, "Edit")
        popupMenu.menu.add(0, 2, 2, "Delete")
        if (plan?.workout_plan?.type?.id == KIOPlanType.Detailed.value) {
            popupMenu.menu.getItem(0).isVisible = false
        }
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> {
                    completion(1)
                }
                2 -> {
                    completion(2)
                }
            }
            // Returning true marks each click as handled.
            true
        }
        popupMenu.show()
    }

    /**
     * Switches the header to the plan spinner and shows whichever calendar and add buttons the
     * user's role allows. positionSavedPlan must be a valid index into fieldItem.
     */
    fun setupInputDropdown(
        fieldItem: ArrayList<String?>,
        positionSavedPlan: Int,
        selectedPlan: (Int) -> Unit
    ) {
        println("WORKOUTS_PLAN_NAMES $fieldItem")
        setTitleInsteadSpinner(false)
        viewCalendarButton()
        viewAddPLanButton()
        // When the fragment has no context, the spinner gets no adapter.
        spinner?.adapter =  controller.context?.let { ArrayAdapter(it, R.layout.item_spinner_new, fieldItem) }
        spinner?.setSelection(positionSavedPlan)
        // The listener is attached after setSelection, but Spinner still reports its selection
        // when it next lays out, so selectedPlan can fire once with positionSavedPlan.
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedPlan(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Clears every type-specific section before enabling one, so switching from a Detailed plan to
     * a PDF plan leaves no tabs behind. A null plan or an unknown type id leaves all three section
     * groups hidden.
     */
    private fun setWorkoutPlan(plan: KIOWorkoutPlanNew?) {
        println("GET_TYPE_OF_PLAN ${plan?.workout_plan?.type?.name}")
        println("GETED_PLAN ${plan?.workout_plan}")
        if (headerTitle != null) {
            headerTitle?.text = plan?.workout_plan?.title
        }

        if(controller.viewModel?.currentUser == null){
            viewEditPlanButton(plan)
        }

        hideDetailed()
        hideSimple()
        hidePDF()
        when (plan?.workout_plan?.type?.id) {
            KIOPlanType.Simple.value -> {
                enablePlanTypeSimple(plan)
            }
            KIOPlanType.Detailed.value -> {
                enablePlanTypeDetailed(plan)
            }
            KIOPlanType.PDF.value -> {
                enablePlanTypePDF(plan)
            }
        }
    }

    /**
     * The shared summary and content wrapper becomes visible when either description is non-empty,
     * while each inner container shows only for its own text. Tags appear only for coaches, media
     * attachments appear for any user, and clients also get the log button with its bottom border.
     */
    private fun enablePlanTypeSimple(plan: KIOWorkoutPlanNew?) {

        if (plan?.workout_plan?.short_desc.isNullOrEmpty().not()) {
            workoutSummaryContentContainer?.visibility = View.VISIBLE
            workoutSummaryContainer?.visibility = View.VISIBLE
            workoutSummaryDescription?.text = plan?.workout_plan?.short_desc
        }

        if (plan?.workout_plan?.long_desc.isNullOrEmpty().not()) {
            workoutSummaryContentContainer?.visibility = View.VISIBLE
            workoutContentContainer?.visibility = View.VISIBLE
            // long_desc is known to be non-empty here; the empty fallback only satisfies the
            // non-null parameter.
            settingHtmlDescription(plan?.workout_plan?.long_desc ?: "")
        }

        if (plan?.workout_plan?.tags != null) {
            if(DataManager.shared.currentUser?.isCoach() ?: false){
                println("WORKOUT_TAGS ${plan?.workout_plan?.tags}")
                tagsRecyclerView?.visibility = View.VISIBLE
                // The cast requires tags to be an ArrayList at runtime; any other list type throws
                // ClassCastException.
                tagsAdapter.updateItems(plan?.workout_plan?.tags as ArrayList<String>)
            }
        }

        if (plan?.workout_plan?.media != null) {
            attachmentsRecyclerView?.visibility = View.VISIBLE
            documentsAttachmentsAdapter.updateItems(plan?.workout_plan?.media as ArrayList<Media>)
        }

        if (DataManager.shared.currentUser?.isClient() ?: false) {
            logWorkoutBtn?.visibility = View.VISIBLE
            botomBorder?.visibility = View.VISIBLE
        }
    }

    private fun hideSimple() {
        workoutSummaryContentContainer?.visibility = View.GONE
        workoutSummaryContainer?.visibility = View.GONE
        workoutContentContainer?.visibility = View.GONE
        tagsRecyclerView?.visibility = View.GONE
    }

    /**
     * Shows the stored overview text in an alert on the fragment's activity; it does nothing when
     * the fragment has no activity.
     */
    fun showProgramOverviw() {
        controller.activity?.let {
            it.showAlert(message = programOvwrviewText)
        }

    }

    /**
     * Shows the overview container only when the short description is non-empty. When workout days
     * exist, it rebuilds the day fragments, builds the pager and then reapplies the saved day
     * position, which depends on the tabs created by initViewPager.
     */
    private fun enablePlanTypeDetailed(plan: KIOWorkoutPlanNew?) {

        val infoPlan = plan?.workout_plan?.short_desc

        println("INFO_IN_DESCRIPTION $infoPlan")

        if (plan?.workout_plan?.short_desc.isNullOrEmpty().not()) {
            programOverviewContainer?.visibility = View.VISIBLE
            programOvwrviewText = plan?.workout_plan?.short_desc ?: ""
        } else {
            programOverviewContainer?.visibility = View.GONE
        }

        if (plan?.workout_plan?.tags != null) {
            if(DataManager.shared.currentUser?.isCoach() ?: false) {
                tagsRecyclerView?.visibility = View.VISIBLE
                tagsAdapter.updateItems(plan?.workout_plan?.tags as ArrayList<String>)
            }
        }

        if (plan?.workout_plan?.workout_days != null) {
            fragments = arrayListOf()
            // On the first display, tabs and pager stay INVISIBLE for 800 ms, which keeps their
            // space in the layout. The flag is cleared so later plans show them at once.
            if (controller.isFirsStart.not()) {
                tabLayout?.visibility = View.VISIBLE
                viewPager?.visibility = View.VISIBLE
            } else {
                tabLayout?.visibility = View.INVISIBLE
                viewPager?.visibility = View.INVISIBLE

                controller.isFirsStart = false
                Handler().postDelayed({
                    tabLayout?.visibility = View.VISIBLE
                    viewPager?.visibility = View.VISIBLE
                }, 800)
            }
            // Each fragment gets the plan, its day, its index and the day count; for 4 days the
            // indexes run from 0 to 3 with a total of 4.
            plan.workout_plan?.workout_days?.forEachIndexed { index, workoutDay ->
                fragments.add(
                    ViewWorkoutDayFragmentNew(
                        plan.workout_plan,
                        workoutDay,
                        index,
                        plan.workout_plan.workout_days.size
                    )
                )
            }
            if (DataManager.shared.currentUser?.isClient() == true) {
                logWorkoutBtn?.visibility = View.VISIBLE
                botomBorder?.visibility = View.VISIBLE
            }
            initViewPager()
            preparedNextDay()
        }
    }

    /**
     * Hides the overview, tags and day pager; the log button is left as it is.
     */
    private fun hideDetailed() {
        programOverviewContainer?.visibility = View.GONE
        tagsRecyclerView?.visibility = View.GONE
        tabLayout?.visibility = View.GONE
        viewPager?.visibility = View.GONE

    }

    /**
     * Applies the same tags, media and client log button rules as the Simple type, without any
     * descriptions.
     */
    private fun enablePlanTypePDF(plan: KIOWorkoutPlanNew?) {
        if (plan?.workout_plan?.tags != null) {
            if(DataManager.shared.currentUser?.isCoach() ?: false) {
                tagsRecyclerView?.visibility = View.VISIBLE
                tagsAdapter.updateItems(plan?.workout_plan?.tags as ArrayList<String>)
            }
        }

        if (plan?.workout_plan?.media != null) {
            attachmentsRecyclerView?.visibility = View.VISIBLE
            documentsAttachmentsAdapter.updateItems(plan?.workout_plan?.media as ArrayList<Media>)
        }

        if (DataManager.shared.currentUser?.isClient() ?: false) {
            logWorkoutBtn?.visibility = View.VISIBLE
            botomBorder?.visibility = View.VISIBLE
        }
    }

    /**
     * Tags are hidden by all three hide methods, because every plan type may show them.
     */
    private fun hidePDF() {
        attachmentsRecyclerView?.visibility = View.GONE
        tagsRecyclerView?.visibility = View.GONE
    }

    /**
     * Does nothing without a child fragment manager. Each call creates a new adapter bound to the
     * fragment's lifecycle. The mediator is attached before the fragments are added, and it
     * rebuilds the tabs when the adapter reports a change, so the tab count follows addFragment.
     */
    private fun initViewPager() {
        controller.childFragManager?.let {
            viewPager2ViewHeightAnimator?.setViewPager2(viewPager)
            val adapter = PagerAdapter(it, controller.lifecycle)
            viewPager?.adapter = adapter

            val tabs = tabLayout
            val pager = viewPager
            if (tabs != null && pager != null) {
                // Tab titles come from the plan currently held by the view model, not from the
                // plan passed to setPlan.
                TabLayoutMediator(tabs, pager) { tab, position ->
                    tab.text = getCurrentPlan()?.workout_plan?.getWorkoutDayTitle(position)
                    viewPager?.setCurrentItem(tab.position, true)
                }.attach()
            }

            adapter.addFragment(fragments)
            // Keeps every day page alive off screen; with 5 days the limit is 5. ViewPager2
            // accepts only a value of at least 1 or its default constant, so no days take 1.
            if (fragments.size > 0) viewPager?.offscreenPageLimit = fragments.size

            if (fragments.size == 0) {
                viewPager?.offscreenPageLimit = 1
            }

            // Only Detailed plans change the log button here. A client sees it on days whose
            // is_restday is 0; rest days, non-clients and a missing day hide it.
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectedPositionTab = tab.position
                    val workoutDay = getCurrentPlan()?.workout_plan?.workout_days?.get(selectedPositionTab)
                    val workoutTypeId = getCurrentPlan()?.workout_plan?.getWorkoutType()?.id ?: 0
                    if (workoutTypeId == KIOPlanType.Detailed.value) {
                        val isWorkDay = if (DataManager.shared.currentUser?.isClient() == true && workoutDay != null) {
                            workoutDay.is_restday == 0
                        } else false
                        if (isWorkDay) {
                            logWorkoutBtn?.visibility = View.VISIBLE
                            botomBorder?.visibility = View.VISIBLE
                        } else {
                            logWorkoutBtn?.visibility = View.GONE
                            botomBorder?.visibility = View.GONE
                        }

                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}

            })

        }
    }

    /**
     * Reads the JSON saved under "preparedDay" followed by the current plan UUID; a null UUID
     * makes the key end in the text null. With LONG_OR_DOUBLE, untyped numbers decode as Long when
     * integral and as Double otherwise. Without any record, position 0 is used.
     */
    private fun preparedNextDay() {

        println("CURRENT_WORKOUT_UUID ${controller.viewModel?.currentPlanUUID}")

        val jsonBuilder = GsonBuilder().apply {
            this.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        }

        val gson = jsonBuilder.create()
        val preparedNextWorkoutDayJson =
            DataManager.shared.getSavedString("preparedDay${controller.viewModel?.currentPlanUUID}")

        if (preparedNextWorkoutDayJson != null) {
            preparedNextWorkoutDay = gson.fromJson(
                preparedNextWorkoutDayJson,
                PreparedNextWorkoutDay::class.java
            )
        }


        selectedPositionTab = preparedNextWorkoutDay?.day_position ?: 0
        println("PREPARED_DAY_TO_TAB_LAYOUT $preparedNextWorkoutDay")
        // The tab is selected, the strip is scrolled and the pager is moved so that all three
        // agree. getTabAt returns null past the tab count, so the select call is then skipped, and
        // ViewPager2 ignores setCurrentItem while it has no items.
        tabLayout?.getTabAt(preparedNextWorkoutDay?.day_position ?: 0)?.select()
        tabLayout?.setScrollPosition(
            preparedNextWorkoutDay?.day_position ?: 0,
            0f,
            true
        )

        viewPager?.setCurrentItem(preparedNextWorkoutDay?.day_position ?: 0)
        println("UPDATE_UDAPTER_POSITION ${preparedNextWorkoutDay?.day_position ?: 0}")

    }


    /**
     * Each adapter is attached once here; later plans only update the items of the same adapters.
     */
    private fun initAdapters() {
        initArrayAdapter()
        initDocumentsAttachmentAdapter()
        initTagsAdapter()
    }

    private fun initArrayAdapter() {
        simpleArrayAdapter = controller.context?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_list_item_1, titlesArrayList
            )
        }
    }

    /**
     * Lays attachments out in a grid of three columns. The decoration gets the same span count of
     * 3, spacing 24 and includeEdge false.
     */
    private fun initDocumentsAttachmentAdapter() {
        attachmentsRecyclerView?.let {
            it.layoutManager = GridLayoutManager(it.context, 3)
            it.adapter = documentsAttachmentsAdapter
            val spanSize = 3
            val spacing = 24
            val includeEdge = false
            it.addItemDecoration(GridSpacingItemDecoration(spanSize, spacing, includeEdge))
        }

    }

    /**
     * Tags flow in rows and wrap onto new lines as the width runs out.
     */
    private fun initTagsAdapter() {
        tagsRecyclerView?.let {
            val flexboxLayoutManager = FlexboxLayoutManager(it.context, FlexDirection.ROW, FlexWrap.WRAP)
            it.layoutManager = flexboxLayoutManager
            it.adapter = tagsAdapter
        }
    }

    /**
     * Returns null when the view model, its plan holder or the value is missing, or when the value
     * is not a KIOWorkoutPlanNew.
     */
    fun getCurrentPlan(): KIOWorkoutPlanNew? {
        return controller.viewModel?.currentPlan?.value as? KIOWorkoutPlanNew
    }

    /**
     * Link taps open the URL through ACTION_VIEW, and returning true marks the tap as handled.
     * Before rendering, the U+202A and U+202C direction marks and no-break spaces are deleted, and
     * newlines become <br>, so "Day 1\nRest" renders on two lines. The non-null assertion assumes
     * the description view was found.
     */
    private fun settingHtmlDescription(description: String) {
        workoutContentDescription?.setOnClickATagListener { _, _, url ->
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            controller.context?.getActivity()?.startActivity(browserIntent)
            true
        }

        workoutContentDescription?.setHtml(
            description
                .replace("\u202A", "", true)
                .replace("\u202C", "", true)
                .replace("\u00A0", "", true)
                .replace("\n", "<br>"),
            GlideImageGetter(workoutContentDescription!!, true)
        )
    }

    /**
     * Serves the fragment instances held in newList instead of creating new ones, so each list
     * entry is exactly the page shown at that position.
     */
    class PagerAdapter(
        manage: FragmentManager,
        lifecycle: Lifecycle
    ) :
        FragmentStateAdapter(manage, lifecycle) {

        var newList: ArrayList<Fragment> = ArrayList()

        override fun getItemCount(): Int {
            return newList.size
        }

        override fun createFragment(position: Int): Fragment {
            return newList[position]
        }

        /**
         * Empties the backing list without sending any change notification.
         */
        fun removeFragments() {
            newList.clear()
        }

        /**
         * Appends the fragments to the existing entries, then notifies a full data change;
         * TabLayoutMediator listens for that change and rebuilds the tabs.
         */
        fun addFragment(fragments: ArrayList<ViewWorkoutDayFragmentNew>) {
            newList.addAll(fragments)
            notifyDataSetChanged()
        }
    }
}
