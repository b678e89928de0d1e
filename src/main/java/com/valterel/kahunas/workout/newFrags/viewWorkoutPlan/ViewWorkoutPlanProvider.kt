/*
 * Drives the screen that shows a user's assigned workout plan. On construction it creates the
 * presenter, requests the user's assigned programs, fills a plan dropdown from them and loads the
 * chosen plan into the view model's LiveData, which the presenter then renders. Button listeners
 * lead to editing, deleting, alternate plans, the calendar and workout logging. Detailed plans
 * hand logging to the selected day tab. Simple and PDF plans first check DataManager for an
 * in-progress workout, then show a paged dialog of saved workouts. Shared state lives in the view
 * model (plan UUIDs, plan type, paging, saved workouts) and in DataManager keys.
 */
package com.valterel.kahunas.workout.newFrags.viewWorkoutPlan

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import androidx.lifecycle.Observer
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.logWorkoutNew.LogDataHelper
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.AssignedProgram
import com.valterel.kahunas.supportingFiles.newModels.KIOAssignedProgram
import com.valterel.kahunas.supportingFiles.newModels.KIOPlanType
import com.valterel.kahunas.supportingFiles.newModels.KIOSavedWorkoutPlans
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutPlanNew
import com.valterel.kahunas.supportingFiles.newModels.SavedWorkout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutViewModelNew
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The view model is nullable and every access goes through safe calls, so a null view model turns
 * most actions into silent no-ops rather than crashes.
 */
public class ViewWorkoutPlanProvider(var controller: ViewWorkoutPlanFragment, var viewModel: ViewWorkoutPlanViewModel?) {
    var presenter: ViewWorkoutPlanPresenter? = null
    /**
     * Holds the saved-workouts dialog so that an item tap can close it; showSavedPlanDialog
     * replaces it each time it builds a new dialog.
     */
    private var alertDialog: AlertDialog? = null

    init
    {
        // Created first because initTargets attaches listeners to the presenter's views, and the
        // network callbacks render through it.
        presenter = ViewWorkoutPlanPresenter(controller)
        // Use the replacement plan chosen on an earlier load
        if(viewModel?.replaceUUID == true && viewModel?.newPlanUUID != null)
        {
            // newPlanUUID is written by replaceCurrentPlan from an asynchronous response, so the
            // swap takes effect only when a later provider is built with the same view model, not
            // during the load that flagged it.
            viewModel?.currentPlanUUID = viewModel?.newPlanUUID
        }

        // Starts the assigned-programs request; its response later fills the dropdown, and a
        // dropdown selection triggers loadData.
        loadWorkoutPlans()
        initTargets()
    }



    private fun initTargets() {
        presenter?.headerBackBtn?.setOnClickListener {
            controller.context?.getActivity()?.topNavController()?.popBackStack()
        }

        presenter?.editButton?.setOnClickListener {
            // The menu reports 1 for edit and 2 for delete; any other value falls through the when
            // and does nothing.
            presenter?.showAttachmentsMenu(viewModel?.currentPlan?.value as? KIOWorkoutPlanNew, completion = {
                when(it) {
                    1 -> { //Edit
                        editWorkoutPlan()
                    }
                    2 -> {
                        dellWorkoutPlan()
                    }
                }
            }
            )

        }

        presenter?.addButton?.setOnClickListener {
            val bundle = Bundle()
            // The user is passed as a Gson JSON string under "user", stored with putSerializable
            // because String is Serializable.
            bundle.putSerializable("user", Gson().toJson(viewModel?.currentUser))

            controller.context?.getActivity()?.topNavController()?.navigateTo(
                R.id.alternateWorkoutPlansFragmentNew,
                bundle
            )
        }

        presenter?.headerLogBookBtn?.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("user", Gson().toJson(viewModel?.currentUser))
            controller.context?.getActivity()?.topNavController()?.navigateTo(
                R.id.workoutCalendarFragment,
                bundle
            )
        }

        presenter?.headerAltPlans?.setOnClickListener{
            val bundle = Bundle()
            bundle.putSerializable("user", Gson().toJson(viewModel?.currentUser))
            controller.context?.getActivity()?.topNavController()?.navigateTo(
                R.id.alternateWorkoutPlansFragmentNew,
                bundle
            )
        }

        presenter?.logWorkoutBtn?.setOnClickListener {
            // Set before the plan-type branches, so it changes even when neither branch does
            // anything.
            controller.isFirsStart = true

            // planType is filled by the currentPlan observer below; until a plan has loaded it is
            // null, matches no branch, and the tap only sets isFirsStart.
            if (viewModel?.planType == KIOPlanType.Simple.value || viewModel?.planType == KIOPlanType.PDF.value){
                checkForSavedPlans()
            }else if (viewModel?.planType == KIOPlanType.Detailed.value) {
                // Falls back to tab 0; the size check skips an index past the end, e.g. with 3 day
                // fragments a tab index of 3 starts nothing.
                val currentrTab = presenter?.selectedPositionTab ?: 0 //UZIMAM SELEKTUJUCI TAB
                if (presenter?.fragments.orEmpty().size > currentrTab) {
                    val dayFragment = presenter?.fragments?.get(currentrTab)
                    dayFragment?.startDayLog()
                }
            }
        }

        presenter?.programOverviewContainer?.setOnClickListener {
            presenter?.showProgramOverviw()
        }

        // Keeps planType equal to the loaded plan's type id on every change of currentPlan,
        // including the restored plan written by checkForSavedPlans.
        viewModel?.currentPlan?.observe(controller.viewLifecycleOwner, Observer {
            viewModel?.planType =  (it as? KIOWorkoutPlanNew)?.workout_plan?.type?.id
        })
    }

    /**
     * Only the Delete button reaches removeWorkoutPlan; Cancel just closes the alert.
     */
    fun dellWorkoutPlan() {
        controller.activity?.showAlert(message = "Once deleted, you will not be able to recover this plan", title = "Delete this workout Program?", positiveButton = "Delete", onPositiveTap = { dialogInterface, _ ->
            removeWorkoutPlan()
            dialogInterface.dismiss()
        }, neutralButton ="Cancel", onNeutralTap = { dialogInterface, i ->
            dialogInterface.dismiss()
        })
    }

    private fun removeWorkoutPlan() {
        println("PLAN_UUID_CHECK " + viewModel?.currentPlanUUID)
        // Without a current plan UUID no request is sent; a successful delete leaves the screen
        // via onBackPressed, a failure shows the message and stays.
        viewModel?.currentPlanUUID?.let {
            ApiClient.dellWorkoutPlan(it, object : ApiHelperNew.ApiRequestCallback {
                override fun onResponse(response: ApiResponseNew?) {
                    println("RESPONS_OF_DELL_WORKOUT_PROGRAM " + response)
                    controller.activity?.onBackPressed()
                }

                override fun onFailure(statusCode: Int?, throwable: String?, response: ApiResponseNew?) {
                    println("ERROR_OF_DELL_WORKOUT_PROGRAM " + throwable)
                    controller.activity?.showFailureMessage(throwable)

                }
            })
        }
    }

    fun editWorkoutPlan() {
        // Type id 1 has an empty branch, and a null or unknown id matches none, so editing runs
        // only for ids 2 and 3, which open the simple-plan and document-plan editors.
        val type = (viewModel?.currentPlan?.value as? KIOWorkoutPlanNew)?.workout_plan?.type?.id
        val plan =(viewModel?.currentPlan?.value as? KIOWorkoutPlanNew)?.workout_plan

        when (type) {
            1 -> {
            }
            2 -> {
                navigateToEditPlan(plan, Section.WorkoutPlans, R.id.editSimplePlanNewFragment)
            }
            3 -> {
                navigateToEditPlan(plan, Section.WorkoutPlans, R.id.editDocumentPlanNewFragment)
            }
        }
    }

    private fun navigateToEditPlan(plan: Any?, type: Section, id: Int)
    {
        val bundle = Bundle()
        bundle.putSerializable("type", type)
        // The editor receives the plan as a Gson JSON string under "plan", the section under
        // "type", and forClient set to false.
        bundle.putString("plan", Gson().toJson(plan))
        bundle.putBoolean("forClient", false)

        controller.context?.getActivity()?.topNavController()?.navigateTo(
            id,
            bundle
        )
    }

    /**
     * With no current user, the assigned-programs request is skipped and loadData fetches whatever
     * currentPlanUUID already holds.
     */
    private fun loadWorkoutPlans() {
        val userId = viewModel?.currentUser?.uuid
        println("CURENT_USER " + userId + " ||| " + viewModel?.currentUser.toString())

        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                // A case-insensitive match on that message text or a null data payload both count
                // as no plan; the alert then takes the user back.
                if (response?.message.orEmpty().contains(other = "No workout program is assigned to user", ignoreCase = true) || response?.data == null) {
                    showNoAssignedPlanMsg(response?.message.orEmpty())
                    return
                }

                println("LOADED_WORKOUT_PLANS " + response?.data)
                // replaceCurrentPlan runs before the dropdown is built and only flags and persists
                // a fallback; it does not change currentPlanUUID for this load.
                val assignedPlans = Gson().fromJson(response?.data, KIOAssignedProgram::class.java)
                assignedPlans?.let {
                    replaceCurrentPlan(it)
                }

                assignedPlans?.assigned_program?.let {
                    // The same list is stored both in KIOUser.workout_plans_New and in the view
                    // model, and the dropdown later indexes into the view model copy.
                    KIOUser.workout_plans_New = it as ArrayList<AssignedProgram?>
                    viewModel?.plansListNew = it

                    // The remembered selection is stored per user under "selectedWorkoutPlan" plus
                    // the user UUID. The loop keeps the last matching index and defaults to 0,
                    // e.g. a stored UUID equal to the third program's preselects index 2, and no
                    // match preselects the first.
                    val currentlyPlan = DataManager.shared.getSavedString("selectedWorkoutPlan${viewModel?.currentUser?.uuid.orEmpty()}")
                    println("SELECTED_PLAN_UUID " + currentlyPlan)

                    var catchPosition = 0
                    val dropMenu = ArrayList<String?>()
                    viewModel?.plansListNew?.onEachIndexed { index, w -> //U OVOM NIZU UVLACIM IME PLANA DA BI SE PRIKAZALA U DROPDOWNU
                        dropMenu.add(w?.title)
                        if(w?.uuid == currentlyPlan) {catchPosition = index}
                    }
                    println("CATCH_PLAN_IN_PLANS " +catchPosition + " ||| " + dropMenu.getOrNull(catchPosition))

                    // The callback gets the chosen index; a null index is ignored. Otherwise the
                    // choice is persisted per user, becomes currentPlanUUID and is fetched with
                    // loadData.
                    presenter?.setupInputDropdown(dropMenu, catchPosition) { menuItemIndex ->
                        if(menuItemIndex != null)
                        {
                            val selectedPlan = viewModel?.plansListNew?.get(menuItemIndex)
                            val selectedPlanUUID = selectedPlan?.uuid
                            println("SELECTED_PLAN_FROM_DROPDOWN " + menuItemIndex + " ||| " + selectedPlan + " ||| " + selectedPlanUUID + " || " + viewModel?.currentUser?.uuid.orEmpty())

                            DataManager.shared.saveSelectedWorkoutPlan(selectedPlan?.title, selectedPlan?.uuid, viewModel?.currentUser?.uuid)
                            viewModel?.currentPlanUUID = selectedPlan?.uuid
                            println("SAVE_SELECTED_PLAN_IN_VIEWMODEL " + viewModel?.currentPlanUUID)

                            // If the user's checkAssigendPlans returns a program, its UUID
                            // replaces the dropdown choice before loading; a null result keeps the
                            // dropdown's UUID.
                            var plan: AssignedProgram? = viewModel?.currentUser?.checkAssigendPlans(viewModel?.currentPlanUUID)
                            if(plan != null)
                            {viewModel?.currentPlanUUID = plan.uuid}

                            loadData()
                        }
                    }
                }
            }

            override fun onFailure(statusCode: Int?, throwable: String?, response: ApiResponseNew?) {
                controller.activity?.showFailureMessage(throwable)
            }

        }


        // The request needs both a user and a user UUID; a user without a UUID sends nothing and
        // does not fall back to loadData.
        if (viewModel?.currentUser != null)
            viewModel?.currentUser?.uuid?.let { ApiClient.getAssignedProgram(it, callback) }
        else
            loadData()
    }

    /**
     * Dismissing with Ok also pops the navigation stack, so the screen closes once the user
     * acknowledges there is no plan.
     */
    private fun showNoAssignedPlanMsg(message: String) {
        controller.activity?.showAlert(title = controller.context?.resources?.getString(R.string.app_name), message = message, positiveButton = "Ok", onPositiveTap = { dialogInterface, which ->
            dialogInterface.dismiss()
            controller.context?.getActivity()?.topNavController()?.popBackStack()
        })
    }

    /**
     * When currentPlanUUID matches none of the assigned programs, the first program is saved as
     * the user's selection and flagged via replaceUUID/newPlanUUID. An empty program list changes
     * nothing.
     */
    private fun replaceCurrentPlan(assignedPlans: KIOAssignedProgram) {
        val selectedPlan = assignedPlans.assigned_program?.firstOrNull {
            it?.uuid == viewModel?.currentPlanUUID
        }

        if (selectedPlan == null) {
            assignedPlans.assigned_program?.firstOrNull()?.let {
                viewModel?.replaceUUID = true
                viewModel?.newPlanUUID = it.uuid
                DataManager.shared.saveSelectedWorkoutPlan(it.title, it.uuid, viewModel?.currentUser?.uuid)
            }
        }
    }

    /**
     * Fetches the plan for currentPlanUUID, applies its default weight unit, publishes it to the
     * LiveData (which updates planType through the observer) and then has the presenter render it.
     * An empty or null UUID sends no request.
     */
    fun loadData() {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                val currentPlan = Gson().fromJson(response?.data, KIOWorkoutPlanNew::class.java)
                currentPlan?.setDefaultWeightUnit()
                println("WORKOUT_PLAN_UUID " + currentPlan)
                viewModel?.currentPlan?.value = currentPlan
                presenter?.setPlan(viewModel?.currentPlan?.value as? KIOWorkoutPlanNew)

            }

            override fun onFailure(statusCode: Int?, throwable: String?, response: ApiResponseNew?) {
                controller.activity?.showFailureMessage(throwable)
            }

        }
        if (viewModel?.currentPlanUUID.orEmpty().isNotEmpty())
            ApiClient.viewPlan(viewModel?.currentPlanUUID.orEmpty(), Section.WorkoutPlans, null, callback)
    }

    /**
     * Always asks for page 1, records the paging info and the list, opens the dialog, then
     * replaces the presenter's titles with this page's. If the request fails, logging starts
     * directly with an empty WorkoutDay.
     */
    private fun loadSavedPlansList() {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                val savedWorkoutResponse = Gson().fromJson(response?.data, KIOSavedWorkoutPlans::class.java)

                savedWorkoutResponse?.let {
                    Extensions.logLargeString(savedWorkoutResponse.toString(), savedWorkoutResponse.toString())
                }

                viewModel?.currentPage = savedWorkoutResponse?.pagination?.current_page
                viewModel?.nextPage = savedWorkoutResponse?.pagination?.next_page
                viewModel?.savedWorkoutPlans = savedWorkoutResponse

                // The dialog's list uses the presenter's adapter, so refilling titlesArrayList and
                // notifying after show() still updates the open dialog.
                showSavedPlanDialog()

                presenter?.titlesArrayList?.clear()
                presenter?.titlesArrayList?.addAll(savedWorkoutResponse?.gettingTitlesList() as ArrayList<String>)
                presenter?.simpleArrayAdapter?.notifyDataSetChanged()
            }

            override fun onFailure(statusCode: Int?, throwable: String?, response: ApiResponseNew?) {
                logSimpleWorkout(presenter?.getCurrentPlan()?.workout_plan, WorkoutDay())
            }
        }

        val page: Int? = 1
        viewModel?.currentPlanUUID?.let {
            ApiClient.getSavedWorkoutList(it, page, viewModel?.itemsPerPage, callback)
        }
    }

    /**
     * Fetches the next page and appends it to the saved workouts and titles, so list positions
     * keep matching savedWorkoutPlans.workouts for item taps.
     */
    private fun loadMorePlans() {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                val savedWorkoutResponse = Gson().fromJson(response?.data, KIOSavedWorkoutPlans::class.java)


                savedWorkoutResponse?.let {
                    Extensions.logLargeString(savedWorkoutResponse.toString(), savedWorkoutResponse.toString())
                }

                viewModel?.currentPage = savedWorkoutResponse?.pagination?.current_page
                viewModel?.nextPage = savedWorkoutResponse?.pagination?.next_page
                // Appended to the same list that item taps read by position, in the same order as
                // the titles added below.
                viewModel?.savedWorkoutPlans?.workouts?.addAll(savedWorkoutResponse?.workouts as ArrayList<SavedWorkout?>)

                presenter?.titlesArrayList?.addAll(savedWorkoutResponse?.gettingTitlesList() as ArrayList<String>)
                presenter?.simpleArrayAdapter?.notifyDataSetChanged()
            }

            override fun onFailure(statusCode: Int?, throwable: String?, response: ApiResponseNew?) {
                controller.activity?.showFailureMessage(throwable)

            }
        }

        // Missing page numbers default to 1. With current 2 and next 3, page 3 is requested. A
        // null next page gives 1 > 2, which is false, so paging stops. Both null gives 1 > 1 and
        // nothing is sent.
        val currentPage = viewModel?.nextPage ?: 1
        if (currentPage > viewModel?.currentPage ?: 1) {
            viewModel?.currentPlanUUID?.let {
                ApiClient.getSavedWorkoutList(it, viewModel?.nextPage, viewModel?.itemsPerPage, callback)
            }
        }
    }

    /**
     * Builds the non-cancelable saved-workouts dialog: its buttons log a new empty workout day or
     * close it, and tapping an entry reloads that workout day.
     */
    private fun showSavedPlanDialog() {
        val builder = AlertDialog.Builder(controller.context)

        builder.setTitle("Saved Workouts")
        // With cancel disabled, the dialog closes only through its buttons or an item tap.
        builder.setCancelable(false)

        builder.setPositiveButton("Log a new Workout") { dialog, which ->
            dialog?.dismiss()
            logSimpleWorkout(presenter?.getCurrentPlan()?.workout_plan, WorkoutDay())

        }

        builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }
        })

        val layoutInflater = controller.layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_saved_workouts, null)

        val listView: ListView = dialogView.findViewById(R.id.listview)

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }

            // Load the next page once the list is scrolled to the bottom and has stopped
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // canScrollList with a positive direction asks whether the list can still scroll
                // down; requiring the idle state keeps one stopped scroll from sending a request
                // per scroll event.
                if (view?.canScrollList(View.SCROLL_INDICATOR_BOTTOM) == false && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    loadMorePlans()

            }
        })

        listView.setOnItemClickListener { adapter, view, position, id ->
            alertDialog?.dismiss()
            // The position indexes savedWorkoutPlans.workouts, which loadMorePlans extends in step
            // with the adapter's titles.
            val workoutUUID = viewModel?.savedWorkoutPlans?.workouts?.get(position)?.uuid
            loadSigleWorkoutDay(workoutUUID) //KAD KLIKNEM NA DAN ON UCITAVA CEO DAN OPET
        }

        listView.adapter = presenter?.simpleArrayAdapter

        builder.setView(dialogView)
        alertDialog = builder.create()

        alertDialog?.show()
    }

    /**
     * Opens the log screen in simple-plan mode. The plan and day are serialized with
     * gsonWithNumberPolicy, and a new, empty WorkoutDay is passed when starting from scratch.
     */
    private fun logSimpleWorkout(currentplan: WorkoutPlan?, workoutDay: WorkoutDay) {
        val bundle = Bundle()
        bundle.putBoolean("logsimplepplan", true)
        bundle.putSerializable("currentWorkoutPlan", Extensions.gsonWithNumberPolicy.toJson(currentplan))
        bundle.putSerializable("currentWorkoutDay", Extensions.gsonWithNumberPolicy.toJson(workoutDay))

        controller.context?.getActivity()?.topNavController()?.navigateTo(
            R.id.logWorkoutFragmentNew,
            bundle
        )
    }

    private fun loadSigleWorkoutDay(uuid: String?) {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                // The day is read from the "workout_day" object inside the response data, not from
                // the data root.
                val workoutDay = Gson().fromJson(response?.data?.asJsonObject?.get("workout_day"), WorkoutDay::class.java)
                logSimpleWorkout(presenter?.getCurrentPlan()?.workout_plan, workoutDay)
            }

            override fun onFailure(statusCode: Int?, throwable: String?, response: ApiResponseNew?) {
                controller.activity?.showFailureMessage(throwable)

            }
        }

        ApiClient.getSingleWorkoutDay(uuid, callback)
    }



    /**
     * With no stored in-progress workout, this goes straight to the saved-workouts list. Otherwise
     * it asks whether to continue that workout, cancel, or discard it and start new.
     */
    private fun checkForSavedPlans() {
        val recentWorkoutJson = DataManager.shared.getSavedString("LogWorkoutNew.currentWorkout")
        if(recentWorkoutJson.isNullOrEmpty())
            loadSavedPlansList()
        else
        {
            var modifiedDate = ""
            // The stored date gets a leading space; if none is saved, the message shows an empty
            // date.
            DataManager.shared.getSavedString("LogWorkoutNew.currentWorkout.date")?.let {
                modifiedDate = " " + it
            }

            controller.activity?.let {
                val message = "You have a workout in progress (saved on ${modifiedDate}).\n\nDo you want to cancel it and start new one instead?"
                // Continue rebuilds the plan and day from their DataManager JSON. Cancel only
                // closes. Start new workout resets the stopwatch, timer value, log screen cache
                // and saved "achievementlist" before opening the saved list.
                it.showAlert(message = message, positiveButton = "Continue", onPositiveTap = { dialog,_ ->
                    //CONTINUE WORKOUT
                    val planType = object : TypeToken<WorkoutPlan?>() {}.type
                    val currentPlanJson = DataManager.shared.getSavedString("LogWorkoutNew.currentPlan")
                    currentPlanJson?.let {
                        // The restored plan is wrapped in KIOWorkoutPlanNew with its own default
                        // weight unit and pushed to the LiveData, which also updates planType
                        // through the observer.
                        val plan = Extensions.gsonWithNumberPolicy.fromJson<WorkoutPlan>(currentPlanJson, planType)
                        viewModel?.currentPlan?.value = KIOWorkoutPlanNew(workout_plan = plan,
                            default_weight_unit = plan?.default_weight_unit)
                    }

                    val dayType = object : TypeToken<WorkoutDay?>() {}.type
                    //UZIMAJU PO KLJUCU PLAN I WORKOUT IZ DATAManagera
                    val workoutJson = DataManager.shared.getSavedString("LogWorkoutNew.currentWorkout")
                    workoutJson?.let {
                        val day = Extensions.gsonWithNumberPolicy.fromJson<WorkoutDay>(workoutJson, dayType)
                        // The stored logged data is mapped first. The exercise list's logged lists
                        // are then cleared and rebuilt, simple form first and then the general
                        // form, before the day is passed to the log screen.
                        LogDataHelper.mapWorkoutDayLoggedData(day)
                        day?.exercise_list?.clearAllLoggedLists()
                        day?.exercise_list?.prepareLoggedExerciseListSimple()
                        day?.exercise_list?.prepareLoggedExerciseList()
                        logSimpleWorkout(presenter?.getCurrentPlan()?.workout_plan, day)
                        Extensions.logLargeString(workoutJson, workoutJson)
                    }
                    dialog.dismiss()

                }, negativeButton = "Cancel", onNegativeTap = { dialog, _ ->
                    //CANCEL WINDOW
                    dialog.dismiss()
                }, neutralButton = "Start new workout", onNeutralTap = { p0, p1 ->
                    //NEW WORKOUT
                    StopwatchService.resetTimers = true
                    DataManager.shared.clearLogWorkoutTimerValue()
                    LogWorkoutViewModelNew.clearScreenCache()
                    DataManager.shared.deleteSavedString("achievementlist")
                    loadSavedPlansList()
                    p0.dismiss()
                })
            }
        }
    }
}
