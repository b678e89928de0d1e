package com.valterel.kahunas.supportingFiles.model

import androidx.documentfile.provider.DocumentFile
import com.valterel.kahunas.supportingFiles.mediaPicker.UwMediaPickerMediaModel

/**
 * A file attached to a plan or message: a picked photo/video (miMedia), a picked document, or,
 * when isMediaPath, a file already on the server (mediaPath URL, name and media uuid).
 */
class KIOAttachment(
    val miMedia: UwMediaPickerMediaModel?,
    val document: DocumentFile?,
    var isUploading: Boolean,
    var isUploaded: Boolean,
    var isFailed: Boolean,
    var progress: Float,
    var mediaPath: String?,
    var mediaPathName: String?,
    mediaPathUUID: String?,
    var isMediaPath: Boolean
) {
    var mediaPathUUID: String = mediaPathUUID ?: ""

    constructor(fileUrl: String, name: String, uuid: String, alreadyExists: Boolean) :
        this(null, null, false, alreadyExists, false, 0f, fileUrl, name, uuid, alreadyExists)
}
