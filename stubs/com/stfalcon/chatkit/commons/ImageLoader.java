package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Stand-in for ChatKit's image loader callback. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
