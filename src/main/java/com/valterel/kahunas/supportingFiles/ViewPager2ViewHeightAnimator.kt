/*
 * The callback is registered only on the pager set last. Each page selection posts a measurement
 * of that page, then animates the pager's layout height toward it.
 */
package com.valterel.kahunas.supportingFiles

import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Fits a ViewPager2's height to the page shown, animating the change when the page changes, so a
 * pager inside a scrolling screen is as tall as its current page.
 */
class ViewPager2ViewHeightAnimator {
    private var viewPager2: ViewPager2? = null
    private var animator: ValueAnimator? = null

    private val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Posted so the page view can be found; if it is not yet present, fitHeight returns
            // unchanged.
            viewPager2?.post { fitHeight(position) }
        }
    }

    fun setViewPager2(viewPager: ViewPager2?) {
        // Unregistering first stops an earlier pager from still driving this animator.
        viewPager2?.unregisterOnPageChangeCallback(callback)
        viewPager2 = viewPager
        viewPager?.registerOnPageChangeCallback(callback)
    }

    private fun fitHeight(position: Int) {
        val pager = viewPager2 ?: return
        // The pager's first child is its internal RecyclerView.
        val recyclerView = pager.getChildAt(0) as? RecyclerView ?: return
        val page = recyclerView.layoutManager?.findViewByPosition(position) ?: return
        // Exact pager width, unbounded height, so the page reports its full content height.
        page.measure(
            View.MeasureSpec.makeMeasureSpec(pager.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val target = page.measuredHeight
        if (target == 0 || target == pager.height) return
        // Stops a running animation so two never set the height at once.
        animator?.cancel()
        animator = ValueAnimator.ofInt(pager.height, target).apply {
            addUpdateListener {
                pager.layoutParams = pager.layoutParams.apply { height = it.animatedValue as Int }
            }
            start()
        }
    }
}
