// Stand-in for the ChatKit library (not served here): loads avatars and pictures into views.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
