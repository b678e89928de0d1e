/*
 * Displays a list of title/value pairs. updateItems replaces the whole list and redraws every row,
 * so callers pass the full set each time.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.habits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R

/**
 * Rows of a daily progress tab: a title (the day, or what was measured) over its value.
 */
class DailyRowsAdapter : RecyclerView.Adapter<DailyRowsAdapter.RowHolder>() {

    /**
     * A private copy, so later changes to the caller's list do not change the rows shown.
     */
    private val rows = ArrayList<Pair<String, String>>()

    fun updateItems(newRows: List<Pair<String, String>>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_daily_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // The views are looked up on each bind, because RowHolder keeps no references to them.
        holder.itemView.findViewById<TextView>(R.id.title_text_view).text = rows[position].first
        holder.itemView.findViewById<TextView>(R.id.value_text_view).text = rows[position].second
    }

    override fun getItemCount(): Int = rows.size

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
