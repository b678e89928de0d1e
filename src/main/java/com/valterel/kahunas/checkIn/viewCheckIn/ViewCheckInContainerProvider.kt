/*
 * Connects the check-in container screen to its view model and the API. Construction wires the
 * views and observers before loading, so the checkIns observer is in place when loadData sets the
 * list. Each new list goes to the presenter with the index of currentCheckIn in it. Delete and
 * complete act on a pager position. Deletion sets currentCheckIn before checkIns, so the observer
 * reopens at the right page. Every load path ends with a list that holds at least the check-in
 * passed in, if one was passed.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.view.View
import android.widget.ImageButton
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * Loads the user's check-ins into the pager (opening at the one passed in), and deletes or
 * completes the check-in shown. In Q&A mode only the questionnaire passed in is shown.
 */
class ViewCheckInContainerProvider(
    var controller: ViewCheckInContainerFragment,
    var viewModel: ViewCheckInContainerViewModel
) {
    private var presenter: ViewCheckInContainerPresenter? = ViewCheckInContainerPresenter(controller)

    init {
        // initTargets reads controller.view and viewLifecycleOwner, so the provider must be built
        // once the fragment's view exists.
        initTargets()
        loadData()
    }

    private fun initTargets() {
        // A coach sees whose check-in it is and can chat with them.
        val isCoach = DataManager.shared.currentUser?.isCoach() == true
        val chatButton = controller.view?.findViewById<ImageButton>(R.id.chat_button)
        chatButton?.visibility = if (isCoach) View.VISIBLE else View.GONE
        // Only coaches have the user passed to the presenter.
        viewModel.currentUser.observe(controller.viewLifecycleOwner) { user ->
            if (user != null && isCoach) presenter?.setUser(user)
        }
        chatButton?.setOnClickListener {
            // Without a loaded user the chat button does nothing.
            val user = viewModel.currentUser.value ?: return@setOnClickListener
            controller.activity?.topNavController()?.navigateTo(R.id.chatFragment, bundleOf("user" to Gson().toJson(user)))
        }
        controller.view?.findViewById<View>(R.id.back_btn)?.setOnClickListener { controller.activity?.onBackPressed() }
        viewModel.checkIns.observe(controller.viewLifecycleOwner) { items ->
            val index = items?.indexOfFirst { it.uuid == viewModel.currentCheckIn.value?.uuid } ?: -1
            presenter?.setupPages(items, if (index < 0) 0 else index, viewModel.isQnA())
        }
    }

    private fun loadData() {
        val current = viewModel.currentCheckIn.value
        // Falls back to the current user's uuid when the check-in does not name its owner.
        val userUuid = current?.user_uuid ?: viewModel.currentUser.value?.uuid
        // Q&A mode shows only the questionnaire passed in, and without a user uuid there is
        // nothing to fetch. Both cases give a one-item list, or an empty one if no check-in was
        // passed.
        if (viewModel.isQnA() || userUuid == null) {
            viewModel.checkIns.value = arrayListOf<KIOCheckIn>().apply { current?.let { add(it) } }
            return
        }
        ApiClient.checkIns(userUuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                val items: ArrayList<KIOCheckIn>? = try {
                    Gson().fromJson(response?.data, object : TypeToken<ArrayList<KIOCheckIn>>() {}.type)
                } catch (e: Exception) {
                    null
                }
                // Unparsable data falls back to the single check-in passed in.
                viewModel.checkIns.value = items ?: arrayListOf<KIOCheckIn>().apply { current?.let { add(it) } }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // A failed request shows the passed check-in rather than an error.
                viewModel.checkIns.value = arrayListOf<KIOCheckIn>().apply { current?.let { add(it) } }
            }
        })
    }

    fun deleteCheckInAt(position: Int) {
        // A position outside the current list is ignored.
        val item = viewModel.checkIns.value?.getOrNull(position) ?: return
        val activity = controller.activity ?: return
        activity.showAlert(
            message = "Do you want to delete this check in?",
            positiveButton = "Delete",
            positiveAction = { dialog, _ ->
                dialog.dismiss()
                ApiClient.deleteCheckIn(item.uuid ?: "", object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // Builds a new list, so the LiveData gets a fresh instance. remove finds
                        // the item by equality.
                        val items = ArrayList(viewModel.checkIns.value ?: arrayListOf())
                        items.remove(item)
                        // Deleting the only check-in left leaves the screen.
                        if (items.isEmpty()) {
                            controller.activity?.topNavController()?.navigateUp()
                            return
                        }
                        // The pager then shows the check-in after the deleted one (or the last).
                        viewModel.currentCheckIn.value = items[minOf(position, items.size - 1)]
                        // currentCheckIn is set first because the checkIns observer looks it up.
                        // For example, deleting position 2 of three leaves two items, and minOf(2,
                        // 1) picks index 1.
                        viewModel.checkIns.value = items
                    }

                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        controller.activity?.showFailureMessage(message)
                    }
                })
            },
            negativeButton = "Cancel",
            negativeAction = { dialog, _ -> dialog.dismiss() }
        )
    }

    fun completeCheckInPressedAt(position: Int) {
        val item = viewModel.checkIns.value?.getOrNull(position) ?: return
        // On success only an alert is shown; the list is not reloaded.
        ApiClient.completeCheckIn(item.uuid ?: "", object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                controller.activity?.showAlert(
                    message = response?.message ?: "Check-in completed",
                    positiveButton = "Ok",
                    positiveAction = { dialog, _ -> dialog.dismiss() }
                )
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                controller.activity?.showFailureMessage(message)
            }
        })
    }
}
