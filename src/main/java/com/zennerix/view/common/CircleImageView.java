/*
 * Gives the library's CircularImageView a class in this package; each constructor only hands its
 * arguments to the matching superclass one, so cropping and styling come from the library.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * Image cut to a circle, as used for user avatars.
 */
public class CircleImageView extends CircularImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
