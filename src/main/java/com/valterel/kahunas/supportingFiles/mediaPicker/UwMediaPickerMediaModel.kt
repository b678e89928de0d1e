package com.valterel.kahunas.supportingFiles.mediaPicker

/**
 * One photo or video picked with UwMediaPicker: the path of the (compressed) file.
 */
data class UwMediaPickerMediaModel(val mediaPath: String)
