package com.valterel.kahunas.supportingFiles.newModels

/**
 * Document kinds of Media.file_type (the video kinds are in KIOMediaType).
 */
enum class KIOFileType(val value: Int) {
    PDF(5)
}
