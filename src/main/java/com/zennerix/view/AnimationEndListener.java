/*
 * Lets a caller implement only onAnimationEnd, because the start and repeat callbacks are empty.
 */
package com.zennerix.view;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener
{
	@Override
	public abstract void onAnimationEnd(Animation animation);

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
