package com.valterel.kahunas.supportingFiles

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew

/**
 * Loads the images of HTML text with Glide. Each image shows once loaded, as wide as the text
 * view when matchParentWidth is set, else at its own size (in dp when densityAware is set).
 */
class GlideImageGetter(
    private val textView: TextView,
    private val matchParentWidth: Boolean,
    private val densityAware: Boolean = false
) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = ImageHolder()
        Glide.with(textView).load(ApiHelperNew().getUrlWithHeaders(source)).into(holder.target)
        return holder
    }

    private inner class ImageHolder : Drawable() {
        private var image: Drawable? = null

        val target = object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val density = if (densityAware) textView.resources.displayMetrics.density else 1f
                var width = resource.intrinsicWidth * density
                var height = resource.intrinsicHeight * density
                val available = textView.width - textView.paddingLeft - textView.paddingRight
                if (available > 0 && (matchParentWidth || width > available)) {
                    height = height * available / width
                    width = available.toFloat()
                }
                resource.setBounds(0, 0, width.toInt(), height.toInt())
                setBounds(0, 0, width.toInt(), height.toInt())
                image = resource
                // Setting the text again makes the view lay out the image's new size.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                image = null
            }
        }

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
