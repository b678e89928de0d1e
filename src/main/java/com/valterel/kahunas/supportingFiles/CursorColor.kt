package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.EditText
import androidx.annotation.ColorInt

// Colours the text cursor (Android 10 and later draw it from a drawable the app can set).
fun EditText.setCursorColor(context: Context, @ColorInt color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textCursorDrawable = GradientDrawable().apply {
            setColor(color)
            setSize((2 * context.resources.displayMetrics.density).toInt(), 0)
        }
    }
}

@JvmName("setCursorColorOf")
fun setCursorColor(editText: EditText, context: Context, @ColorInt color: Int) = editText.setCursorColor(context, color)
