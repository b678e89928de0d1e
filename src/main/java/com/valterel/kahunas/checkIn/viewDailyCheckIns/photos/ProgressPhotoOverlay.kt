/*
 * A see-through overlay, built from its own layout, that passes taps on its save, delete and close
 * controls to three callbacks the caller assigns. Callers set the callbacks and then call update
 * with a photo. update tints the controls white and binds each listener again, so save and delete
 * hand that photo to their callback and close calls its callback with no argument.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOProgressPhotosSubListItem

class ProgressPhotoOverlay
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Each callback starts as an empty lambda, so a tap before the caller assigns one does
    // nothing.
    var onSaveClick: (KIOProgressPhotosSubListItem) -> Unit = {}
    var onDeleteClick: (KIOProgressPhotosSubListItem) -> Unit = {}
    var onCloseClick: () -> Unit = {}

    init {
        inflate(context, R.layout.progress_photo_overlay, this)
        setBackgroundColor(Color.TRANSPARENT)
    }

    // The listeners capture the photo passed here, so call update again whenever the shown photo
    // changes. A control missing from the layout is skipped through the safe calls.
    fun update(photo: KIOProgressPhotosSubListItem) {
        findViewById<ImageButton>(R.id.save_progress_image)?.imageTintList = ColorStateList.valueOf(Color.WHITE)
        findViewById<ImageButton>(R.id.delete_progress_image)?.imageTintList = ColorStateList.valueOf(Color.WHITE)
        findViewById<TextView>(R.id.close_progress_image)?.setTextColor(context.resources.getColor(R.color.white, context.theme))
        findViewById<ImageButton>(R.id.save_progress_image)?.setOnClickListener {
            onSaveClick(photo)
        }
        findViewById<ImageButton>(R.id.delete_progress_image)?.setOnClickListener {
            onDeleteClick(photo)
        }
        findViewById<TextView>(R.id.close_progress_image)?.setOnClickListener {
            onCloseClick()
        }
    }
}
