/*
 * Fades a view between two alpha values as an Android Animation. Each frame passes both endpoints
 * and the interpolated time to MathUtil.interpolateFloats and sets the result on the view itself.
 */
package com.zennerix.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zennerix.util.common.MathUtil;

public class AlphaAnimator extends Animation
{
	private static final String TAG = ViewSizeAnimator.class.getSimpleName();

	private View m_view;
	private float m_fromAlpha, m_toAlpha;

	public AlphaAnimator(final View view, final float fromAlpha, final float toAlpha)
	{
		m_view = view;
		m_fromAlpha = fromAlpha;
		m_toAlpha = toAlpha;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds()
	{
		return true;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Writing to the view rather than to the Transformation means the last value stays on the
		// view after the animation ends.
		final float newAlpha = MathUtil.interpolateFloats(m_fromAlpha, m_toAlpha, interpolatedTime);
		m_view.setAlpha(newAlpha);
	}
}
