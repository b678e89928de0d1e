/*
 * RecyclerView adapter that shows a list of tag strings, one per item_tag row.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R

class TagsAdapter: RecyclerView.Adapter<TagsAdapter.TagsViewHolder>() {

    /**
     * The adapter keeps its own copy of the tags, so later changes to the caller's list do not
     * show until updateItems is called again.
     */
    private val tagsList = arrayListOf<String>()

    fun updateItems(newList: ArrayList<String>) {
        tagsList.clear()
        tagsList.addAll(newList)
        // Refreshes every row because the whole list may differ. An empty newList leaves no rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_tag, parent, false)
        return TagsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tagsList.count()
    }

    override fun onBindViewHolder(holder: TagsViewHolder, position: Int) {
        val item = tagsList[position]
        holder.bind(item)
    }

    class TagsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            // The text view is looked up again on each bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.tag_textview).text = item
        }
    }
}
