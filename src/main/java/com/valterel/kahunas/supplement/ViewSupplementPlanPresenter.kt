/*
 * Binds a supplement plan to the fragment's views. The recycler, notes container and notes text
 * are looked up once at construction, so it must be created after the fragment's view exists.
 * setPlan then hides or fills the notes and passes the supplement details to the list adapter.
 */
package com.valterel.kahunas.supplement

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan

class ViewSupplementPlanPresenter(var controller: ViewSupplementPlanFragment) {

    var recycler: RecyclerView? = null
    var notesView: LinearLayout? = null
    var notesTextView: TextView? = null

    init {
        initUI()
    }

    private fun initUI() {
        // The view!! assertions throw if the presenter is constructed before onCreateView has
        // returned a view.
        this.recycler = controller.view!!.findViewById(R.id.recycler_view)
        recycler?.let {
            it.adapter = SupplementAdapter()
        }
        this.notesView = controller.view!!.findViewById(R.id.notes_view)
        this.notesTextView = controller.view!!.findViewById(R.id.notes_text_view)
    }

    fun setPlan(plan: KIOSupplementPlan) {
        // Both null and an empty string hide the notes section entirely.
        if (plan.additional_notes.isNullOrEmpty()) {
            notesView?.visibility = View.GONE
        } else {
            notesView?.visibility = View.VISIBLE
            // Newlines become br tags because HTML parsing would otherwise fold them into spaces.
            notesTextView?.text = Html.fromHtml((plan.additional_notes ?: "").replace("\n","<br>"))
        }

        (recycler?.adapter as? SupplementAdapter)?.updateItems(plan.supplement_details)
    }
}
