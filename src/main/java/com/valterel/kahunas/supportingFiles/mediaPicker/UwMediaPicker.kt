package com.valterel.kahunas.supportingFiles.mediaPicker

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.valterel.kahunas.supportingFiles.DataManager
import java.io.File

/**
 * Picks photos or videos with the system picker and hands back local copies of them:
 * UwMediaPicker.with(fragment).setGalleryMode(...).setMaxSelectableMediaCount(n).launch { media -> }.
 * Photos are re-encoded as JPEG at the compression quality; videos are copied as they are. The
 * copies are listed in DataManager so they can be deleted later. A cancelled pick gives null.
 */
class UwMediaPicker private constructor(private val fragment: Fragment) {

    enum class GalleryMode { ImageGallery, VideoGallery }

    private var galleryMode = GalleryMode.ImageGallery
    private var maxSelectableMediaCount = 1
    private var videoCompression = false
    private var compressionQuality = 100

    companion object {
        fun with(fragment: Fragment) = UwMediaPicker(fragment)
    }

    fun setGalleryMode(mode: GalleryMode) = apply { galleryMode = mode }
    fun setMaxSelectableMediaCount(count: Int) = apply { maxSelectableMediaCount = count }
    // Asked for by callers; videos are still copied unchanged, as no transcoder is built in.
    fun enableVideoCompression(enable: Boolean) = apply { videoCompression = enable }
    fun setCompressionQuality(quality: Int) = apply { compressionQuality = quality }

    fun launch(onMediaSelected: (List<UwMediaPickerMediaModel>?) -> Unit) {
        val activity = fragment.requireActivity()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(if (galleryMode == GalleryMode.VideoGallery) "video/*" else "image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectableMediaCount > 1)
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(
            "UwMediaPicker${System.nanoTime()}", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            val uris = result.data?.let { urisOf(it) }
            if (result.resultCode != Activity.RESULT_OK || uris == null) {
                onMediaSelected(null)
                return@register
            }
            val context = activity.applicationContext
            // Copying can take a while for videos, so it runs off the main thread.
            Thread {
                val media = uris.take(maxSelectableMediaCount).mapNotNull { copy(context, it) }
                Handler(Looper.getMainLooper()).post { onMediaSelected(media) }
            }.start()
        }
        launcher.launch(intent)
    }

    private fun urisOf(data: Intent): List<Uri>? {
        val clip: ClipData? = data.clipData
        if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        return data.data?.let { listOf(it) }
    }

    private fun copy(context: Context, uri: Uri): UwMediaPickerMediaModel? {
        val isVideo = galleryMode == GalleryMode.VideoGallery
        val file = File(context.cacheDir, "media_${System.nanoTime()}" + if (isVideo) ".mp4" else ".jpg")
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output ->
                    if (isVideo) {
                        input.copyTo(output)
                    } else {
                        val bitmap = BitmapFactory.decodeStream(input) ?: return null
                        bitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality, output)
                    }
                }
            } ?: return null
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            return null
        }
        DataManager.shared.addCompressedFile(file.path)
        return UwMediaPickerMediaModel(file.path)
    }
}
