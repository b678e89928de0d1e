/*
 * Renders views to bitmaps and stores them. A view is drawn onto a background-filled canvas, with
 * the theme logo scaled to 128x128 and stamped in the bottom-right corner. Bitmaps are saved as
 * PNG into an app-named folder under public Pictures, and after the media scanner indexes the file
 * it is optionally shared through a chooser.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.view.View
import com.valterel.kahunas.R
import org.joda.time.DateTime
import java.io.File
import java.io.FileOutputStream

class BitmapUtils(var context: Context) {

    fun getBitmapfromViewWithWatermark(view: View): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            // The view must already be measured; a zero width or height makes createBitmap throw,
            // the exception is caught, and null is returned.
            bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            var stamp = KIOThemeManager.shared.logoImage()?.let { bmp -> getResizedBitmap(bmp, 128,128) }
            var bitmapWidth = 0
            var bitmapHeight = 0
            // The offsets put the stamp flush bottom-right: a 1080x1920 view with a 128x128 stamp
            // draws at (952, 1792).
            stamp?.let { stamp->
                bitmapWidth = bitmap.width - stamp.width
                bitmapHeight = bitmap.height - stamp.height
            }

            var canvas = Canvas(bitmap)
            // The background is painted first so transparent parts of the view show the theme
            // color.
            canvas.drawColor(context.resources.getColor(R.color.newBackgroundColor))
            view.draw(canvas)
            stamp?.let {
                canvas.drawBitmap(it, bitmapWidth.toFloat(), bitmapHeight.toFloat(), null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap

    }

    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap? {
        val width = bm.width
        val height = bm.height
        // The axes scale independently, so a 256x64 logo gets factors 0.5 and 2.0 and loses its
        // aspect ratio.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false
        )
    }

    fun saveBitmapToGallery(bitmap: Bitmap, shareFile: Boolean) {

        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .toString()
        val myDir = File(root + "/" + context.resources.getString(R.string.app_name))
        // The name has one-second resolution, so two saves within the same second write the same
        // file.
        val fname = "${DateTime.now().toString("yyyy-dd-M--HH-mm-ss")}.png"
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val file = File(myDir, fname)
        try {
            val out = FileOutputStream(file)
            // PNG is lossless, so the quality value of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.flush()
            out.close()

            // Sharing waits for the scan callback so that the shared URI is the one the media
            // store assigned.
            MediaScannerConnection.scanFile(
                context, arrayOf(file.toString()), null
            ) { _, uri ->
                if (shareFile) {
                    val path = uri.toString()
                    shareImage(path)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun shareImage(path: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
        context.startActivity(Intent.createChooser(intent, "Share Workout"))
    }

}
