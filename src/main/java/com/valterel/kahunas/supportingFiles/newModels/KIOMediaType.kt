package com.valterel.kahunas.supportingFiles.newModels

/**
 * Video kinds of Media.file_type.
 */
enum class KIOMediaType(val value: Int) {
    Video(2),
    Vimeo(3),
    Youtube(4)
}
