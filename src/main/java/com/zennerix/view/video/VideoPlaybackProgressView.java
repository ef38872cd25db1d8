package com.zennerix.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;

public class VideoPlaybackProgressView extends View
        implements View.OnTouchListener {
    private static final String TAG = "VideoPlaybackProgressView";

    /**
     * The updating call is made on every touch-down and move; the complete call is made once, on
     * release, with the final playtime.
     */
    public interface VideoProgressPlaybackViewListener
    {
        /** Called as the current playtime is being updated */
        void onVideoCurrentPlaytimeUpdating(final double playtimeSeconds);

        /** Called when current playtime updating is complete */
        void onVideoCurrentPlaytimeUpdatingComplete(final double playtimeSeconds);
    }

    private boolean m_initialized;
    /** After getting the view dimensions, the actual view area in pixels, total width */
    private float m_totalWidth;
    /** After getting the view dimensions, the actual view area in pixels, total height */
    private float m_totalHeight;
    /** After getting the view dimensions, the actual view area in pixels, the y-coordinate of the view center */
    private float m_centerY;
    /** After getting the view dimensions, the actual view area in pixels, the width of the progress bars */
    private float m_progressBarWidth;
    private Paint m_linePaint;
    private Paint m_playedLinePaint;
    private Paint m_trackerPaint;
    private float m_progressTrackerRadius;
    private RectF m_progressTrackerRect;
    private float m_progressTrackerX;
    private float m_totalLineWidth;
    private float m_lineStartOffset;

    private double m_videoLength;
    /** Current playback time */
    private double m_currentPlaytimeSeconds;

    /** True if the video progress bar should be shown (video length more than zero)*/
    private boolean m_showProgressBar;

    private VideoProgressPlaybackViewListener m_listener;

    /** True if the tracker is currently being dragged for a seek.  If true, the tracker
     * position won't be adjusted based on the current video time. */
    private boolean m_draggingTracker;

    public VideoPlaybackProgressView(Context context) {
        this(context, null);
    }

    public VideoPlaybackProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlaybackProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called lazily from the first onDraw, once layout has set the width and height; the sizes are
     * read once and kept after that.
     */
    private void init() {
        if(m_initialized) {
            return;
        }
        m_initialized = true;

        m_progressTrackerRect = new RectF(0, 0, 0, 0);

        // Get the total width and height for the view.
        m_totalWidth = getWidth();
        m_totalHeight = getHeight();
        m_centerY = m_totalHeight / 2;

        m_progressBarWidth = getResources().getDimensionPixelSize(R.dimen.video_progress_bar_width);

        m_progressTrackerRadius = getResources().getDimensionPixelSize(R.dimen.video_progress_bar_tracker_radius);

        // The line is inset by the tracker radius on each side so the tracker circle stays inside
        // the view at both ends; e.g. width 300 and radius 10 give a 280 px line from x=10 to
        // x=290.
        m_totalLineWidth = m_totalWidth - (m_progressTrackerRadius * 2);
        m_lineStartOffset = m_progressTrackerRadius;

        m_progressTrackerX = 0 + m_progressTrackerRadius;

        m_showProgressBar = (m_videoLength > 0);

        // Line paint is used to draw the not yet played part of the line.
        m_linePaint = new Paint();
        m_linePaint.setStrokeWidth(m_progressBarWidth);
        m_linePaint.setColor(ContextCompat.getColor(getContext(), R.color.video_progress_line_color));
        m_linePaint.setStyle(Paint.Style.STROKE);

        // Played line paint is used to draw the part of the line up to the tracker.
        m_playedLinePaint = new Paint();
        m_playedLinePaint.setStrokeWidth(m_progressBarWidth);
        m_playedLinePaint.setColor(ContextCompat
                .getColor(getContext(), R.color.camera_trim_line_color_included));
        m_playedLinePaint.setStyle(Paint.Style.STROKE);

        m_trackerPaint = new Paint();
        m_trackerPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_trim_line_color_included));
        m_trackerPaint.setStyle(Paint.Style.FILL);

        // Touches are handled only after init, so moveTrackerForTouchEvent never divides by a line
        // width that is still zero.
        setOnTouchListener(this);
    }

    public void setListener(final VideoProgressPlaybackViewListener listener) {
        m_listener = listener;
    }

    /**
     * Calculates the x position of the progress tracker from the current playtime.
     */
    private void calculateProgressXPosition()
    {
        double currentProgressPercent = 0;
        if(m_videoLength > 0) {
            currentProgressPercent = m_currentPlaytimeSeconds / m_videoLength;
        }
        // For example, a 280 px line at offset 10, with length 20 s and playtime 5 s, gives 0.25
        // and x = 10 + 70 = 80. A zero length keeps the tracker at the line start.
        m_progressTrackerX = m_lineStartOffset + (float)(m_totalLineWidth * currentProgressPercent);

        // Update the rect which is specified by the left, top, right and bottom edges.  Needed for the tracker view.  Not used for the line view.
        m_progressTrackerRect.left = m_progressTrackerX - m_progressTrackerRadius;
        m_progressTrackerRect.top = m_centerY - m_progressTrackerRadius;
        m_progressTrackerRect.right = m_progressTrackerX + m_progressTrackerRadius;
        m_progressTrackerRect.bottom = m_centerY + m_progressTrackerRadius;
    }

    public void setVideoLength(final double videoLengthSeconds) {
        m_videoLength = videoLengthSeconds;
        m_showProgressBar = true;
        invalidate();
    }

    public void setCurrentPlaytimeSeconds(final float playtimeSeconds) {
        // Ignore updates to the video times when the user is dragging the tracker.
        if(m_draggingTracker) {
            return;
        }
        // Ignore updates before the video length is known, which is initially unknown.
        if (m_videoLength <= 0) {
            return;
        }
        // Ignore updates until this view has been initialized.
        if(m_initialized != true) {
            // calculateProgressXPosition writes into m_progressTrackerRect, which exists only
            // after init.
            return;
        }

        m_currentPlaytimeSeconds = playtimeSeconds;
        calculateProgressXPosition();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(m_initialized != true) {
            init();
        }

        // Draw left line from the left side up to the progress tracker
        canvas.drawLine(m_lineStartOffset, m_centerY, m_progressTrackerX, m_centerY, m_playedLinePaint);

        // Draw the rest of the line from the progress tracker to the right side
        canvas.drawLine(m_progressTrackerX, m_centerY, m_lineStartOffset + m_totalLineWidth, m_centerY, m_linePaint);

        // Draw slider tracker
        canvas.drawOval(m_progressTrackerRect, m_trackerPaint);
    }

    private void moveTrackerForTouchEvent(final float x,
                                          final float y)
    {
        // Maps the touch x onto 0..1 along the line and clamps it, so a drag past either end stops
        // at the start or the end; e.g. x=150 on a 280 px line at offset 10 gives 0.5.
        float tappedPosition = (x - m_lineStartOffset) / m_totalLineWidth;
        if(tappedPosition < 0) {
            tappedPosition = 0;
        } else if(tappedPosition > 1) {
            tappedPosition = 1;
        }

        // With no known length, a touch always gives playtime 0.
        m_currentPlaytimeSeconds = m_videoLength * tappedPosition;

        calculateProgressXPosition();
        invalidate();
        if(m_listener != null) {
            m_listener.onVideoCurrentPlaytimeUpdating(m_currentPlaytimeSeconds);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events with more than one pointer are ignored but still consumed by the return below.
        if(event.getPointerCount() == 1) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_draggingTracker = true;
                moveTrackerForTouchEvent(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                moveTrackerForTouchEvent(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                // Completion is reported only for gestures that began with ACTION_DOWN here.
                // Clearing the flag lets playback updates move the tracker again.
                if(m_draggingTracker) {
                    moveTrackerForTouchEvent(event.getX(), event.getY());
                    m_draggingTracker = false;
                    if(m_listener != null) {
                        m_listener.onVideoCurrentPlaytimeUpdatingComplete(m_currentPlaytimeSeconds);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if(m_draggingTracker) {
                    m_draggingTracker = false;
                    if(m_listener != null) {
                        m_listener.onVideoCurrentPlaytimeUpdatingComplete(m_currentPlaytimeSeconds);
                    }
                }
                break;
            }
        }
        // Always consuming the event keeps the DOWN, MOVE and UP events of a gesture coming to
        // this view.
        return true;
    }
}
