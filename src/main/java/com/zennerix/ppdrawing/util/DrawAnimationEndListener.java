/*
 * Adapter for Animation.AnimationListener that makes the start and repeat callbacks no-ops, so an
 * anonymous subclass, as in PPDrawAnimation, only supplies onAnimationEnd.
 */
package com.zennerix.ppdrawing.util;

import android.view.animation.Animation;

public abstract class DrawAnimationEndListener implements Animation.AnimationListener
{

////////////////////////////////////////////////////////////////////////////////////////////////////
// Animation.AnimationListener Interface Methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAnimationRepeat (final Animation animation)
    {
    }

    @Override
    public void onAnimationStart (final Animation animation)
    {
    }
}
