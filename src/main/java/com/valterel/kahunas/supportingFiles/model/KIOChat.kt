package com.valterel.kahunas.supportingFiles.model

import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A chat message. A message with attachments is shown as one message per attachment
 * (attachmentsMessages, each with docUrl set) followed by its text.
 */
class KIOChat : IMessage, MessageContentType.Image {
    var message_id: String? = null
    var message: String? = null
    var date: String? = null
    var sender_uuid: String? = null
    var receiver_uuid: String? = null
    var profile: String? = null
    var username: String? = null
    var attachment: ArrayList<String>? = null
    var mark_as_unread: Int? = null
    var docUrl: String? = null

    val attachmentsMessages: List<KIOChat>
        get() = attachment.orEmpty().map { url ->
            KIOChat().also {
                it.message_id = message_id
                it.date = date
                it.sender_uuid = sender_uuid
                it.receiver_uuid = receiver_uuid
                it.profile = profile
                it.username = username
                it.mark_as_unread = mark_as_unread
                it.docUrl = url
            }
        }

    // Told by the file extension of docUrl; null for a text message.
    val attachmentType: KIOFileType?
        get() {
            val url = docUrl ?: return null
            return when (url.substringAfterLast('.').lowercase(Locale.ROOT)) {
                "jpg", "jpeg", "png", "gif", "heic", "webp" -> KIOFileType.Photo
                "mp4", "mov", "m3u8", "3gp", "mkv" -> KIOFileType.Video
                "pdf", "doc", "docx", "xls", "xlsx" -> KIOFileType.Document
                else -> KIOFileType.Other
            }
        }

    val isVideo: Boolean get() = attachmentType == KIOFileType.Video

    // A voice note: an audio file, as the chat's recorder makes (.m4a).
    val isVoice: Boolean get() = docUrl?.substringAfterLast('.')?.lowercase(Locale.ROOT) in setOf("m4a", "aac", "mp3", "wav")

    fun markedAsUnread(): Boolean = mark_as_unread == 1

    override fun getId(): String = message_id ?: ""

    override fun getText(): String = message ?: ""

    override fun getUser(): IUser = KIOChatUser(sender_uuid ?: "", username ?: "", profile)

    override fun getCreatedAt(): Date = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date ?: "") ?: Date()
    } catch (e: Exception) {
        Date()
    }

    // Photos show themselves, videos their thumbnail beside the playlist; other files no image.
    override fun getImageUrl(): String? = when (attachmentType) {
        KIOFileType.Photo -> docUrl
        KIOFileType.Video -> docUrl?.replace("/playlist.m3u8", "/thumbnail.jpg")
        else -> null
    }

    private class KIOChatUser(private val id: String, private val name: String, private val avatar: String?) : IUser {
        override fun getId(): String = id
        override fun getName(): String = name
        override fun getAvatar(): String? = avatar
    }
}
