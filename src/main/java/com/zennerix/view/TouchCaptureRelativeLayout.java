/*
 * Reports every touch event that reaches this layout to an optional listener before the children
 * see it, without stopping the children from handling it.
 */
package com.zennerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchCaptureRelativeLayout extends RelativeLayout {
    public interface TouchCaptureListener {
        void onCapturedTouchEvent(final MotionEvent event);
    }

    private TouchCaptureListener m_touchCaptureListener;
    /**
     * True only while super.dispatchTouchEvent is running, so onTouchEvent can tell its own
     * earlier call apart from the framework's fallback call; the finally block clears it even when
     * dispatch throws.
     */
    private boolean m_inSuperDispatch;

    public TouchCaptureRelativeLayout(Context context) {
        super(context);
    }

    public TouchCaptureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCaptureRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchCaptureListener(final TouchCaptureListener touchCaptureListener) {
        m_touchCaptureListener = touchCaptureListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event before the children do. When no child takes the event,
        // super calls onTouchEvent again; that call does not notify the listener a second time.
        onTouchEvent(ev);
        m_inSuperDispatch = true;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            m_inSuperDispatch = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(m_touchCaptureListener != null && !m_inSuperDispatch) {
            m_touchCaptureListener.onCapturedTouchEvent(event);
        }
        // Returning true claims any gesture no child takes, so the layout keeps receiving MOVE and
        // UP events for it and the listener sees the whole stream.
        return true;
    }
}
