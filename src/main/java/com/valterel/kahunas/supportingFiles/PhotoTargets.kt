package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

// Saves the loaded photo to the gallery and offers to share it.
class SharePhotoTarget(private val context: Context) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        BitmapUtils(context).saveBitmapToGallery(resource, true)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}

// Saves the loaded photo to the gallery.
class SavePhotoTarget(private val context: Context) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        BitmapUtils(context).saveBitmapToGallery(resource, false)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
