package com.valterel.kahunas.chat.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.valterel.kahunas.supportingFiles.model.KIOUser

class ChatViewModel : ViewModel() {
    // The user the chat is with.
    val currentUser = MutableLiveData<KIOUser?>()
    // Files picked for the next message.
    val attachmentsArray = MutableLiveData<ArrayList<KIOAttachment>>(ArrayList())
    val pagination = MutableLiveData<KIOPagination?>()
    // The messages shown, newest first.
    val messages = ArrayList<KIOChat>()
}
