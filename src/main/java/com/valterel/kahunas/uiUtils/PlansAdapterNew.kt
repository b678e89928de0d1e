/*
 * Lists KIOWorkoutProgram items with a case-insensitive title search. updateItems replaces the
 * backing list, and filteredArray recomputes the visible rows from searchText each time it is
 * called. Count and binding both read those filtered rows, while a click reports the program with
 * its index in the full list. Rows use the item_plan_new layout.
 */
package com.valterel.kahunas.uiUtils

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutProgram

class PlansAdapterNew : RecyclerView.Adapter<PlansAdapterNew.PlanViewHolder>() {

    var onItemClick: ((KIOWorkoutProgram, Int) -> Unit)? = null
    private val array = ArrayList<KIOWorkoutProgram>()
    /**
     * Changing this alone triggers no refresh; the new filter shows after the next count and
     * rebind.
     */
    var searchText: String = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plan_new, parent, false)
        return PlanViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(newArray: ArrayList<KIOWorkoutProgram>?) {
        array.clear()
        array.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

    fun filteredArray(): ArrayList<KIOWorkoutProgram> {
        // Empty text yields the backing list itself rather than a copy. A program with a null
        // title is excluded whenever text is set.
        return if (searchText.isEmpty()) array else {
            ArrayList(array.filter {
                it.title?.contains(
                    other = searchText,
                    ignoreCase = true
                ) ?: false
            })
        }
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val plan = filteredArray()[position]
        holder.bindNew(plan)
        holder.itemView.setOnClickListener {
            // The index comes from the unfiltered list via equals, and is -1 if the program is no
            // longer there.
            onItemClick?.invoke(plan, array.indexOf(plan))
        }
    }

    override fun getItemCount(): Int = filteredArray().size

    /**
     * Each position gets its own view type, so holders are not shared between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindNew(item: KIOWorkoutProgram) {
            itemView.findViewById<TextView>(R.id.title_text_view)?.text = item.title ?: ""
            itemView.findViewById<TextView>(R.id.date_text_view)?.text = item.created_at ?: ""
            // When type is null, the status view shows an empty string.
            itemView.findViewById<TextView>(R.id.status_text_view)?.text = item.type?.name ?: ""
        }
    }
}
