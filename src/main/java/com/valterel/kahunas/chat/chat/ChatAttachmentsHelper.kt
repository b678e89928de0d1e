/*
 * Bridges the chat screen to the shared AttachmentsHelper built on the fragment. Picked files go
 * into the view model's attachmentsArray. Photos open in a full-screen viewer that loads the image
 * through Glide from ApiHelper.getUrlWithHeaders, and videos and documents are passed on to
 * AttachmentsHelper.
 */
package com.valterel.kahunas.chat.chat

import android.webkit.URLUtil
import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiHelper

/** Picks files for the next message and opens the photos, videos and documents of messages. */
class ChatAttachmentsHelper(
    private val controller: ChatFragment,
    private val viewModel: ChatViewModel,
    presenter: ChatPresenter?
) {
    private val helper = AttachmentsHelper(controller)

    // Picked files are added to those already picked.
    fun openAttachmentOption(option: KIOFileType) {
        // A new list is assigned rather than the old one changed, so LiveData observers are
        // notified; a null list counts as empty.
        helper.attachFile(option) { picked ->
            viewModel.attachmentsArray.value = ArrayList(viewModel.attachmentsArray.value.orEmpty() + picked)
        }
    }

    fun openPhoto(url: String?) {
        val context = controller.context ?: return
        // Without a context or a URL nothing opens.
        if (url.isNullOrEmpty()) return
        StfalconImageViewer.Builder(context, listOf(url)) { view, image ->
            Glide.with(view).load(ApiHelper().getUrlWithHeaders(image)).into(view)
        }.build().show()
    }

    fun openPhoto(message: KIOChat) = openPhoto(message.docUrl)

    fun playVideo(message: KIOChat) {
        message.docUrl?.let { helper.playVideo(it) }
    }

    fun openDoc(message: KIOChat) {
        // The file name is guessed from the URL, e.g. .../plan.pdf gives plan.pdf.
        message.docUrl?.let { helper.openDoc(it, URLUtil.guessFileName(it, null, null)) }
    }
}
