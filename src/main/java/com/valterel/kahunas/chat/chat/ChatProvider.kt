/*
 * Drives one chat screen: it wires the fragment's views through a ChatPresenter, loads message
 * history page by page from ApiClient, sends text, files and voice notes, and keeps the list in
 * step with the other party over a socket.io connection. Construction sets everything up in order:
 * the helpers get the presenter, listeners are attached, the socket connects and page one is
 * loaded. Both REST results and socket events are flattened into viewModel.messages, where each
 * attachment becomes its own row, and the presenter's adapter is changed to match. Sent or deleted
 * messages are then emitted on the socket so the other side can update without reloading.
 */
package com.valterel.kahunas.chat.chat

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.documentfile.provider.DocumentFile
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.audioRecorder.AudioRecordView
import com.valterel.kahunas.chat.chat.custom.OnAvatarClickListener
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no list of its own: message rows live in viewModel.messages and in the presenter's
 * adapter, and each load, send, delete and socket event updates both.
 */
class ChatProvider(var controller: ChatFragment, var viewModel: ChatViewModel) {

    /**
     * Set once in init, before the two helpers that receive it; being private and never
     * reassigned, it stays non-null after construction.
     */
    private var presenter: ChatPresenter? = null
    var attachmentsHelper: ChatAttachmentsHelper? = null
    var audioReplyHelper: ChatAudioReplyHelper? = null
    /**
     * Replaced on each initSocket call, which first disconnects the previous socket; emitMessage
     * and emitDeleteMessage do nothing while it is null.
     */
    private var mSocket: Socket? = null

    companion object {
        /**
         * Shared by all instances and reset on each construction, so a new chat screen never
         * starts with the previous screen's search text.
         */
        var searchText: String = ""
    }

    /**
     * Order matters: the helpers need the presenter, initTargets needs its views, and
     * loadLatestMessages runs last, after the adapter's listeners are set.
     */
    init {
        searchText = ""
        presenter = ChatPresenter(controller)
        attachmentsHelper = ChatAttachmentsHelper(controller, viewModel, presenter)
        audioReplyHelper = ChatAudioReplyHelper(controller, presenter)

        presenter?.initAttachments()
        initSocket()
        initTargets()
        loadLatestMessages()
    }

    /**
     * Relies on controller.view being non-null, so it must run after the fragment has created its
     * view.
     */
    private fun initTargets() {
        initPayload()
        initAudioRecorder()

        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        // Both observers are tied to the fragment's view lifecycle, so they stop delivering once
        // that view is destroyed.
        viewModel.currentUser.observe(controller.viewLifecycleOwner) {
            presenter?.setTitle(it?.fullName)
        }

        viewModel.attachmentsArray.observe(controller.viewLifecycleOwner) {
            presenter?.reloadAttachments((it))
        }

        presenter?.inputView?.setAttachmentsListener {
            presenter?.showAttachmentsMenu { option ->
                attachmentsHelper?.openAttachmentOption(option)
            }
        }

        controller.view!!.findViewById<TextView>(R.id.title_text_view).setOnClickListener {
            openClient()
        }


        presenter?.inputView?.inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                presenter?.reloadSendButton()

            }
        })

        // The typed text is sent as-is; when it is empty, sendMessage falls back to a default
        // upload text.
        presenter?.inputView?.setInputListener {

            sendMessage(it.toString())

            true
        }

        // Only pages after the first are fetched here, and the adapter's page argument is ignored
        // in favour of the server's nextpage. Example: nextpage 3 loads page 3 and appends its
        // rows to the end; nextpage 0 or 1, or no pagination at all, loads nothing.
        presenter?.adapter?.setLoadMoreListener { page, totalItemsCount ->
            if ((viewModel.pagination.value?.nextpage ?: 0) > 1) {
                loadData(viewModel.pagination.value?.nextpage ?: 1, completion = {
                    presenter?.adapter?.addToEnd(it, false)
                })
            }
        }

        presenter?.adapter?.setOnMessageClickListener {
            didClickMessage(it)
        }

        presenter?.searchButton?.setOnClickListener {
            presenter?.searchView?.visibility = View.VISIBLE
            presenter?.searchButton?.visibility = View.GONE
        }

        // The search reruns on every keystroke, not only when the search key is pressed.
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                search(presenter?.searchTextField?.text.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

        // Returning false leaves the action unconsumed, so the keyboard's own handling of it still
        // runs.
        presenter?.searchTextField?.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                search(presenter?.searchTextField?.text.toString())
                controller.activity?.let {
                    Extensions.closeSoftKeyboard(it, presenter?.searchTextField)
                }
            }

            false
        }

        // Hides the search bar, empties the field and closes the keyboard, then resets the shared
        // search text to empty.
        presenter?.clearButton?.setOnClickListener {
            presenter?.searchView?.visibility = View.GONE
            presenter?.searchButton?.visibility = View.VISIBLE
            presenter?.searchTextField?.setText("")
            controller.activity?.let {
                Extensions.closeSoftKeyboard(it, presenter?.searchTextField)
            }
            search("")
        }


        // Only the user's own messages, matched by sender_uuid against the logged-in user, offer
        // deletion; long presses on other messages do nothing.
        presenter?.adapter?.setOnMessageLongClickListener {
            if (it.sender_uuid == DataManager.shared.currentUser?.uuid) {
                controller.context?.let { it1 ->
                    Extensions.getActivity(it1)?.let { t ->
                        Extensions.showAlert(t, "Delete message?", null, null, null, "Cancel",
                            { dialog, id ->
                                // User cancelled the dialog

                                dialog.dismiss()
                            },
                            "Delete",
                            { dialog, id ->
                                deleteMessage(it)
                                dialog.dismiss()
                            })
                    }
                }
            }
        }




    }

     /**
      * Only a coach can open the partner's profile. The partner is passed to viewClientFragment as
      * Gson JSON under the key user, and nothing happens if the activity or its navigation
      * controller can't be found.
      */
     fun openClient() {


        if (DataManager.shared.currentUser != null && DataManager.shared.currentUser!!.isCoach){
            val user = controller.viewModel.currentUser.value.toString()

            println("TAB_ON_USER_NAME $user")

            controller.context?.let { Extensions.getActivity(it) }?.let { t ->
                Extensions.topNavController(t)
            }?.let {
                Extensions.navigateTo(it, R.id.viewClientFragment, bundleOf("user" to (Gson().toJson(
                    controller.viewModel.currentUser.value
                )))
                )
            }

        }

    }

    private fun initPayload() {
        // Avatar taps go to attachmentsHelper's openPhoto with the tapped avatar's URL.
        presenter?.payload?.avatarClickListener = object : OnAvatarClickListener {
            override fun onAvatarClick(url: String?) {
                attachmentsHelper?.openPhoto(url)
            }
        }
    }

     /**
      * Connects the record button's stages to audioReplyHelper: start creates a new reply,
      * completion stops it and sends it, and cancel stops it and deletes it.
      */
     fun initAudioRecorder() {

        presenter?.audioRecordView?.setRecordingListener(object : AudioRecordView.RecordingListener {
            override fun onRecordButtonClick() {
                audioReplyHelper?.hasPermissions()
                controller.view!!.findViewById<TextView>(R.id.recorder_hint)?.visibility =
                    View.VISIBLE
                // The hint is hidden again after 2.5 seconds, if the chat still shows then.
                Handler().postDelayed(java.lang.Runnable {
                    controller.view?.findViewById<TextView>(R.id.recorder_hint)?.visibility =
                        View.GONE
                }, 2500)
            }

            // Recording is refused when the helper is missing, because the elvis falls back to
            // false.
            override fun canStartRecording(): Boolean {
                return audioReplyHelper?.hasPermissions() ?: false
            }

            override fun onRecordingStarted() {
                audioReplyHelper?.newAudioReply()
            }

            override fun onRecordingLocked() {

            }

            // Sends with empty text, so sendMessage attaches the recording path and uses the voice
            // note default text.
            override fun onRecordingCompleted() {
                audioReplyHelper?.stopRecording()
                sendMessage("")
            }

            override fun onRecordingCanceled() {
                audioReplyHelper?.stopRecording()
                audioReplyHelper?.deleteRecording()
            }

        })

    }

    /**
     * Stores the text in the shared companion field and asks the adapter to rebind all rows; no
     * filtering happens in this method.
     */
    fun  search(text:String){
        searchText = text
        presenter?.adapter?.notifyDataSetChanged()
    }

    /**
     * Reloads page one and replaces the adapter's contents with it; loadData also clears
     * viewModel.messages for page one, so both lists start over.
     */
    fun  loadLatestMessages(){
        loadData(1, completion = {
            presenter?.adapter?.clear(true)
            presenter?.adapter?.addToEnd(it, false)
        })
    }

     /**
      * Does nothing while the chat partner has no uuid. Errors are shown unless their message
      * contains found. A parse error in the response is only printed, and completion is then not
      * called.
      */
     fun loadData(page:Int = 1,completion: (ArrayList<KIOChat>) -> Unit) {

        viewModel.currentUser.value?.uuid?.let {
            ApiClient.chat(it,page,"", object : ApiHelper.ApiRequestCallback{
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    if (message?.contains("found") != true)
                        controller.activity?.let {
                            Extensions.showFailureMessage(it,message)
                        }
                }

                override fun onResponse(response: ApiResponse?) {
                    try {
                        viewModel.pagination.value = response?.pagination

                        val loaded = Gson().fromJson(response?.data?.asJsonArray, Array<KIOChat>::class.java).asList()
                        val chats = ArrayList<KIOChat>(loaded)
                        val repos = ArrayList<KIOChat>()
                        // Flattens each chat into rows: its attachment messages first, then the
                        // chat itself only if it has text. Example: a chat with text hi and two
                        // files gives three rows, the two file rows then hi; a chat with files but
                        // no text gives only its file rows.
                        for (chat:KIOChat in chats){
                            repos.addAll(chat.attachmentsMessages)

                            if (!chat.message.isNullOrEmpty()){
                                repos.add(chat)
                            }
                        }
                        // Page 1 or lower starts the list over; later pages append.
                        if (page <= 1)
                            viewModel.messages.clear()

                        viewModel.messages.addAll(repos)

                        // completion runs before the partner's name and profile are read from this
                        // response.
                        completion(repos)

                        // The partner's username and profile come from the reciver object of each
                        // response, and the title is set to that username, replacing the fullName
                        // title the currentUser observer set.
                        viewModel.currentUser.value?.username = response?.reciver?.get("reciver_username")?.asString

                        presenter?.setTitle(viewModel.currentUser.value?.username)


                       viewModel.currentUser.value?.profile = response?.reciver?.get("reciver_profile")?.asString

                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            })
        }

    }

     /**
      * Sends the text, everything queued in attachmentsArray and any voice recording in one
      * request; nothing is sent while the chat partner has no uuid.
      */
     fun sendMessage(text:String){

        viewModel.currentUser.value?.uuid?.let {
            presenter?.showLoading(true)

            val attachments = ArrayList<String>()
            val documents = ArrayList<DocumentFile>()
            viewModel.attachmentsArray.value?.let {
                it.forEach {
                   it.miMedia?.mediaPath?.let { it1 -> attachments.add(it1) }
                    it.document?.let { it1 -> documents.add(it1) }
                }
            }
            val hasRecording = audioReplyHelper?.recordingPath.isNullOrEmpty() == false

            if (hasRecording)
                attachments.add((audioReplyHelper?.recordingPath?:"").replace("file://",""))

            var message = text

            // Empty text gets a default: with a recording, 1 Voice note uploaded; otherwise a
            // count of media paths plus documents, so 2 photos and 1 document give 3 files
            // uploaded, and a single file gives 1 file uploaded.
            if (message.isEmpty()) {
                 if ( hasRecording){
                     message = "1 Voice note uploaded"
                 }else
                message = "" + (attachments.size+documents.size) + " file" + (if ((attachments.size+documents.size) > 1) "s" else "") + " uploaded"
            // This check sits inside the empty-text branch: empty text with no recording and no
            // files shows an error and returns without sending.
            if (!hasRecording&& attachments.size+ documents.size==0){
                controller.activity?.let {
                    Extensions.showFailureMessage(it,"There was an error while uploading files.\nPlease contact support for help")
                }
                return
            }

            }
            // Both callbacks hide the loading indicator; only success clears the queued
            // attachments and deletes the recording.
            ApiClient.sendMessage(controller.requireContext(),it,message,attachments,documents,object : ApiHelper.ApiRequestCallback{
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    presenter?.showLoading(false)
                    controller.activity?.let { it1 ->
                        Extensions.showFailureMessage(it1,message)
                    }
                }

                override fun onResponse(response: ApiResponse?) {
                    presenter?.showLoading(false)
                    viewModel.attachmentsArray.value = ArrayList<KIOAttachment>()
                    audioReplyHelper?.deleteRecording()
                    try {
                        // The server's copy of the message is shown at the start of the list; if
                        // it can't be parsed, page one is reloaded instead.
                        val message = Gson().fromJson(response?.data, KIOChat::class.java)
                        // Its files show as rows of their own, as in the loaded history.
                        (listOf(message) + message.attachmentsMessages).forEach {
                            viewModel.messages.add(it)
                            presenter?.adapter?.addToStart(it,true)
                        }
                        // The response's socket_id is forwarded with the event; when it is absent,
                        // an empty string is sent.
                        val socketId = response?.data?.asJsonObject?.get("socket_id")?.asString
                        emitMessage(message, socketId?:"")
                    }catch (e:Exception){
                        loadLatestMessages()
                    }


                }

            })
        }

    }

    /**
     * Photos, videos, and documents or other files each go to their own helper method; any other
     * attachment type is ignored.
     */
    private fun didClickMessage(message: KIOChat) {

        when (message.attachmentType) {
            KIOFileType.Photo -> {
                 attachmentsHelper?.openPhoto(message)
            }
            KIOFileType.Video -> {
                 attachmentsHelper?.playVideo(message)
            }
            KIOFileType.Document ,KIOFileType.Other-> {
                 attachmentsHelper?.openDoc(message)
            }

            else -> {}
        }

    }

     /**
      * Nothing is sent for a message without a message_id. On success the row is removed by id
      * from viewModel.messages and the adapter, then the deletion is emitted with the response's
      * socket_id.
      */
     fun deleteMessage(message: KIOChat) {
        message.message_id?.let {
            ApiClient.deleteMessage(it,object :ApiHelper.ApiRequestCallback{
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    controller.activity?.let { it1 ->
                        Extensions.showFailureMessage(it1,message)
                    }
                }

                override fun onResponse(response: ApiResponse?) {
                    viewModel.messages.removeIf {
                        it.message_id == message.message_id
                    }
                    presenter?.adapter?.deleteById(message.message_id)
                    emitDeleteMessage(message, (response?.socket_id?:""))

                }

            })
        }



    }

     /**
      * Disconnects any earlier socket, then connects over WebSocket only, on a custom path of the
      * API host. On connect it announces the logged-in uuid, read once at this call, through
      * user-connection. Any exception while building the socket is only printed.
      */
     fun  initSocket(){
        try {
            deinitSocket()
            val options: IO.Options = IO.Options()
            options.path = "/chatsocket/chatsocket/socket.io"
            options.transports = arrayOf("websocket")

            mSocket = IO.socket(ApiClient.BASE_URL.url,options)

            val userId:String = DataManager.shared.currentUser?.uuid ?: ""
            mSocket?.connect()?.on(Socket.EVENT_CONNECT) {
                Log.d("Socket", "EVENT_CONNECT "+ mSocket?.connected())
                val cjson = JSONObject()
                cjson.put("userId",userId)
                mSocket?.emit("user-connection", cjson)

            }?.on(Socket.EVENT_CONNECT_ERROR) {
                Log.d("Socket", "EVENT_CONNECT_ERROR "+ it.firstOrNull())
            }?.on(Socket.EVENT_DISCONNECT) {
                Log.d("Socket", "EVENT_DISCONNECT "+ mSocket?.connected())
            }?.on("message-room") {
                Log.d("Socket", "message-room")

            }?.on("get-message") {
                Log.d("Socket", "get-message "+ it)
                // Only a JSONObject first argument is handled; its nested message object is passed
                // on, and a missing key is caught and printed.
                val gettingMessage:JSONObject? = it.firstOrNull() as? JSONObject
                gettingMessage?.let {
                    try {
                        getMessage(gettingMessage.getJSONObject("message"))
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            }?.on("remove-message") {
                Log.d("Socket", "remove-message "+ it)
                val message: JSONObject? = it.firstOrNull() as? JSONObject
                message?.let {
                    try {
                        val messageId = message.getJSONObject("message").get("message_id").toString()

                        // viewModel.messages is changed directly in this callback, while the
                        // adapter change is posted with runOnUiThread.
                        viewModel.messages.removeIf {
                            it.message_id == messageId
                        }
                        controller.activity?.runOnUiThread {
                            presenter?.adapter?.deleteById(messageId)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }
     /**
      * Accepts a socket message only when it is addressed to the logged-in user and sent by the
      * partner this screen shows; others are dropped silently. Fields are copied one by one into a
      * new KIOChat, and a missing key throws JSONException, which the get-message handler catches.
      */
     fun getMessage( json: JSONObject) {
        Log.w("asdassda", "getMessage: called")
        val receiverId = json.get("reciver_id").toString()
        if (receiverId == DataManager.shared.currentUser?.uuid)
        {
            val senderId = json.get("sender_id").toString()
            if (senderId == viewModel.currentUser.value?.uuid )
            {
                val chatMessage = KIOChat()
                chatMessage.date =  json.get("time").toString()
                chatMessage.sender_uuid =  json.get("sender_id").toString()
                chatMessage.receiver_uuid =  json.get("reciver_id").toString()
                // The avatar comes from the partner's profile saved by loadData, not from the
                // event.
                chatMessage.profile =  viewModel.currentUser.value?.profile
                chatMessage.username =  json.get("username").toString()
                chatMessage.message =  json.get("message").toString()
                chatMessage.message_id = json.get("id").toString()


                if (json.has("attachment") && json.get("attachment") is JSONArray) {
                    chatMessage.attachment = arrayListOf()
                    val attachmentJsonArray = json.getJSONArray("attachment")
                    val attachmentArray: Array<String> = Array(attachmentJsonArray.length()) { index ->
                        var attachment = attachmentJsonArray.getString(index)
                        // Relative names are made absolute: a.jpg becomes BASE_URL followed by
                        // /assets/uploads/chats/a.jpg; names starting with http, in any letter
                        // case, stay unchanged.
                        if (!attachment.startsWith("http", true)) {
                            attachment = "${ApiClient.BASE_URL}/assets/uploads/chats/" + attachmentJsonArray.getString(index)
                        }
                        attachment
                    }
                    chatMessage.attachment?.addAll(attachmentArray)
                }


                // After cleaning, the stored text keeps U+00A0 in place of each ordinary space, so
                // a, two spaces, b keeps both spaces instead of collapsing them.
                Log.w("msg", "original message: ")
                Log.w("msg", chatMessage.message.toString())

                // Strip directional embedding marks, keep line breaks and preserve spaces before parsing HTML
                chatMessage.message = HtmlCompat.fromHtml((chatMessage.message ?: "")
                    .replace("\u202A", "",true)
                    .replace("\u202C", "",true)
                    .replace("&NewLine;", "<br>")
                    .replace(" ", "\u00A0"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

                Log.w("msg", "replaced message: ")
                Log.w("msg", chatMessage.message.toString())

                // Its files show as rows of their own, as in the loaded history.
                val shown = listOf(chatMessage) + chatMessage.attachmentsMessages
                // Message and file rows go to viewModel.messages here, and the adapter gets them
                // on the UI thread, each inserted at the start in list order.
                viewModel.messages.addAll(shown)


                controller.activity?.runOnUiThread {
                    shown.forEach { presenter?.adapter?.addToStart(it,true) }
                }
            }
        }
    }


     /**
      * Uses the same field names that getMessage reads, wrapped under a message key, so a
      * get-message event with this shape can be parsed by it.
      */
     fun emitMessage(message:KIOChat, socketId:String) {
        val chatJson = JSONObject()
        chatJson.put("id",message.message_id?: "")
        chatJson.put("username",DataManager.shared.currentUser?.fullName?: "")
        chatJson.put("type","reciver")
        // type and time are fixed values, not taken from the message.
        chatJson.put("time",  "just now")
        chatJson.put("sender_id",  message.sender_uuid)
        chatJson.put("reciver_id",   message.receiver_uuid)
        chatJson.put("message",   message.message)
        chatJson.put("socket_id",   socketId)

        if (!message.attachment.isNullOrEmpty()){
            val jsonArray = JSONArray()
            message.attachment?.forEach {
                // Undoes getMessage's prefixing: BASE_URL/assets/uploads/chats/a.jpg is sent as
                // a.jpg, and URLs without that prefix are sent whole.
                jsonArray.put(it.replace("${ApiClient.BASE_URL}/assets/uploads/chats/", ""))
            }
            chatJson.put("attachment",jsonArray)
        }


        val json = JSONObject(mapOf("message" to chatJson))
        mSocket?.emit("message-room",json)


    }

     /**
      * Wraps message_id, both user ids and the socket id under a message key; the remove-message
      * handler in initSocket reads message.message_id from the same shape.
      */
     fun emitDeleteMessage(message:KIOChat, socketId: String) {
        val chatJson = JSONObject()
        chatJson.put("message_id", message.message_id?: "")
        chatJson.put("sender_id",  message.sender_uuid)
        chatJson.put("reciver_id",   message.receiver_uuid)
        chatJson.put("id", socketId)

        val json = JSONObject(mapOf("message" to chatJson))
        mSocket?.emit("remove-message",json)


    }

     /**
      * Only disconnects; mSocket keeps the old instance until initSocket replaces it.
      */
     fun deinitSocket() {
        mSocket?.disconnect()

    }
}
