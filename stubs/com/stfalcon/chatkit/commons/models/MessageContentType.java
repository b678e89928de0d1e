// Stand-in for the ChatKit library (not served here): messages with content beside their text.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
    /** A message that shows a picture; none when the URL is null. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
