package com.valterel.kahunas.supportingFiles.clientFragment

import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.uiUtils.Section

/**
 * SectionsAdapter asks its host to start dragging a row, and reports each new order.
 */
interface StartDragListener {
    fun requestDrag(viewHolder: RecyclerView.ViewHolder)
    fun onListReArranged(list: ArrayList<Section>)
}
