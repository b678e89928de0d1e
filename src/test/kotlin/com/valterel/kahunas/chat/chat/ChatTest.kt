/*
 * Runs the client app under Robolectric while the inner Coach class signs in to the same server
 * over OkHttp and holds its own socket.io connection, recording each "get-message" and
 * "remove-message" it receives. Tests act in the app, then check what the coach received, what the
 * history endpoint returns or what is on screen. until polls where delivery is asynchronous.
 * openChatAsClient creates the Coach, and closeCoach disconnects its socket after each test.
 */
package com.valterel.kahunas.chat.chat

import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.stfalcon.chatkit.messages.MessageInput
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.holders.VoiceMessageHelper
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.mediaPicker.UwMediaPickerMediaModel
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The client's chat with their coach, in the app's own activity; the coach is on another device. */
@RunWith(RobolectricTestRunner::class)
class ChatTest : RestTestSupport() {

    /**
     * A separate client for the coach's requests, apart from the app's own networking.
     */
    private val http = OkHttpClient()
    /**
     * Read from ApiClient.BASE_URL on each use.
     */
    private val base get() = ApiClient.BASE_URL.url
    private var coach: Coach? = null

    /**
     * Blocks until the response arrives and parses its body as a JSON object; use closes the
     * response, and a missing body throws.
     */
    private fun call(request: Request.Builder): JSONObject =
        http.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }

    // The coach's device: signed in to the server, with its own chat socket.
    private inner class Coach {
        /**
         * Signs in with the coach credentials; every later coach request sends this token in the
         * auth-user-token header.
         */
        val token: String = call(Request.Builder().url("$base/api/app/login").post(
            FormBody.Builder().add("email", "coach@example.com").add("password", "coach123").build()
        )).getJSONObject("data").getString("user_token")
        /**
         * Socket callbacks add entries on their own threads while the test thread reads them,
         * hence the copy-on-write list.
         */
        val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()
        val socket: Socket = IO.socket(base, IO.Options().apply {
            // The path must match the server's socket endpoint.
            path = "/chatsocket/chatsocket/socket.io"
            transports = arrayOf("websocket")
            forceNew = true // a connection of its own, not shared with the app's in this process
        })

        init {
            // On each connect it announces itself as coach-1.
            socket.on(Socket.EVENT_CONNECT) { socket.emit("user-connection", JSONObject().put("userId", "coach-1")) }
            listOf("get-message", "remove-message").forEach { event ->
                socket.on(event) { received.add(event to (it[0] as JSONObject).getJSONObject("message")) }
            }
            socket.connect()
            // Waits up to 10 s for the connection and does not fail if it never comes; later until
            // calls time out instead. The 300 ms pause follows either way.
            val end = System.currentTimeMillis() + 10_000
            while (!socket.connected() && System.currentTimeMillis() < end) Thread.sleep(20)
            Thread.sleep(300)
        }

        // Sends as the coach's chat does: through the server, then over the socket.
        fun send(text: String, from: String = "coach-1"): String {
            // The server stores the message and returns its id; the same id then goes out over the
            // socket, so the live message and the stored one match. The returned id lets a test
            // remove it later.
            val id = call(Request.Builder().url("$base/api/app/chat/client-1").header("auth-user-token", token)
                .post(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("message", text).build()))
                .getJSONObject("data").getString("message_id")
            emit("message-room", JSONObject().put("id", id).put("username", "Casey Coach").put("time", "just now")
                .put("sender_id", from).put("reciver_id", "client-1").put("message", text))
            return id
        }

        /**
         * Wraps the payload under "message", the same shape the listeners above unwrap.
         */
        fun emit(event: String, message: JSONObject) = socket.emit(event, JSONObject().put("message", message))
    }

    /**
     * Saving an empty user signs out, so every test starts at login;
     * coachRepliesFromTheClientsCheckIns also calls it mid-test.
     */
    @Before
    fun signOut() = DataManager.shared.saveCurrentUser(KIOUser())

    @After
    fun closeCoach() {
        coach?.socket?.disconnect()
    }

    private fun openChatAsClient(): AppHost {
        // The coach connects before the app launches.
        coach = Coach()
        val host = launchAs("client@example.com", "client123")
        host.tap("messages_button")
        return host
    }

    /**
     * Settles 200 ms at a time for up to 10 s, then fails with "no <what>".
     */
    private fun AppHost.until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            settle(200)
        }
    }

    private fun AppHost.send(text: String) {
        (find("message_input") as MessageInput).inputEditText.setText(text)
        tap("Send")
    }

    // Live messages keep their spaces as no-break spaces.
    private fun AppHost.message(text: String): TextView? =
        shownViews().lastOrNull { (it as? TextView)?.text?.toString()?.replace('\u00A0', ' ') == text } as TextView?

    private fun AppHost.shows(text: String) = message(text) != null

    // The row of a message, scrolling the list to it.
    private fun AppHost.row(text: String): View {
        val list = find("messages_list") as RecyclerView
        // Each pass first looks among the shown views. If the message is absent, it scrolls one
        // position further and forces measure and layout, so new rows exist without a frame. The
        // range is inclusive, giving itemCount + 1 tries.
        for (position in 0..list.adapter!!.itemCount) {
            message(text)?.let {
                var view: View = it
                // Climbs to the direct child of the RecyclerView, which is the row.
                while (view.parent !is RecyclerView) view = view.parent as View
                return view
            }
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
        error("no message '$text'")
    }

    private fun history(search: String = ""): List<JSONObject> {
        // The coach's view of page 1 of the stored chat; an empty search returns the whole page.
        val data = call(Request.Builder().url("$base/api/app/chat/client-1?page=1&search=$search").header("auth-user-token", coach!!.token))
            .getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it) }
    }

    @Test
    fun clientAndCoachChatLive() {
        val host = openChatAsClient()
        assertEquals(R.id.chatFragment, host.navController()!!.currentDestination!!.id)
        assertEquals("Casey Coach", (host.find("title_text_view") as TextView).text.toString())
        assertTrue(host.shows("Welcome aboard!"))

        // A text, then a photo from the picker.
        host.send("Hello coach")
        // A three-byte file stands in for a picked photo. Setting attachmentsArray bypasses the
        // picker, and settle lets its observer update before Send.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        ChatFragment.instance!!.viewModel.attachmentsArray.value =
            arrayListOf(KIOAttachment(UwMediaPickerMediaModel(photo.path), null, false, false, false, 0f, null, null, null, false))
        host.settle()
        host.tap("Send")
        // Two events, the text and the photo, in that order; the photo's first attachment path
        // ends in the file name.
        host.until("message at the coach") { coach!!.received.size == 2 }
        assertEquals("Hello coach", coach!!.received[0].second.getString("message"))
        assertTrue(coach!!.received[1].second.getJSONArray("attachment").getString(0).endsWith("photo.jpg"))
        assertTrue(host.shownViews().any { host.idName(it) == "image" })

        // The coach's reply shows at once.
        coach!!.send("Great work today")
        host.until("reply on screen") { host.shows("Great work today") }

        // The client deletes their own message.
        host.row("Hello coach").performLongClick()
        // The long press opens a menu with Delete. The removal must reach the coach, leave the
        // view model's messages and disappear from the server history.
        host.settle()
        host.tap("Delete")
        host.until("removal at the coach") { coach!!.received.any { it.first == "remove-message" } }
        assertFalse(ChatFragment.instance!!.viewModel.messages.any { it.message == "Hello coach" })
        assertFalse(history().any { it.getString("message") == "Hello coach" })

        // Search highlights the word.
        host.tap("search_button")
        host.type("search_text_field", "great")
        val reply = host.row("Great work today").findViewById<TextView>(R.id.messageText)
        // Searching "great" gives exactly one highlight span in the reply.
        assertEquals(1, (reply.text as Spanned).getSpans(0, reply.text.length, BackgroundColorSpan::class.java).size)

        // Marking the reply unread is kept on the server.
        host.row("Great work today").findViewById<View>(R.id.unread_text).performClick()
        // The label flips and the server stores mark_as_unread 1; single() also requires the
        // search to find just this one message.
        host.settle()
        assertEquals("Mark as read", host.row("Great work today").findViewById<TextView>(R.id.unread_text).text.toString())
        assertEquals(1, history("great").single().getInt("mark_as_unread"))

        host.back()
        // Leaving the chat clears the fragment's static instance.
        assertNull(ChatFragment.instance)
    }

    @Test
    fun clientHoldsRecAndSendsAVoiceNote() {
        val host = openChatAsClient()
        // Rec is tapped once to raise the permission request, allowed, then long-pressed to
        // record. Back leaves before the hint hides.
        host.tap("Rec")
        host.allow()
        host.longPress("Rec")
        host.back()
        // The record hint's delayed hiding finds the chat gone.
        host.waitFor(2600)
        host.tap("messages_button")
        assertTrue(host.shows("1 Voice note uploaded"))
        assertTrue(host.shownViews().any { host.idName(it) == "voice_play" })
        // A voice note that failed to load (the player knows no media yet) plays on the next tap.
        host.tap("voice_play")
        // MediaInfo(1000, 0) gives the clip a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        host.tap("voice_play")
        assertTrue(VoiceMessageHelper.mediaPlayer!!.isPlaying)
        host.back() // leaving lets the player go
    }

    @Test
    fun coachRepliesFromTheClientsCheckIns() {
        // The client sends a message and signs out, then the same server is used as the coach in
        // the app.
        openChatAsClient().send("Is Monday fine?")
        signOut()
        val host = coachOnTheClientsDashboard()
        host.tap("check_ins_button")
        host.tap("Ok")
        host.tap("chat_button")
        assertTrue(host.shows("Is Monday fine?"))
        host.type("messageInput", "Monday works")
        host.tap("Send")
        // The coach's reply from the check-ins chat is stored on the server.
        assertTrue(history().any { it.getString("message") == "Monday works" })
        host.tap("title_text_view")
        // Tapping the title opens the client's profile screen.
        assertEquals(R.id.viewClientFragment, host.navController()!!.currentDestination!!.id)
    }

    @Test
    fun emptyMessagesAreNotSentAndOnlyOwnMessagesDeleted() {
        val host = openChatAsClient()
        val input = host.find("message_input") as MessageInput
        // A whitespace-only text leaves the send button disabled, and the history stays at 2
        // entries, so nothing was stored.
        host.send("   ")
        assertFalse(input.button.isEnabled)
        assertEquals(2, history().size)

        // A long press on a message the client did not send opens no dialog.
        host.row("Welcome aboard!").performLongClick()
        host.settle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun liveMessagesShowOnlyBetweenTheTwoAndRemovalsFollow() {
        val host = openChatAsClient()
        // The message from someone-else is checked only after "Soon gone" has arrived, so it had
        // time to show had it been accepted.
        coach!!.send("Not for this chat", from = "someone-else")
        val id = coach!!.send("Soon gone")
        host.until("message on screen") { host.shows("Soon gone") }
        assertFalse(host.shows("Not for this chat"))

        // The coach's remove-message carries the id returned by send, and the message must leave
        // the client's screen.
        coach!!.emit("remove-message", JSONObject().put("message_id", id).put("sender_id", "coach-1").put("reciver_id", "client-1"))
        host.until("removal on screen") { !host.shows("Soon gone") }
    }
}
