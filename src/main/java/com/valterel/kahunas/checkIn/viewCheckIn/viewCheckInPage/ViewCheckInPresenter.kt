/*
 * Wires the fragment's recycler_view to a ViewCheckInAdapter with a divider and forwards field
 * lists to it.
 */
package com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage

import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DividerItemDecorator
import com.valterel.kahunas.supportingFiles.model.KIOFormField

class ViewCheckInPresenter(var controller: ViewCheckInFragment) {

    var recycler: RecyclerView? = null

    /**
     * Runs at construction, so the fragment's view must already exist and the fragment must be
     * attached; otherwise recycler stays null or requireContext throws.
     */
    init {
        initUI()
    }

    private fun initUI() {

        recycler = controller.view?.findViewById(R.id.recycler_view)

        recycler?.adapter = ViewCheckInAdapter()

        recycler?.addItemDecoration(
            DividerItemDecorator(
                controller.requireContext(), false
            )
        )
    }

    /**
     * Does nothing when the recycler or its adapter is missing.
     */
    fun updateItems(newArray: ArrayList<KIOFormField>?) {
        (recycler?.adapter as? ViewCheckInAdapter)?.updateItems(newArray)
    }
}
