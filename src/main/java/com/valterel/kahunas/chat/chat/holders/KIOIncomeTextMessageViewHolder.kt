/*
 * Incoming text message row: runs the library binding, then the shared text bindings, then routes
 * avatar taps with the sender's avatar URL to the payload's callback, but only if the payload is a
 * Payload.
 */
package com.valterel.kahunas.chat.chat.holders

import android.view.View
import com.valterel.kahunas.chat.chat.custom.Payload
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.stfalcon.chatkit.messages.MessageHolders

class KIOIncomeTextMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<KIOChat>(itemView, payload) {
    private val myPayload : Payload?
    init {
        myPayload = this.payload as? Payload
    }
    override fun onBind(message: KIOChat?) {
        super.onBind(message)
        val holder = TextMessageHolder()
        holder.onBind(message,itemView)
        userAvatar?.setOnClickListener {
            myPayload?.avatarClickListener?.onAvatarClick(message?.user?.avatar)
        }
    }
}
