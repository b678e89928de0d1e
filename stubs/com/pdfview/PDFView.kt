// Stand-in for the pdfview-android library's PDFView (not served): shows every page of a PDF
// file, one under the other in a scrolling column. The pages are drawn with Apache PDFBox, as the
// platform's PdfRenderer needs the native PDF engine that Robolectric lacks.
package com.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import java.io.File

class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private var file: File? = null
    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(pages, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun fromFile(file: File): PDFView {
        this.file = file
        return this
    }

    /** Renders the pages at the view's width (the screen's before layout). */
    fun show() {
        val source = file ?: return
        pages.removeAllViews()
        val pageWidth = if (width > 0) width else resources.displayMetrics.widthPixels
        Loader.loadPDF(source).use { document ->
            val renderer = PDFRenderer(document)
            for (index in 0 until document.numberOfPages) {
                val scale = pageWidth / document.getPage(index).mediaBox.width.coerceAtLeast(1f)
                val image = renderer.renderImage(index, scale)
                val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
                val bitmap = Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
                pages.addView(ImageView(context).apply {
                    adjustViewBounds = true
                    setImageBitmap(bitmap)
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }
}
