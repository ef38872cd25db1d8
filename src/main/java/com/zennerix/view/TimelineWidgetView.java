/*
 * Draws a horizontal timeline whose position marker is a small analog clock, and lets a single
 * finger drag that clock to pick a time between a start and an end. The current time is held as a
 * millisecond offset from m_startTime. Every change recomputes, in order, the clock's x position,
 * the two line segments that stop short of it, the hand endpoints and the tick endpoints, then
 * invalidates. Geometry, colours and paints are built lazily by init on the first draw that has
 * nonzero start and end times, so the view's size at that draw is the one used. Drags report
 * through onCurrentTimeUpdating, while finishing a drag, setStartEndTimes and setEnabled report
 * through onCurrentTimeUpdatingComplete.
 */
package com.zennerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.common.MathUtil;

import java.util.Calendar;
import java.util.Date;

public class TimelineWidgetView extends View implements View.OnTouchListener {
    private static final String TAG = "TimelineWidgetView";

    /**
     * Sizes of the tick point arrays: the four large ticks sit at quarter turns and the eight
     * small ticks fill the 30-degree steps between them.
     */
    private static final int SMALL_TICKS = 8;
    private static final int LARGE_TICKS = 4;

    public interface TimelineWidgetViewListener {
        void onCurrentTimeUpdating(final double currentTimeMillis);
        void onCurrentTimeUpdatingComplete(final long currentTimeMillis);
    }

    /**
     * Set once by init and never cleared, so init's measurements and paints are computed only once
     * per view instance.
     */
    private boolean m_initialized;

    private int m_lineColor;
    private int m_lineDisabledColor;
    private int m_clockColor;
    private int m_clockDisabledColor;

    /**
     * m_startTime and m_endTime bound the draggable range. m_currentTimeMillis is an offset from
     * m_startTime, not an absolute time, and a touch keeps it between 0 and m_duration.
     */
    private long m_startTime;
    private long m_currentTimeMillis;
    private long m_endTime;
    private long m_duration;
    /**
     * True between an ACTION_DOWN seen by onTouch and the following ACTION_UP.
     */
    private boolean m_draggingClock;

    /**
     * Set only through setEventTimes. A nonzero m_eventEndTime is what lets the hands show the
     * selected time instead of zero, and init falls back to these values when no start time was
     * set.
     */
    private long m_eventStartTime;
    private long m_eventEndTime;
    private long m_eventLengthMillis;

    /**
     * Pixel geometry filled by init and the calculate methods; x values are in view coordinates
     * and all drawing is centred vertically on m_centerY.
     */
    private float m_totalWidth;
    private float m_totalHeight;
    private float m_centerY;
    private float m_lineOneStartX;
    private float m_lineOneEndX;
    private float m_lineTwoStartX;
    private float m_lineTwoEndX;
    /**
     * Fractions of each segment to draw in onDraw; set to 1 in init and not changed elsewhere in
     * this class.
     */
    private float m_lineOneDrawPercentage;
    private float m_lineTwoDrawPercentage;
    private float m_lineThickness;
    private float m_clockRadius;
    private float m_clockPadding;
    private float m_clockMinutesHandRadius;
    private float m_clockHoursHandRadius;
    private float m_clockOuterThickness;
    private float m_clockLargeTickThickness;
    private float m_clockSmallTickThickness;
    private float m_clockLargeTickLength;
    private float m_clockSmallTickLength;
    private float m_clockHandThickness;

    /**
     * Horizontal centre of the clock, which marks the current time on the line. The tick and hand
     * points are absolute positions around it, so they must be recomputed whenever it moves.
     */
    private float m_clockCenterX;

    /**
     * m_clockRot and m_clockScale are applied around the clock centre in onDraw; a scale of zero
     * or below skips the clock entirely.
     */
    private float m_clockDrawPercentage;
    private float m_clockRot;
    private float m_clockScale;
    private float m_totalLineWidth;
    private float m_comeInAnimationPercentage;

    private PointF m_clockHoursHandPoint;
    private PointF m_clockMinutesHandPoint;
    private PointF m_clockHoursInnerHandPointOne;
    private PointF m_clockHoursInnerHandPointTwo;
    private PointF m_clockMinutesInnerHandPointOne;
    private PointF m_clockMinutesInnerHandPointTwo;
    private PointF[] m_clockLargeTickInnerPoints;
    private PointF[] m_clockLargeTickOuterPoints;
    private PointF[] m_clockSmallTickInnerPoints;
    private PointF[] m_clockSmallTickOuterPoints;

    private Paint m_linePaint;
    private Paint m_clockOuterPaint;
    private Paint m_clockSmallTicksPaint;
    private Paint m_clockLargeTicksPaint;
    private Paint m_clockHandsPaint;

    private Path m_clockHoursHandPath;
    private Path m_clockMinutesHandPath;

    private TimelineWidgetViewListener m_listener;

    public TimelineWidgetView(Context context) {
        this(context, null);
    }

    public TimelineWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Works only after the view has been laid out, since it reads getWidth and getHeight;
     * dimension resources are read as whole pixels. It resets the offset to 0, so the clock starts
     * at the left end.
     */
    private void init() {
        if(m_initialized) {
            return;
        }
        m_initialized = true;
        m_draggingClock = false;
        m_currentTimeMillis = 0;
        if(m_startTime == 0) {
            m_startTime = m_eventEndTime != 0 ? m_eventStartTime : 0;
            m_endTime = m_eventEndTime;
            m_duration = m_eventEndTime - m_startTime;
        }
        m_totalWidth = getWidth();
        m_totalHeight = getHeight();
        m_centerY = m_totalHeight / 2;
        m_lineThickness = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_thickness);
        m_clockRadius = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_radius);
        m_clockPadding = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_padding);
        m_clockMinutesHandRadius = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_minutes_hand_radius);
        m_clockHoursHandRadius = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_hours_hand_radius);
        m_clockOuterThickness = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_outer_thickness);
        m_clockLargeTickThickness = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_big_tick_thickness);
        m_clockSmallTickThickness = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_small_tick_thickness);
        m_clockLargeTickLength = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_big_tick_length);
        m_clockSmallTickLength = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_small_tick_length);
        m_clockHandThickness = getResources().getDimensionPixelSize(R.dimen.event_timeline_bar_clock_hand_thickness);

        // The clock centre travels from one radius in from the left edge to one radius in from the
        // right, so the clock never leaves the view; the travel length is the width minus two
        // radii.
        m_totalLineWidth = m_totalWidth - 2 * m_clockRadius;
        m_lineOneStartX = m_clockRadius;
        m_lineTwoEndX = m_totalWidth - m_clockRadius;
        m_lineOneDrawPercentage = 1;
        m_lineTwoDrawPercentage = 1;
        m_clockDrawPercentage = 1;
        m_clockRot = 0;
        m_clockScale = 1;
        m_comeInAnimationPercentage = 0;

        m_lineColor = ContextCompat.getColor(getContext(), R.color.timeline_bar_line_color);
        m_clockColor = ContextCompat.getColor(getContext(), R.color.timeline_bar_clock_color);
        m_lineDisabledColor = ContextCompat.getColor(getContext(), R.color.timeline_bar_line_disabled_color);
        m_clockDisabledColor = ContextCompat.getColor(getContext(), R.color.timeline_bar_clock_disabled_color);

        m_linePaint = new Paint();
        m_linePaint.setAntiAlias(true);
        m_linePaint.setStrokeWidth(m_lineThickness);
        m_linePaint.setStrokeCap(Paint.Cap.ROUND);
        m_linePaint.setColor(m_lineColor);

        m_clockOuterPaint = new Paint();
        m_clockOuterPaint.setAntiAlias(true);
        m_clockOuterPaint.setStyle(Paint.Style.STROKE);
        m_clockOuterPaint.setStrokeWidth(m_clockOuterThickness);
        m_clockOuterPaint.setStrokeCap(Paint.Cap.ROUND);
        m_clockOuterPaint.setColor(m_clockColor);

        m_clockSmallTicksPaint = new Paint();
        m_clockSmallTicksPaint.setAntiAlias(true);
        m_clockSmallTicksPaint.setStyle(Paint.Style.STROKE);
        m_clockSmallTicksPaint.setStrokeWidth(m_clockSmallTickThickness);
        m_clockSmallTicksPaint.setStrokeCap(Paint.Cap.ROUND);
        m_clockSmallTicksPaint.setColor(m_clockColor);

        m_clockLargeTicksPaint = new Paint();
        m_clockLargeTicksPaint.setAntiAlias(true);
        m_clockLargeTicksPaint.setStyle(Paint.Style.STROKE);
        m_clockLargeTicksPaint.setStrokeWidth(m_clockLargeTickThickness);
        m_clockLargeTicksPaint.setStrokeCap(Paint.Cap.ROUND);
        m_clockLargeTicksPaint.setColor(m_clockColor);

        m_clockHandsPaint = new Paint();
        m_clockHandsPaint.setAntiAlias(true);
        m_clockHandsPaint.setStyle(Paint.Style.FILL);
        m_clockHandsPaint.setColor(m_clockColor);

        // Order matters: the clock centre must come first, because the line ends, hands and ticks
        // are all placed relative to it.
        calculateProgressXPosition();
        calculateLineStartEndPositions();
        calculateClockHandPositions();
        calculateClockTickPositions();

        setOnTouchListener(this);
    }

    public void setListener(final TimelineWidgetViewListener listener) {
        m_listener = listener;
    }

    /**
     * Besides switching colours on the next draw, toggling the enabled state reports the current
     * offset as a completed update.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
        if(m_listener != null) {
            m_listener.onCurrentTimeUpdatingComplete(m_currentTimeMillis);
        }
    }

    /**
     * Arrays are allocated on first use and reused afterwards. Each tick is a radial line whose
     * outer point sits half a stroke inside the clock radius, so its round cap ends at the radius.
     */
    private void calculateClockTickPositions() {
        if(m_clockLargeTickInnerPoints == null || m_clockLargeTickOuterPoints == null || m_clockSmallTickInnerPoints == null || m_clockSmallTickOuterPoints == null) {
            m_clockLargeTickInnerPoints = new PointF[LARGE_TICKS];
            m_clockLargeTickOuterPoints = new PointF[LARGE_TICKS];
            m_clockSmallTickInnerPoints = new PointF[SMALL_TICKS];
            m_clockSmallTickOuterPoints = new PointF[SMALL_TICKS];
        }

        float degreeBase = 0;
        float degreesPerLargeTick = 90;
        float degreesPerSmallTick = 30;
        PointF circleCenter = new PointF(m_clockCenterX, m_centerY);
        for(int i = 0; i < LARGE_TICKS; i++) {
            float radius = m_clockRadius - m_clockLargeTickThickness / 2;
            float degree = degreeBase;
            m_clockLargeTickOuterPoints[i] = MathUtil.calculateCirclePosition(circleCenter, radius, degree);
            radius = m_clockRadius - m_clockLargeTickLength;
            m_clockLargeTickInnerPoints[i] = MathUtil.calculateCirclePosition(circleCenter, radius, degree);
            degreeBase += degreesPerLargeTick;
        }
        degreeBase = 0;
        // The even-index bump skips the angles already taken by large ticks; tracing degreeBase
        // gives small ticks at 30, 60, 120, 150, 210, 240, 300 and 330 degrees.
        for(int i = 0; i < SMALL_TICKS; i++) {
            if(i % 2 == 0) {
                degreeBase += degreesPerSmallTick;
            }
            float radius = m_clockRadius - m_clockSmallTickThickness / 2;
            float degree = degreeBase;
            m_clockSmallTickOuterPoints[i] = MathUtil.calculateCirclePosition(circleCenter, radius, degree);
            radius = m_clockRadius - m_clockSmallTickLength;
            m_clockSmallTickInnerPoints[i] = MathUtil.calculateCirclePosition(circleCenter, radius, degree);
            degreeBase += degreesPerSmallTick;
        }
    }

    private void calculateClockHandPositions() {
        // Calculate rotation of elements based on current time
        float minuteDegrees = 360;
        float hourDegrees = 360;
        // Reads the wall-clock time of m_startTime plus the offset in the default time zone and
        // turns it into hand angles; with no event end time set, both hands get an angle of zero.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(m_eventEndTime != 0 ? m_startTime + m_currentTimeMillis : 0));
        int hours = m_eventEndTime != 0 ? calendar.get(Calendar.HOUR) : 0;
        int minutes = m_eventEndTime != 0 ? calendar.get(Calendar.MINUTE) : 0;
        int seconds = m_eventEndTime != 0 ? calendar.get(Calendar.SECOND) : 0;
        // Calendar.HOUR runs 0 to 11, so a full turn is twelve hours. At 3:30:00 the hour hand
        // gets 360 * 3.5 / 12 = 105 degrees and the minute hand 360 * 30 / 60 = 180 degrees, and
        // both get a further 270 degrees before being placed on the circle.
        hourDegrees *= ((hours + minutes / 60f)) / 12f;
        minuteDegrees *= ((minutes + seconds / 60f)) / 60f;

        // Calculate circle positions
        float minuteHandRadius = m_clockMinutesHandRadius;
        float hourHandRadius = m_clockHoursHandRadius;
        PointF circleCenter = new PointF(m_clockCenterX, m_centerY);
        m_clockHoursHandPoint = MathUtil.calculateCirclePosition(circleCenter, hourHandRadius, hourDegrees + 270);
        m_clockMinutesHandPoint = MathUtil.calculateCirclePosition(circleCenter, minuteHandRadius, minuteDegrees + 270);
        m_clockHoursInnerHandPointOne = circleCenter;
        m_clockHoursInnerHandPointTwo = MathUtil.calculateCirclePosition(circleCenter, m_clockHandThickness / 2, hourDegrees - 90 + 270);
        m_clockMinutesInnerHandPointOne = circleCenter;
        m_clockMinutesInnerHandPointTwo = MathUtil.calculateCirclePosition(circleCenter, m_clockHandThickness / 2, minuteDegrees - 90 + 270);
        m_clockHoursHandPath = new Path();
        m_clockMinutesHandPath = new Path();
    }

    /**
     * Each segment stops one clock radius plus the padding away from the clock centre, leaving a
     * gap on both sides of the clock.
     */
    private void calculateLineStartEndPositions() {
        m_lineOneEndX = m_clockCenterX - (m_clockRadius + m_clockPadding);
        m_lineTwoStartX = m_clockCenterX + (m_clockRadius + m_clockPadding);
    }

    /**
     * Maps the offset to an x position linearly: with the line starting at x = 20 and 460 px wide,
     * a 60000 ms duration and a 30000 ms offset, the centre is 20 + 460 * 0.5 = 250. A zero or
     * negative duration pins the clock at the left end.
     */
    private void calculateProgressXPosition() {
        double percentage = m_duration > 0 ? (double)m_currentTimeMillis / (double)m_duration : 0;
        m_clockCenterX = m_lineOneStartX + ((float)(m_totalLineWidth * percentage));
    }

    /**
     * Only stores the values; nothing is recomputed or redrawn until the next change or the first
     * init.
     */
    public void setEventTimes(final long startTime, final long endTime) {
        m_eventStartTime = startTime;
        m_eventEndTime = endTime;
        m_eventLengthMillis = endTime - startTime;
    }

    /**
     * Resets the selection to the start of the new range and recomputes everything. Before init
     * has run the width fields are still zero, so the clock centre stays 0 until init recomputes
     * it.
     */
    public void setStartEndTimes(final long startTime, final long endTime) {
        m_startTime = startTime;
        m_endTime = endTime;
        m_duration = endTime - startTime;
        m_currentTimeMillis = 0;
        calculateProgressXPosition();
        calculateLineStartEndPositions();
        calculateClockHandPositions();
        calculateClockTickPositions();
        invalidate();
        if(m_listener != null) {
            m_listener.onCurrentTimeUpdatingComplete(m_currentTimeMillis);
        }
    }

    public long getStartTime() {
        return m_startTime;
    }

    public long getEndTime() {
        return m_endTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing nothing until both times are set keeps the view blank while it waits for data,
        // and defers init until a real range exists.
        if(!m_initialized) {
            if (m_startTime != 0 && m_endTime != 0) {
                init();
            } else {
                return;
            }
        }
        // Colours are reapplied on every draw because the same paints serve both the enabled and
        // the disabled look.
        if(!isEnabled()) {
            m_linePaint.setColor(m_lineDisabledColor);
            m_clockHandsPaint.setColor(m_clockDisabledColor);
            m_clockOuterPaint.setColor(m_clockDisabledColor);
            m_clockSmallTicksPaint.setColor(m_clockDisabledColor);
            m_clockLargeTicksPaint.setColor(m_clockDisabledColor);
        } else {
            m_linePaint.setColor(m_lineColor);
            m_clockHandsPaint.setColor(m_clockColor);
            m_clockOuterPaint.setColor(m_clockColor);
            m_clockSmallTicksPaint.setColor(m_clockColor);
            m_clockLargeTicksPaint.setColor(m_clockColor);
        }
        float lineOneEndDrawX = m_lineOneStartX + ((m_lineOneEndX - m_lineOneStartX) * m_lineOneDrawPercentage);
        // A segment is drawn only when it has positive length; when the clock sits near an end,
        // the gap swallows that side's segment entirely.
        if(lineOneEndDrawX > m_lineOneStartX) {
            canvas.drawLine(m_lineOneStartX, m_centerY, lineOneEndDrawX, m_centerY, m_linePaint);
        }
        float lineTwoEndDrawX = m_lineTwoStartX + ((m_lineTwoEndX - m_lineTwoStartX) * m_lineTwoDrawPercentage);
        if(lineTwoEndDrawX > m_lineTwoStartX) {
            canvas.drawLine(m_lineTwoStartX, m_centerY, lineTwoEndDrawX, m_centerY, m_linePaint);
        }
        // The clock is scaled and rotated about its own centre, and both transforms are undone in
        // reverse order afterwards so later drawing on this canvas is unaffected. The scale must
        // be positive for the 1 / scale undo to be defined.
        if(m_clockScale > 0) {
            canvas.scale(m_clockScale, m_clockScale, m_clockCenterX, m_centerY);
            canvas.rotate(m_clockRot, m_clockCenterX, m_centerY);
            // Pulling the stroke's centre line in by half the ring thickness keeps the ring's
            // outer edge at the clock radius.
            float radius = m_clockRadius - m_clockOuterThickness / 2;
            canvas.drawOval(m_clockCenterX - radius, m_centerY - radius, m_clockCenterX + radius, m_centerY + radius, m_clockOuterPaint);
            for(int i = 0; i < LARGE_TICKS; i++) {
                canvas.drawLine(m_clockLargeTickInnerPoints[i].x, m_clockLargeTickInnerPoints[i].y, m_clockLargeTickOuterPoints[i].x, m_clockLargeTickOuterPoints[i].y, m_clockLargeTicksPaint);
            }
            for(int i = 0; i < SMALL_TICKS; i++) {
                canvas.drawLine(m_clockSmallTickInnerPoints[i].x, m_clockSmallTickInnerPoints[i].y, m_clockSmallTickOuterPoints[i].x, m_clockSmallTickOuterPoints[i].y, m_clockSmallTicksPaint);
            }

            // init sets the hands paint to FILL, so it is switched to a round-capped stroke here
            // before each hand is drawn as a line from its tip to the centre.
            m_clockHandsPaint.setStrokeCap(Paint.Cap.ROUND);
            m_clockHandsPaint.setStyle(Paint.Style.STROKE);
            m_clockHandsPaint.setStrokeWidth(m_clockHandThickness);
            canvas.drawLine(m_clockHoursHandPoint.x, m_clockHoursHandPoint.y, m_clockHoursInnerHandPointOne.x, m_clockHoursInnerHandPointOne.y, m_clockHandsPaint);
            canvas.drawLine(m_clockMinutesHandPoint.x, m_clockMinutesHandPoint.y, m_clockMinutesInnerHandPointOne.x, m_clockMinutesInnerHandPointOne.y, m_clockHandsPaint);

            canvas.rotate(-m_clockRot, m_clockCenterX, m_centerY);
            canvas.scale(1f / m_clockScale, 1f / m_clockScale, m_clockCenterX, m_centerY);
        }
    }

    /**
     * Only x matters: it becomes a fraction of the line width, is clamped to 0..1 and is scaled by
     * the duration. For example x = 135, with the line starting at 20 and 460 px wide, gives 0.25,
     * which is 15000 ms of a 60000 ms range. The listener then gets this in-progress value.
     */
    private void moveTrackerForTouchEvent(final float x, final float y) {
        float percent = (x - m_lineOneStartX) / m_totalLineWidth;
        if(percent < 0) {
            percent = 0;
        } else if(percent > 1) {
            percent = 1;
        }
        m_currentTimeMillis = (long)(m_duration * percent);
        // Invalidate
        calculateProgressXPosition();
        calculateLineStartEndPositions();
        calculateClockHandPositions();
        calculateClockTickPositions();
        invalidate();
        if(m_listener != null) {
            m_listener.onCurrentTimeUpdating(m_currentTimeMillis);
        }
    }

    /**
     * Only single-pointer events move the clock. Every event is consumed, so MOVE and UP arrive
     * after DOWN even though the view is not clickable. MOVE updates without checking
     * m_draggingClock. The complete callback fires only on an UP that follows a DOWN seen here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if(pointerCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_draggingClock = true;
                    // A press jumps the clock straight to the touched position before any
                    // movement.
                    moveTrackerForTouchEvent(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    if(m_draggingClock) {
                        moveTrackerForTouchEvent(event.getX(), event.getY());
                        m_draggingClock = false;
                        if(m_listener != null) {
                            m_listener.onCurrentTimeUpdatingComplete(m_currentTimeMillis);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveTrackerForTouchEvent(event.getX(), event.getY());
                    break;
            }
        }
        return true;
    }

}
