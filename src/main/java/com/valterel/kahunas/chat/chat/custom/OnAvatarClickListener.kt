/*
 * Callback handed the possibly null avatar URL of a tapped sender.
 */
package com.valterel.kahunas.chat.chat.custom

interface OnAvatarClickListener {
    fun onAvatarClick(url:String?)
}
