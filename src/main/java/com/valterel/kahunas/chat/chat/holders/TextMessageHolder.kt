/*
 * Binds the shared parts of a text message row. A document message is shown as its guessed file
 * name, then every case-insensitive occurrence of the chat search text in whatever the message
 * view now shows gets a yellow background. The read-state toggle is tinted with the theme accent
 * and labelled from the message's unread mark, and its taps go to the chat screen's current
 * instance.
 */
package com.valterel.kahunas.chat.chat.holders

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.util.Linkify
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.ChatFragment
import com.valterel.kahunas.chat.chat.ChatProvider
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOChat
import java.util.regex.Pattern

open class TextMessageHolder{
    fun onBind(message: KIOChat?, itemView: View) {
        val timeText = itemView.findViewById<TextView>(R.id.messageTime)
        timeText.text = message?.date
        val text = itemView.findViewById<TextView>(R.id.messageText)
        message?.docUrl?.let {
            // Show a document message as its file name
            val name = URLUtil.guessFileName(it, null, MimeTypeMap.getFileExtensionFromUrl(MimeTypeMap.getFileExtensionFromUrl(it)))
            // Web addresses in the shown name are still linked visually, but linksClickable false
            // keeps those links from handling taps.
            text.autoLinkMask = Linkify.WEB_URLS
            text.linksClickable = false
            text.text = "\uD83D\uDCC4 $name"
        }
        // Extracting the existing message content
        val existingText = text.text

        // Creating a SpannableStringBuilder to manipulate text
        val spannableBuilder = SpannableStringBuilder(existingText)

        // Checking if there's a specific word to highlight
        val wordToHighlight = ChatProvider.searchText

        // Finding and highlighting occurrences of the specified word
        val wordToHighlightPattern = Pattern.compile(Pattern.quote(wordToHighlight), Pattern.CASE_INSENSITIVE)
        // Pattern.quote makes symbols in the search text match literally; for search "cat" over
        // "Cat and cat" the matches span 0 to 3 and 8 to 11, and each gets its own yellow span.
        val matcher = wordToHighlightPattern.matcher(existingText)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val backgroundColorSpan = BackgroundColorSpan(Color.YELLOW)
            spannableBuilder.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        // Setting the updated text
        text.text = spannableBuilder


        val color = KIOThemeManager.shared.accentColor()
        if (color != null)
        {
            itemView.findViewById<TextView>(R.id.unread_text)?.setTextColor(color)
        }

        val unReadTextView = itemView.findViewById<TextView>(R.id.unread_text)
        unReadTextView?.text = if(message?.markedAsUnread() == true) "Mark as read" else "Mark as unread"
        unReadTextView?.setOnClickListener {
            ChatFragment.instance?.markUnreadClick(message)
        }
    }
}
