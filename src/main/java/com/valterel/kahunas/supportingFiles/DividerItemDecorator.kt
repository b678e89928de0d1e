/*
 * Draws a horizontal divider under each visible RecyclerView row except the last, using a drawable
 * with or without side margins chosen at construction.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R

class DividerItemDecorator(
        context: Context,
        var noMargin: Boolean? = false
    ) : RecyclerView.ItemDecoration() {

        private var mDivider: Drawable? = null

        init {
            // noMargin is read only here, so changing it later does not swap the drawable.
            mDivider = if (noMargin == true) {
                ContextCompat.getDrawable(context, R.drawable.exercise_item_divider_layer_no_margin)!!
            } else {
                ContextCompat.getDrawable(context, R.drawable.exercise_item_divider_layer)!!
            }
        }

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            // With the inclusive loop this covers indices 0 to childCount-2: five children give
            // 0..3 and four dividers, and one or zero children give an empty range.
            val childCount = parent.childCount - 2  // Skip the last item

            for (i in 0..childCount) {
                mDivider?.let { divider ->
                    val child = parent.getChildAt(i)
                    val params = child.layoutParams as RecyclerView.LayoutParams

                    // The divider starts below the child's bottom margin and spans the parent's
                    // width inside its padding.
                    val top = child.bottom + params.bottomMargin

                    divider.setBounds(left, top, right, top + divider.intrinsicHeight)
                    divider.draw(canvas)
                }
            }
        }
    }
