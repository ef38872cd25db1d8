// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), which no registry serves: a row whose
// main view (the last child) slides left by a horizontal drag, or open()/close(), to reveal the view
// behind it (the first child) at the right edge.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset runs from 0 (closed) to 1 (open). */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private SwipeListener m_swipeListener;
    private boolean m_lockDrag;
    private float m_offset;
    private boolean m_opened;
    private ValueAnimator m_animator;
    private final int m_touchSlop;
    private float m_downX;
    private float m_downY;
    private float m_downOffset;
    private boolean m_dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to FrameLayout, so the library's own attributes such as dragEdge
     * and mode are never read here: the hidden view is always revealed at the right edge, while
     * the library can reveal from any edge and defaults to the left one.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        m_swipeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        m_lockDrag = lock;
    }

    public boolean isOpened() {
        return m_offset == 1f;
    }

    public boolean isClosed() {
        return m_offset == 0f;
    }

    public void open(boolean animation) {
        moveTo(1f, animation);
    }

    public void close(boolean animation) {
        moveTo(0f, animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View secondary = getChildAt(0);
            int width = right - left;
            secondary.layout(width - secondary.getMeasuredWidth(), secondary.getTop(), width, secondary.getBottom());
            applyOffset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleDrag(event);
        return m_dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleDrag(event);
        return m_dragging || super.onTouchEvent(event);
    }

    private void handleDrag(MotionEvent event) {
        int revealWidth = revealWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                m_downY = event.getY();
                m_downOffset = m_offset;
                m_dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - m_downX;
                if (!m_dragging && !m_lockDrag && revealWidth > 0 && Math.abs(dx) > m_touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - m_downY)) {
                    m_dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (m_dragging) {
                    setOffset(Math.max(0f, Math.min(1f, m_downOffset - dx / revealWidth)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_dragging) {
                    // On release the row settles by position alone, opening only past halfway; the
                    // library also opens or closes on a fast enough fling, whatever the position.
                    moveTo(m_offset > 0.5f ? 1f : 0f, true);
                    m_dragging = false;
                }
                break;
        }
    }

    private int revealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void moveTo(float offset, boolean animation) {
        if (m_animator != null) {
            m_animator.cancel();
            m_animator = null;
        }
        if (animation && isLaidOut() && offset != m_offset) {
            m_animator = ValueAnimator.ofFloat(m_offset, offset);
            m_animator.addUpdateListener(animator -> setOffset((Float) animator.getAnimatedValue()));
            m_animator.start();
        } else {
            setOffset(offset);
        }
    }

    private void setOffset(float offset) {
        m_offset = offset;
        applyOffset();
        if (m_swipeListener != null) {
            m_swipeListener.onSlide(this, offset);
        }
        if (offset == 1f && !m_opened) {
            m_opened = true;
            if (m_swipeListener != null) {
                m_swipeListener.onOpened(this);
            }
        } else if (offset == 0f && m_opened) {
            m_opened = false;
            if (m_swipeListener != null) {
                m_swipeListener.onClosed(this);
            }
        }
    }

    private void applyOffset() {
        if (getChildCount() > 1) {
            getChildAt(getChildCount() - 1).setTranslationX(-m_offset * revealWidth());
        }
    }
}
