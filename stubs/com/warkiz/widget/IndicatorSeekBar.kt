// Stand-in for the indicatorseekbar library (com.warkiz.widget), which is not served here: a
// horizontal slider with whole-number steps between isb_min and isb_max, drawing its thumb
// drawable at the current step. Taps and drags move it; setProgress moves it from code. Both tell
// the listener through onSeeking, as the library does.
package com.warkiz.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var min = 0f
    private var max = 100f
    private var progress = 0f
    private var thumb: Drawable? = null
    private var listener: OnSeekChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = 6f }

    /**
     * Of the library's isb_ attributes only isb_min and isb_max are read; a starting isb_progress
     * is ignored, so the bar always opens at min.
     */
    init {
        // The layout's isb_min / isb_max attributes, read by name.
        for (i in 0 until (attrs?.attributeCount ?: 0)) {
            when (attrs?.getAttributeName(i)) {
                "isb_min" -> min = attrs.getAttributeFloatValue(i, min)
                "isb_max" -> max = attrs.getAttributeFloatValue(i, max)
            }
        }
        progress = min
        isClickable = true
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        this.listener = listener
    }

    fun setThumbDrawable(drawable: Drawable?) {
        thumb = drawable
        invalidate()
    }

    fun getProgress(): Int = progress.roundToInt()

    fun setProgress(value: Float) {
        moveTo(value, false)
    }

    private fun moveTo(value: Float, fromUser: Boolean) {
        progress = value.coerceIn(min, max).roundToInt().toFloat()
        invalidate()
        listener?.onSeeking(SeekParams(this, getProgress(), fromUser))
    }

    private fun thumbSize(): Int = height.coerceAtMost(width)

    private fun valueAt(x: Float): Float {
        val half = thumbSize() / 2f
        val track = (width - 2 * half).coerceAtLeast(1f)
        return min + ((x - half) / track).coerceIn(0f, 1f) * (max - min)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                listener?.onStartTrackingTouch(this)
                moveTo(valueAt(event.x), true)
            }
            MotionEvent.ACTION_MOVE -> moveTo(valueAt(event.x), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveTo(valueAt(event.x), true)
                listener?.onStopTrackingTouch(this)
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * Only a grey track and the thumb are drawn, without the value bubble or tick marks the
     * library shows.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = thumbSize()
        val half = size / 2f
        canvas.drawLine(half, height / 2f, width - half, height / 2f, paint)
        val fraction = if (max > min) (progress - min) / (max - min) else 0f
        val left = (fraction * (width - size)).toInt()
        val top = (height - size) / 2
        thumb?.let {
            it.setBounds(left, top, left + size, top + size)
            it.draw(canvas)
        } ?: canvas.drawCircle(left + half, height / 2f, half, paint)
    }
}
