/*
 * Draws a round camera shutter button and turns touches on it into either a photo tap or a
 * press-and-hold video recording. A press shorter than the tap time, with no recording running,
 * becomes a click: the button disables itself and tells the listener, which later calls
 * postCameraSnapTaken to play an expanding, fading flash circle and cameraSnapFinished or
 * postCameraSnapFailed to re-enable it. A press still held after the tap time sets the recording
 * flag and reports onRecordStarted. The host must then call recordingStarted, which runs a linear
 * animation over the maximum video duration that fills the inner arc and reports elapsed time.
 * Releasing, cancelling or reaching the animation's end all go through stopRecording.
 */
package com.zennerix.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.ThreadUtil;
import com.zennerix.view.PPAnimation;

import java.util.Date;

public class CameraButtonView extends View implements View.OnClickListener, View.OnTouchListener, PPAnimation.PPAnimationListener
{
	// Constants.
	private static final long SNAP_ANIMATION_DURATION_MILLIS = 300;
	/**
	 * Serves two roles: the delay before a held press starts recording, and the upper bound on
	 * press length for a release to count as a tap.
	 */
	private static final long BUTTON_CLICK_TAP_TIME_MILLIS = 300;
	/**
	 * Duration of the recording progress animation; when it finishes, onAnimationFinished calls
	 * stopRecording, so this also caps how long one recording can run.
	 */
	public static final long MAX_VIDEO_DURATION_MILLIS = 30300;

	// Sizing/dimensions.
	private float m_totalWidth;
	private float m_totalHeight;
	private float m_outerRingThickness;
	private float m_recordDotWidth;
	private float m_recordDotHeight;
	private Paint m_recordDotPaint;
	private Rect m_recordDotRect;
	private Paint m_outerRingPaint;
	private Paint m_outerRingRecordingPaint;
	private Paint m_outerRingDisabledPaint;
	private Rect m_outerRingRect;
	private float m_innerRingThickness;
	private Paint m_innerRingPaint;
	private RectF m_innerRingRect;
	private float m_outerInnerRingGap;
	/**
	 * Fraction of the recording animation reached, 0 to 1, turned into the inner arc's sweep angle
	 * in onDraw.
	 */
	private float m_cameraRecordAnimationPercentage;

	/**
	 * While true, onDraw draws the flash circle instead of the centre dot.
	 */
	private boolean m_animatingSnapshot;
	private float m_currentSnapAnimationAlpha;
	/**
	 * Flash circle size, drawn at 0.6 of this as its radius.
	 */
	private float m_currentSnapAnimationCircleSize;
	private Paint m_currentSnapAnimationPaint;
	private float m_minSnapAnimationCircleSize;
	private float m_maxSnapAnimationCircleSize;

	// Members.
	private CameraButtonListener m_cameraButtonListener;
	/**
	 * Non-null only while a snapshot flash runs; startCameraSnapAnimation uses this to refuse a
	 * second flash, and the animation callbacks compare against it by identity.
	 */
	PPAnimation m_snapshotAnimation;
	private boolean m_recording;
	/**
	 * Non-null while the recording progress animation runs; startRecording refuses to start again
	 * while it is set.
	 */
	PPAnimation m_recordAnimation;
	/**
	 * Wall-clock milliseconds when recordingStarted ran; elapsed recording time is measured from
	 * it.
	 */
	private long m_recordStartedTime;
	private boolean m_buttonDown;
	/**
	 * Time of the latest press; it also identifies that press, so the delayed check in
	 * onButtonDown can tell whether it still belongs to the current press.
	 */
	private long m_buttonPressTime;

	///////////////////////////////////////////////////////////////////////////////////////////
	// Construction/Initialization.
	///////////////////////////////////////////////////////////////////////////////////////////
	public CameraButtonView(Context context)
	{
		this(context, null);
	}

	public CameraButtonView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CameraButtonView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Initialize.
		init();
	}

	// Initialize this view.
	private void init()
	{
		// Build pre-defined dimensions.
		m_totalWidth = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_height);
		m_totalHeight = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_width);
		m_outerRingThickness = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_outer_ring_thickness);
		m_recordDotWidth = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_record_dot_width);
		m_recordDotHeight = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_record_dot_height);
		m_innerRingThickness = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_inner_ring_thickness);
		m_outerInnerRingGap = getContext().getResources().getDimensionPixelSize(R.dimen.camera_button_outer_inner_ring_gap);
		float halfWidth = m_totalWidth / 2;
		float halfHeight = m_totalHeight / 2;

		// Other properties.
		m_animatingSnapshot = false;
		// The flash is meant to grow from the record dot's width up to the full button width.
		m_minSnapAnimationCircleSize = m_recordDotWidth;
		m_maxSnapAnimationCircleSize = m_totalWidth;
		m_currentSnapAnimationAlpha = 0.0f;
		m_currentSnapAnimationCircleSize = m_minSnapAnimationCircleSize;

		// Build paints.
		m_currentSnapAnimationPaint = new Paint();
		m_currentSnapAnimationPaint.setAntiAlias(true);
		m_currentSnapAnimationPaint.setStyle(Paint.Style.FILL);
		m_currentSnapAnimationPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_outer_ring));

		// Build areas for drawing.
		m_outerRingRect = new Rect(0, 0, (int)m_totalWidth, (int)m_totalHeight);
		// Inset by the outer ring, the gap and half the inner stroke, because a stroke is centred
		// on its path; this keeps the whole inner stroke inside the gap.
		m_innerRingRect = new RectF(
			m_outerRingThickness + m_outerInnerRingGap + m_innerRingThickness / 2,
			m_outerRingThickness + m_outerInnerRingGap + m_innerRingThickness / 2,
			m_totalWidth - (m_outerRingThickness + m_outerInnerRingGap + m_innerRingThickness / 2),
			m_totalHeight - (m_outerRingThickness + m_outerInnerRingGap + m_innerRingThickness / 2));
		// A rectangle of dot width by dot height centred on the button; onDraw uses only its
		// centre, and the dot's radius comes from the width alone.
		m_recordDotRect = new Rect(
			(int)(halfWidth - m_recordDotWidth / 2),
			(int)(halfHeight - m_recordDotHeight / 2),
			(int)(halfWidth + m_recordDotWidth / 2),
			(int)(halfHeight + m_recordDotHeight / 2));
		m_recordDotPaint = new Paint();
		m_recordDotPaint.setAntiAlias(true);
		m_recordDotPaint.setStyle(Paint.Style.FILL);
		m_recordDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_rec_button));
		m_outerRingPaint = new Paint();
		m_outerRingPaint.setAntiAlias(true);
		m_outerRingPaint.setStyle(Paint.Style.STROKE);
		m_outerRingPaint.setStrokeWidth(m_outerRingThickness);
		m_outerRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_outer_ring));
		m_outerRingRecordingPaint = new Paint();
		m_outerRingRecordingPaint.setAntiAlias(true);
		m_outerRingRecordingPaint.setStyle(Paint.Style.STROKE);
		m_outerRingRecordingPaint.setStrokeWidth(m_outerRingThickness);
		m_outerRingRecordingPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_outer_ring_recording));
		m_outerRingDisabledPaint = new Paint();
		m_outerRingDisabledPaint.setAntiAlias(true);
		m_outerRingDisabledPaint.setStyle(Paint.Style.STROKE);
		m_outerRingDisabledPaint.setStrokeWidth(m_outerRingThickness);
		m_outerRingDisabledPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_outer_ring_disabled));
		m_innerRingPaint = new Paint();
		m_innerRingPaint.setAntiAlias(true);
		m_innerRingPaint.setStyle(Paint.Style.STROKE);
		m_innerRingPaint.setStrokeWidth(m_innerRingThickness);
		m_innerRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.camera_inner_ring));

		// Register for click/touch events.
		setOnClickListener(this);
		// onTouch returns true, so the view's own touch handling never runs and clicks reach
		// onClick only through onButtonUp.
		setOnTouchListener(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Listeners/callbacks.
	///////////////////////////////////////////////////////////////////////////////////////////
	// Set listener.
	public void setCameraButtonListener(final CameraButtonListener cameraButtonListener)
	{
		m_cameraButtonListener = cameraButtonListener;
	}

	// Interface definition implemented by listeners of this control.
	public interface CameraButtonListener
	{
		void onCameraButtonClicked();
		void onCameraButtonDown();
		void onCameraButtonUp();
		void onRecordStarted();
		void onRecordFinished();
		void onCameraRecordingTimeUpdated(final long millisRecordingLength);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Snap animation.
	///////////////////////////////////////////////////////////////////////////////////////////
	// Show a camera shutter animation.
	private void startCameraSnapAnimation()
	{
		// If already flashing, don't do it again.
		if (m_snapshotAnimation != null)
		{
			// Only one flash at a time; the field is cleared when the flash animation reports it
			// has finished.
			return;
		}

		// Set state.
		m_animatingSnapshot = true;
		// Full opacity at the start; each step then lowers the alpha as the circle grows.
		m_currentSnapAnimationCircleSize = m_minSnapAnimationCircleSize;
		m_currentSnapAnimationAlpha = 1.0f;

		// Create/start the animator.
		m_snapshotAnimation = new PPAnimation(new DecelerateInterpolator(), SNAP_ANIMATION_DURATION_MILLIS, this);
		m_snapshotAnimation.setAnimationListener(this);
		startAnimation(m_snapshotAnimation);
	}

	// Animation finished.
	private void cameraSnapAnimationFinished()
	{
		// Reset values.
		m_animatingSnapshot = false;
		m_snapshotAnimation = null;
		// Alpha goes back to full because onDraw uses this paint for the centre dot while the
		// button is disabled.
		m_currentSnapAnimationPaint.setAlpha(0xFF);

		// Repaint.
		invalidate();
	}

	// Step animation.
	private void cameraSnapAnimationStep(final float percent)
	{
		// Update state.
		float clampedPercent = percent / 1.0f;
		// Written as a negated comparison so that NaN also clamps to 1; values below 0 pass
		// through unchanged.
		if (!(percent <= 1.0f))
		{
			clampedPercent = 1.0f;
		}
		// The size grows from 0, not from the minimum: with a minimum of 20 and maximum of 100, a
		// step at 0.5 gives 40, a drawn radius of 24, and alpha 127.
		m_currentSnapAnimationCircleSize = (m_maxSnapAnimationCircleSize - m_minSnapAnimationCircleSize) * clampedPercent;
		m_currentSnapAnimationAlpha = 1.0f - clampedPercent;
		m_currentSnapAnimationPaint.setAlpha((int)(0xFF * m_currentSnapAnimationAlpha));

		// Repaint.
		invalidate();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Recording.
	///////////////////////////////////////////////////////////////////////////////////////////
	// Start recording animation.
	public void recordingStarted()
	{
		// Acts only after startRecording has set the flag, so the host must call this in response
		// to onRecordStarted, not before it.
		final boolean NOT_RECORDING = !m_recording;
		if (NOT_RECORDING)
		{
			return;
		}

		// Start the animator.
		m_recordStartedTime = new Date().getTime();
		// The linear interpolator makes the arc fraction track elapsed time, so half the duration
		// fills half the ring.
		m_recordAnimation = new PPAnimation(new LinearInterpolator(), CameraButtonView.MAX_VIDEO_DURATION_MILLIS, this);
		m_recordAnimation.setAnimationListener(this);
		startAnimation(m_recordAnimation);
	}

	// Start recording.
	private void startRecording()
	{
		// Make sure not already recording..
		final boolean STILL_ANIMATING = (m_recordAnimation != null);
		// The guard checks only the progress animation, not the recording flag; a held press while
		// that animation runs does nothing.
		if (STILL_ANIMATING)
		{
			return;
		}

		// Recording started.
		m_recording = true;
		if (m_cameraButtonListener != null)
		{
			m_cameraButtonListener.onRecordStarted();
		}

		// Repaint.
		invalidate();
	}

	// Recording finished.
	private void stopRecording()
	{
		final boolean NOT_RECORDING = !m_recording;
		if (NOT_RECORDING)
		{
			return;
		}

		// Recording finished.
		m_recording = false;

		// If still animating, end it.
		if (m_recordAnimation != null)
		{
			// The recording flag is already cleared above, so if ending the animation leads back
			// here through the finish callback, the early return stops a second onRecordFinished.
			clearAnimation();
			m_recordAnimation = null;
		}

		// Notify.
		if (m_cameraButtonListener != null)
		{
			m_cameraButtonListener.onRecordFinished();
		}

		// Repaint.
		invalidate();
	}

	// Step animation.
	private void cameraRecordAnimationStep(final float percent)
	{
		// Same clamp as the snapshot step: above 1 and NaN become 1.
		m_cameraRecordAnimationPercentage = percent / 1.0f;
		if (!(percent <= 1.0f))
		{
			m_cameraRecordAnimationPercentage = 1.0f;
		}

		// Repaint.
		invalidate();

		// Broadcast how far along we are.
		if (m_cameraButtonListener != null)
		{
			// Reports real elapsed time measured from the clock rather than the animation
			// fraction, so the listener gets milliseconds even if steps arrive unevenly.
			long millisRecordingTime = new Date().getTime() - m_recordStartedTime;
			m_cameraButtonListener.onCameraRecordingTimeUpdated(millisRecordingTime);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Public methods.
	///////////////////////////////////////////////////////////////////////////////////////////
	// Camera completely ready again.
	public void cameraSnapFinished()
	{
		setEnabled(true);
	}

	// Camera snap taken (but still processing).
	public void postCameraSnapTaken()
	{
		// Start animation for responsiveness.
		startCameraSnapAnimation();
	}

	// Camera snap failed.
	public void postCameraSnapFailed()
	{
		// Set things back.
		setEnabled(true);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Events.
	///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Calculate mid.
		final float mid_x = m_totalWidth / 2;
		final float mid_y = m_totalHeight / 2;

		// Outer ring.
		Paint ourOuterRingPaint;
		if (m_recording) { ourOuterRingPaint = m_outerRingRecordingPaint; }
		else if (isEnabled()) { ourOuterRingPaint = m_outerRingPaint; }
		else { ourOuterRingPaint = m_outerRingDisabledPaint; }
		// The stroke is centred on the circle's path, so shrinking the radius by half the
		// thickness keeps the ring inside the bounds: a width of 200 and thickness of 8 give
		// radius 96, painting from 92 to 100.
		float radiusOuter = (m_outerRingRect.right - m_outerRingRect.left) / 2.0f;
		float radiusInner = radiusOuter - (m_outerRingThickness / 2);
		canvas.drawCircle(
				(float) m_outerRingRect.right / 2,
				(float) m_outerRingRect.bottom / 2,
				radiusInner,
				ourOuterRingPaint);

		// Inner ring.
		if (isEnabled() && m_recording)
		{
			// Sweep starts at 270 degrees, the top, and runs clockwise; a fraction of 0.25 draws a
			// 90 degree arc to the right-hand side.
			final float ARC_SWEEP = m_cameraRecordAnimationPercentage * 360f;
			canvas.drawArc(m_innerRingRect, 270f, ARC_SWEEP, false, m_innerRingPaint);
		}

		// Middle circle.
		if (!m_animatingSnapshot)
		{
			// When disabled, the dot takes the flash paint, which is in the outer ring colour at
			// full alpha once a flash has finished.
			canvas.drawCircle(
				m_recordDotRect.left + (m_recordDotRect.right - m_recordDotRect.left) / 2.0f,
				m_recordDotRect.top + (m_recordDotRect.bottom - m_recordDotRect.top) / 2.0f,
				m_recordDotWidth / 2,
				(isEnabled() ? m_recordDotPaint : m_currentSnapAnimationPaint));
		}

		// Camera shutter snap effect animation.
		if (m_animatingSnapshot)
		{
			// The flash is centred on the button midpoint rather than on the dot rectangle's
			// centre.
			canvas.drawCircle(
				mid_x,
				mid_y,
				m_currentSnapAnimationCircleSize * 0.6f,
				m_currentSnapAnimationPaint);
		}
	}

	/**
	 * Routes steps by identity; an animation that matches neither field, such as one already
	 * dropped, is ignored.
	 */
	@Override
	public void onAnimationStep(final float animationPercentage, final PPAnimation animationObject)
	{
		// Route events.
		if (animationObject == m_snapshotAnimation)
		{
			cameraSnapAnimationStep(animationPercentage);
		}
		else if (animationObject == m_recordAnimation)
		{
			cameraRecordAnimationStep(animationPercentage);
		}
	}

	/**
	 * The end of the recording animation, after the full maximum duration, stops recording just
	 * like a release.
	 */
	@Override
	public void onAnimationFinished(final PPAnimation animationObject)
	{
		// Route events.
		if (animationObject == m_snapshotAnimation)
		{
			cameraSnapAnimationFinished();
		}
		else if (animationObject == m_recordAnimation)
		{
			stopRecording();
		}
	}

	@Override
	public void onClick(final View v)
	{
		// Notify if clicked.
		if (m_cameraButtonListener != null)
		{
			// Disabling happens only when a listener exists, so with no listener a tap leaves the
			// button enabled; the host re-enables it through cameraSnapFinished or
			// postCameraSnapFailed.
			setEnabled(false);
			m_cameraButtonListener.onCameraButtonClicked();
		}
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event)
	{
		// Route events.
		switch (event.getAction())
		{
			// Only down, up and cancel are acted on; other actions are consumed and ignored.
			case (MotionEvent.ACTION_DOWN): onButtonDown(); break;
			case (MotionEvent.ACTION_UP): onButtonUp(); break;
			// A cancelled gesture clears the held state, which stops a pending delayed check from
			// starting recording, and ends any recording without treating it as a tap.
			case (MotionEvent.ACTION_CANCEL): m_buttonDown = false; stopRecording(); break;
		}

		return true;
	}

	private void onButtonDown()
	{
		// Set state.
		final long pressedTime = new Date().getTime();
		// The press time is captured in the runnable: press at 1000, release at 1100 and press
		// again at 1250, and the first check, firing at 1300, sees 1250, not 1000, and does
		// nothing.
		m_buttonPressTime = pressedTime;
		m_buttonDown = true;

		// Start a wait for a full "short click". If still down at the end, start recording.
		ThreadUtil.executeOnMainThreadDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// If still down with same press info after tap time, start recording.
				if (m_buttonDown && m_buttonPressTime == pressedTime)
				{
					startRecording();
				}
			}
		}, BUTTON_CLICK_TAP_TIME_MILLIS);
	}

	private void onButtonUp()
	{
		// Lookup state.
		final long millisPressTime = new Date().getTime() - m_buttonPressTime;
		final boolean NOT_RECORDING = !m_recording;
		// A tap needs both no recording and a press under the tap time; a release at 300 ms or
		// later before recording began is neither a click nor a stop.
		final boolean WAS_CLICK_TAPPED = NOT_RECORDING && millisPressTime < BUTTON_CLICK_TAP_TIME_MILLIS;
		if (WAS_CLICK_TAPPED)
		{
			onClick(this);
		}

		// Stop recording.
		if (m_recording)
		{
			// Clearing the held flag after this also keeps a still-pending delayed check from
			// starting a recording after the finger has lifted.
			stopRecording();
		}

		// Button released.
		m_buttonDown = false;
	}
}
