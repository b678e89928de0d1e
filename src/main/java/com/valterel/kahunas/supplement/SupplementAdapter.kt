/*
 * Feeds a RecyclerView from a list of KIOSupplementDetail that updateItems replaces as a whole.
 * Each row inflates item_supplement, and binding passes every field through the holder's show,
 * which sets the text and hides the view when the text is null or empty.
 */
package com.valterel.kahunas.supplement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOSupplementDetail

/**
 * One row per supplement of the plan: name, dosage, timing and notes; empty fields are hidden.
 */
class SupplementAdapter : RecyclerView.Adapter<SupplementAdapter.SupplementViewHolder>() {

    private var items: List<KIOSupplementDetail> = emptyList()

    fun updateItems(newItems: List<KIOSupplementDetail>?) {
        // A null list is kept as empty, and notifyDataSetChanged redraws every row because no
        // difference between the lists is worked out.
        items = newItems ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupplementViewHolder =
        SupplementViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_supplement, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SupplementViewHolder, position: Int) {
        val item = items[position]
        holder.show(holder.name, item.name)
        holder.show(holder.dosage, item.dosage)
        holder.show(holder.timing, item.timing)
        holder.show(holder.notes, item.notes)
    }

    class SupplementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.supplement_name)
        val dosage: TextView = itemView.findViewById(R.id.supplement_dosage)
        val timing: TextView = itemView.findViewById(R.id.supplement_timing)
        val notes: TextView = itemView.findViewById(R.id.supplement_notes)

        fun show(view: TextView, text: String?) {
            view.text = text
            // Visibility is set in both directions because a recycled holder may still carry GONE
            // from an earlier row.
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
