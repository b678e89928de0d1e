/*
 * Measures the frame with its width constraint in both directions, so the width it gets also sets
 * its height.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

// A frame whose height always equals its width.
class SquareLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For an exact 300px width spec, the frame measures 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
