package com.valterel.kahunas.supportingFiles.model

/**
 * Kinds of vault items; value is KIOVaultItem.type.
 */
enum class KIOVaultType(val value: String) {
    Folder("folder"),
    Article("article"),
    Document("document"),
    Video("video"),
    Audio("audio")
}
