package com.zennerix.view.helperballoons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over a screen that holds the help-mode balloons. A balloon with an anchor is
 * placed on the side of the anchor its gravity names (TOP above, BOTTOM below, LEFT and RIGHT
 * beside it), moved by its box offsets; a balloon without one sits at its box offsets, counted
 * from the screen's top left. With anchorX off the anchor sets only the vertical place and the
 * x offset is counted from the screen's left.
 * While balloons show, the layer takes every touch, and a touch dismisses them all when one of them
 * dismisses on touch; without balloons touches pass to the views underneath.
 */
public class HelperBalloonLayout extends FrameLayout {

    /**
     * Told after balloons were dismissed, so the next ones can be shown.
     */
    public interface DismissListener {
        void onHelperDismissed();
    }

    private final List<HelperBalloon> m_balloons = new ArrayList<>();
    private DismissListener m_dismissListener;

    public HelperBalloonLayout(final Context context) {
        super(context);
    }

    public HelperBalloonLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissListener(final DismissListener dismissListener) {
        m_dismissListener = dismissListener;
    }

    public void addHelperBalloon(final HelperBalloon balloon) {
        m_balloons.add(balloon);
        addView(balloon, new LayoutParams((int) balloon.getTotalWidth(), (int) balloon.getTotalHeight()));
        // Placed once the anchor has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                placeBalloon(balloon);
            }
        });
    }

    private void placeBalloon(final HelperBalloon balloon) {
        final int[] layoutLocation = new int[2];
        getLocationOnScreen(layoutLocation);

        float x = balloon.getBoxOffsetX() - layoutLocation[0];
        float y = balloon.getBoxOffsetY() - layoutLocation[1];

        final View anchor = balloon.getAnchorView();
        if (anchor != null) {
            final int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);
            final float anchorX = anchorLocation[0] - layoutLocation[0];
            final float anchorY = anchorLocation[1] - layoutLocation[1];

            y = anchorY + balloon.getBoxOffsetY();
            if (balloon.isAnchorX()) {
                x = anchorX + balloon.getBoxOffsetX();
            }

            final int gravity = balloon.getGravity();
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                y -= balloon.getTotalHeight();
            } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                y += anchor.getHeight();
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x -= balloon.isAnchorX() ? balloon.getTotalWidth() : 0;
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x += balloon.isAnchorX() ? anchor.getWidth() : 0;
            }
        }

        balloon.setX(x);
        balloon.setY(y);
    }

    /**
     * Removes every balloon. The listener hears of it only when there were balloons.
     */
    public void dismiss() {
        if (m_balloons.isEmpty()) {
            return;
        }
        for (final HelperBalloon balloon : m_balloons) {
            balloon.dismiss();
            removeView(balloon);
        }
        m_balloons.clear();

        if (m_dismissListener != null) {
            m_dismissListener.onHelperDismissed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return !m_balloons.isEmpty();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (m_balloons.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean dismissOnTouch = false;
            for (final HelperBalloon balloon : m_balloons) {
                dismissOnTouch |= balloon.isDismissOnTouch();
            }
            if (dismissOnTouch) {
                dismiss();
            }
        }
        return true;
    }
}
