/*
 * Binds Section tiles into a RecyclerView and keeps a mode for rearranging them. The adapter owns
 * its own copy of the list: setIsEditMode swaps the mode and optionally the contents, onRowMoved
 * reorders the copy and reports the new order, and getItems hands out a copy. Clicks, long clicks
 * and the drag handle read isEditMode when the event happens, while the handle's visibility only
 * changes when rows rebind, which setIsEditMode forces.
 */
package com.valterel.kahunas.uiUtils

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.clientFragment.ListEditModeListener
import com.valterel.kahunas.supportingFiles.clientFragment.StartDragListener
import java.util.Collections

/**
 * Section tiles (coach plans hub, client home). A tap calls onClick; a long press calls
 * onLongClick and asks the edit-mode listener to start rearranging. In edit mode each tile shows a
 * handle that starts a drag, and taps are ignored.
 */
class SectionsAdapter(
    sections: ArrayList<Section>,
    var onLongClick: (Section) -> Unit,
    var onClick: (Section) -> Unit
) : RecyclerView.Adapter<SectionsAdapter.SectionViewHolder>() {

    /**
     * Copied so later changes to the caller's list never reorder tiles without a notify.
     */
    private val sections = ArrayList(sections)
    private var isEditMode = false
    private var editModeListener: ListEditModeListener? = null
    private var dragListener: StartDragListener? = null

    fun setEditModeListener(listener: ListEditModeListener) {
        editModeListener = listener
    }

    fun setDragListener(listener: StartDragListener) {
        dragListener = listener
    }

    /**
     * Switches edit mode and shows the given list (unchanged when null).
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setIsEditMode(editMode: Boolean, list: ArrayList<Section>?) {
        isEditMode = editMode
        // A null list keeps the current tiles and only redraws them in the new mode.
        if (list != null) {
            sections.clear()
            sections.addAll(list)
        }
        // A full refresh is needed because every row's handle visibility depends on the mode.
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's order directly.
     */
    fun getItems(): ArrayList<Section> = ArrayList(sections)

    /**
     * Moves a tile (ItemMoveCallback) and reports the new order to the drag listener.
     */
    fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // Any position outside the list is ignored and the order stays as it is.
        if (fromPosition !in sections.indices || toPosition !in sections.indices) return
        // Adjacent swaps shift the tiles in between by one: moving 0 to 2 in [A,B,C] gives
        // [B,C,A].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) Collections.swap(sections, i, i + 1)
        } else {
            // Moving upward bubbles the tile back: 2 to 0 in [A,B,C] gives [C,A,B].
            for (i in fromPosition downTo toPosition + 1) Collections.swap(sections, i, i - 1)
        }
        notifyItemMoved(fromPosition, toPosition)
        // Each call reports a copy of the full order, not just the moved pair.
        dragListener?.onListReArranged(ArrayList(sections))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
        SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        holder.bind(section, isEditMode)
        holder.itemView.setOnClickListener {
            // Taps do nothing while rearranging.
            if (!isEditMode) onClick(section)
        }
        holder.itemView.setOnLongClickListener {
            // onLongClick runs in both modes; only outside edit mode does the press also ask to
            // enter edit mode.
            onLongClick(section)
            if (!isEditMode) editModeListener?.onRequestEnableEditMode()
            // Returning true consumes the long press so no tap follows it.
            true
        }
        // A touch down on the handle starts the drag at once in edit mode; returning false leaves
        // the event to other handlers.
        holder.dragHandle.setOnTouchListener { _, event ->
            if (isEditMode && event.actionMasked == MotionEvent.ACTION_DOWN) dragListener?.requestDrag(holder)
            false
        }
    }

    override fun getItemCount(): Int = sections.size

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept as a field because onBindViewHolder attaches the drag touch listener to it.
         */
        val dragHandle: ImageView = itemView.findViewById(R.id.drag_handle)

        fun bind(section: Section, editMode: Boolean) {
            itemView.findViewById<TextView>(R.id.section_title).text = section.title
            itemView.findViewById<ImageView>(R.id.section_icon).setImageResource(section.icon)
            // GONE rather than INVISIBLE, so the handle takes no space outside edit mode.
            dragHandle.visibility = if (editMode) View.VISIBLE else View.GONE
        }
    }
}
