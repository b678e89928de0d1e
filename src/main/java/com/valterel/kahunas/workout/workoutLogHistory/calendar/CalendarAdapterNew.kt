/*
 * Shows one date header above that date's workout log entries in a sectioned list, using the item
 * and header layouts given to the library's SectionParameters. The library asks
 * getContentItemsTotal for the row count, then creates holders and binds them: each row gets its
 * entry and the time format, and the header gets dateString.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import java.util.ArrayList

class CalendarAdapterNew(
    var dateString: String,
    var itemList: ArrayList<KIOWorkoutLogHistory>,
    var currentTimeFormat: String,
    var clickCallback: ((KIOWorkoutLogHistory?) -> Unit)?
) : Section(
    SectionParameters.builder()
        .itemResourceId(R.layout.item_workout_history_new)
        .headerResourceId(R.layout.calendar_header_item_new)
        .build()
) {
    override fun getContentItemsTotal(): Int {
        return itemList.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CalendarNewEventHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as CalendarNewEventHolder
        val item = itemList[position]

        itemHolder.bind(item,currentTimeFormat)
        // A new listener is set on each bind, so a recycled row always reports the entry it now
        // shows; with a null callback a tap does nothing.
        holder.itemView.setOnClickListener {
           clickCallback?.invoke(item)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return CalendarNewHeaderHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as CalendarNewHeaderHolder
        headerHolder.bind(dateString)
    }
}
