/*
 * Drives the coach's plan and form lists and the Vault browser once the fragment's view exists.
 * Plan lists land in viewModel.array and vault items in viewModel.vaultItems, and observers push
 * each into the presenter or the vault adapter. viewModel.type picks the list and its old-API
 * code. viewModel.folders is a stack of opened vault folders, and the last one is the folder
 * loaded. While viewModel.assignToUser is set, tapping a plan assigns it to that client instead of
 * opening it.
 */
package com.valterel.kahunas.coach.plans

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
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
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.valterel.kahunas.supportingFiles.model.KIOVaultType
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlanType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.PlansAdapter
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.vault.VaultAdapter

/**
 * Connects PlansListPresenter's views to PlansListViewModel for the old-API lists (nutrition,
 * supplement, check-in and Q&A forms) and the Vault. Built by the fragment once its view exists.
 */
class PlansListProvider(var controller: PlansListFragment, var viewModel: PlansListViewModel) {

    /**
     * Built by the field initialiser, so it exists before init runs.
     */
    var presenter: PlansListPresenter? = PlansListPresenter(controller)
    private var vaultAdapter: VaultAdapter? = null

    /**
     * setupVault runs before initTargets, so in the Vault the recycler's adapter is already the
     * VaultAdapter and the PlansAdapter hook is skipped. refreshData runs last, after the
     * observers are in place.
     */
    init {
        viewModel.type?.let { presenter?.setTitleForSection(it) }
        if (viewModel.type == Section.Vault) setupVault()
        initTargets()
        setupSearch()
        refreshData()
    }

    private fun initTargets() {
        controller.requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // In the vault, back leaves the opened folder first.
            if (viewModel.type == Section.Vault && viewModel.folders.isNotEmpty()) {
                // Pops the open folder and reloads its parent. With a single folder open, the list
                // becomes empty and the vault root is loaded.
                viewModel.folders.removeAt(viewModel.folders.size - 1)
                refreshData()
            } else {
                controller.activity?.onBackPressed()
            }
        }

        // Tied to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.array.observe(controller.viewLifecycleOwner) { presenter?.updateList(it) }
        viewModel.vaultItems.observe(controller.viewLifecycleOwner) { showVaultItems() }

        presenter?.createButton?.setOnClickListener { createPressed() }

        (presenter?.itemsRecycler?.adapter as? PlansAdapter)?.onItemClick = { plan, _ -> openPlan(plan) }

        // Pull-to-refresh reloads the current list or vault folder.
        presenter?.swipeRefreshLayout?.setOnRefreshListener { refreshData() }
    }

    private fun setupSearch() {
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the field holds text.
                presenter?.clearButton?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                search(s?.toString() ?: "")
            }
        })
        // The search key only closes the keyboard and returns true to consume the action, because
        // filtering already ran on each text change.
        presenter?.searchTextField?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
                true
            } else false
        }
        // Setting empty text fires afterTextChanged, which hides the clear button and reruns the
        // search with "".
        presenter?.clearButton?.setOnClickListener {
            presenter?.searchTextField?.setText("")
            controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
        }
    }

    // The lists are loaded whole, so searching filters what is shown by title / name.
    fun search(text: String) {
        // The Vault ignores text and reads the field itself in showVaultItems.
        if (viewModel.type == Section.Vault) showVaultItems() else presenter?.search(text)
    }

    // The old API's code of the section's plans.
    private fun planType(): String? = when (viewModel.type) {
        // For example, CheckIns gives "checkin". Vault and any unlisted section give null, which
        // stops refreshData and assignPlan.
        Section.DietPlans -> "dp"
        Section.WorkoutPlans -> "wp"
        Section.SupplementPlans -> "sp"
        Section.CheckIns -> "checkin"
        Section.QnA -> "qna"
        else -> null
    }

    fun refreshData() {
        if (viewModel.type == Section.Vault) {
            loadVault()
            return
        }
        // Sections without a code make no request and never turn the refresh indicator on.
        val type = planType() ?: return
        presenter?.swipeRefreshLayout?.isRefreshing = true
        ApiClient.plans(type, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                // Nutrition and supplement plans keep their own fields for the plan screens.
                val itemClass = when (viewModel.type) {
                    // Gson needs the concrete array class. Null data gives null plans, and so an
                    // empty list.
                    Section.DietPlans -> Array<KIODietPlan>::class.java
                    Section.SupplementPlans -> Array<KIOSupplementPlan>::class.java
                    else -> Array<KIOPlan>::class.java
                }
                val plans = Gson().fromJson(response?.data, itemClass)
                viewModel.array.value = ArrayList<KIOPlan>(plans?.toList() ?: emptyList())
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                // "No plans found" is an empty list, not an error.
                if ((message ?: "").contains("found", true)) {
                    viewModel.array.value = arrayListOf()
                } else {
                    controller.activity?.showFailureMessage(message)
                }
            }
        })
    }

    private fun openPlan(plan: KIOPlan) {
        // In assignment mode, a tap starts the change dialog and never opens the plan.
        if (viewModel.assignToUser != null) {
            assignPlanSelected(plan)
            return
        }
        val bundle = Bundle()
        bundle.putSerializable("plansSection", viewModel.type)
        // Any section other than the five listed returns here without navigating.
        val destination = when (viewModel.type) {
            Section.DietPlans, Section.WorkoutPlans, Section.SupplementPlans -> {
                bundle.putString("plan", Gson().toJson(plan))
                R.id.viewPlanContainerFragment
            }
            Section.CheckIns, Section.QnA -> {
                bundle.putString("checkInForm", Gson().toJson(plan))
                R.id.viewCheckInFormFragment
            }
            else -> return
        }
        // Navigates with the activity's top navigation controller.
        controller.context?.getActivity()?.topNavController()?.navigateTo(destination, bundle)
    }

    private fun assignPlanSelected(item: KIOPlan) {
        // QnA and any other section get an empty noun.
        val noun = when (viewModel.type) {
            Section.DietPlans -> "Nutrition Plan"
            Section.WorkoutPlans -> "Workout Program"
            Section.SupplementPlans -> "Supplement Plan"
            Section.CheckIns -> "Check in Form"
            else -> ""
        }
        // Two-step confirmation: "Change" leads to a notify question whose Yes and No call
        // assignPlan with notify 1 or 0, and "Cancel" only dismisses.
        controller.activity?.showAlert(
            "Change $noun", "to ${item.title ?: "this $noun"}",
            "Change", { dialog, _ ->
                dialog.dismiss()
                controller.activity?.showAlert(
                    "Change Plan", "Do you want to notify your client that this plan has been updated?",
                    "Yes", { d, _ -> d.dismiss(); assignPlan(item, 1) },
                    "No", { d, _ -> d.dismiss(); assignPlan(item, 0) }
                )
            },
            "Cancel", { dialog, _ -> dialog.dismiss() }
        )
    }

    private fun assignPlan(item: KIOPlan, notify: Int) {
        // Returns with no request when there is no client uuid, no plan id, or no code, and the
        // "qna" code is excluded.
        val userUuid = viewModel.assignToUser?.uuid ?: return
        val planId = item.planId ?: return
        val type = planType()?.takeIf { it != "qna" } ?: return
        // The client's check_in_day is sent, or "" when it is null.
        ApiClient.assignPlan(planId, type, userUuid, viewModel.assignToUser?.check_in_day ?: "", notify,
            object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // On success, the alert shows the server's message, and its Ok button leaves
                    // the list.
                    controller.activity?.showAlert(null, response?.message, "Ok", { dialog, _ ->
                        dialog.dismiss()
                        controller.activity?.onBackPressed()
                    })
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    controller.activity?.showFailureMessage(message)
                }
            })
    }

    // The create menu of the section; the plan editors read "type", "plan" (JSON) and "forClient".
    private fun createPressed() {
        // The popup is anchored to the create button.
        val popup = PopupMenu(controller.context, presenter?.createButton)
        // WorkoutPlans, CheckIns, QnA and the Vault get no menu items.
        val choices: List<Pair<String, () -> Unit>> = when (viewModel.type) {
            Section.DietPlans -> listOf(
                "Full Meal Plan" to { createDietPlan(KIODietPlanType.Full.value, R.id.editDietPlanFragment) },
                "Macro Only Plan" to { askMacrosDietPlanType() },
                "PDF / Excel Plan" to { createDietPlan(KIODietPlanType.Documents.value, R.id.editDocumentPlanFragment) }
            )
            Section.SupplementPlans -> listOf(
                "Simple Plan" to { createSupplementPlan(KIOWorkoutPlanType.Detailed.value, R.id.editSupplementPlanFragment) },
                "PDF / Excel Plan" to { createSupplementPlan(KIOWorkoutPlanType.Documents.value, R.id.editDocumentPlanFragment) }
            )
            else -> emptyList()
        }
        // Each item's id and order are its index in choices, so the click lookup maps back to its
        // action. For example, "Macro Only Plan" has id 1 in DietPlans.
        choices.forEachIndexed { index, choice -> popup.menu.add(Menu.NONE, index, index, choice.first) }
        // An id outside choices does nothing, and the click is always reported as handled.
        popup.setOnMenuItemClickListener { item ->
            choices.getOrNull(item.itemId)?.second?.invoke()
            true
        }
        popup.show()
    }

    private fun askMacrosDietPlanType() {
        // Each Meal creates a MacrosOnly plan, Total for Day creates a TotalForDay plan, and
        // Cancel only dismisses.
        controller.activity?.showAlert(
            "Macro Only Plan", "Do you want to create macros for each meal or daily totals?",
            "Each Meal", { _, _ -> createDietPlan(KIODietPlanType.MacrosOnly.value, R.id.editDietPlanFragment) },
            "Cancel", { dialog, _ -> dialog.dismiss() },
            "Total for Day", { _, _ -> createDietPlan(KIODietPlanType.TotalForDay.value, R.id.editDietPlanFragment) }
        )
    }

    /**
     * The new plan has only its type set, so it goes to the editor with no uuid.
     */
    private fun createDietPlan(type: String, fragmentId: Int) =
        navigateToEditPlan(KIODietPlan().apply { this.type = type }, fragmentId)

    private fun createSupplementPlan(type: String, fragmentId: Int) =
        navigateToEditPlan(KIOSupplementPlan().apply { this.type = type }, fragmentId)

    private fun navigateToEditPlan(plan: Any, fragmentId: Int) {
        val bundle = Bundle()
        // Sends the list's section as "type", the plan as JSON in "plan", and "forClient" as
        // false.
        bundle.putSerializable("type", viewModel.type)
        bundle.putString("plan", Gson().toJson(plan))
        bundle.putBoolean("forClient", false)
        controller.context?.getActivity()?.topNavController()?.navigateTo(fragmentId, bundle)
    }

    //                               //
    // Vault                         //
    //                               //

    private fun setupVault() {
        controller.requireView().findViewById<TextView>(R.id.title_text_view).text = Section.Vault.title
        // The helper is bound to the fragment and is used to play item files.
        val attachmentsHelper = AttachmentsHelper(controller)
        vaultAdapter = VaultAdapter()
        // Tapping an item plays its file if it has one. Tapping a folder pushes it onto folders
        // and loads its contents.
        vaultAdapter?.init(controller, { item -> item.file?.let { attachmentsHelper.playVideo(it) } }) { folder ->
            viewModel.folders.add(folder)
            refreshData()
        }
        vaultAdapter?.moveItemCallback = { item -> moveVaultItem(item) }
        vaultAdapter?.deleteItemCallback = { item -> deleteVaultItem(item) }
        // Replaces the plans adapter, so the PlansAdapter click hook in initTargets never applies
        // in the Vault.
        presenter?.itemsRecycler?.adapter = vaultAdapter
    }

    // The coach picks one of the loaded folders.
    private fun moveVaultItem(item: KIOVaultItem) {
        // Only folders among the currently loaded items are offered, and which indexes this same
        // filtered list.
        val folders = viewModel.vaultItems.value?.filter { it.type == KIOVaultType.Folder.value } ?: emptyList()
        AlertDialog.Builder(controller.requireContext())
            .setTitle("Move to Folder")
            .setItems(folders.map { it.vault_name ?: "" }.toTypedArray()) { _, which ->
                ApiClient.moveVaultItem(item.uuid ?: "", folders[which].uuid ?: "", vaultChanged)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun deleteVaultItem(item: KIOVaultItem) {
        // Asks for confirmation first, and the item is deleted by uuid only after "Delete".
        controller.activity?.showAlert(
            null, "Are you sure you want to delete ${item.vault_name ?: "this item"}?",
            "Delete", { dialog, _ -> dialog.dismiss(); ApiClient.deleteVaultItem(item.uuid ?: "", vaultChanged) },
            "Cancel", { dialog, _ -> dialog.dismiss() }
        )
    }

    /**
     * Property initialisers run in declaration order together with init, so this is not yet set
     * while init runs, and only later user actions read it. On success it reloads the current
     * folder, and on failure it shows the message.
     */
    private val vaultChanged = object : ApiHelper.ApiRequestCallback {
        override fun onResponse(response: ApiResponse?) = refreshData()

        override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
            controller.activity?.showFailureMessage(message)
        }
    }

    private fun loadVault() {
        presenter?.swipeRefreshLayout?.isRefreshing = true
        // A null uuid, with no folder open, loads the vault root.
        ApiClient.vault(viewModel.folders.lastOrNull()?.uuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                // Null data gives an empty list.
                val items = Gson().fromJson(response?.data, Array<KIOVaultItem>::class.java)
                viewModel.vaultItems.value = ArrayList(items?.toList() ?: emptyList())
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                // The same rule as plans: a message containing "found" means an empty folder.
                if ((message ?: "").contains("found", true)) {
                    viewModel.vaultItems.value = arrayListOf()
                } else {
                    controller.activity?.showFailureMessage(message)
                }
            }
        })
    }

    // Shows the loaded items whose name holds the search text.
    private fun showVaultItems() {
        val text = presenter?.searchTextField?.text?.toString() ?: ""
        val items = viewModel.vaultItems.value ?: arrayListOf()
        // Keeps items whose name contains the search text, ignoring case, so "leg" matches "Leg
        // Day". Items without a name are shown only while the search text is empty.
        vaultAdapter?.updateItems(ArrayList(items.filter { it.vault_name?.contains(text, true) ?: text.isEmpty() }))
        // The title shows the open folder's name, or the Vault title at the root.
        viewModel.folders.lastOrNull()?.let {
            controller.requireView().findViewById<TextView>(R.id.title_text_view).text = it.vault_name
        } ?: controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(Section.Vault.title)
    }
}
