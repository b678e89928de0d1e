package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R

/**
 * The date over a group of progress photos (date_header_item).
 */
class ProgressPhotosHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(date: String) {
        itemView.findViewById<TextView>(R.id.date_text_view).text = date
    }
}
