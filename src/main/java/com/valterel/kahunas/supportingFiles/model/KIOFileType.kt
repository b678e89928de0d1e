package com.valterel.kahunas.supportingFiles.model

/**
 * What kind of file an attachment is (picked files, chat attachments).
 */
enum class KIOFileType {
    Photo,
    Video,
    Document,
    Other
}
