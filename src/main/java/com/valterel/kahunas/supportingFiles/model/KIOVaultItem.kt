package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.R

/**
 * An item of the coach's vault: a folder, an article (text) or a file (document, video, audio).
 * packageInfo tells a coach when each package unlocks it.
 */
data class KIOVaultItem(
    val uuid: String? = null,
    val type: String? = null,
    val vault_name: String? = null,
    val article: String? = null,
    val file: String? = null,
    val is_available: Boolean? = null,
    val available_in_days: String? = null,
    val packageInfo: List<KIOVaultPackageInfo>? = null
) {
    fun getIcon(): Int = when (type) {
        KIOVaultType.Folder.value -> R.drawable.ic_vault_folder
        KIOVaultType.Article.value -> R.drawable.ic_vault_article
        KIOVaultType.Video.value -> R.drawable.ic_vault_video
        KIOVaultType.Audio.value -> R.drawable.ic_vault_audio
        else -> R.drawable.ic_vault_document
    }
}

data class KIOVaultPackageInfo(
    val package_title: String? = null,
    val available_in: String? = null
)
