package com.valterel.kahunas.supportingFiles

import android.os.Handler
import android.os.Looper
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import java.io.File

/**
 * Uploads media and holds the one screen that listens to the upload progress.
 */
class KIOBunnyUploadManager private constructor() {

    companion object {
        val shared: KIOBunnyUploadManager by lazy { KIOBunnyUploadManager() }
    }

    var listener: BunnyUploadingProgressListener? = null

    /** Sends a check-in's photos one after another; the listener hears 0 to 100 over them all, 0 on a failure. */
    fun uploadCheckInPhotos(checkInUuid: String, paths: List<String>) {
        // Read at once: the client home deletes the picked files when it shows again.
        val photos = paths.map { File(it) }.filter { it.exists() }.map { it.name to it.readBytes() }
        val mainThread = Handler(Looper.getMainLooper())
        fun report(progress: Float) = mainThread.post { listener?.setProgress(progress, BunnyLibrary.CheckIn) }
        fun upload(index: Int) {
            if (index == photos.size) return
            val (name, bytes) = photos[index]
            ApiClient.uploadCheckInPhoto(checkInUuid, name, bytes, { part -> report((index + part) * 100f / photos.size) },
                object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) = upload(index + 1)
                    override fun onFailure(message: String?) {
                        report(0f)
                    }
                })
        }
        upload(0)
    }
}
