/*
 * Draws a horizontal video trim line with draggable start and end arrows, a playback progress tick
 * and a duration label above the selection, and turns touch drags into trim percentages for a
 * listener. Per-segment start and end percentages (0–100) are the stored state; arrow and line x
 * positions are derived from them over the drawable line width. Resources, paints and the view
 * size are read lazily on the first onDraw, so calls that need them made before then are either
 * deferred (start/end times) or recomputed by init (video length). A touch goes down to pick an
 * arrow, moves to drag it within its neighbours and lifts to report the final trim.
 */
package com.zennerix.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.view.typefaced.TypefaceManager;

import java.util.ArrayList;

public class VideoTrimSliderView
        extends View
        implements View.OnTouchListener {

    /**
     * Shortest selectable duration; setVideoLength converts it to a minimum pixel gap between
     * neighbouring arrows.
     */
    private static final float MIN_VIDEO_LENGTH_SECONDS = 2f;

    /**
     * Set by init, which runs from the first onDraw once getWidth and getHeight are valid.
     */
    private boolean m_initialized;

    private VideoTrimSliderViewListener m_videoTrimSliderViewListener;

    private float m_totalWidth;
    private float m_totalHeight;
    private float m_topPadding;

    /**
     * Vertical centre of the area below the top padding; the line, arrows and progress tick are
     * all drawn on it.
     */
    private float m_centerY;

    private float m_dragArrowsWidth;
    private float m_dragArrowsHeight;
    private float m_dragArrowsHalfWidth;
    private float m_dragArrowsHalfHeight;
    private float m_dragArrowsTouchWidth;

    private float m_includedLineWidth;
    private float m_excludedLineWidth;

    private int m_textColor;
    private int m_includedLineColor;
    private int m_excludedLineColor;
    private int m_arrowColor;
    private int m_progressBarColor;

    private float m_durationTextSize;

    /**
     * Half the arrow touch width, so an arrow sitting at either end of the line keeps its full
     * touch area inside the view.
     */
    private float m_lineStartOffset;
    private float m_totalLineWidth;

    /**
     * Percentages of the line width, one entry per segment; index i in both lists forms one
     * start/end pair. These are the state the x arrays are rebuilt from.
     */
    private ArrayList<Float> m_startPercentages;
    private ArrayList<Float> m_endPercentages;

    /**
     * Segment breakpoints: line start, then each segment's start and end x, then line end, so it
     * holds 2n+2 values for n segments.
     */
    private float[] m_lineXPositions;
    private float[] m_startDragArrowXPositions;
    private float[] m_endDragArrowXPositions;

    private Paint m_lineIncludedPaint;
    private Paint m_lineExcludedPaint;
    private Paint m_arrowPaint;
    private Paint m_durationBoxPaint;
    private Paint m_durationTextPaint;
    private String m_durationString;
    private Paint m_progressBarPaint;

    private Path m_trianglesPath;
    private Path m_durationArrowPath;

    private float m_videoLength;
    /**
     * Minimum pixel distance kept between a dragged arrow and its neighbours.
     */
    private float m_minStartEndArrowDif;

    private float m_currentPlaytimeSeconds;
    private boolean m_showProgressBar;
    private float m_progressBarX;
    private float m_progressBarWidth;
    private float m_progressBarHeight;

    private RectF m_durationBoxRect;
    private float m_durationBoxWidth;
    private float m_durationBoxHeight;

    /**
     * Boxed so null can mean no start/end times were requested before init ran.
     */
    private Double m_initialStartSeconds;
    private Double m_initialEndSeconds;

    /**
     * Index of the arrow being dragged, or -1: even values are start arrows and odd values are end
     * arrows of segment index / 2.
     */
    private int m_draggingArrow;

    public VideoTrimSliderView(Context context) {
        this(context, null);
    }

    public VideoTrimSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimSliderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoTrimSliderListener(final VideoTrimSliderViewListener videoTrimSliderListener) {
        m_videoTrimSliderViewListener = videoTrimSliderListener;
    }

    /**
     * Moves the progress tick and redraws; the tick only shows once setShowProgressBar(true) has
     * been called.
     */
    public void setCurrentPlaytimeSeconds(final float currentPlaytimeSeconds) {
        m_currentPlaytimeSeconds = currentPlaytimeSeconds;
        calculateProgressBarXPosition();
        invalidate();
    }

    public void setShowProgressBar(final boolean showProgressBar) {
        m_showProgressBar = showProgressBar;
    }

    /**
     * Collapses the segments to one covering the whole line and reallocates the position arrays
     * for that count. This does not call invalidate, so the new state appears on the next draw.
     */
    public void resetSliderValues() {
        m_startPercentages.clear();
        m_endPercentages.clear();
        m_startPercentages.add(0f);
        m_endPercentages.add(100f);
        calculateLineAndArrowPositionsFromPercentages();
        calculateDurationBox();
    }

    /**
     * Only segment 0 is set. Before init the line geometry is unknown, so the values are stored
     * and init applies them at its end.
     */
    public void setStartEndTimes(final double startSeconds, final double endSeconds) {
        if (m_initialized) {
            final float length = m_videoLength;
            final float leftOffset = m_lineStartOffset;
            // The offset is added and subtracted again, so this is just the line width. Example:
            // offset 20, width 960, length 30 s, start 6 s gives 6 / 30 * 960 + 20 = 212 px.
            final float totalWidth = (m_totalLineWidth + leftOffset) - leftOffset;
            m_startDragArrowXPositions[0] = (float)startSeconds / length * totalWidth + leftOffset;
            m_endDragArrowXPositions[0] = leftOffset + totalWidth * ((float)endSeconds / length);
            // Converts each arrow to a percentage (0 is segment 0's start, 1 its end); each call
            // also sends onVideoTrimSettingsUpdated to the listener.
            setPercentageFromXPosition(0);
            setPercentageFromXPosition(1);
            calculateLinePositionsFromArrowPositions();
            calculateDurationBox();
            invalidate();
        } else {
            m_initialStartSeconds = startSeconds;
            m_initialEndSeconds = endSeconds;
        }
    }

    /**
     * Works in pixels per second over the full view width. Example: 1000 px and 20 s give 1000 /
     * 20 * 2 = 100 px; a 1 s video would give 2000 px, which is capped at 1000. Before init the
     * width is 0, so init calls this again once the width is known.
     */
    public void setVideoLength(final float videoLength) {
        m_videoLength = videoLength;
        final float totalWidth = m_totalWidth;
        m_minStartEndArrowDif = totalWidth / videoLength * MIN_VIDEO_LENGTH_SECONDS;
        if (m_minStartEndArrowDif > totalWidth) {
            m_minStartEndArrowDif = totalWidth;
        }
    }
    
    private void init() {
        if (m_initialized) {
            return;
        }
        m_initialized = true;
        m_draggingArrow = -1;
        m_totalWidth = getWidth();
        m_totalHeight = getHeight();

        m_topPadding = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_view_top_padding);
        m_centerY = m_topPadding + (m_totalHeight - m_topPadding) / 2f;

        m_dragArrowsWidth = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_arrow_width);
        m_dragArrowsHeight = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_arrow_height);

        m_dragArrowsHalfWidth = m_dragArrowsWidth / 2;
        m_dragArrowsHalfHeight= m_dragArrowsHeight/ 2;

        m_dragArrowsTouchWidth = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_arrow_touch_width);

        m_includedLineWidth = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_line_width_included);
        m_excludedLineWidth = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_line_width_excluded);

        m_progressBarWidth = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_progress_bar_width);
        m_progressBarHeight = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_progress_bar_height);

        m_durationBoxWidth = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_duration_box_width);
        m_durationBoxHeight = getResources().getDimensionPixelSize(R.dimen.camera_video_preview_trim_duration_box_height);

        m_durationTextSize = getResources().getDimensionPixelSize(R.dimen.camera_text_size);

        // With no video length yet, a fixed pixel gap from resources is used instead.
        if (m_videoLength > 0) {
            setVideoLength(m_videoLength);
        } else {
            m_minStartEndArrowDif = getResources()
                    .getDimensionPixelSize(R.dimen.camera_video_preview_min_arrow_dif);
        }

        m_includedLineColor = ContextCompat.getColor(getContext(), R.color.camera_trim_line_color_included);
        m_excludedLineColor = ContextCompat.getColor(getContext(), R.color.camera_trim_line_color_excluded);
        m_arrowColor = ContextCompat.getColor(getContext(), R.color.camera_trim_arrow_color);
        m_progressBarColor = ContextCompat.getColor(getContext(), R.color.camera_trim_progress_bar_color);
        m_textColor = ContextCompat.getColor(getContext(), R.color.dark_text);

        m_lineStartOffset = m_dragArrowsTouchWidth / 2;
        m_totalLineWidth = m_totalWidth - 2 * m_lineStartOffset;
        m_durationArrowPath = new Path();

        // Starts with one segment spanning 0–100%; the arrays must exist before onDraw and touch
        // handling index them.
        m_startPercentages = new ArrayList<>();
        m_endPercentages = new ArrayList<>();
        m_startPercentages.add(0f);
        m_endPercentages.add(100f);
        calculateLineAndArrowPositionsFromPercentages();

        m_lineIncludedPaint = new Paint();
        m_lineIncludedPaint.setAntiAlias(true);
        m_lineIncludedPaint.setStyle(Paint.Style.STROKE);
        m_lineIncludedPaint.setStrokeWidth(m_includedLineWidth);
        m_lineIncludedPaint.setColor(m_includedLineColor);
        m_lineExcludedPaint = new Paint();
        m_lineExcludedPaint.setAntiAlias(true);
        m_lineExcludedPaint.setStyle(Paint.Style.STROKE);
        m_lineExcludedPaint.setStrokeWidth(m_excludedLineWidth);
        m_lineExcludedPaint.setColor(m_excludedLineColor);

        m_arrowPaint = new Paint();
        m_arrowPaint.setAntiAlias(true);
        m_arrowPaint.setStyle(Paint.Style.FILL);
        m_arrowPaint.setColor(m_arrowColor);

        m_progressBarPaint = new Paint();
        m_progressBarPaint.setAntiAlias(true);
        m_progressBarPaint.setStyle(Paint.Style.STROKE);
        m_progressBarPaint.setColor(m_progressBarColor);
        m_progressBarPaint.setStrokeWidth(m_progressBarWidth);

        m_durationBoxPaint = new Paint();
        m_durationBoxPaint.setAntiAlias(true);
        m_durationBoxPaint.setStyle(Paint.Style.FILL);
        m_durationBoxPaint.setColor(m_arrowColor);

        m_durationBoxRect = new RectF(0, 0, 0, 0);

        m_durationTextPaint = new Paint();
        m_durationTextPaint.setAntiAlias(true);
        m_durationTextPaint.setColor(m_textColor);

        final Typeface typeface = TypefaceManager.get()
                .getTypeface(getResources().getString(R.string.opensans_regular));
        m_durationTextPaint.setTypeface(typeface);
        m_durationTextPaint.setTextSize(m_durationTextSize);

        m_trianglesPath = new Path();
        setOnTouchListener(this);

        // Applies start/end times requested before the view was laid out; m_initialized is already
        // true here, so setStartEndTimes takes its immediate branch.
        if (m_initialStartSeconds != null && m_initialEndSeconds != null) {
            setStartEndTimes(m_initialStartSeconds, m_initialEndSeconds);
        } 
    }

    /**
     * Places the duration label over segment 0. An all-zero rect means hidden, and onDraw checks
     * right > 0 for that.
     */
    private void calculateDurationBox() {
        if (m_startPercentages == null
                || m_startPercentages.size() == 0
                || m_videoLength == 0
                || (m_startPercentages.get(0) <= 1f && m_endPercentages.get(0) >= 99f)) {
            m_durationBoxRect.left = 0;
            m_durationBoxRect.right = 0;
            m_durationBoxRect.top = 0;
            m_durationBoxRect.bottom = 0;
            return;
        }

        final float arrowStart = m_startDragArrowXPositions[0];
        final float arrowEnd = m_endDragArrowXPositions[0];
        // Horizontal midpoint between segment 0's start and end arrows; both the box and its
        // pointer are centred on it.
        final float arrowX = arrowStart + (arrowEnd - arrowStart) / 2;

        final float startPercent = m_startPercentages.get(0);
        final float endPercent = m_endPercentages.get(0);

        // Example: 10% to 40% of a 30 s clip gives 0.3 * 30 = 9 s.
        final float durationSeconds = (endPercent - startPercent) / 100 * m_videoLength;
        
        m_durationBoxRect.left = arrowX - m_durationBoxWidth / 2;
        m_durationBoxRect.right = m_durationBoxRect.left + m_durationBoxWidth;
        // The top sits 1.5 box heights above the line, so the bottom is half a box height above
        // it, which leaves room for the pointer.
        m_durationBoxRect.top = m_centerY - m_durationBoxHeight * 1.5f;
        m_durationBoxRect.bottom = m_durationBoxRect.top + m_durationBoxHeight;
        // The cast truncates, so 12.7 s shows as "0:12" and 9 s as "0:09".
        m_durationString = String.format("0:%02d", (int) durationSeconds);

        // the pointer below the box reaches down to the slider line
        final float arrowHeight = m_centerY - m_durationBoxRect.bottom;
        final float triangleHalfWidth = arrowHeight / 2;
        // The base is drawn 1 px inside the box so that no seam shows between the box and its
        // pointer.
        final float arrowPeakOffset = 1;
        m_durationArrowPath.rewind();
        m_durationArrowPath.moveTo(arrowX - triangleHalfWidth, m_durationBoxRect.bottom - arrowPeakOffset);
        m_durationArrowPath.lineTo(arrowX, m_durationBoxRect.bottom + arrowHeight);
        m_durationArrowPath.lineTo(arrowX + triangleHalfWidth, m_durationBoxRect.bottom - arrowPeakOffset);
        m_durationArrowPath.lineTo(arrowX - triangleHalfWidth, m_durationBoxRect.bottom - arrowPeakOffset);
    }

    /**
     * With no video length the playtime is zeroed and the x position is left unchanged. Example:
     * 15 s of 30 s puts the tick at the line start plus half the line width.
     */
    private void calculateProgressBarXPosition() {
        if (m_videoLength == 0) {
            m_currentPlaytimeSeconds = 0;
            return;
        }
        final float percent = m_currentPlaytimeSeconds / m_videoLength;

        m_progressBarX = m_lineStartOffset + m_totalLineWidth * percent;
    }

    /**
     * Sizes the arrays from the current segment count, then fills them. This must run whenever the
     * number of segments changes, because the fill step reuses the existing arrays.
     */
    private void calculateLineAndArrowPositionsFromPercentages() {
        m_lineXPositions = null;
        m_startDragArrowXPositions = null;
        m_endDragArrowXPositions = null;

        m_startDragArrowXPositions = new float[m_startPercentages.size()];
        m_endDragArrowXPositions = new float[m_endPercentages.size()];
        m_lineXPositions = new float[m_startDragArrowXPositions.length * 2 + 2];

        calculateLinePositionsFromArrowPositions();
    }

    /**
     * Despite the name, arrow x values are recomputed here from the percentages, then copied into
     * the breakpoints. Example with one segment at 25–75% on a 400 px line offset 20: [20, 120,
     * 320, 420].
     */
    private void calculateLinePositionsFromArrowPositions() {
        int lineCounter = 1;
        m_lineXPositions[0] = m_lineStartOffset;

        for (int i = 0; i < m_startPercentages.size(); i++) {
            final float startPer = m_startPercentages.get(i);
            final float endPer = m_endPercentages.get(i);

            m_startDragArrowXPositions[i] = m_lineStartOffset + (startPer / 100 * m_totalLineWidth);
            m_endDragArrowXPositions[i] = m_lineStartOffset + (endPer / 100 * m_totalLineWidth);

            m_lineXPositions[lineCounter] = m_startDragArrowXPositions[i];
            lineCounter++;
            m_lineXPositions[lineCounter] = m_endDragArrowXPositions[i];
            lineCounter++;
        }
        m_lineXPositions[lineCounter] = m_lineStartOffset + m_totalLineWidth;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Lazy setup happens here because getWidth and getHeight are only meaningful once the view
        // has been laid out.
        if (!m_initialized) {
            init();
        }

        // n+1 breakpoints give n pieces. Even pieces (before the first start, between segments,
        // after the last end) use the excluded paint and odd pieces use the included paint; pieces
        // of zero length are skipped.
        final int lineCount = m_lineXPositions.length - 1;
        for (int i = 0; i < lineCount; i++) {
            final float startX = m_lineXPositions[i];
            final float endX = m_lineXPositions[i + 1];
            if (endX > startX) {
                final Paint paint = i % 2 == 0 ? m_lineExcludedPaint : m_lineIncludedPaint;
                canvas.drawLine(startX, m_centerY, endX, m_centerY, paint);
            }
        }

        // m_progressBarX starts at 0, below the line start whenever the offset is positive, so the
        // tick stays hidden until a playtime has been set.
        if (m_showProgressBar && m_progressBarX >= m_lineStartOffset) {
            canvas.drawLine(
                    m_progressBarX,
                    m_centerY - (m_progressBarHeight / 2),
                    m_progressBarX,
                    m_centerY + (m_progressBarHeight / 2),
                    m_progressBarPaint);
        }

        for (int i = 0; i < m_startDragArrowXPositions.length; i++) {
            final float startX = m_startDragArrowXPositions[i];
            final float endX = m_endDragArrowXPositions[i];

            m_trianglesPath.rewind();
            // Start arrows point right, with the tip half an arrow width past startX.
            m_trianglesPath.moveTo(startX - m_dragArrowsHalfWidth, m_centerY - m_dragArrowsHalfHeight);
            m_trianglesPath.lineTo(startX + m_dragArrowsHalfWidth, m_centerY);
            m_trianglesPath.lineTo(startX - m_dragArrowsHalfWidth, m_centerY + m_dragArrowsHalfHeight);
            m_trianglesPath.lineTo(startX - m_dragArrowsHalfWidth, m_centerY - m_dragArrowsHalfHeight);
            canvas.drawPath(m_trianglesPath, m_arrowPaint);

            m_trianglesPath.rewind();
            // End arrows point left, with the tip half an arrow width before endX.
            m_trianglesPath.moveTo(endX - m_dragArrowsHalfWidth, m_centerY);
            m_trianglesPath.lineTo(endX + m_dragArrowsHalfWidth, m_centerY - m_dragArrowsHalfHeight);
            m_trianglesPath.lineTo(endX + m_dragArrowsHalfWidth, m_centerY + m_dragArrowsHalfHeight);
            m_trianglesPath.lineTo(endX - m_dragArrowsHalfWidth, m_centerY);
            canvas.drawPath(m_trianglesPath, m_arrowPaint);

        }

        if (m_durationBoxRect.right > 0) {
            canvas.drawRoundRect(m_durationBoxRect, 5.0f, 5.0f, m_durationBoxPaint);
            canvas.drawText(m_durationString,
                    m_durationBoxRect.left
                            + (m_durationBoxRect.right - m_durationBoxRect.left) * 0.2f,
                    m_durationBoxRect.top
                            + (m_durationBoxRect.bottom - m_durationBoxRect.top) * 0.77f,
                    m_durationTextPaint);
            canvas.drawPath(m_durationArrowPath, m_arrowPaint);
        }
    }

    // Arrow indices: even = start arrow of segment index / 2, odd = end arrow of segment index / 2.
    private int getArrowIndexForPress(final MotionEvent motionEvent) {
        int result = -1;
        final float touchX  = motionEvent.getX();

        float lowestDelta = 100000;

        for (int i = 0; i < m_startDragArrowXPositions.length; i++) {
            final float startX = m_startDragArrowXPositions[i];
            final float endX = m_endDragArrowXPositions[i];

            final float startDifAbs = Math.abs(touchX - startX);
            final float endDifAbs = Math.abs(touchX - endX);

            if (startDifAbs < lowestDelta && startDifAbs < m_dragArrowsTouchWidth) {
                result = i * 2;
                lowestDelta = startDifAbs;
            }
            if (endDifAbs < lowestDelta && endDifAbs < m_dragArrowsTouchWidth) {
                result = i * 2 + 1;
                lowestDelta = endDifAbs;
            }
        }

        return result;
    }

    /**
     * Converts one arrow's x back to a percentage, then reports copies of every segment's
     * percentages, with index i pairing start and end of segment i.
     */
    private void setPercentageFromXPosition(final int draggingArrow) {
        if (draggingArrow % 2 == 0) {
            m_startPercentages.set(draggingArrow / 2, (m_startDragArrowXPositions[draggingArrow / 2] - m_lineStartOffset) / m_totalLineWidth * 100);
        } else {
            m_endPercentages.set(draggingArrow / 2, (m_endDragArrowXPositions[draggingArrow / 2] - m_lineStartOffset) / m_totalLineWidth * 100);
        }

        if (m_videoTrimSliderViewListener != null) {
            final Float[] startPers = new Float[m_startPercentages.size()], endPers = new Float[m_endPercentages.size()];
            m_startPercentages.toArray(startPers);
            m_endPercentages.toArray(endPers);
            m_videoTrimSliderViewListener.onVideoTrimSettingsUpdated(startPers, endPers);
        }
    }

    private void performArrowDragAction(final MotionEvent motionEvent) {
        if (m_draggingArrow < 0) {
            return;
        }
        // Bounds are taken before the arrow moves, so they come only from its neighbours. Example:
        // segment 0's end at 500 px with a 100 px gap limits its start to the range from the line
        // start to 400 px.
        final float lastDragX = getLastDraggerPosition(m_draggingArrow);
        final float nextDragX = getNextDraggerPosition(m_draggingArrow);

        if (m_draggingArrow % 2 == 0) {
            m_startDragArrowXPositions[m_draggingArrow / 2] = motionEvent.getX();
            if (m_startDragArrowXPositions[m_draggingArrow / 2] < lastDragX) {
                m_startDragArrowXPositions[m_draggingArrow / 2] = lastDragX;
            } else if (m_startDragArrowXPositions[m_draggingArrow / 2] > nextDragX) {
                m_startDragArrowXPositions[m_draggingArrow / 2] = nextDragX;
            }
        } else {
            m_endDragArrowXPositions[m_draggingArrow / 2] = motionEvent.getX();
            if (m_endDragArrowXPositions[m_draggingArrow / 2] < lastDragX) {
                m_endDragArrowXPositions[m_draggingArrow / 2] = lastDragX;
            } else if (m_endDragArrowXPositions[m_draggingArrow / 2] > nextDragX) {
                m_endDragArrowXPositions[m_draggingArrow / 2] = nextDragX;
            }
        }

        // The percentage is stored first because the next call rebuilds all arrow x values from
        // the percentages.
        setPercentageFromXPosition(m_draggingArrow);
        calculateLinePositionsFromArrowPositions();
        calculateDurationBox();
        invalidate();
    }

    /**
     * Upper bound for a drag. A start arrow stops one gap before its own end arrow. The last end
     * arrow stops at the line end. Any other end arrow stops one gap before the next segment's
     * start.
     */
    private float getNextDraggerPosition(final int draggingArrow) {
        if (draggingArrow % 2 == 0) {
            return m_endDragArrowXPositions[draggingArrow / 2] - m_minStartEndArrowDif;
        } else {
            if (draggingArrow / 2 >= m_endDragArrowXPositions.length - 1) {
                return m_lineStartOffset + m_totalLineWidth;
            } else {
                return m_startDragArrowXPositions[(draggingArrow / 2) + 1] - m_minStartEndArrowDif;
            }
        }
    }

    /**
     * Lower bound for a drag. An end arrow stops one gap after its own start arrow, and the first
     * start arrow stops at the line start. Other start arrows get a bound derived from the
     * previous segment's end arrow.
     */
    private float getLastDraggerPosition(final int draggingArrow) {
        if (draggingArrow % 2 == 1) {
            return m_startDragArrowXPositions[draggingArrow / 2] + m_minStartEndArrowDif;
        } else {
            if (draggingArrow / 2 <= 0) {
                return m_lineStartOffset;
            } else {
                return m_endDragArrowXPositions[(draggingArrow / 2) - 1] - m_minStartEndArrowDif;
            }
        }
    }

    /**
     * Applies the lift position like a move, then reports the final trim only if an arrow was
     * being dragged; a lift with nothing picked changes nothing.
     */
    private void performArrowReleaseAction(final MotionEvent motionEvent) {
        performArrowDragAction(motionEvent);
        if (m_draggingArrow >= 0) {
            m_draggingArrow = -1;
            if (m_videoTrimSliderViewListener != null) {
                final Float[] startPers = new Float[m_startPercentages.size()], endPers = new Float[m_endPercentages.size()];
                m_startPercentages.toArray(startPers);
                m_endPercentages.toArray(endPers);
                m_videoTrimSliderViewListener.onVideoTrimSliderFinished(startPers, endPers);
            }
        }
    }

    /**
     * Only single-pointer events are handled. Returning true consumes every event, which is what
     * makes the move and up events of a gesture arrive after its down event.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 1) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_draggingArrow = getArrowIndexForPress(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    performArrowDragAction(motionEvent);
                    break;
                case MotionEvent.ACTION_UP:
                    performArrowReleaseAction(motionEvent);
                    break;
            }
        }
        return true;
    }

    /**
     * Both callbacks receive percentages of the line width from 0 to 100. Updated fires for each
     * arrow change during a drag or setStartEndTimes, and Finished fires once when a drag ends.
     */
    public interface VideoTrimSliderViewListener {

        void onVideoTrimSettingsUpdated(final Float[] startPercentPoints, final Float[] endPercentPoints);

        void onVideoTrimSliderFinished(final Float[] startPercentPoints, final Float[] endPercentPoints);
    }
}
