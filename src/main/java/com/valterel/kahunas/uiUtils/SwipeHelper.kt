/*
 * Turns a left swipe on a RecyclerView row into a panel of underlay buttons. onSwiped records the
 * open row and asks the subclass for its buttons, onChildDraw lays buttons out under the sliding
 * row and caps the slide at their total width, and the touch listener added in init catches taps
 * on their regions while a row is open. swipedPosition and buttons are the shared state: -1 and an
 * empty list when no row is open, which closeSwipedRow restores before refreshing the old row.
 */
package com.valterel.kahunas.uiUtils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * Swiping a row to the left uncovers the buttons instantiateUnderlayButton gives for it; a tap on
 * one runs its listener and closes the row, a tap elsewhere closes it.
 */
abstract class SwipeHelper(private val recyclerView: RecyclerView) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * -1 while no row is open; otherwise the adapter position of the swiped row.
     */
    private var swipedPosition = -1
    private var buttons: List<UnderlayButton> = emptyList()
    /**
     * The button that took the touch down, held until the matching touch up.
     */
    private var pressed: UnderlayButton? = null

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only a touch down while a row is open is examined; everything else passes
                // through to the list.
                if (swipedPosition < 0 || e.actionMasked != MotionEvent.ACTION_DOWN) return false
                pressed = buttons.firstOrNull { it.contains(e.x, e.y) }
                // A down outside every button closes the row and still lets the list handle the
                // touch.
                if (pressed == null) closeSwipedRow()
                // Intercepting sends the rest of the gesture to onTouchEvent.
                return pressed != null
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                if (e.actionMasked != MotionEvent.ACTION_UP) return
                // The click counts only if the finger lifts inside the same button it pressed.
                val button = pressed?.takeIf { it.contains(e.x, e.y) }
                pressed = null
                // The row closes before the listener runs, so the listener finds the swipe state
                // already reset.
                closeSwipedRow()
                button?.listener?.onClick()
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * Called once when a row is swiped and on each swipe frame of any row other than the open one.
     */
    abstract fun instantiateUnderlayButton(position: Int): List<UnderlayButton>

    private fun closeSwipedRow() {
        // Saved before the reset so the row that was open can still be refreshed.
        val position = swipedPosition
        swipedPosition = -1
        buttons = emptyList()
        // Nothing is refreshed when no row was open.
        if (position >= 0) recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Rows never move: the callback was built with no drag directions and only the left swipe.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        // Swiping a different row closes the previous one first, so at most one row is open.
        if (swipedPosition != position) closeSwipedRow()
        swipedPosition = position
        buttons = instantiateUnderlayButton(position)
        // Regions are placed now so taps land on the right buttons even before the next draw.
        placeButtons(viewHolder.itemView, buttons)
    }

    // Lays the buttons out from the row's right edge leftwards; returns their total width.
    private fun placeButtons(itemView: android.view.View, rowButtons: List<UnderlayButton>): Float {
        // E.g. a row whose right edge is 1080 with buttons 200 and 150 wide gets regions 880..1080
        // and 730..880, and 350 is returned.
        var right = itemView.right.toFloat()
        rowButtons.forEach {
            val left = right - it.width(recyclerView.context)
            // Each region spans the row's full height in list coordinates, the same space as the
            // touch x and y it is tested against.
            it.region = RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat())
            right = left
        }
        // The row's right edge minus the left edge of the last button placed.
        return itemView.right - right
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        // Outside a leftward swipe the offset passes through unchanged.
        var translation = dX
        val position = viewHolder.bindingAdapterPosition
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && position >= 0) {
            // The open row reuses its buttons; any other swiping row gets a fresh set on each
            // frame.
            val rowButtons = if (position == swipedPosition) buttons else instantiateUnderlayButton(position)
            // dX is negative, so max keeps the smaller slide: with 350 px of buttons, dX -500
            // becomes -350 while -200 stays -200.
            translation = max(dX, -placeButtons(viewHolder.itemView, rowButtons))
            rowButtons.forEach { it.draw(c) }
        }
        // super applies the capped offset to the row, so it never slides past its buttons.
        super.onChildDraw(c, recyclerView, viewHolder, translation, dY, actionState, isCurrentlyActive)
    }

    interface UnderlayButtonClickListener {
        fun onClick()
    }

    /** A button under a row: its title on a fill of the colour resource colorRes. */
    class UnderlayButton(
        private val context: Context,
        private val title: String,
        private val textSize: Float,
        private val colorRes: Int,
        val listener: UnderlayButtonClickListener
    ) {
        /**
         * Set by placeButtons; while it is null, draw does nothing and contains is false.
         */
        var region: RectF? = null

        fun width(context: Context): Float {
            val paint = textPaint(context)
            // Text width plus 32 dp of padding in pixels; e.g. 100 px of text at density 2 gives
            // 164 px.
            return paint.measureText(title) + 32 * context.resources.displayMetrics.density
        }

        fun contains(x: Float, y: Float) = region?.contains(x, y) == true

        private fun textPaint(context: Context) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // textSize is taken as sp, so it follows the user's font scale through scaledDensity.
            textSize = this@UnderlayButton.textSize * context.resources.displayMetrics.scaledDensity
            textAlign = Paint.Align.CENTER
        }

        fun draw(canvas: Canvas) {
            val rect = region ?: return
            canvas.drawRect(rect, Paint().apply { color = ContextCompat.getColor(context, colorRes) })
            val paint = textPaint(context)
            // Ascent is negative, so subtracting half of descent plus ascent centres the text:
            // ascent -30 and descent 8 put the baseline 11 px below the centre.
            canvas.drawText(title, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }
}
