/*
 * Uses a platform Animation only as a timer on a view: the base applyTransformation changes
 * nothing, and each frame's interpolated time is passed to a PPAnimationListener via
 * onAnimationStep. When a run ends, the end hook installed by setAnimationListener reports
 * onAnimationFinished, unless restartAnimation marked that end as coming from stopping a running
 * animation, in which case it is swallowed. restartAnimation is what starts a run as well as
 * restarting it.
 */
package com.zennerix.ppdrawing.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class PPDrawAnimation extends Animation
{
///////////////////////////////////////////////////////////////////////////////////////////
// Member Variables
///////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    // Private Member Variables
    /////////////////////////////////////////////////////////////////////////

    private View m_parentView;

    private boolean m_animationFinished;
    /**
     * Written by restartAnimation; while true, the next end event is swallowed and the flag
     * cleared.
     */
    private boolean m_animationRestarted;

    private PPAnimationListener m_animationListener;

///////////////////////////////////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////////////////////////////////

    public PPDrawAnimation (final Interpolator interpolator, final long durationMS,
                            final View parentView)
    {
        // The view restartAnimation attaches this animation to; nothing starts here.
        m_parentView = parentView;
        setInterpolator(interpolator);
        setDuration(durationMS);
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Public Methods
///////////////////////////////////////////////////////////////////////////////////////////

    public void restartAnimation()
    {
        // Set first so the end listener swallows the end event that clearing a running animation
        // fires, instead of reporting it as finished. An animation that already ended fires none.
        m_animationRestarted = hasStarted() && !hasEnded();
        // Stops any run on the view; reset then rewinds this animation so startAnimation plays it
        // again from the beginning.
        m_parentView.clearAnimation();
        reset();
        m_parentView.startAnimation(this);
    }

    public void removeAnimationListener()
    {
        // Clearing both stops step reports in applyTransformation and removes the end hook.
        m_animationListener = null;
        super.setAnimationListener(null);
    }

    public void setAnimationListener (final PPAnimationListener listener)
    {
        m_animationListener = listener;
        // Replaces the platform listener on each call; only onAnimationEnd is needed, as
        // DrawAnimationEndListener supplies the other callbacks.
        super.setAnimationListener(new DrawAnimationEndListener()
        {
            @Override
            public void onAnimationEnd (final Animation animation)
            {
                if (m_animationRestarted)
                {
                    m_animationRestarted = false;
                }
                else if (m_animationListener != null)
                {
                    m_animationListener.onAnimationFinished(PPDrawAnimation.this);
                }
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Animation Methods
///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void applyTransformation (float interpolatedTime, Transformation transformation)
    {
        super.applyTransformation(interpolatedTime, transformation);
        if (m_animationListener != null && !m_animationFinished)
        {
            // interpolatedTime is the interpolator's output for the elapsed fraction, so steps
            // follow its curve rather than linear time.
            m_animationListener.onAnimationStep(interpolatedTime, this);
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Embedded Classes
///////////////////////////////////////////////////////////////////////////////////////////

    public interface PPAnimationListener
    {
        void onAnimationStep (final float timePercent, final PPDrawAnimation animation);
        void onAnimationFinished (final PPDrawAnimation animation);
    }
}
