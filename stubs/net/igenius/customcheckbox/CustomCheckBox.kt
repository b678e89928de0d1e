// Stand-in for the customcheckbox library (net.igenius.customcheckbox), which is not served here:
// a square box that a tap toggles, filled with the checked colour and ticked while checked.
package net.igenius.customcheckbox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class CustomCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: CustomCheckBox, isChecked: Boolean)
    }

    private var listener: OnCheckedChangeListener? = null
    private var floorColor = Color.LTGRAY
    private var checkedColor = Color.DKGRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var isChecked: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
            listener?.onCheckedChanged(this, value)
        }

    /**
     * Layout attributes are not read, so colours come only from the setters and the tick is always
     * white; the library also takes its colours from XML attributes.
     */
    init {
        isClickable = true
        setOnClickListener { isChecked = !isChecked }
    }

    // Animation is not drawn; the box changes at once.
    fun setChecked(checked: Boolean, animate: Boolean) {
        isChecked = checked
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    fun setFloorColor(color: Int) {
        floorColor = color
        invalidate()
    }

    fun setCheckedColor(color: Int) {
        checkedColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val stroke = size / 10f
        paint.strokeWidth = stroke
        paint.color = if (isChecked) checkedColor else floorColor
        paint.style = if (isChecked) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawRect(stroke, stroke, size - stroke, size - stroke, paint)
        if (isChecked) {
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            canvas.drawPath(Path().apply {
                moveTo(size * 0.25f, size * 0.5f)
                lineTo(size * 0.45f, size * 0.7f)
                lineTo(size * 0.75f, size * 0.3f)
            }, paint)
        }
    }
}
