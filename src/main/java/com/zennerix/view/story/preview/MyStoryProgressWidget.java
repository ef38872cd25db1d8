/*
 * Draws a segmented playback bar, one segment per StoryCropPhoto along the bottom of the view.
 * Segments already played use the light paint and those still ahead use the dark one, with the
 * current segment split at its played fraction. Layout is computed on the first onDraw that finds
 * photos supplied by setThumbs; until then updateCurrentPlaytimeSeconds is ignored. Times
 * accumulate each item's duration minus, from the second item on, its startTransitionDurationTime,
 * so neighbours overlap by their transition. A touch down maps its x to a segment and a fraction,
 * converts that to seconds on the same timeline and reports it through ProgressListener.
 */
package com.zennerix.view.story.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.util.stories.StoryItemDownloadManager;

import java.util.ArrayList;

public class MyStoryProgressWidget extends View implements View.OnTouchListener {

	/**
	 * Receives seeks chosen by touch, as seconds from the start of the whole story timeline
	 * computed with the same overlap rule as the drawing.
	 */
	public interface ProgressListener {
		void onUserSelectedTime(final double playtimeSeconds);
	}

	private static final String TAG = "MyStoryProgressWidget";

	/**
	 * Pixel gap placed before the first segment and between neighbouring segments.
	 */
	private static final double THUMB_PADDING = 2.0;

	private RectF[] m_thumbRects;

	/**
	 * Set once by init and never reset, so counts, rects and total time stay those of the photo
	 * list present at the first successful draw.
	 */
	private boolean m_initialized;

	private boolean m_cleanedUp;

	private float m_totalWidth;

	private float m_totalHeight;

	private float m_centerX;

	private float m_centerY;

	private int m_thumbCount;

	private float m_thumbHeight;

	private float m_contentWidth;

	private double m_currentPlaytimeSeconds;

	private double m_totalPlaytimeSeconds;

	private float m_offsetX;

	private float m_eachThumbWidth;

	private float m_eachThumbHeight;

	/**
	 * Fraction in 0..1 of the current segment already played, which onDraw uses to split that
	 * segment.
	 */
	private float m_currentItemPlayedPortion;

	private StoryCropPhoto[] m_storyCropPhotos;
	
	private RectF m_highlightedThumbHalfRect;

	private Paint m_lightPaint;

	private Paint m_darkPaint;

	/**
	 * Segments with a higher index draw dark, lower ones light; this one draws split.
	 */
	private int m_currentPlayingIndex;

	/**
	 * Reused every frame so onDraw allocates nothing.
	 */
	private RectF m_firstPartDrawRect;

	private RectF m_lastPartDrawRect;

	private ProgressListener m_progressListener;

	private StoryItemDownloadManager m_storyDownloadManager;

	/**
	 * Default constructor used to instantiate through code.
	 *
	 * @param context
	 * 		   Instance of Context.
	 */
	public MyStoryProgressWidget(final Context context) {
		this(context, null);
	}

	/**
	 * Constructor with XML attributes support.
	 *
	 * @param context
	 * 		   Instance of Context.
	 *
	 * @param attrs
	 * 		   Collection of attributes passed to view.
	 */
	public MyStoryProgressWidget(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor with XML attributes and defStyle int value.
	 *
	 * @param context
	 * 		   Instance of Context.
	 *
	 * @param attrs
	 * 		   Collection of attributes passed to view.
	 *
	 * @param defStyle
	 * 		   The default style to apply to this view. If 0, no style will be applied (beyond what is
	 * 		   included in the theme). This may either be an attribute resource, whose value will be
	 * 		   retrieved from the current theme, or an explicit style resource.
	 *
	 */
	public MyStoryProgressWidget(
		final Context context,
		final AttributeSet attrs,
		final int defStyle) {

		super(context, attrs, defStyle);
	}

	/**
	 * Run from onDraw so getWidth and getHeight already hold laid-out sizes; it does nothing until
	 * photos are set.
	 */
	private void init() {
		if (!m_initialized && m_storyCropPhotos != null) {
			m_initialized = true;

			m_totalWidth = getWidth();
			m_totalHeight = getHeight();

			m_centerX = m_totalWidth / 2f;
			m_centerY = m_totalHeight / 2f;

			m_thumbCount = m_storyCropPhotos.length;

			m_thumbHeight = getContext().getResources().getDimensionPixelSize(R.dimen.my_story_progress_bar_thumb_height);

			m_thumbRects = new RectF[m_thumbCount];

			double headTime = 0;

			for (int i = 0; i < m_thumbCount; i++) {
				StoryCropPhoto storyCropPhoto = m_storyCropPhotos[i];

				// For durations 5, 4 and 6 with transitions of 1 on the later two, headTime goes
				// 5, 5-1+4=8, 8-1+6=13, so the total is 13 seconds.
				headTime = headTime - (i > 0 ? storyCropPhoto.startTransitionDurationTime : 0) + storyCropPhoto.getDuration();

				m_thumbRects[i] = new RectF();
			}

			m_firstPartDrawRect = new RectF();
			m_lastPartDrawRect = new RectF();

			m_totalPlaytimeSeconds = headTime;
			m_currentPlaytimeSeconds = 0.0f;

			m_eachThumbHeight = m_totalHeight;

			m_lightPaint = new Paint();
			m_lightPaint.setStyle(Paint.Style.FILL);
			m_lightPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

			m_darkPaint = new Paint();
			m_darkPaint.setStyle(Paint.Style.FILL);
			m_darkPaint.setColor(ContextCompat.getColor(getContext(), R.color.semi_transparent_grey));

			// Must precede updateXOffsetForTime, which reads m_eachThumbWidth.
			updateThumbRects();

			updateXOffsetForTime(0.0f);

			setOnTouchListener(this);
		}
	}

	public void setStoryItemDownloadManager(final StoryItemDownloadManager storyItemDownloadManager) {
		m_storyDownloadManager = storyItemDownloadManager;
	}

	public void setProgressListener(final ProgressListener progressListener) {
		m_progressListener = progressListener;
	}

	private void updateThumbRects() {

		// Floored to whole pixels; a 302-pixel view with three thumbs gives floor(300 / 3) = 100
		// per segment.
		m_eachThumbWidth = (float)Math.floor((m_totalWidth - THUMB_PADDING) / m_thumbCount);

		for (int i = 0; i < m_thumbCount; i++) {

			float eachWidth = (float) ((m_eachThumbWidth + THUMB_PADDING) * i + THUMB_PADDING);

			m_thumbRects[i].left = eachWidth;
			// Segments occupy only the bottom m_thumbHeight pixels of the view.
			m_thumbRects[i].top = m_totalHeight - m_thumbHeight;
			m_thumbRects[i].right = m_thumbRects[i].left + m_eachThumbWidth;
			m_thumbRects[i].bottom = m_totalHeight;
		}
	}

	public void setThumbs(final ArrayList<StoryCropPhoto> thumbImageUrls) {

		m_storyCropPhotos = new StoryCropPhoto[thumbImageUrls.size()];

		m_storyCropPhotos = thumbImageUrls.toArray(m_storyCropPhotos);

		// The redraw is what triggers init, on the first draw after photos are set.
		invalidate();
	}

	public void updateCurrentPlaytimeSeconds(final float currentPlaytimeSeconds) {
		// Times arriving before the first initialized draw are dropped, not queued.
		if (!m_initialized) {
			return;
		}

		updateXOffsetForTime(currentPlaytimeSeconds);

		m_currentPlaytimeSeconds = currentPlaytimeSeconds;

		invalidate();
	}

	/**
	 * Finds the first item whose accumulated end exceeds the time. With 5, 4 and 6 and transitions
	 * of 1, time 6 skips item 0 (end 5), then stops at item 1 (end 8), giving perc (6-5)/(8-5) =
	 * 0.33.
	 */
	private void updateXOffsetForTime(final double currentPlaytimeSeconds) {

		double startTime = 0, endTime = 0;
		double perc = 0;
		int i = 0;
		for(; i < m_storyCropPhotos.length; i++) {
			StoryCropPhoto storyCropPhoto = m_storyCropPhotos[i];
			endTime = endTime - (i > 0 ? storyCropPhoto.startTransitionDurationTime : 0) + storyCropPhoto.getDuration();

			if (endTime > currentPlaytimeSeconds) {
				m_currentPlayingIndex = i;

				perc = (currentPlaytimeSeconds - startTime) / (endTime - startTime);

				break;
			}

			startTime = endTime;
		}

		// A time at or past the total runs off the end, so the index resets to 0 with perc 0 and
		// every segment draws dark, as at the start.
		if (i == m_storyCropPhotos.length)
			m_currentPlayingIndex = 0;

		m_currentItemPlayedPortion = (float) perc;
		m_offsetX = (float) (i * m_eachThumbWidth + THUMB_PADDING + m_eachThumbWidth * perc);
	}

	public void cleanUp() {
		m_cleanedUp = true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// The first draw performs initialization.
		if (!m_initialized) {
			init();
		}

		for (int i = 0; i < m_thumbCount; i++) {
			RectF eachRect = m_thumbRects[i];

			if (m_currentPlayingIndex < i) {
				canvas.drawRect(eachRect, m_darkPaint);
			}
			else if (m_currentPlayingIndex == i) {

				m_firstPartDrawRect.left = eachRect.left;
				m_firstPartDrawRect.top = eachRect.top;
				// For a segment from 104 to 204 with portion 0.33, the light part ends near 137.
				m_firstPartDrawRect.right = eachRect.left + (eachRect.right - eachRect.left) * m_currentItemPlayedPortion;
				m_firstPartDrawRect.bottom = eachRect.bottom;

				m_lastPartDrawRect.left = m_firstPartDrawRect.right;
				m_lastPartDrawRect.top = m_firstPartDrawRect.top;
				m_lastPartDrawRect.right = eachRect.right;
				m_lastPartDrawRect.bottom = m_firstPartDrawRect.bottom;

				canvas.drawRect(m_firstPartDrawRect, m_lightPaint);
				canvas.drawRect(m_lastPartDrawRect, m_darkPaint);

			}
			else {
				canvas.drawRect(eachRect, m_lightPaint);
			}
		}
	}

	public void onUserSelectedXPosition(final float xPosition) {
		// Divides by segment width plus gap; x = 150 with 100-pixel segments gives 150 / 102 →
		// index 1. Small negative x truncates to index 0.
		int index = (int)(xPosition / (m_eachThumbWidth + THUMB_PADDING));

		if (index >= 0 && index < m_storyCropPhotos.length) {
			double headTime = 0;
			// Sums items before the touched one, giving that item's start on the timeline.
			for (int i = 0; i < index; i++) {
				StoryCropPhoto storyCropPhoto = m_storyCropPhotos[i];

				headTime = headTime - (i > 0 ? storyCropPhoto.startTransitionDurationTime : 0) + storyCropPhoto.getDuration();
			}

			StoryCropPhoto storyCropPhoto = m_storyCropPhotos[index];
			RectF rect = m_thumbRects[index];

			// Clamped to 0..1 so a touch in a gap or the leading pad maps to a segment edge.
			double perc = Math.min(
							Math.max((xPosition - rect.left) / (rect.right - rect.left), 0.0f)
						, 1.0);

			// For index 1 at perc 0.5 in the 5/4/6 example: 5 + (4-1) * 0.5 = 6.5 seconds.
			headTime += (storyCropPhoto.getDuration() - (index > 0 ? storyCropPhoto.startTransitionDurationTime : 0)) * perc;

			// Without a listener, a touch is computed and then discarded.
			if (m_progressListener != null)
				m_progressListener.onUserSelectedTime(headTime);
		}
	}

	@Override
	public boolean onTouch(
		final View view,
		final MotionEvent motionEvent) {

		// Only the initial press seeks; moves and lifts are ignored, so dragging does not scrub.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			onUserSelectedXPosition(motionEvent.getX());

		// Consumes every event so the whole gesture stays with this view.
		return true;
	}
}
