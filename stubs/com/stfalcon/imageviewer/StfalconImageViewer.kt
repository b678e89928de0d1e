// Stand-in for the StfalconImageViewer library (not served here): a full-screen dialog that pages
// sideways through the images, each loaded by the caller's ImageLoader, with an optional overlay.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.imageviewer.listeners.OnImageChangeListener
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {
    private var dialog: Dialog? = null

    fun show() {
        val context = builder.context
        // Each page is a plain fitted ImageView: the library's pinch zoom and swipe-to-dismiss
        // gestures are absent, so the dialog closes only through dismiss or the back key.
        val pager = RecyclerView(context).apply {
            setBackgroundColor(Color.BLACK)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }) {}

                override fun getItemCount() = builder.images.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    builder.imageLoader.loadImage(holder.itemView as ImageView, builder.images[position])
                }
            }
            PagerSnapHelper().attachToRecyclerView(this)
            scrollToPosition(builder.startPosition)
            // The change listener hears of each other image that comes whole onto the screen.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var shown = builder.startPosition
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val position = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    if (position == RecyclerView.NO_POSITION || position == shown) return
                    shown = position
                    builder.imageChangeListener?.onImageChange(position)
                }
            })
        }
        val root = FrameLayout(context).apply {
            addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            builder.overlayView?.let { overlay ->
                (overlay.parent as? ViewGroup)?.removeView(overlay)
                addView(overlay)
            }
        }
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(root)
            if (!builder.hiddenStatusBar) window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    class Builder<T>(internal val context: Context, internal val images: List<T>, internal val imageLoader: ImageLoader<T>) {
        internal var startPosition = 0
        internal var hiddenStatusBar = true
        internal var overlayView: View? = null
        internal var imageChangeListener: OnImageChangeListener? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }

        fun withHiddenStatusBar(value: Boolean) = apply { hiddenStatusBar = value }

        fun withOverlayView(view: View?) = apply { overlayView = view }

        fun withImageChangeListener(listener: OnImageChangeListener) = apply { imageChangeListener = listener }

        fun build() = StfalconImageViewer(this)

        fun show() = build().also { it.show() }
    }
}
