/*
 * Drives a coach's screen for one client. At construction it links the presenter to the view
 * model's current client. It then fetches the client's assigned program and, only after that
 * succeeds, fetches the client record, merges it into the cached client and publishes the result
 * back to the view model. That merged client also sets up the goal countdown, which a monitor
 * refreshes one second later on the main thread. The open methods serialize the current client,
 * plus any plan built from its ids, to JSON and navigate the top nav controller to the matching
 * screen.
 */
package com.valterel.kahunas.coach.clientView.dashboard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.checkIn.ClientGoalMoniter
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOAssignedProgram
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * The init block reads controller.viewLifecycleOwner, so an instance can only be built once the
 * fragment's view exists.
 */
class ViewClientProvider(var controller: ViewClientFragment, var viewModel:ViewClientViewModel )  {
    private var presenter: ViewClientPresenter? = null
    /**
     * Replaced by a new monitor on each call to saveCoachGoalCountdown; stopClientGoalStatus
     * reaches only the latest one.
     */
    private var goalMoniter: ClientGoalMoniter? = null


    /**
     * The presenter is created before the observer is attached, so the first emitted client has a
     * target, and before loadData, whose result is pushed to it through that observer.
     */
    init {
        presenter = ViewClientPresenter(controller)
        initTargets()
        this.loadData()
    }

    private fun initTargets() {
        // Fires on every change to currentUser, including the merged client that loadData
        // publishes, keeping presenter.user equal to the view model's value.
        viewModel?.currentUser?.observe(controller.viewLifecycleOwner, {activeUser ->
            presenter?.user = (activeUser)
        })
    }

    fun loadData() {

        // Without a uuid on the current client, neither request is sent and nothing changes.
        viewModel?.currentUser?.value?.uuid?.let { uuid ->
            ApiClient.getAssignedProgram(uuid, object : ApiHelperNew.ApiRequestCallback {
                override fun onResponse(response: ApiResponseNew?) {
                    val jsonData = response?.data
                    val gson = Gson()
                    val user =  gson.fromJson(jsonData, KIOAssignedProgram::class.java)
                    // The shared KIOUser.workout_plans_New is overwritten only when the response
                    // carries an assigned program; otherwise the earlier value stays.
                    user?.assigned_program?.let {
                        KIOUser.workout_plans_New = it
                    }

                    // Nested in the first callback, so the client request starts only after the
                    // assigned-program request succeeds.
                    ApiClient.client(uuid, object : ApiHelper.ApiRequestCallback {
                        override fun onResponse(response: ApiResponse?) {
                            // The cached client is turned into a JSON object so
                            // ApiHelper.concatJSONS can combine it with the fetched data before
                            // parsing it back into a KIOUser.
                            val client = Gson().toJsonTree(viewModel.currentUser.value).asJsonObject

                            val apiHelper = ApiHelper()
                            val json = apiHelper.concatJSONS(client, response?.data?.asJsonObject)
                            val updatedClient= Gson().fromJson(json, KIOUser::class.java)

                            // The goal countdown is set up before the client is published, so the
                            // presenter's flag is already set when the observer delivers the new
                            // client.
                            saveCoachGoalCountdown(updatedClient.goal_countdown,updatedClient.goal_title)
                            viewModel?.currentUser?.value = updatedClient
                        }

                        override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {

                        }
                    })
                }

                // Only a failure of the first request is shown to the user.
                override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                    controller.activity?.let {
                        showFailureMessage(it,message)
                    }
                }
            })



        }

    }

    fun openDietPlan() {


        // A true nutrition_logger opens the coach diet screen; false or null falls through to the
        // shared plan viewer.
        if (viewModel?.currentUser?.value?.nutrition_logger == true) {

            // Coach Macro
            var bundle = Bundle()
            // The "plan" key is added only when a diet plan id exists, but "user" is always added.
            viewModel?.currentUser?.value?.diet_plan_id?.let { diet_plan_id ->

                val planData = KIODietPlan(
                    uuid = diet_plan_id,
                    planName = viewModel?.currentUser?.value?.dietplanName)

                bundle.putString("plan", Gson().toJson(planData))
            }
            bundle.putString("user", Gson().toJson(viewModel?.currentUser?.value))

            controller.context?.getActivity()?.topNavController()?.let { navController ->
                navController.navigateTo(R.id.CoachDietPlanFragment, bundle = bundle)
            }


        } else {
            // With no diet plan id, the coach sees the "No Plan added" alert instead of
            // navigating.
            viewModel?.currentUser?.value?.diet_plan_id?.let { diet_plan_id ->

                openPlan(
                    Gson().toJson(KIODietPlan(uuid = diet_plan_id,
                        planName = viewModel?.currentUser?.value?.dietplanName)),
                    Section.DietPlans )
            } ?: run {
                showNoPlanMessage()
            }
        }

    }

    fun openWorkoutPlan() {
        // On the old API, a client with a current workout plan opens it in the plan viewer; a
        // client without one opens the workout logbook.
        if (DataManager.useOldApi) {
            viewModel?.currentUser?.value?.currentWorkoutPlan?.let {
                openPlan(Gson().toJson(it), Section.WorkoutPlans)
            } ?: run {
                    controller.context?.getActivity()?.topNavController()?.let { navController ->
                        navController.navigateTo(R.id.workoutLogbookFragment,
                            bundleOf("user" to Gson().toJson(viewModel?.currentUser?.value)))
                    }
            }

        } else {
            openWorkoutPlanNew()
        }
    }

    fun openSupplementPlan() {
        viewModel?.currentUser?.value?.supplement_plan_id?.let {supplementPlanid ->
            openPlan(Gson().toJson(KIOSupplementPlan(uuid = supplementPlanid,
                planName = viewModel?.currentUser?.value?.supplementplanName)),
                Section.SupplementPlans)
        } ?: run {
            showNoPlanMessage()
        }
    }

    // The client's check-in pager, or their Notes / Cardio text as the client's home opens it, with
    // the client as "user" so that the coach's edit is saved for them.
    fun openSection(section: Section) {
        val user = viewModel.currentUser.value
        val bundle = bundleOf("user" to Gson().toJson(user))
        if (section != Section.CheckIns) bundle.putAll(bundleOf("title" to section.title, "type" to section,
            "text" to if (section == Section.Notes) user?.coach_notes else user?.cardio_notes))
        controller.context?.getActivity()?.topNavController()?.navigateTo(
            if (section == Section.CheckIns) R.id.clientCheckInsFragment else R.id.textViewFragment, bundle)
    }

    /**
     * The alert's only button has an empty action, so pressing it just closes the alert.
     */
    private fun showNoPlanMessage() {
        controller.activity?.let {
            it.showAlert(null,"No Plan added" ,positiveTitle = "Ok", positiveAction = { _, _ ->

            })
        }
    }


    /**
     * The target screen reads the section under "plansSection", the plan JSON under "plan" and the
     * client JSON under "user".
     */
    private fun openPlan(planString:String,type:Section) {

        val bundle = Bundle()
        bundle.putSerializable("plansSection", type)
        bundle.putString("plan",planString)
        bundle.putString("user",Gson().toJson(viewModel?.currentUser?.value))

        controller.context?.getActivity()?.topNavController()?.let { navController ->
            navController.navigateTo(R.id.viewPlanContainerFragment, bundle = bundle)
        }



    }
    internal fun saveCoachGoalCountdown(value: String?, title: String?) {
        // A null or zero-length countdown clears the flag, and nothing is saved to DataManager in
        // that case.
        presenter?.isClientHasGoalCountDown = value != null && value.length > 0
        value?.let {
            DataManager.shared.saveClientGoalCountdown(it)
        }
        // The monitor is bound to the presenter's goalCountDownView and the goal title.
        goalMoniter = ClientGoalMoniter(this.presenter?.goalCountDownView,title)
        this.checkClientGoalStatus()
    }

fun checkClientGoalStatus() {
    // The flag is checked when the delayed task runs, one second later, not when it is posted.
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        if (presenter?.isClientHasGoalCountDown == true) {
            goalMoniter?.updateGoalStatus()
        }
    }, 1000)
}

fun stopClientGoalStatus() {
    this.goalMoniter?.stopGoalCountdownTimer()
}

    fun openWorkoutPlanNew() {

        // With no new-style workout plan, an empty uuid is passed on.
        val workout = viewModel?.currentUser?.value?.currentWorkoutPlanNew
        openPlanNew(workout?.uuid ?: "", Section.WorkoutPlans)
    }


    private fun openPlanNew(planUUID:String,type: Section) {

        val bundle = Bundle()
        bundle.putString("planuuid",planUUID)
        // The client is stored as a JSON string under "user", the same form the other screens
        // receive.
        bundle.putSerializable("user",Gson().toJson(viewModel?.currentUser?.value))
        controller.context?.getActivity()?.topNavController()?.let { navController ->
            navController.navigateTo(R.id.viewWorkoutPlanFragment, bundle = bundle)
        }

    }


}
