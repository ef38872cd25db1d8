/*
 * Full-screen loading overlay that inflates fullscreen_loading_layout into itself and binds a
 * circular progress view, a frame-animation image and a progress bar through ButterKnife.
 * showLoadingLayoutInLayout creates one, sizes it to match its parent and adds it. Callers then
 * drive the arc with updateProgress or resetProgress, or swap the progress bar for an animated
 * image with setDisplayWithImageAnimation. stopLoadingAnimation halts that image animation, and
 * removeLoadingViewFromParent detaches the overlay when loading ends.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

public class FullscreenLoadingProgressView extends RelativeLayout {

    @BindView(R.id.circular_progress_view)
    CircularProgressView m_circularProgressView;

    @BindView(R.id.loading_animation_image)
    ImageView m_loadingAnimationImageView;

    @BindView(R.id.loading_progress_bar)
    ProgressBar m_loadingProgressBar;

    public FullscreenLoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FullscreenLoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullscreenLoadingProgressView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is attached to this view, and binding must come after inflation because the
     * fields are found by id among the inflated views.
     */
    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fullscreen_loading_layout, this, true);
        ButterKnife.bind(this);
    }

    public void updateProgress(final float percentage) {
        // The value is handed to the arc as a fraction and animated from whatever is currently
        // drawn.
        m_circularProgressView.setProgressPercentage(percentage, true);
    }

    public void resetProgress() {
        // Resetting skips the animation, so the arc clears at once and any running progress
        // animation is cancelled.
        m_circularProgressView.setProgressPercentage(0f, false/*animated*/);
    }

    public void setDisplayWithImageAnimation(final int animationResourceId) {
        // INVISIBLE keeps the progress bar's space in the layout while the image takes over.
        m_loadingProgressBar.setVisibility(View.INVISIBLE);
        m_loadingAnimationImageView.setVisibility(View.VISIBLE);
        m_loadingAnimationImageView.setImageResource(animationResourceId);
        // The resource must be an animation drawable such as an animation-list; any other drawable
        // type makes this cast throw, and with no drawable there is nothing to start.
        AnimationDrawable frameAnimation =
                ((AnimationDrawable)m_loadingAnimationImageView.getDrawable());
        if (null != frameAnimation) {
            frameAnimation.start();
        }
    }

    public void stopLoadingAnimation() {
        Drawable drawable = m_loadingAnimationImageView.getDrawable();
        // The type check makes this call do nothing when no frame animation has been set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).stop();
        }
    }

    public void removeLoadingViewFromParent() {
        ViewParent parent = getParent();
        // Nothing happens when the view has no parent.
        if (parent instanceof ViewGroup) {
            ViewGroup parentVg = (ViewGroup)parent;
            parentVg.removeView(this);
        }
    }

    public static FullscreenLoadingProgressView showLoadingLayoutInLayout(final Context context, final ViewGroup parentVg) {
        // instantiate and add the loading layout to the given layout
        FullscreenLoadingProgressView loadingProgressView =
                new FullscreenLoadingProgressView(context);
        // Match-parent in both directions makes the overlay cover the whole parent.
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingProgressView.setLayoutParams(layoutParams);
        parentVg.addView(loadingProgressView);
        return loadingProgressView;
    }

}
