// Stand-in for the html-textview library (not served): a TextView that shows HTML, with its
// images from the given getter, and hands link taps to an OnClickATagListener.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class HtmlTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    /** Returns true when it handled the tap; else the link opens the usual way. */
    fun interface OnClickATagListener {
        fun onClick(widget: View, spannedText: String, href: String?): Boolean
    }

    private var onClickATagListener: OnClickATagListener? = null

    fun setOnClickATagListener(listener: OnClickATagListener?) {
        onClickATagListener = listener
    }

    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        val text = SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null))
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val handled = onClickATagListener?.onClick(widget, text.subSequence(start, end).toString(), span.url) ?: false
                    if (!handled) span.onClick(widget)
                }
            }, start, end, 0)
        }
        setText(text)
        movementMethod = LinkMovementMethod.getInstance()
    }
}
