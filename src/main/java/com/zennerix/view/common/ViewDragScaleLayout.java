package com.zennerix.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zennerix.util.ThreadUtil;
import com.zennerix.view.PPAnimation;

/**
 * Subclass of ViewDragLayout that adds the ability for the draggable view to scale in size
 * when it is held pressed and dragged.
 */
public class ViewDragScaleLayout extends ViewDragLayout implements PPAnimation.PPAnimationListener
{
    /**
     * The first long press grows the view, because m_animationShrinking starts out false. Each
     * finished or interrupted animation flips it, so presses alternate between growing and
     * shrinking.
     */
    private final String TAG = ViewDragScaleLayout.class.getSimpleName();

    private float m_sizeScaleMax;
    private float m_sizeScaleMin;
    private float m_initialWidth;
    private float m_initialHeight;
    private float m_currentWidth;
    private float m_currentHeight;
    private float m_currentX;
    private float m_currentY;

    private float m_currentSizePercentage;
    private boolean m_pressDown;
    private int m_pressCount;

    private float m_animationStartPercentage;
    private boolean m_animationShrinking;
    PPAnimation m_scaleAnimation;

    /**
     * Standard constructor method.
     * @param context the Context for the application.
     */
    public ViewDragScaleLayout(Context context)
    {
        super(context);
        init();
    }

    /**
     * Special class constructor used by the system when this class it instantiated in a layout xml
     * file. In this case the attributes set for the view in the layout xml are passed in with the
     * attributes parameter.
     *
     * @param context the Context for the application.
     * @param attrs the attributes set on the view in the xml.
     */
    public ViewDragScaleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Special class constructor used by the system when this class it instantiated in a layout xml
     * file. In this case the attributes set for the view in the layout xml are passed in with the
     * attributes parameter. The defStyle is used fill any unset attributes with default values.
     *
     * @param context the Context for the application.
     * @param attrs the attributes set on the view in the xml.
     */
    public ViewDragScaleLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void init()
    {
        super.init();
    }

    /**
     * Sets the minimum and maximum view scale as a percentage. The minimum and maximum are relative
     * to the starting view size. So from the starting view size, the maximum is how much that view
     * can scale up in size and the minimum is how far it can scale down. If no maximum has been set
     * when the view is first laid out, the minimum defaults to 1.0 and the maximum to 3.0.
     * @param minScale the smallest a view can scale down to.
     * @param maxScale the largest a view can scale up to.
     */
    public void setMaxMinScale(final float minScale, final float maxScale)
    {
        m_sizeScaleMin = minScale;
        m_sizeScaleMax = maxScale;

    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // This must be read before super.onLayout, which is expected to assign m_draggableView. It
        // is dereferenced below, so the first layout is the one where it was still null.
        final boolean firstLayout = (m_draggableView == null);
        super.onLayout(changed, left, top, right, bottom);
        if (firstLayout) {
            m_currentSizePercentage = 1.0f;
            // A max of 0 means setMaxMinScale was never called, or was called with 0. Either way
            // both limits fall back to 1.0 and 3.0, and any min that was set is replaced.
            if (m_sizeScaleMax == 0.0f) {
                m_sizeScaleMax = 3.0f;
                m_sizeScaleMin = 1.0f;
            }
            // Scale percentages are relative to this size from the first layout, not to the size
            // at press time.
            m_initialWidth = m_draggableView.getWidth();
            m_initialHeight = m_draggableView.getHeight();
            m_currentWidth = m_initialWidth;
            m_currentHeight = m_initialHeight;
        }

    }

    @Override
    protected void onUserPressedDragView(final MotionEvent motionEvent) {
        m_grabDrag = new GrabDrag();
        m_grabDrag.setGrabDragListener(this);
        // The view may extend up to the out-bounds past each edge. With a 1000 px parent, a 200 px
        // view and 50 px horizontal out-bounds, x ranges from -50 to 850.
        m_grabDrag.setDragBounds(-m_horizontalOutBounds,
                getWidth() - (m_draggableView.getWidth() - m_horizontalOutBounds), -m_verticalOutBounds,
                getHeight() - (m_draggableView.getHeight() - m_verticalOutBounds));
        m_grabDrag.onTouchDown(motionEvent.getX(), motionEvent.getY(), m_draggableView.getX(), m_draggableView.getY());

        // A new press replaces any scale animation still running, so only one ever drives the
        // view.
        if (m_scaleAnimation != null) {
            m_scaleAnimation.cancel();
            m_scaleAnimation = null;
            Log.i(TAG, "(ANIM_DEBUG) Scale animation to null");
        }
        m_pressDown = true;
        final int pressId = ++m_pressCount;

        // Wait 700ms with a press before we start resizing the view. Normally a simple tap or move
        // happens before this delay expires and this does NOT kick off.
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run()
            {
                // If we are still holding the press down from the above onUserPressedDragView method
                // call then start the scaling animation.
                if (m_pressDown && pressId == m_pressCount) {
                    // Store the current position/size values to animate from.
                    m_currentX = m_draggableView.getX();
                    m_currentY = m_draggableView.getY();
                    m_currentWidth = m_draggableView.getWidth();
                    m_currentHeight = m_draggableView.getHeight();
                    Log.i(TAG , "(ANIM_DEBUG) currentWidth=" + m_draggableView.getWidth() + "  currentHeight=" + m_draggableView.getHeight());
                    // Each step interpolates from this value, so an interrupted grow resumes from
                    // the size it reached.
                    m_animationStartPercentage = m_currentSizePercentage;
                    Log.i(TAG , "(ANIM_DEBUG) animationStartPercentage=" + m_animationStartPercentage);

                    // Start a grow or shrink animation depending on where in the animation we are.
                    final float startPercent;
                    final float endPercent;
                    if (m_animationShrinking) {
                        startPercent = m_currentSizePercentage;
                        endPercent = m_sizeScaleMin;
                    } else {
                        startPercent = m_sizeScaleMax;
                        endPercent = m_currentSizePercentage;
                    }
                    // The duration is 100 ms plus 500 ms per unit of scale to cover. Growing from
                    // 1.0 to 3.0 gives 100 + 2 * 500 = 1100 ms.
                    final long animationDuration = 100 + (long)((startPercent - endPercent) * 500);
                    m_scaleAnimation = new PPAnimation(new LinearInterpolator(), animationDuration, ViewDragScaleLayout.this);
                    m_scaleAnimation.setAnimationListener(ViewDragScaleLayout.this);
                    startAnimation(m_scaleAnimation);

                    // Once scaling starts, dragging stops. onUserMovedDragView then returns false
                    // until the next press.
                    if (m_grabDrag != null) {
                        m_grabDrag.cancel();
                        m_grabDrag.setGrabDragListener(null);
                        m_grabDrag = null;
                    }
                }
            }
        }, 700);
    }

    @Override
    protected boolean onUserMovedDragView(final MotionEvent motionEvent) {
        if (m_grabDrag != null) {
            m_grabDrag.onTouchMoved(motionEvent.getX(), motionEvent.getY());
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onUserReleasedDragView(final MotionEvent motionEvent) {
        Log.i(TAG, "(ANIM_DEBUG) Released Drag View");

        m_pressDown = false;
        if (m_scaleAnimation != null) {
            Log.i(TAG, "(ANIM_DEBUG) Stop Scale Animation");
            // The listener is detached before cancelling. The direction flip is done here instead,
            // so the next long press reverses from the size reached.
            m_scaleAnimation.setAnimationListener((PPAnimation.PPAnimationListener) null);
            m_scaleAnimation.cancel();
            m_scaleAnimation = null;
            m_animationShrinking = !m_animationShrinking;
        }

        if (m_grabDrag != null) {
            m_grabDrag.onTouchReleased(motionEvent.getX(), motionEvent.getY());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void notifyItemMoved()
    {
        // A move before the long-press delay ends stops the pending scale from starting.
        m_pressDown = false;
    }

    @Override
    public void onAnimationStep(final float animationPercentage, final PPAnimation animationObject)
    {
        float endPercent = m_animationShrinking ? m_sizeScaleMin : m_sizeScaleMax;
        // This is linear between start and end. Going from 1.0 toward 3.0, a step at 0.5 gives
        // 2.0.
        m_currentSizePercentage = m_animationStartPercentage + (endPercent - m_animationStartPercentage) * animationPercentage;
        Log.i(TAG, "(ANIM_DEBUG) currentSizePercentage=" + m_currentSizePercentage);

        final float ourWidth = getWidth();
        final float ourHeight = getHeight();
        // Size comes from the initial size times the percentage, so rounding to int layout params
        // each frame does not build up.
        final float newWidth = m_initialWidth * m_currentSizePercentage;
        final float newHeight = m_initialHeight * m_currentSizePercentage;
        final float currentWidth = (m_currentWidth / 2.0f);
        final float currentHeight = (m_currentHeight / 2.0f);

        // This keeps the centre of the previous frame. With x 100, width 200 and new width 300,
        // the left edge becomes 100 + 100 - 150 = 50.
        final float leftEdge = m_currentX + (currentWidth - (newWidth / 2.0f));
        final float topEdge = m_currentY + (currentHeight - (newHeight / 2.0f));
        float newX = Math.max(leftEdge, 0.0f);
        float newY = Math.max(topEdge, 0.0f);
        // The upper clamp runs last, so a view wider or taller than this layout ends up at a
        // negative position instead of at 0.
        newX = Math.min(newX, ourWidth - newWidth);
        newY = Math.min(newY, ourHeight - newHeight);

        m_currentWidth = newWidth;
        m_currentHeight = newHeight;
        m_currentX = newX;
        m_currentY = newY;

        m_draggableView.setX(m_currentX);
        m_draggableView.setY(m_currentY);
        ViewGroup.LayoutParams layoutParams = m_draggableView.getLayoutParams();
        layoutParams.width = Math.round(m_currentWidth);
        layoutParams.height = Math.round(m_currentHeight);
        m_draggableView.setLayoutParams(layoutParams);
        Log.i(TAG, "(ANIM_DEBUG) width=" + layoutParams.width + "   height=" + layoutParams.height );
    }

    @Override
    public void onAnimationFinished(final PPAnimation animationObject)
    {
        Log.i(TAG, "(ANIM_DEBUG) Animation Finished");
        // The direction flips so the next long press scales the other way. The reference is
        // cleared so the next press does not cancel a finished animation.
        m_animationShrinking = !m_animationShrinking;

        if (m_scaleAnimation != null) {
            m_scaleAnimation.setAnimationListener((PPAnimation.PPAnimationListener) null);
            m_scaleAnimation.cancel();
            m_scaleAnimation = null;
            Log.i(TAG, "(ANIM_DEBUG) Scale animation to null");
        }
    }
}
