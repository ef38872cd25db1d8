package com.zennerix.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class PPAnimation extends Animation {

    public interface PPAnimationListener {
        // The listener is responsible for updating live views as needed. The class that implements this
        // interface should know how the animation will affect them.
        void onAnimationStep(final float interpolatedTime, final PPAnimation animation);
        void onAnimationFinished(final PPAnimation animation);
    }

    private PPAnimationListener m_animationListener;
    private View m_parentView;
    private boolean m_animationRestarted;
    private boolean m_animationFinished;

    /**
     * parentView is the view that restartAnimation clears and starts this animation on.
     */
    public PPAnimation(final Interpolator interpolator, final long durationInMs, final View parentView) {

        m_parentView = parentView;
        setInterpolator(interpolator);
        setDuration(durationInMs);
    }

    /**
     * The flag is set before clearAnimation, because clearing a running animation triggers its end
     * callback, which consumes the flag. It stays clear when the animation has already ended, since
     * clearing then triggers no end callback.
     */
    public void restartAnimation() {

        m_animationRestarted = hasStarted() && !hasEnded();
        m_parentView.clearAnimation();
        reset();
        m_parentView.startAnimation(this);
    }

    public void removeAnimationListener() {
        m_animationListener = null;
        // Detaches the end callback too, so neither steps nor finish are reported.
        super.setAnimationListener(null);
    }

    public void setAnimationListener(final PPAnimationListener p_animationListener) {

        m_animationListener = p_animationListener;

        super.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared here, so only one end callback is swallowed per restart.
                if (m_animationRestarted) {
                    m_animationRestarted = false;
                    // We have already called a reset and startAnimation. We don't want this to re-enter
                    // the completion callback, so we will leave it hanging.
                } else if (m_animationListener != null) {
                    m_animationListener.onAnimationFinished(PPAnimation.this);
                }

            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // The frame data is passed to the listener, which updates the views itself.
        super.applyTransformation(interpolatedTime, t);
        if (m_animationListener != null && !m_animationFinished) {
            m_animationListener.onAnimationStep(interpolatedTime, this);
        }
    }
}
