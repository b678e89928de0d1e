/*
 * Lets a fragment pick attachments and opens attachment media. Documents go through
 * SimpleStorageHelper's file picker and photos or videos through UwMediaPicker. Each selection is
 * wrapped in KIOAttachment objects and delivered as a list to the listener stored by attachFile.
 * The companion functions work from any Context and hand playback to PlayerActivity and photo
 * sharing or saving to Glide targets.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.anggrayudi.storage.SimpleStorageHelper
import com.bumptech.glide.Glide
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.hasStoragePermissions
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.mediaPicker.UwMediaPicker
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.player.PlayerActivity

class AttachmentsHelper(private var mFragment: Fragment?) {
    /**
     * The !! throws at construction if the helper is created with a null fragment.
     */
    private val storageHelper = SimpleStorageHelper(mFragment!!)
    /**
     * Each attachFile call replaces this, so only the listener from the latest request receives
     * results.
     */
    private var completeListener: ((arrayList: ArrayList<KIOAttachment>) -> Unit)? = null

    companion object {
        fun playVideo(videoUrl: String, context: Context) {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra("VideoURL", videoUrl.replace("http://","https://"))
            context.startActivity(intent)
        }

        fun sharePhoto(url: String, context: Context) {
            // The URL is wrapped with request headers by ApiHelper, and Glide loads it
            // asynchronously into the target.
            val u = ApiHelper().getUrlWithHeaders(url)
            Glide.with(context)
                .asBitmap()
                .load(u)
                .into(SharePhotoTarget(context))
        }

        fun savePhoto(context: Context, url: String) {
            val u = ApiHelper().getUrlWithHeaders(url)
            Glide.with(context)
                .asBitmap()
                .load(u)
                .into(SavePhotoTarget(context))
        }
    }

    /**
     * Only Document uses the document picker; every other type goes to the media picker.
     */
    fun attachFile(type: KIOFileType, listener: (arrayList: ArrayList<KIOAttachment>) -> Unit) {
        this.completeListener = listener
        if (type == KIOFileType.Document) {
            attachDocument()
        } else {
            attachFile(type)
        }
    }

    private fun attachDocument() {
        // The callback is set before the picker opens so the selection is always routed here.
        storageHelper.onFileSelected = {_, files ->
            var isIvalid = false
            files.forEach {
                // If the fragment has no context, the check yields null rather than true, so the
                // file counts as supported.
                if (mFragment?.context?.let { it1 -> !isSupportedDocumentFile(it1, it.uri) } == true) {
                    // An alert is shown for each unsupported file, and one bad file discards the
                    // whole selection without calling the listener.
                    upsupportedTypeAlert()
                    isIvalid = true
                }
            }
            if (!isIvalid) {
                var arrayList = arrayListOf<KIOAttachment>()
                files.forEach {
                    // Document files fill the second slot, while media picks fill the first.
                    arrayList.add(KIOAttachment(
                        null,
                        it, false,false, false,0.0f, null, null, null, false
                    ))
                }
                completeListener?.invoke(arrayList)
            }
        }
        storageHelper.openFilePicker()
    }

    private fun attachFile(type: KIOFileType) {
        // Without an attached activity or storage permission this returns silently and the
        // listener is never called.
        if (mFragment?.activity != null && mFragment!!.activity!!.hasStoragePermissions()) {
            // Types other than Video and Photo fall back to the image gallery.
            val mode = when(type) {
                KIOFileType.Video -> UwMediaPicker.GalleryMode.VideoGallery
                KIOFileType.Photo -> UwMediaPicker.GalleryMode.ImageGallery
                else -> UwMediaPicker.GalleryMode.ImageGallery
            }
            // Photos allow up to 10 selections; videos and any other type allow 1.
            val pixelsAllowed = when(type) {
                KIOFileType.Photo -> 10
                else -> 1
            }
            UwMediaPicker.with(mFragment!!)
                .setGalleryMode(mode)
                .setMaxSelectableMediaCount(pixelsAllowed)
                .enableVideoCompression(true)
                .setCompressionQuality(85)
                .launch { selectedMedias ->
                    val arrayList = arrayListOf<KIOAttachment>()
                    // A null selection still delivers an empty list to the listener.
                    selectedMedias?.forEach { m ->
                        arrayList.add(KIOAttachment(m, null, false, false, false, 0.0f, null, null, null, false))
                    }
                    completeListener?.invoke(arrayList)
                }
        }
    }

    /**
     * The check uses the content resolver's MIME type, lowercased. For example, "APPLICATION/PDF"
     * passes via the prefix test, Excel types need an exact match, and an unknown type (null)
     * returns false.
     */
    private fun isSupportedDocumentFile(context: Context, uri: Uri): Boolean {

        context.contentResolver.getType(uri)?.let {
            val string = it.lowercase()
            if (string.startsWith("application/pdf")) {
                return true
            }
            if (string == "application/vnd.ms-excel" || string == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") {
                return true
            }
        }
        return false
    }

    private fun upsupportedTypeAlert() {
        this.mFragment?.activity?.let {
            it.showAlert("Upsupporter Type","You can select only PDF, XLS, XLSX files.","Ok", { dialog, _ ->
                dialog.dismiss()
            })
        }
    }

    /**
     * Nothing happens once the fragment is detached and has no context.
     */
    fun playVideo(videoUrl: String) {
        mFragment?.context?.let {
            playVideo(videoUrl, it)
        }
    }

    fun openDoc(fileUrl: String, title: String = "")  {
        mFragment?.context?.let {
            // The document opens only if the context resolves to an activity; otherwise the call
            // does nothing.
            val appCompactActivity = it.getActivity()
            if (appCompactActivity != null) {
                appCompactActivity.openDoc(fileUrl, title)
            }
        }
    }
}
