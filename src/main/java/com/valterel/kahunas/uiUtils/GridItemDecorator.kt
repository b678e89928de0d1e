/*
 * Sets the gaps around each cell of a RecyclerView grid. The dp spacing is converted to pixels and
 * divided by the column count. Each cell is then offset by its column and by whether it sits in
 * the first row.
 */
package com.valterel.kahunas.uiUtils

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class GridItemDecorator(
    val context: Context,
    private val spacingDp: Int,
    private val mGridSize: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {

        // Later steps treat this position as a row-major index into a grid of mGridSize columns.
        val position =
            (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition

        val spacingPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, spacingDp.toFloat(),
            context.resources.displayMetrics
        )
        // Per-column share of the spacing in pixels, at least 1
        val spacing =
            if (spacingPixels > mGridSize) (spacingPixels / mGridSize).roundToInt() else 1

        // Only positions 0 until mGridSize get no top gap, so the list starts flush. Each later
        // row is pushed down by mGridSize * spacing, which is close to the full pixel spacing.
        outRect.top = if (position < mGridSize) 0 else mGridSize * spacing
        outRect.bottom = 0
        // Example: 8 dp at density 2 gives 16 px; with 3 columns, spacing is 5. Position 4 is
        // column 1 and gets left 5 and right 5. Column 0 gets left 0 and right 10.
        outRect.left = ((position % mGridSize) * spacing)
        outRect.right = (mGridSize - (position % mGridSize) - 1) * spacing
    }
}
