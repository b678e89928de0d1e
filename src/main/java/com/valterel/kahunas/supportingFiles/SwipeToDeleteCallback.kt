/*
 * Dragging is off and only left swipes are enabled; onChildDraw paints under the row before the
 * default drawing shifts it, and onSwiped stays abstract.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe a row to the left to delete it. While the row moves, the uncovered area is painted in
 * backgroundColor with the icon at its right end. Subclasses say what a swipe removes.
 */
abstract class SwipeToDeleteCallback(
    context: Context,
    private val icon: Drawable?,
    backgroundColor: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * One drawable is reused for every frame; its bounds are reset on each draw.
     */
    private val background = ColorDrawable(backgroundColor)
    /**
     * 16dp in pixels: at density 2 this is 32px.
     */
    private val iconMargin = (16 * context.resources.displayMetrics.density).toInt()

    /**
     * Rows never reorder; the drag flags are 0 anyway.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // dX is negative only while the row moves left, so nothing is painted at rest.
        if (dX < 0) {
            // With right 1080 and dX -200, the painted strip spans x 880 to 1080.
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            background.draw(c)
            icon?.let {
                // Centres the icon vertically: a 120px row and a 48px icon give an offset of 36.
                val top = itemView.top + (itemView.height - it.intrinsicHeight) / 2
                val right = itemView.right - iconMargin
                it.setBounds(right - it.intrinsicWidth, top, right, top + it.intrinsicHeight)
                it.draw(c)
            }
        }
        // The default call offsets the row by dX, after the background is painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
