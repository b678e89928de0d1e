package com.valterel.kahunas.supportingFiles

/**
 * Told how far an upload to a media library has got (0 to 100).
 */
interface BunnyUploadingProgressListener {
    fun setProgress(progress: Float, type: BunnyLibrary)
}
