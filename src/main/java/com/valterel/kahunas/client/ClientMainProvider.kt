/*
 * Connects the client home screen's buttons, section-list editing and check-in upload progress to
 * navigation and data loading. It works on the view, context and activity of the
 * ClientMainFragment it is given, and on a ClientMainPresenter built from that fragment. On the
 * new API the caller runs loadDataTempCall, which fetches the assigned program and then calls
 * loadData. loadData merges the server's client record into the stored current user, saves it,
 * gives it to the presenter, starts the goal countdown and may open the initial questionnaire.
 * Most actions serialize the current user or a plan with Gson into a Bundle and navigate through
 * the activity's top nav controller, skipping navigation when the fragment has no context.
 */
package com.valterel.kahunas.client

import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.supportingFiles.BunnyLibrary
import com.valterel.kahunas.supportingFiles.BunnyUploadingProgressListener
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOBunnyUploadManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.checkIn.ClientGoalMoniter
import com.valterel.kahunas.supportingFiles.clientFragment.ItemMoveCallback
import com.valterel.kahunas.supportingFiles.clientFragment.ListEditModeListener
import com.valterel.kahunas.supportingFiles.clientFragment.StartDragListener
import com.valterel.kahunas.supportingFiles.clientFragment.UpdateBadgesBroadcastReceiver
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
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
import com.valterel.kahunas.uiUtils.SectionsAdapter
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import java.io.File

/**
 * Reads controller's context and activity again on every action, so an action that runs after the
 * fragment has lost its context skips navigation instead of failing.
 */
class ClientMainProvider(var controller: ClientMainFragment) {

    /**
     * Built from the same fragment; initTargets requires its sectionsRecyclerView adapter to be a
     * SectionsAdapter.
     */
    private var presenter: ClientMainPresenter? = ClientMainPresenter(controller)

    /**
     * Replaced on every saveCoachGoalCountdown call, so it stays null until the first successful
     * loadData; until then checkClientGoalStatus and stopClientGoalStatus do nothing.
     */
    private var goalMoniter: ClientGoalMoniter? = null
    /**
     * Order waiting to be saved: set by the drag listener, cleared by cancel and written by save.
     * Save does not reset it.
     */
    var reArrangedList: ArrayList<Section>? = null
    /**
     * Created in initTargets and added to or removed from LocalBroadcastManager only by the
     * register and unregister methods below.
     */
    private var badgesBroadcastReceiver: UpdateBadgesBroadcastReceiver? =
        null

    /**
     * Both steps use controller.view!!, so this provider must only be built once the fragment's
     * view exists, or construction throws. The new API loads the user in loadDataTempCall.
     */
    init {
        initTargets()
        if (DataManager.useOldApi) this.loadData()
    }


    /**
     * Creates one ItemTouchHelper that all edit-mode callbacks share. Attaching it to the
     * RecyclerView turns dragging on, and attaching null turns it off, so enter, cancel and save
     * only toggle that single helper.
     */
    private fun initTargets() {
        badgesBroadcastReceiver = UpdateBadgesBroadcastReceiver()
        // The cast is not a safe cast, so a null presenter, a null RecyclerView or an adapter of
        // another type throws here during construction.
        val sectionsAdapter =
            presenter?.sectionsRecyclerView?.adapter as SectionsAdapter
        // The callback receives the adapter, so drag gestures move rows inside this adapter.
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(sectionsAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)

        // The four header buttons are looked up with view!!, so this needs the fragment's view at
        // construction time, like the init block.
        controller.view!!.findViewById<Button>(R.id.profile_button_area).setOnClickListener {
            this.openProfile()
        }

        controller.view!!.findViewById<ImageButton>(R.id.messages_button).setOnClickListener {
            this.openMessages()
        }

        controller.view!!.findViewById<ImageButton>(R.id.notifications_button).setOnClickListener {
            this.openNotifications()
        }

        controller.view!!.findViewById<MaterialButton>(R.id.check_in_button).setOnClickListener {
            this.checkInPressed()
        }

        // Opens the daily check-in form directly with no arguments, skipping the saved-draft
        // prompt that checkInPressed shows for the regular check-in.
        presenter?.dailyCheckInButton?.setOnClickListener {
            val context = controller.context
            if (context != null) {
                val navController = context.getActivity()?.topNavController()
                navController?.navigateTo(R.id.fillDailyCheckInFragment)
            }
        }

        presenter?.listEditModeCancelBtn?.setOnClickListener {
            // Cancel writes nothing, drops the unsaved order and leaves edit mode.
            reArrangedList = null
            // Detaching with null stops further drags on the section list.
            itemTouchHelper.attachToRecyclerView(null)
            presenter?.listEditModeHeaderView?.visibility = View.GONE
            // Edit mode shows defaultSectionsList, while leaving edit mode restores
            // customSectionList.
            sectionsAdapter.setIsEditMode(false, presenter?.customSectionList)
        }

        presenter?.listEditModeSaveBtn?.setOnClickListener {
            // A save with no drag made since the screen opened or the last cancel leaves
            // reArrangedList null, so nothing is written and the saved order stays as it was.
            if (reArrangedList != null && reArrangedList!!.isNotEmpty()) {
                DataManager.shared.saveSectionsList(reArrangedList!!)
            }
            itemTouchHelper.attachToRecyclerView(null)
            presenter?.listEditModeHeaderView?.visibility = View.GONE
            sectionsAdapter.setIsEditMode(false, presenter?.customSectionList)
        }


        // Tapping the countdown takes the same route as choosing the Goal section.
        presenter?.goalCountDownView?.setOnClickListener {
            navigateToSection(Section.Goal)
        }

        // Assigns the shared upload manager's single listener, replacing any earlier one. Only
        // CheckIn uploads update the progress display, and other libraries are ignored.
        KIOBunnyUploadManager.shared.listener = object : BunnyUploadingProgressListener {
            override fun setProgress(progress: Float, type: BunnyLibrary) {
                if (type == BunnyLibrary.CheckIn) {
                    presenter?.setUploadingProgress(progress)
                }
            }

        }

        sectionsAdapter.setEditModeListener(object : ListEditModeListener {
            // Shows the edit header, turns dragging on and switches the adapter to the default
            // section list, in that order.
            override fun onRequestEnableEditMode() {
                presenter?.listEditModeHeaderView?.visibility = View.VISIBLE
                itemTouchHelper.attachToRecyclerView(presenter?.sectionsRecyclerView)
                sectionsAdapter.setIsEditMode(true, presenter?.defaultSectionsList)
            }
        })
        sectionsAdapter.setDragListener(object : StartDragListener {
            override fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
                // startDrag only works while the helper is attached, which onRequestEnableEditMode
                // arranges.
                itemTouchHelper.startDrag(viewHolder)
            }

            // Keeps the reordered list until the user saves it
            override fun onListReArranged(list: ArrayList<Section>) {
                reArrangedList = list
            }
        })
    }



    /**
     * New-API load. It does nothing without a current user or uuid. A successful response stores
     * the assigned program and then runs loadData. On failure loadData is never called, so the
     * user record is not refreshed.
     */
    fun loadDataTempCall() {
        //temp call
        val currentUser = DataManager.shared.currentUser
        if(currentUser != null) {
            currentUser.uuid?.let {
                ApiClient.getAssignedProgram(it, object : ApiHelperNew.ApiRequestCallback {
                    override fun onResponse(response: ApiResponseNew?) {
                         // Gson returns null for null input, so a response without data leaves
                         // assignedProgram null and the check below skips it.
                         var assignedProgram = Gson().fromJson(response?.data, KIOAssignedProgram::class.java)
                        if(assignedProgram != null && assignedProgram.assigned_program != null) {
                            // workout_plans_New is set on KIOUser itself rather than on one
                            // instance, so every user object reads the same value.
                            KIOUser.workout_plans_New = assignedProgram.assigned_program
                        }
                        // Runs whether or not a program was found, so the user record is still
                        // refreshed.
                        this@ClientMainProvider.loadData()
                    }
                    override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) { }
                })
            }
        }
    }
    /**
     * Fetches the client record for the current user's uuid and merges it into the stored user.
     * Without a user or uuid, nothing is requested.
     */
    fun loadData() {
       val currentUser = DataManager.shared.currentUser
        if(currentUser != null) {
            currentUser.uuid?.let { it1 ->
                ApiClient.client(it1, object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {

                        val userJSON = DataManager.shared.currentUser
                        // Converts the stored user to a JSON object so that concatJSONS can
                        // combine it with the response's data object before it is read back as a
                        // KIOUser.
                        val userJSONObject = Gson().toJsonTree(userJSON)?.asJsonObject
                        val json = ApiHelper().concatJSONS(userJSONObject, response?.data?.asJsonObject)
                        val user = Gson().fromJson(json, KIOUser::class.java)
                        // The goal countdown is stored before the merged user is saved and shown
                        // on screen.
                        saveCoachGoalCountdown(user.goal_countdown, user.goal_title)
                        DataManager.shared.saveCurrentUser(user = user)
                        presenter?.setUser(user)

                        // Runs after saveCurrentUser, so the questionnaire check reads the freshly
                        // merged flags.
                        this@ClientMainProvider.checkInitQnA()
                    }

                    // On failure the stored user and the screen stay unchanged.
                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {

                    }
                })
            }
        }
    }

    /**
     * Maps a section to its screen. Sections without a branch reach else and do nothing.
     */
    fun navigateToSection(section: Section) {
        when (section) {

            Section.DietPlans -> {
                openDietPlan()
            }

            Section.WorkoutPlans -> {
                openWorkoutPlan()
            }

            Section.SupplementPlans -> {
                openSupplementPlan()
            }

            // CheckIns, DailyCheckIns and Goal each pass the whole current user as JSON under
            // "user" and differ only in their destination.
            Section.CheckIns -> {
                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    if (navController != null) {
                        val b = Bundle()
                        val user = Gson().toJson(DataManager.shared.currentUser)
                        b.putString("user", user)
                        navController.navigateTo(R.id.clientCheckInsFragment, b)
                    }
                }
            }

            Section.DailyCheckIns -> {
                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    if (navController != null) {
                        val b = Bundle()
                        val user = Gson().toJson(DataManager.shared.currentUser)
                        b.putString("user", user)
                        navController.navigateTo(R.id.viewDailyCheckInsFragment, b)
                    }
                }
            }

            Section.Goal -> {
                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    if (navController != null) {
                        val b = Bundle()
                        val user = Gson().toJson(DataManager.shared.currentUser)
                        b.putString("user", user)
                        navController.navigateTo(R.id.goalViewFragment, b)
                    }
                }
            }

            Section.VideoLib -> {
                // The old API opens the video library. The new API opens the exercise screen with
                // its header shown and item clicks turned off, using the keys exactly as spelled
                // here.
                if(DataManager.useOldApi) {
                    val context = controller.context
                    if (context != null) {
                        val navController = context.getActivity()?.topNavController()
                        navController?.navigateTo(R.id.videoLibFragment)
                    }
                } else {
                    val b = Bundle()
                    b.putBoolean("showheader", true)
                    b.putBoolean("disabelitemclick", true)
                    val context = controller.context
                    if (context != null) {
                        val navController = context.getActivity()?.topNavController()
                        navController?.navigateTo(R.id.exercisefragment, b)
                    }
                }

            }

            Section.WelcomePack -> {
                val currentUser = DataManager.shared.currentUser
                if(currentUser != null) {
                    // Nothing opens when the user has no welcome_pack URL or the fragment has no
                    // activity.
                    val welcomePackUrl =  currentUser.welcome_pack
                    val context = controller.context
                    if (welcomePackUrl != null && context != null) {
                        val activity = context.getActivity()
                        if(activity != null) {
                            Extensions.openDoc(activity, welcomePackUrl, Section.WelcomePack.title)
                        }
                    }
                }
            }

            Section.Notes -> {
                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    if (navController != null) {
                        // A null coach_notes is still put into the bundle as a null "text".
                        val text = DataManager.shared.currentUser?.coach_notes

                        val b = Bundle()
                        b.putString("text", text)
                        b.putString("title", Section.Notes.title)
                        navController.navigateTo(R.id.textViewFragment, b)
                    }
                }
            }

            Section.Cardio -> {
                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    if (navController != null) {
                        val text = DataManager.shared.currentUser?.cardio_notes

                        val b = Bundle()
                        b.putString("text", text)
                        b.putString("title", Section.Cardio.title)
                        // Of the two text-screen sections, only Cardio adds a "type" entry.
                        b.putSerializable("type",Section.Cardio)
                        navController.navigateTo(R.id.textViewFragment, b)
                    }
                }
            }

            Section.Calendar -> {
                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    navController?.navigateTo(R.id.calendarMainFragment)
                }
            }
            else -> return
        }
    }
    /**
     * A nutrition logger gets the log manager initialized with the plan id and name, even if they
     * are null, and goes to DietPlanFragment. Any other user needs a diet_plan_id, or else the
     * no-plan alert is shown.
     */
    private fun openDietPlan() {
        // Comparing with == true treats a missing user or a null flag as false.
        val isLogger: Boolean = DataManager.shared.currentUser?.nutrition_logger == true
        if (isLogger) {
            KIONutritionLogManager.shared.initialize(
                KIODietPlan(
                    uuid = DataManager.shared.currentUser?.diet_plan_id,
                    planName = DataManager.shared.currentUser?.dietplanName
                )
            )

            val context = controller.context
            if (context != null) {
                val navController = context.getActivity()?.topNavController()
                navController?.navigateTo(R.id.DietPlanFragment)
            }

        } else {

            val dietPlanId =
                DataManager.shared.currentUser?.diet_plan_id
            if (dietPlanId != null) {
                val plan = KIODietPlan(
                    uuid = dietPlanId,
                    planName = DataManager.shared.currentUser?.dietplanName
                )
                val planString = Gson().toJson(plan)
                this.openPlan(planString, Section.DietPlans)
            } else {
                showNoPlanMessage()
            }
        }
    }

    private fun openWorkoutPlan() {
        // The old API shows the no-plan alert when there is no current plan. The new API always
        // navigates.
        if(DataManager.useOldApi) {
            val currentWorkoutPlan = DataManager.shared.currentUser?.getCurrentWorkoutPlan()
            if (currentWorkoutPlan != null) {
                val planString = Gson().toJson(currentWorkoutPlan)
                openPlan(planString, Section.WorkoutPlans)
            } else {
                showNoPlanMessage()
            }
        } else {
           openWorkoutPlanNew()
        }
    }
    private fun openWorkoutPlanNew() {
        val currentWorkoutPlanNew = DataManager.shared.currentUser?.getCurrentWorkoutPlanNew()
        // A missing plan or uuid still opens the workout screen, passing an empty planuuid, and
        // shows no alert.
        openPlanNew(currentWorkoutPlanNew?.uuid ?: "")
    }
    private fun openSupplementPlan() {
        val supplementPlanID =
            DataManager.shared.currentUser?.supplement_plan_id

        // Requires only the plan id. A null supplementplanName is still serialized into the plan.
        if (supplementPlanID != null) {
           val plan = KIOSupplementPlan(
               uuid = supplementPlanID,
               planName = DataManager.shared.currentUser?.supplementplanName
           )
            val planString = Gson().toJson(plan)
            this.openPlan(planString, Section.SupplementPlans)
        } else {
            showNoPlanMessage()
        }
    }

    private fun showNoPlanMessage() {
        controller.activity?.showAlert(
            message = "No Plan added",
            positiveButton = "Ok",
            positiveAction = { _, _ -> }
        )
    }

    /**
     * Shared by the diet and supplement branches and the old-API workout branch. The user JSON is
     * a String stored with putSerializable, so the destination can read "user" as a string.
     */
    private fun openPlan(planString: String, type: Section) {
        val b = Bundle()
        b.putSerializable("plansSection", type)
        b.putString("plan", planString)
        val user = DataManager.shared.currentUser
        b.putSerializable("user", Gson().toJson(user))

        val context = controller.context
        if (context != null) {
            val navController = context.getActivity()?.topNavController()
            navController?.navigateTo(R.id.viewPlanContainerFragment, b)
        }
    }
    /**
     * Opens the new-API workout screen with only the plan uuid and the user JSON.
     */
    private fun openPlanNew(planUUID: String) {
        val b = Bundle()
        b.putString("planuuid", planUUID)
        b.putSerializable("user", Gson().toJson(DataManager.shared.currentUser))
        val context = controller.context
        if (context != null) {
            val navController = context.getActivity()?.topNavController()
            navController?.navigateTo(R.id.viewWorkoutPlanFragment, b)
        }
    }

    private fun openProfile() {
        val context = controller.context
        if (context != null) {
            val navController = context.getActivity()?.topNavController()
            navController?.navigateTo(R.id.profileFragment)
        }
    }

    /**
     * Chooses the chat recipient in this order: assign_to, then coach_uuid, then the theme's
     * coachId.
     */
    private fun openMessages() {

        var assignToUUID = DataManager.shared.currentUser?.assign_to
        if (assignToUUID == null) {
            assignToUUID = DataManager.shared.currentUser?.coach_uuid
            if (assignToUUID == null) assignToUUID = KIOThemeManager.shared.coachId
        }

        // The chat screen receives a minimal user that carries only the recipient id and an empty
        // thumbnail, not the current user.
        val user = KIOUser(assign_to = assignToUUID, thumbnail = "")

        val context = controller.context
        if (context != null) {
            val navController = context.getActivity()?.topNavController()
            navController?.navigateTo(R.id.chatFragment, bundleOf("user" to Gson().toJson(user)))
        }
    }

    private fun openNotifications() {
        val context = controller.context
        if (context != null) {
            val navController = context.getActivity()?.topNavController()
            navController?.navigateTo(R.id.notificationsFragment)
        }
    }


    /**
     * Looks for a saved check-in draft. Unparsable JSON is swallowed and treated as no draft. A
     * draft for the user's current form brings up a three-way prompt. Any other case clears the
     * cache and opens a fresh form.
     */
    fun checkInPressed() {
        var currentCheckIn: KIOCheckInForm? = null
        val checkIn = DataManager.shared.getSavedString("FillCheckIn.currentCheckIn")

        checkIn?.let {
            try {
                currentCheckIn = Gson().fromJson(checkIn, KIOCheckInForm::class.java)
            } catch (e: Exception) {
            }
        }

        currentCheckIn?.let {
            // A draft whose uuid differs from check_in_form_id falls through and is cleared below.
            if (it.uuid == DataManager.shared.currentUser?.check_in_form_id) {
                val date = DataManager.shared.getSavedString("FillCheckIn.dateCheckIn")
                // With a saved date D, the message reads "already (D)."; without one, there is no
                // suffix.
                val dateString = if (date != null) " ($date)" else  ""

                controller.activity?.
                showAlert(message = "Looks like you have answered some of the questions already"+ dateString +".\nDo you want to continue with this data or clear form and start again?",
                positiveButton = "Continue", positiveAction = { dialog, _ ->
                    this.moveToCheckIn()
                    dialog.dismiss()
                },
                negativeButton = "Cancel", negativeAction = { dialog, _ -> dialog.dismiss() },
                neutralButton = "Start new form", neutralAction = { dialog, _ ->
                    FillCheckInViewModel.clearScreenCache()
                    this.moveToCheckIn()
                    dialog.dismiss()
                })
                // Returning here keeps the draft intact until the user picks an option in the
                // dialog.
                return
            }
        }

        FillCheckInViewModel.clearScreenCache()
        this.moveToCheckIn()
    }



    /**
     * Passes only the form id and checkinName (as user_name). The check-in and questionnaire paths
     * both open the same fill screen.
     */
    fun moveToCheckIn() {
        val b = Bundle()
        val checkIn = KIOCheckInForm(uuid = DataManager.shared.currentUser?.check_in_form_id, user_name = DataManager.shared.currentUser?.checkinName)

        val gson = Gson().toJson(checkIn)
        b.putString("checkInForm", gson)

        val context = controller.context
        if (context != null) {
            val navController = context.getActivity()?.topNavController()
            navController?.navigateTo(R.id.fillCheckInFragment, b)
        }
    }

    private fun checkInitQnA() {
        val currentUser = DataManager.shared.currentUser

            // Applies only while not viewing as another client, and only to client accounts.
            if (DataManager.shared.viewAsClientUUID == null && currentUser != null && currentUser.isClient()) {
            // Either condition is enough: for example, initialqa_fill 1 with qa_isReset 1 still
            // opens the questionnaire.
            if (currentUser.initialqa_fill == 0 || currentUser.qa_isReset == 1) {
                moveToInitQnA()
            }
        }
    }

    /**
     * Reuses the check-in fill screen with the questionnaire form id and isQnA set. Nothing
     * happens when questionnaire_form_id is null.
     */
    private fun moveToInitQnA() {
        val currentUser = DataManager.shared.currentUser

        if (currentUser != null) {
            currentUser.questionnaire_form_id?.let { uuid ->
                val b = Bundle()
                val checkIn = KIOCheckInForm(uuid = uuid, user_name = currentUser.questionnairesname)

                val gson = Gson().toJson(checkIn)
                b.putString("checkInForm", gson)
                b.putBoolean("isQnA", true)

                val context = controller.context
                if (context != null) {
                    val navController = context.getActivity()?.topNavController()
                    navController?.navigateTo(R.id.fillCheckInFragment, b)

                }
            }
        }
    }

    private fun saveCoachGoalCountdown(date: String?, title: String?) {
        // An empty date counts as no countdown, but it is still saved by the line below.
        presenter?.isClientHasGoalCountDown = date != null && date.isNotEmpty()
        if(date != null) {
            DataManager.shared.saveClientGoalCountdown(date)
        }

        // A new monitor is built on every load, bound to the presenter's countdown view and the
        // goal title.
        goalMoniter = ClientGoalMoniter(presenter?.goalCountDownView, title)
        checkClientGoalStatus()
    }

    fun checkClientGoalStatus() {
        // Runs 1000 ms later on the main thread. The flag is read when the update runs, so a load
        // that clears it within that second suppresses the update.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (presenter?.isClientHasGoalCountDown == true) {
                    goalMoniter?.updateGoalStatus()
                }
            }, 1000
        )
    }

    fun stopClientGoalStatus() {
        // Does nothing before the first successful loadData, because no monitor exists yet.
        goalMoniter?.stopGoalCountdownTimer()
    }

    fun updateHeader() {
        // After the user reloads, this refreshes the header, updates the push token (only when a
        // context is present) and then rechecks which sections are shown.
        KIOUser.reloadUser {
            presenter?.setHeader()

            val context = controller.context
            if (context != null) {
                KIOUser.updatePushToken(context)
            }

            presenter?.checkSections()
        }
    }

    fun updateBadgesFromBroadcast() {
        // Shows both badges with no count and no condition. The view!! lookups require the
        // fragment's view to exist.
        controller.view!!.findViewById<CardView>(R.id.messages_badge).visibility = View.VISIBLE
        controller.view!!.findViewById<CardView>(R.id.notifiacitons_badge).visibility = View.VISIBLE
    }


    /**
     * requireContext throws if the fragment is not attached. The receiver listens for the local
     * "update_badges" action and should be paired with unRegisterBadgesBroadcastReceiver.
     */
    fun registerBadgesBroadcastReceiver() {
        val filter = IntentFilter("update_badges")
        if(badgesBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(controller.requireContext())
                .registerReceiver(badgesBroadcastReceiver!!, filter)
        }
    }

    /**
     * Uses the same receiver instance that was registered, which LocalBroadcastManager needs in
     * order to remove it.
     */
    fun unRegisterBadgesBroadcastReceiver() {
        if(badgesBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(controller.requireContext())
                .unregisterReceiver(badgesBroadcastReceiver!!)
        }
    }

    /**
     * Deletes each stored compressed-file path that still exists. The results of delete are
     * ignored, and the stored list itself is not cleared here.
     */
    fun clearVideoCompressorCache() {
        val files = DataManager.shared.getCompressedFilesData()
        if (files != null) {
            for (s in files) {
                val originFile = File(s)
                if (originFile.exists()) {
                    originFile.delete()
                }
            }
        }
    }
}
