/*
 * Incoming voice message row built on the library's incoming text holder: it layers the shared
 * voice bindings on top, tints the read-state toggle with the theme accent when one is set, and
 * sends avatar taps to the payload's callback.
 */
package com.valterel.kahunas.chat.chat.holders

import android.view.View
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.custom.Payload
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.stfalcon.chatkit.messages.MessageHolders

class KIOIncomeVoiceMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<KIOChat>(itemView, payload) {
    private val myPayload : Payload?
    init {
        // Reads the constructor argument; a value that is not a Payload leaves avatar taps inert.
        myPayload = payload as? Payload
    }
    override fun onBind(message: KIOChat?) {
        super.onBind(message)
        val holder = VoiceMessageHolder()
        holder.onBind(message,itemView)
        val color = KIOThemeManager.shared.accentColor()
        if (color != null)
        {
            itemView.findViewById<TextView>(R.id.unread_text)?.setTextColor(color)
        }
        userAvatar?.setOnClickListener {
            myPayload?.avatarClickListener?.onAvatarClick(message?.user?.avatar)
        }
    }
}
