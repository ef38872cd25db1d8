// Stand-in for the chat UI library, which no registry serves: loads a user's avatar into a view.
package com.example.chatlibrary.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
