/*
 * Binds one voice-note row to the player state held in VoiceMessageHelper's companion. The play
 * button hands the note's docUrl to the helper and starts a ticker. While that same URL is
 * playing, the ticker rewrites the time text every 500 ms. The speed label cycles through a fixed
 * set of rates, and the unread toggle is delegated to ChatFragment.
 */
package com.valterel.kahunas.chat.chat.holders

import android.view.View
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.ChatFragment
import com.valterel.kahunas.supportingFiles.model.KIOChat

/** A voice note row: play/pause, the time left while it plays, and the playing speed. */
class VoiceMessageHolder {

    fun onBind(message: KIOChat?, itemView: View) {
        itemView.findViewById<TextView>(R.id.messageTime).text = message?.date
        val helper = VoiceMessageHelper()
        val url = message?.docUrl
        val durationText = itemView.findViewById<TextView>(R.id.voice_duration)
        val speedText = itemView.findViewById<TextView>(R.id.voice_speed)
        speedText.text = VoiceMessageHelper.getSpeedTitle()
        durationText.text = ""

        val tick = object : Runnable {
            // A player still preparing has no duration to ask for, so only a playing one is read.
            override fun run() {
                // The currentItem test stops a recycled or stale row's ticker once another note
                // holds the player. A paused or finished player also ends the loop, and the next
                // play tap starts it again.
                if (VoiceMessageHelper.currentItem != url || VoiceMessageHelper.mediaPlayer?.isPlaying != true) return
                durationText.text = helper.getPositionString()
                durationText.postDelayed(this, 500)
            }
        }
        itemView.findViewById<View>(R.id.voice_play).setOnClickListener {
            url?.let { helper.playAudioPressed(it) }
            // The ticker only runs if playback is already under way when this call is made.
            // Otherwise the time text keeps its last value.
            tick.run()
        }
        speedText.setOnClickListener {
            // Cycles 1 → 1.5 → 2 → 0.75 → 1. Any other stored speed falls back to 1.
            helper.setSpeed(when (VoiceMessageHelper.selectedSpeed) {
                1f -> 1.5f
                1.5f -> 2f
                2f -> .75f
                else -> 1f
            })
            speedText.text = VoiceMessageHelper.getSpeedTitle()
        }

        val unReadTextView = itemView.findViewById<TextView>(R.id.unread_text)
        unReadTextView?.text = if (message?.markedAsUnread() == true) "Mark as read" else "Mark as unread"
        unReadTextView?.setOnClickListener {
            ChatFragment.instance?.markUnreadClick(message)
        }
    }
}
