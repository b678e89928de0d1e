/*
 * Binds the shared parts of an image message row: the time label, a play icon shown only for video
 * messages, and a read-state toggle whose label reflects the message's current unread mark and
 * whose tap is forwarded to the chat screen's current instance.
 */
package com.valterel.kahunas.chat.chat.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.ChatFragment
import com.valterel.kahunas.supportingFiles.model.KIOChat

class ImageMessageHolder {

    fun onBind(message: KIOChat?, itemView: View) {
        val timeText = itemView.findViewById<TextView>(R.id.messageTime)
        timeText.text = message?.date

        val playIcon =  itemView.findViewById<ImageView>(R.id.play_icon)
        if (message?.isVideo == true){
            playIcon.visibility = View.VISIBLE
        }
        else{
            playIcon.visibility = View.GONE
        }

        val unReadTextView = itemView.findViewById<TextView>(R.id.unread_text)
        unReadTextView?.text = if(message?.markedAsUnread() == true) "Mark as read" else "Mark as unread"
        unReadTextView?.setOnClickListener {
            ChatFragment.instance?.markUnreadClick(message)
        }
    }
}
