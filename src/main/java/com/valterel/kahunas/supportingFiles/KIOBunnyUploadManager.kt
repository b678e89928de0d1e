package com.valterel.kahunas.supportingFiles

/**
 * Holds the one screen that listens to media upload progress.
 */
class KIOBunnyUploadManager private constructor() {

    companion object {
        val shared: KIOBunnyUploadManager by lazy { KIOBunnyUploadManager() }
    }

    var listener: BunnyUploadingProgressListener? = null
}
