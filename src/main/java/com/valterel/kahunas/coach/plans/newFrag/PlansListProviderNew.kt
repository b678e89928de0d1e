/*
 * Runs a coach's plans list screen: it attaches listeners to views exposed by the presenter, loads
 * workout programs page by page into the view model's live list, and acts on taps by viewing a
 * program, handing it back to a calendar screen, or assigning it to a client. Construction runs
 * the setup steps in a fixed order: section title, targets (back button, list observer, create
 * button, recycler), search field, then the first load. Paging state lives in the view model:
 * pagination for the plain list, searchPagination for search results, and loadMoreEnabled as the
 * gate for scroll loading. Each response writes its page info back and either replaces or extends
 * array, whose observer pushes the list to the presenter. Assigning goes through two confirmation
 * dialogs, then an API call, then back navigation.
 */
package com.valterel.kahunas.coach.plans.newFrag

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.closeSoftKeyboard
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlanType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOPrograms
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutProgram
import com.valterel.kahunas.supportingFiles.newModels.Type
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.uiUtils.PlansAdapter
import com.valterel.kahunas.uiUtils.PlansAdapterNew
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * Must be constructed after the fragment's view exists, because initTargets dereferences
 * controller.view with !! and observes with the fragment's viewLifecycleOwner.
 */
class PlansListProviderNew(var controller: PlansListFragmentNew, var viewModel: PlansViewModelNew) {

    /**
     * Created eagerly from the controller; every view this class touches is reached through safe
     * calls on the presenter.
     */
    var presenter: PlansListPresenterNew? = PlansListPresenterNew(controller)

    /**
     * Listeners and the observer are attached before refreshData, so the first response reaches
     * the list observer and the refresh spinner.
     */
    init {
        viewModel.type?.let { presenter?.setTitleForSection(it) }

        initTargets()

        setupSearch()

        refreshData()
    }

    private fun initTargets() {

        controller.view!!.findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        // Each new value of array, whether a first page or an extended list, is handed to the
        // presenter as a whole list of KIOWorkoutProgram.
        viewModel.array.observe(controller.viewLifecycleOwner) {
            presenter?.updateList(it as ArrayList<KIOWorkoutProgram>)
        }

        presenter?.createButton?.setOnClickListener { createPressed() }

        setupRecycler()
    }

    /**
     * Item taps on the new adapter are decided in order: calendar picking mode, then client
     * assignment, otherwise opening the program's view screen. The second handler below is
     * attached only when the adapter is a PlansAdapter.
     */
    fun setupRecycler() {
        (presenter?.itemsRecycler?.adapter as PlansAdapterNew).onItemClick = { it, position->
            if(viewModel.calendarEvent ==true){
                // In calendar mode the tapped program is stored as JSON under "addworkoutplan" in
                // the previous back-stack entry's saved state, so the screen below can read it
                // once navigateUp pops this one. With no previous entry nothing is stored, but
                // navigateUp still runs.
                val navBackStackEntry = controller.findNavController().previousBackStackEntry
                val savedStateHandle = navBackStackEntry?.savedStateHandle
                savedStateHandle?.set("addworkoutplan", Gson().toJson(it))
                controller.findNavController().navigateUp()
            } else if (viewModel.assignToUser != null) {
                assignPlanSelectedNew(it)
            } else {

                // Only the program's uuid is passed, under "planuuid". Navigation uses the hosting
                // activity's top nav controller and is skipped when the fragment has no context.
                val planBundle = Bundle()
                planBundle.putString("planuuid", it.uuid)
                controller.context?.run {
                    getActivity()?.topNavController()
                        ?.navigateTo(
                            R.id.viewWorkoutPlanFragment,
                            planBundle
                        )
                }

            }
        }

        //this next part should handle navigation to the view fragments depending on plan type
        (presenter?.itemsRecycler?.adapter as? PlansAdapter)?.onItemClick = { _, position ->
            if (viewModel.assignToUser != null) {
                (viewModel.array.value as ArrayList<Any?>?)?.get(position)?.let {
                    // Items that are not KIOPlan are ignored, so in assign mode such a tap does
                    // nothing.
                    val plan = it as? KIOPlan
                    if (plan != null) {
                        assignPlanSelected(plan)
                    }
                }
            } else when (viewModel.type) {

                // All three plan sections share one viewer destination; the section and the JSON
                // of the item at the tapped position tell it what to show.
                Section.DietPlans, Section.WorkoutPlans, Section.SupplementPlans -> {
                    val bundle = Bundle()
                    bundle.putSerializable("plansSection", viewModel.type)
                    bundle.putString("plan", Gson().toJson(viewModel.array.value?.get(position)))
                    controller.context?.run {
                        getActivity()?.topNavController()
                            ?.navigateTo(
                                R.id.viewPlanContainerFragment,
                                bundle
                            )
                    }
                }

                // Check-ins and Q&A open the form viewer with the item under "checkInForm"; every
                // other section ignores taps.
                Section.CheckIns, Section.QnA -> {
                    val bundle = Bundle()
                    bundle.putSerializable("plansSection", viewModel.type)
                    bundle.putString(
                        "checkInForm",
                        Gson().toJson(viewModel.array.value?.get(position))
                    )
                    controller.context?.run {
                        getActivity()?.topNavController()
                            ?.navigateTo(
                                R.id.viewCheckInFormFragment,
                                bundle
                            )
                    }
                }

                else -> {}
            }
        }

        // Pull to refresh resets both cursors and re-enables paging, then reloads the current
        // query: an empty field fetches page 1 of the plain list, and any text fetches page 1 of
        // the search.
        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            viewModel.loadMoreEnabled = true
            viewModel.pagination = null
            viewModel.searchPagination = null
            search(presenter?.searchTextField?.text.toString())
        }

        // Fires only when the scroll offset is exactly at the bottom, that is y equals content
        // height minus viewport height. For example, with 2400 px of content in a 1600 px
        // viewport, y = 800 triggers the next page, using the cursor for whichever mode the
        // field's text selects.
        presenter?.scrollView?.setOnScrollChangeListener { v: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int ->
            if (y == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                // loadMoreEnabled is cleared by the last page or a failure message containing
                // "found", and stops further paging until a refresh or a new search resets it.
                if (viewModel.loadMoreEnabled) {
                    presenter?.swipeRefreshLayout?.isRefreshing = true
                    search(presenter?.searchTextField?.text.toString())
                }
            }
        }
    }

    fun setupSearch() {

        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the clear button only while the field holds text and hides it once the field
            // is empty.
            override fun afterTextChanged(s: Editable?) {
                presenter?.clearButton?.setVisibility(
                    if (s.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                )
            }

        })

        // Only the keyboard's search action starts a query. Returning true consumes that action;
        // any other action returns false and is left to default handling.
        presenter?.searchTextField?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A new query, or the plain list for an empty field, starts at its own first page.
                viewModel.pagination = null
                viewModel.searchPagination = null
                search(presenter?.searchTextField?.text.toString())
                // The keyboard is closed after the request has started.
                controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
                true
            } else {
                false
            }
        }

        // The field is emptied first, so the search call below receives an empty string and loads
        // the plain list from page 1.
        presenter?.clearButton?.setOnClickListener {
            presenter?.searchTextField?.setText("")
            controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
            viewModel.pagination = null
            viewModel.searchPagination = null
            search(presenter?.searchTextField?.text.toString())
        }

    }

    /**
     * Passes the text straight to loadData, where an empty string selects the plain listing and
     * any other text a search.
     */
    fun search(text: String) {
        loadData(text)
    }

    /**
     * Full reset used at construction: paging re-enabled, both cursors cleared, then a load for
     * whatever the field currently holds.
     */
    fun refreshData() {
        viewModel.loadMoreEnabled = true
        viewModel.pagination = null
        viewModel.searchPagination = null
        search(presenter?.searchTextField?.getText().toString())
    }

    /**
     * Only the WorkoutPlans section sends a request; for any other section nothing is fetched. The
     * page asked for is the stored cursor's next_page, or 1 when that cursor is null.
     */
    fun loadData(search: String? = null) {

        val callback = object : ApiHelperNew.ApiRequestCallback {

            override fun onResponse(response: ApiResponseNew?) {

                val gson = Gson()
                // The response's data is parsed with Gson into KIOPrograms, which carries the page
                // info and the workout_plan items.
                val programs = gson.fromJson(response?.data, KIOPrograms::class.java)

                // The cursor updated here is chosen by the same empty-search test used when
                // sending, so plain and search paging never overwrite each other's cursor. When
                // the returned page is above 1, the items already shown are kept and the new ones
                // appended; page 1 or missing page info starts a fresh list. For example,
                // current_page 3 with 20 items shown and 10 returned gives 30 items.
                var newItems = arrayListOf<Any>()
                if (search.isNullOrEmpty()) {
                    viewModel.pagination = programs.pagination
                    if ((viewModel.pagination?.current_page ?: 1) > 1) {
                        newItems.addAll(viewModel.array.value ?: emptyList())
                    }

                } else {
                    viewModel.searchPagination = programs.pagination
                    if ((viewModel.searchPagination?.current_page ?: 1) > 1) {
                        newItems.addAll(viewModel.array.value ?: emptyList())
                    }

                }

                // Scroll loading goes on only while there is a next page, so the last page is not
                // followed by page 1 again.
                viewModel.loadMoreEnabled = programs?.pagination?.next_page != null

                // The spinner is turned off whether or not the response carried items.
                presenter?.swipeRefreshLayout?.isRefreshing = false

                // array changes only when the response includes workout_plan; without it the list
                // and its observer stay as they were, though the cursor has already moved.
                programs?.workout_plan?.let {
                    newItems.addAll(it)
                    viewModel.array.value = newItems
                }

            }

            // A failure whose message contains "found" in any letter case, such as "Not Found", is
            // treated as the end of the data: paging stops and nothing is shown. Any other failure
            // message is shown to the user. The spinner goes off in both cases.
            override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                if ((message ?: "").contains("found", true)) {
                    viewModel.loadMoreEnabled = false
                } else {
                    controller.activity?.showFailureMessage(message)
                }
            }
        }

        // The spinner is shown before either request is sent and is cleared in the callbacks
        // above.
        if (viewModel.type == Section.WorkoutPlans) {
            presenter?.swipeRefreshLayout?.setRefreshing(true)
            if (search.isNullOrEmpty()) {
                // Loading the plain list drops the search cursor, so a later search starts again
                // at page 1.
                viewModel.searchPagination = null

                ApiClient.allWorkoutPlans(
                    (viewModel.pagination?.next_page ?: 1),
                    "",
                    null,
                    callback
                )
            } else {
                // A comma anywhere in the query switches the search key from name to tag: "legs,
                // strength" searches by tag and "legs" by name. The text itself is sent unchanged.
                var key = "name"
                if (search.contains(",")) {
                    key = "tag"
                }
                ApiClient.searchWorkoutPlan(
                    (viewModel.searchPagination?.next_page ?: 1),
                    key,
                    search,
                    callback
                )
            }

        }

    }

    /**
     * Confirmation for programs from the new adapter. The noun follows the section; an untitled
     * program in WorkoutPlans reads "to this Workout Program", and sections not listed get an
     * empty noun.
     */
    private fun assignPlanSelectedNew(item: KIOWorkoutProgram) {
        var noun: String? =
            when (viewModel.type) {
                Section.DietPlans -> "Nutrition Plan"
                Section.WorkoutPlans -> "Workout Program"
                Section.SupplementPlans -> "Supplement Plan"
                Section.CheckIns -> "Check in Form"
                else -> ""
            }
        // Change leads on to the notification question; Cancel only closes the dialog.
        controller.activity?.showAlert(
            "Change ${noun}",
            "to ${item.title ?: "this ${noun}"}",
            "Change",
            { dialog, _ ->

                assignPlanAskNotifyNew(item)
                dialog.dismiss()
            },
            "Cancel",
            { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    /**
     * The client's answer becomes the notify flag: Yes sends 1 and No sends 0.
     */
    private fun assignPlanAskNotifyNew(item: KIOWorkoutProgram) {

        controller.activity?.showAlert(
            "Change Plan",
            "Do you want to notify your client that this plan has been updated?",
            "Yes",
            { dialog, _ ->

                assignPlanNew(item, 1)
                dialog.dismiss()
            },
            "No",
            { dialog, _ ->
                assignPlanNew(item, 0)
                dialog.dismiss()
            }
        )

    }

    /**
     * Sends the client's uuid and the program's uuid, each falling back to an empty string, with a
     * fixed 1 as the third argument. On success, a server message is shown and Ok goes back; with
     * no message the screen goes back at once. On failure the message is shown and the screen
     * stays.
     */
    private fun assignPlanNew(item: KIOWorkoutProgram, notify: Int) {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                if (response?.message != null) {
                    controller.activity?.showAlert(
                        null,
                        response?.message,
                        "Ok",
                        { dialog, _ ->
                            controller.activity?.onBackPressed()
                            dialog.dismiss()
                        })
                } else {
                    controller.activity?.onBackPressed()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                controller.activity?.showFailureMessage(message)
            }
        }
        val uuid = viewModel.assignToUser?.uuid ?: ""
        ApiClient.assignProgram(uuid, item?.uuid ?: "", 1, notify, callback)
    }

    /**
     * The same two-dialog flow for KIOPlan items coming from the older adapter.
     */
    private fun assignPlanSelected(item: KIOPlan) {
        var noun: String? =
            when (viewModel.type) {
                Section.DietPlans -> "Nutrition Plan"
                Section.WorkoutPlans -> "Workout Program"
                Section.SupplementPlans -> "Supplement Plan"
                Section.CheckIns -> "Check in Form"
                else -> ""
            }
        controller.activity?.showAlert(
            "Change ${noun}",
            "to ${item.title ?: "this ${noun}"}",
            "Change",
            { dialog, _ ->

                assignPlanAskNotify(item)
                dialog.dismiss()
            },
            "Cancel",
            { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    private fun assignPlanAskNotify(item: KIOPlan) {

        controller.activity?.showAlert(
            "Change Plan",
            "Do you want to notify your client that this plan has been updated?",
            "Yes",
            { dialog, _ ->

                assignPlan(item, 1)
                dialog.dismiss()
            },
            "No",
            { dialog, _ ->
                assignPlan(item, 0)
                dialog.dismiss()
            }
        )

    }

    /**
     * Needs the client's uuid, the plan's planId and a section code; if any of them is null no
     * request is sent, so for example a Q&A section, which gets no code, assigns nothing. The
     * client's check_in_day falls back to an empty string.
     */
    private fun assignPlan(item: KIOPlan, notify: Int) {

        val token = viewModel.assignToUser?.uuid
        val planId = item?.planId

        val checkInDay = viewModel.assignToUser?.check_in_day ?: ""
        val type: String? =
            when (viewModel.type) {
                Section.DietPlans -> "dp"
                Section.WorkoutPlans -> "wp"
                Section.SupplementPlans -> "sp"
                Section.CheckIns -> "checkin"
                else -> null
            }

        if (token != null && planId != null && type != null) {
            ApiClient.assignPlan(
                planId,
                type,
                token,
                checkInDay,
                notify,
                object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        if (response?.message != null) {
                            controller.activity?.showAlert(
                                null,
                                response?.message,
                                "Ok",
                                { dialog, _ ->
                                    controller.activity?.onBackPressed()
                                    dialog.dismiss()
                                })
                        } else {
                            controller.activity?.onBackPressed()
                        }
                    }

                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        controller.activity?.showFailureMessage(message)
                    }

                })
        }

    }

    /**
     * Builds an empty diet plan of the given type and opens the editor named by fragmentId.
     */
    fun createDietPlan(type: String, fragmentId: Int) {
        val plan = KIODietPlan()
        plan.type = type
        navigateToEditPlan(plan, Section.DietPlans, fragmentId)
    }

    /**
     * Macro-only plans need a second choice: Each Meal creates a MacrosOnly plan and Total for Day
     * a TotalForDay plan, both in the diet plan editor, while Cancel closes the dialog.
     */
    fun askMacrosDietPlanType() {

        controller.activity?.showAlert(
            "Macro Only Plan",
            "Do you want to create macros for each meal or daily totals?",
            "Each Meal",
            { _, _ -> createDietPlan(KIODietPlanType.MacrosOnly.value, R.id.editDietPlanFragment)
            },
            "Cancel",
            { dialog, _ -> dialog.dismiss() },
            "Total for Day",
            { _, _ -> createDietPlan(KIODietPlanType.TotalForDay.value, R.id.editDietPlanFragment) }
        )

    }

    /**
     * Builds a popup anchored to the create button, with options that depend on the section. Item
     * ids 1 to 3 are local to each menu and are mapped only by that menu's own click listener.
     * Sections other than these three add no items.
     */
    fun createPressed() {

        val popup = PopupMenu(controller.context, presenter?.createButton)

        if (viewModel.type == Section.DietPlans) {

            popup.menu.add(Menu.NONE, 1, 1, "Full Meal Plan")
            popup.menu.add(Menu.NONE, 2, 2, "Macro Only Plan")
            popup.menu.add(Menu.NONE, 3, 3, "PDF / Excel Plan")

            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> createDietPlan(KIODietPlanType.Full.value, R.id.editDietPlanFragment)
                    2 -> askMacrosDietPlanType()
                    3 -> createDietPlan(KIODietPlanType.Documents.value, R.id.editDocumentPlanFragment)
                }
                true
            }

        }

        if (viewModel.type == Section.SupplementPlans) {

            popup.menu.add(Menu.NONE, 1, 1, "Simple Plan")
            popup.menu.add(Menu.NONE, 2, 2, "PDF / Excel Plan")

            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> {
                        // Supplement plans take their type from KIOWorkoutPlanType values,
                        // Detailed for a simple plan and Documents for PDF or Excel, and each
                        // opens its own editor.
                        val plan = KIOSupplementPlan()
                        plan.type = KIOWorkoutPlanType.Detailed.value
                        navigateToEditPlan(plan, Section.SupplementPlans, R.id.editSupplementPlanFragment)
                    }
                    2 -> {
                        val plan = KIOSupplementPlan()
                        plan.type = KIOWorkoutPlanType.Documents.value
                        navigateToEditPlan(plan, Section.SupplementPlans, R.id.editDocumentPlanFragment)
                    }
                }
                true
            }

        }

        if (viewModel.type == Section.WorkoutPlans) {

            popup.menu.add(Menu.NONE, 1, 1, "Simple Program")
            popup.menu.add(Menu.NONE, 2, 2, "PDF / Excel Program")

            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {

                    1 -> {
                        val plan = WorkoutPlan()
                        // The new workout model stores its type as a Type built from the enum's
                        // value converted to Int plus the enum's name; toInt throws
                        // NumberFormatException if that value is not numeric text.
                        plan.type = Type(KIOWorkoutPlanType.Simple.value.toInt(), KIOWorkoutPlanType.Simple.toString())
                        navigateToEditPlan(plan, Section.WorkoutPlans, R.id.editSimplePlanNewFragment)
                    }

                    2 -> {
                        val plan = WorkoutPlan()
                        plan.type = Type(KIOWorkoutPlanType.Documents.value.toInt(), KIOWorkoutPlanType.Documents.toString())
                        navigateToEditPlan(plan, Section.WorkoutPlans, R.id.editDocumentPlanNewFragment)
                    }
                }
                true
            }

        }

        popup.show()
    }

    /**
     * Every editor gets the same three arguments: the section as a Serializable under "type", the
     * plan as JSON under "plan", and forClient false. The plan is typed Any because diet,
     * supplement and workout models all pass through here; navigation is skipped when there is no
     * context.
     */
    private fun navigateToEditPlan(plan: Any, type: Section, fragmentId: Int) {
        val bundle = Bundle()
        bundle.putSerializable("type", type)
        bundle.putString("plan", Gson().toJson(plan))
        bundle.putBoolean("forClient", false)
        controller.context?.run {
            getActivity()
                ?.topNavController()
                ?.navigateTo(fragmentId, bundle)
        }
    }

}
