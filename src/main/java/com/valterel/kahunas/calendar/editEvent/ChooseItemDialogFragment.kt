/*
 * Builds a list dialog that starts empty and fills when the server answers. newInstance keeps the
 * type and callback in fields, and onCreateDialog creates the adapter and dialog before requesting
 * clients or plans by type. The response replaces items and refills the adapter with labels in the
 * same order, so the tapped position indexes both.
 */
package com.valterel.kahunas.calendar.editEvent

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

/**
 * Lists the coach's clients or workout plans (old API); the tapped one goes to the callback.
 */
class ChooseItemDialogFragment : DialogFragment() {

    private var type = ChooseItemType.Client
    private var callback: ((Any?) -> Unit)? = null
    private var items: List<Any> = emptyList()
    private var adapter: ArrayAdapter<String>? = null

    companion object {
        /**
         * The cast is unchecked: T must be KIOUser for Client and KIOWorkoutPlan for WorkoutPlan,
         * or invoking the callback fails with a class cast error.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> newInstance(type: ChooseItemType, callback: (T?) -> Unit): ChooseItemDialogFragment =
            ChooseItemDialogFragment().also {
                it.type = type
                it.callback = callback as (Any?) -> Unit
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        adapter = ArrayAdapter(requireContext(), R.layout.item_spinner, ArrayList<String>())
        // A tap before the list has loaded, or outside items, gives the callback null.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(if (type == ChooseItemType.Client) "Choose Client" else "Choose Workout Plan")
            .setAdapter(adapter) { _, which ->
                callback?.invoke(items.getOrNull(which))
            }
            .setNegativeButton("Cancel", null)
            .create()
        loadItems()
        return dialog
    }

    private fun loadItems() {
        val done = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // No data leaves the list as it was.
                val data = response?.data ?: return
                items = if (type == ChooseItemType.Client) {
                    Gson().fromJson(data, Array<KIOUser>::class.java).toList()
                } else {
                    Gson().fromJson(data, Array<KIOWorkoutPlan>::class.java).toList()
                }
                adapter?.clear()
                // An item that is neither type shows an empty label.
                adapter?.addAll(items.map { (it as? KIOUser)?.fullName ?: (it as? KIOWorkoutPlan)?.title ?: "" })
            }
        }
        if (type == ChooseItemType.Client) ApiClient.clients(done) else ApiClient.plans("wp", done)
    }
}
