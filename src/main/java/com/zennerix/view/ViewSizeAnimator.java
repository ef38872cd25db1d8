/*
 * Moves and resizes a view from one rectangle to another as an animation runs. On each frame,
 * applyTransformation blends the left and top edges, the width and the height of the two bounds by
 * the interpolated time. It writes the rounded size into the view's layout params, moves the view
 * with setX/setY, and requests a new layout pass. willChangeBounds returns true so the animation
 * framework treats the run as changing the view's bounds.
 */
package com.zennerix.view;

import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zennerix.util.common.MathUtil;

public class ViewSizeAnimator extends Animation {
    private static final String TAG = ViewSizeAnimator.class.getSimpleName();

    private View m_view;
    /**
     * Both rectangles are kept by reference and read on every frame, so edits the caller makes to
     * them during the run take effect on the next frame.
     */
    private RectF m_fromBounds;
    private RectF m_toBounds;

    public ViewSizeAnimator(final View view, final RectF fromBounds, final RectF toBounds) {
        super();
        m_view = view;
        m_fromBounds = fromBounds;
        m_toBounds = toBounds;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Sizes come from the edges; a from-rect of (10, 20, 110, 70) gives width 100 and height
        // 50. Size is blended apart from position, so the right and bottom edges follow from left
        // plus width and top plus height.
        final float origFromWidth = m_fromBounds.right - m_fromBounds.left;
        final float origToWidth = m_toBounds.right - m_toBounds.left;
        final float origFromHeight = m_fromBounds.bottom - m_fromBounds.top;
        final float origToHeight = m_toBounds.bottom - m_toBounds.top;
        Log.i(TAG, "(SIZE_ANI) origFromwidth=" + Math.round(origFromWidth)  + "  origFromHeight=" + Math.round(origFromHeight));
        Log.i(TAG, "(SIZE_ANI) origTowidth=" + Math.round(origToWidth)  + "  origToHeight=" + Math.round(origToHeight));
        Log.i(TAG, "(SIZE_ANI) interpolate=" + interpolatedTime);

        final float left = MathUtil.interpolateFloats(m_fromBounds.left, m_toBounds.left, interpolatedTime);
        final float top = MathUtil.interpolateFloats(m_fromBounds.top, m_toBounds.top, interpolatedTime);
        final float width = MathUtil.interpolateFloats(origFromWidth, origToWidth, interpolatedTime);
        final float height = MathUtil.interpolateFloats(origFromHeight, origToHeight, interpolatedTime);
        m_view.getLayoutParams().width = Math.round(width);
        m_view.getLayoutParams().height = Math.round(height);
        Log.i(TAG, "(SIZE_ANI) width=" + Math.round(width)  + "  height=" + Math.round(height)  + "");
        m_view.setX(left);
        m_view.setY(top);

        // Changing the layout params alone does not resize the view; this makes the parent measure
        // and place it again with the new width and height.
        m_view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
