/*
 * Hosts the chat screen and its teardown. onViewCreated publishes the fragment as instance, takes
 * the fragment-scoped ChatViewModel and sets the chat partner, then creates the ChatProvider on
 * both. onDestroyView undoes this in order: the provider's socket, the voice recording, the shared
 * voice player, then the references.
 */
package com.valterel.kahunas.chat.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.holders.VoiceMessageHelper
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * The chat with one user (argument "user", JSON). A client's home sends only the coach's id, as
 * assign_to.
 */
class ChatFragment : Fragment() {

    lateinit var viewModel: ChatViewModel
    private var provider: ChatProvider? = null

    companion object {
        // The chat on screen; message rows reach it for "Mark as unread".
        var instance: ChatFragment? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        instance = this
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        // The view model outlives the view, so a partner already set, as when the view is rebuilt,
        // is kept rather than parsed again.
        if (viewModel.currentUser.value == null) {
            arguments?.getString("user")?.let {
                val user = Gson().fromJson(it, KIOUser::class.java)
                // With no uuid, the partner becomes a copy whose uuid is assign_to, so later calls
                // have an id.
                viewModel.currentUser.value = if (user.uuid != null) user else user.copy(uuid = user.assign_to)
            }
        }
        provider = ChatProvider(this, viewModel)
    }

    override fun onDestroyView() {
        provider?.deinitSocket()
        // Any recording still running is stopped and its file deleted.
        provider?.audioReplyHelper?.run { stopRecording(); deleteRecording() }
        VoiceMessageHelper.releasePlayer()
        provider = null
        // Cleared only if no newer chat has taken the slot.
        if (instance === this) instance = null
        super.onDestroyView()
    }

    // Marks a received message unread, or read again when it is.
    fun markUnreadClick(message: KIOChat?) {
        val id = message?.message_id ?: return
        // Toggles: a message already marked unread is sent as read.
        val unread = !message.markedAsUnread()
        ApiClient.markUnread(id, unread, object : ApiHelper.ApiRequestCallback {
            // Runs only after the server accepts. The tapped object is included so it changes even
            // if it is not in messages, and every entry with that id gets 1 or 0.
            override fun onResponse(response: ApiResponse?) {
                (viewModel.messages + message).filter { it.message_id == id }.forEach { it.mark_as_unread = if (unread) 1 else 0 }
                // Rebinds all rows; nothing happens once the view is gone.
                view?.findViewById<RecyclerView>(R.id.messages_list)?.adapter?.notifyDataSetChanged()
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.showFailureMessage(message)
            }
        })
    }
}
