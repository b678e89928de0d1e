/*
 * Lists KIOPlan items with a case-insensitive title search. updateItems replaces the backing list,
 * and filteredArray derives the visible rows from searchText on every call. Both getItemCount and
 * onBindViewHolder read those visible rows, so position always refers to the filtered list. A
 * click reports the plan together with its index in the unfiltered list.
 */
package com.valterel.kahunas.uiUtils

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutProgram

class PlansAdapter : RecyclerView.Adapter<PlansAdapter.PlanViewHolder>() {

    var onItemClick: ((KIOPlan, Int) -> Unit)? = null
    private val array = ArrayList<KIOPlan>()
    /**
     * Setting this does not notify the adapter. The visible rows change only when the RecyclerView
     * next asks for the count and rebinds.
     */
    var searchText: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false)
            return PlanViewHolder(view)
        }


        @SuppressLint("NotifyDataSetChanged")
        fun updateItems(newArray: ArrayList<KIOPlan>?) {
            array.clear()
            array.addAll(newArray ?: emptyList())
            notifyDataSetChanged()
        }

        /**
         * An empty searchText returns the backing list itself. Otherwise the method returns a new
         * list of plans whose title contains the text; "leg" matches "Leg Day" and "LEGS", and a
         * null title never matches.
         */
        fun filteredArray(): ArrayList<KIOPlan> {
            return if (searchText.isEmpty()) array else {
                ArrayList(array.filter { it.title?.contains(other = searchText, ignoreCase = true) ?: false })
            }
        }

        override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
            val plan = filteredArray()[position]
            holder.bind(plan)
            holder.itemView.setOnClickListener {
                // indexOf compares with equals and returns the first match, so the index refers to
                // the full list rather than the filtered row.
                onItemClick?.invoke(plan, array.indexOf(plan))
            }
        }

        /**
         * The filter runs again on every count request and on every bind.
         */
        override fun getItemCount(): Int = filteredArray().size

        override fun getItemViewType(position: Int): Int {
            return position
        }

        class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: KIOPlan) {
                itemView.findViewById<TextView>(R.id.title_text_view)?.text = item.title ?: ""
                // Only the string "1" shows Active; any other value, null included, shows
                // Deactivated.
                itemView.findViewById<TextView>(R.id.status_text_view)?.text = if (item.status == "1") "Active" else "Deactivated"
                itemView.findViewById<TextView>(R.id.date_text_view)?.text = item.created_on ?: ""
            }

            /**
             * Fills the same three views from a KIOWorkoutProgram, with the status view showing
             * the program type's name.
             */
            fun bindNew(item: KIOWorkoutProgram) {
                itemView.findViewById<TextView>(R.id.title_text_view)?.text = item.title ?: ""
                itemView.findViewById<TextView>(R.id.date_text_view)?.text = item.created_at ?: ""
                itemView.findViewById<TextView>(R.id.status_text_view)?.text = item.type?.name ?: ""
            }
        }
    }
