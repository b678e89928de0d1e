/*
 * Holder object passed as a view-holder payload, carrying the avatar click callback.
 */
package com.valterel.kahunas.chat.chat.custom

class Payload {
    var avatarClickListener : OnAvatarClickListener? = null
}
