/*
 * A compound layout that inflates circular_shadow_image_layout into itself and binds its shadow
 * view and top image view by id through ButterKnife. Callers reach the image through getImageView
 * to set what it shows.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

public class CircularShadowImageLayout extends RelativeLayout {

    private static final String TAG = CircularShadowImageLayout.class.getSimpleName();

    /**
     * Package-private so that the generated binding class can assign it.
     */
    @BindView(R.id.shadow_view)
    View m_shadowView;

    @BindView(R.id.top_image_view)
    ImageView m_imageView;

    public CircularShadowImageLayout(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so init runs
        // exactly once whichever constructor is used.
        this(context, null);
    }

    public CircularShadowImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularShadowImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this layout makes the inflated views its children; binding must come after
        // inflation, because it looks the views up by id.
        inflater.inflate(R.layout.circular_shadow_image_layout, this, true);
        ButterKnife.bind(this);
    }

    public ImageView getImageView() {
        return m_imageView;
    }

}
