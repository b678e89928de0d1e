/*
 * Binds the chat screen's views and ChatKit's message list. Construction needs the fragment's
 * view, so it can only run between onViewCreated and onDestroyView. init registers the incoming
 * and outgoing holders, a voice content type chosen by isVoice and a Glide image loader, then
 * attaches the adapter to a reversed vertical list. The other methods update the title, the
 * attached-files line, the send button and the loading overlay, reading and replacing
 * attachmentsArray in the fragment's view model.
 */
package com.valterel.kahunas.chat.chat

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.audioRecorder.AudioRecordView
import com.valterel.kahunas.chat.chat.custom.Payload
import com.valterel.kahunas.chat.chat.holders.KIOIncomeImageMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOIncomeTextMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOIncomeVoiceMessageViewHolder
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiHelper

/** The chat screen's views: the message list, the input row, search, attachments and recorder. */
class ChatPresenter(private val controller: ChatFragment) {

    companion object {
        /**
         * Content type id registered with MessageHolders; the checker matches it only for messages
         * whose isVoice is true.
         */
        const val CONTENT_TYPE_VOICE: Byte = 1
    }

    private val view = controller.requireView()
    private val titleTextView: TextView = view.findViewById(R.id.title_text_view)
    private val attachmentsText: TextView = view.findViewById(R.id.attachments_text)
    private val loadingView: View = view.findViewById(R.id.loading_view)

    /**
     * Nullable because these views are looked up by id and may be absent from the layout; uses
     * here go through safe calls.
     */
    val inputView: MessageInput? = view.findViewById(R.id.message_input)
    val searchButton: View? = view.findViewById(R.id.search_button)
    val searchView: View? = view.findViewById(R.id.search_view)
    val searchTextField: EditText? = view.findViewById(R.id.search_text_field)
    val clearButton: View? = view.findViewById(R.id.clear_button)
    val audioRecordView: AudioRecordView? = view.findViewById(R.id.audio_record_view)
    /**
     * One payload instance is shared by every holder type registered below.
     */
    val payload: Payload? = Payload()
    var adapter: MessagesListAdapter<KIOChat>? = null

    init {
        // Own messages use the outgoing rows; voice notes and pictures their own rows.
        val holders = MessageHolders()
            .setIncomingTextConfig(KIOIncomeTextMessageViewHolder::class.java, R.layout.item_chat_incoming_text, payload)
            .setOutcomingTextConfig(KIOIncomeTextMessageViewHolder::class.java, R.layout.item_chat_outcoming_text, payload)
            .setIncomingImageConfig(KIOIncomeImageMessageViewHolder::class.java, R.layout.item_chat_incoming_image, payload)
            .setOutcomingImageConfig(KIOIncomeImageMessageViewHolder::class.java, R.layout.item_chat_outcoming_image, payload)
            .registerContentType(
                CONTENT_TYPE_VOICE,
                KIOIncomeVoiceMessageViewHolder::class.java, payload, R.layout.item_chat_incoming_voice,
                KIOIncomeVoiceMessageViewHolder::class.java, payload, R.layout.item_chat_outcoming_voice,
                MessageHolders.ContentChecker<KIOChat> { message, type -> type == CONTENT_TYPE_VOICE && message.isVoice }
            )
        // Each image loads through Glide from the URL that ApiHelper.getUrlWithHeaders builds from
        // the message's url.
        val imageLoader = ImageLoader { imageView, url, _ ->
            Glide.with(imageView).load(ApiHelper().getUrlWithHeaders(url)).into(imageView)
        }
        // ChatKit treats messages whose user id equals this sender id as outgoing; with no
        // signed-in user the id is empty, so messages show as incoming.
        adapter = MessagesListAdapter(DataManager.shared.currentUser?.uuid ?: "", holders, imageLoader)
        view.findViewById<RecyclerView>(R.id.messages_list).let {
            // reverseLayout puts the first adapter item at the bottom, so the newest message sits
            // nearest the input.
            it.layoutManager = LinearLayoutManager(controller.context, RecyclerView.VERTICAL, true)
            it.adapter = adapter
        }
    }

    // Tapping the attachments line drops the picked files.
    fun initAttachments() {
        attachmentsText.setOnClickListener {
            // A fresh empty list notifies observers of attachmentsArray.
            controller.viewModel.attachmentsArray.value = ArrayList()
        }
        // Sets the button's starting state.
        reloadSendButton()
    }

    fun setTitle(title: String?) {
        titleTextView.text = title
    }

    fun reloadAttachments(attachments: ArrayList<KIOAttachment>?) {
        val count = attachments?.size ?: 0
        attachmentsText.visibility = if (count > 0) View.VISIBLE else View.GONE
        // With 1 file this reads "1 file attached (tap to remove)", with 3 it reads "3 files
        // attached (tap to remove)"; with 0 the line is hidden.
        attachmentsText.text = "$count file" + (if (count > 1) "s" else "") + " attached (tap to remove)"
        reloadSendButton()
    }

    fun showAttachmentsMenu(callback: (KIOFileType) -> Unit) {
        val options = arrayOf(KIOFileType.Photo, KIOFileType.Video, KIOFileType.Document)
        // which indexes options, so the list shows the enum names and returns the chosen type.
        AlertDialog.Builder(controller.requireContext())
            .setItems(options.map { it.name }.toTypedArray()) { _, which -> callback(options[which]) }
            .show()
    }

    // Send is on only with text or picked files.
    fun reloadSendButton() {
        // Text of only spaces counts as empty, so with no files picked the button is disabled; a
        // missing input view leaves nothing to change.
        inputView?.button?.isEnabled = !inputView?.inputEditText?.text.isNullOrBlank() ||
            !controller.viewModel.attachmentsArray.value.isNullOrEmpty()
    }

    fun showLoading(show: Boolean) {
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
