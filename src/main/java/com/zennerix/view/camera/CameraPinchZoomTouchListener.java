/*
 * Turns touches on a camera preview into two gestures: a quick single-finger tap becomes a focus
 * request, and a two-finger pinch changes a digital zoom level that is reported to a ZoomListener.
 * Tap detection keeps the press time and start point from ACTION_DOWN, tracks the largest move
 * along either axis, and on ACTION_UP checks both against fixed limits. Each enabled touch event
 * also reads the current camera's maximum digital zoom from CameraManager, so a camera id must be
 * set through setupForNewCameraSession or setCameraId first. The zoom level persists between
 * gestures until the next session reset.
 */
package com.zennerix.view.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class CameraPinchZoomTouchListener implements View.OnTouchListener
{
    /**
     * A tap must lift within 300 ms and stay under 30 px of movement on both axes from the press
     * point.
     */
    private static final long TAP_TIME_MILLIS = 300;
    private static final long MAX_DISTANCE_FOR_TAP = 30;

    public interface ZoomListener
    {
        public void onZoomUpdated(float newZoomLevel, float maxZoomLevel);
        public void focusOnArea(float xPosition, float yPosition);
    }

    private Context m_context;
    private String m_cameraId;
    private boolean m_enabled;
    /**
     * Spacing between the first two pointers at the previous multi-finger event; 0 means there is
     * no baseline yet, so the next pinch event only records spacing.
     */
    private float m_fingerSpacing;
    /**
     * Current zoom, kept between 1 and the camera's maximum digital zoom.
     */
    private float m_zoomLevel;
    private ZoomListener m_zoomListener;

    private PointF m_singlePressPoint;
    private long m_singlePressTime;
    /**
     * Largest axis-aligned distance from the press point seen during the current press.
     */
    private float m_singlePressMaxDistance;

    public CameraPinchZoomTouchListener(Context context)
    {
        m_context = context;
        m_enabled = true;
    }

    public void setZoomListener(ZoomListener listener)
    {
        m_zoomListener = listener;
    }

    /**
     * Call when a camera session starts: zoom returns to 1 and the pinch baseline is dropped,
     * whereas setCameraId swaps the id without resetting zoom.
     */
    public void setupForNewCameraSession(String cameraId)
    {
        // Reset zoom variables.
        m_fingerSpacing = 0f;
        m_zoomLevel = 1f;

        // Store new session information.
        m_cameraId = cameraId;
    }

    public void setCameraId(String cameraId)
    {
        m_cameraId = cameraId;
    }

    public void setEnabled(boolean isEnabled)
    {
        m_enabled = isEnabled;
    }

    private void performFocusAtLocation(MotionEvent motionEvent)
    {
        // The focus position uses view-relative coordinates, unlike tap movement, which uses raw
        // screen coordinates.
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        if (m_zoomListener != null)
        {
            m_zoomListener.focusOnArea(x, y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (!m_enabled)
        {
            // Returning false leaves the event unconsumed while disabled.
            return false;
        }

        try
        {
            if (event.getPointerCount() == 1)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    m_singlePressTime = new Date().getTime();
                    // Starts a new press: remembers the time and screen position and resets the
                    // maximum movement.
                    m_singlePressPoint = new PointF(event.getRawX(), event.getRawY());
                    m_singlePressMaxDistance = 0;
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE && m_singlePressPoint != null)
                {
                    // The larger of the x and y offsets counts, so a move of (10, 25) counts as
                    // 25.
                    float xDistance = Math.abs(event.getRawX() - m_singlePressPoint.x);
                    float yDistance = Math.abs(event.getRawY() - m_singlePressPoint.y);
                    float maxDistance = Math.max(xDistance, yDistance);

                    m_singlePressMaxDistance = Math.max(m_singlePressMaxDistance, maxDistance);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP && m_singlePressPoint != null)
                {
                    long elapsedTime = new Date().getTime() - m_singlePressTime;

                    // Both limits are strict: a press held exactly 300 ms or moved exactly 30 px
                    // is not a tap.
                    if (elapsedTime < TAP_TIME_MILLIS && m_singlePressMaxDistance < MAX_DISTANCE_FOR_TAP)
                    {
                        performFocusAtLocation(event);
                    }
                }
            }

            // Get the CameraManager.
            CameraManager cManager = (CameraManager)m_context.getSystemService(Context.CAMERA_SERVICE);

            // Get the characteristics for the current camera.
            CameraCharacteristics characteristics = cManager.getCameraCharacteristics(m_cameraId);

            // Get the maximum zoom level.
            float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

            Rect zRect = new Rect(0, 0, v.getWidth(), v.getHeight());

            int action = event.getAction();

            // If more than one finger is touching.
            if (event.getPointerCount() > 1)
            {
                float currentFingerSpacing = getFingerSpacing(event);

                // If this is not the first movement.
                if (m_fingerSpacing != 0)
                {
                    // Zoom in if the current finger spacing is larger than the previous spacing.
                    if (currentFingerSpacing > m_fingerSpacing && maxZoom > m_zoomLevel)
                    {
                        // Zoom changes by one step per 100 px of spacing change, so spacing
                        // growing from 300 to 350 adds 0.5.
                        m_zoomLevel += (currentFingerSpacing - m_fingerSpacing) / 100f;

                        if (m_zoomLevel >= maxZoom)
                        {
                            m_zoomLevel = maxZoom;
                        }
                    }
                    // Zoom out if the current finger spacing is smaller than the previous spacing.
                    else if (currentFingerSpacing < m_fingerSpacing && m_zoomLevel > 1)
                    {
                        // Here the difference is negative, so zoom drops (350 to 300 subtracts
                        // 0.5) and is then clamped at 1.
                        m_zoomLevel += (currentFingerSpacing - m_fingerSpacing) / 100f;

                        if (m_zoomLevel < 1)
                        {
                            m_zoomLevel = 1;
                        }
                    }

                    // The listener is called on every multi-finger event after the first, even
                    // when spacing did not change or zoom is already at a limit.
                    if (m_zoomListener != null)
                    {
                        m_zoomListener.onZoomUpdated(m_zoomLevel, maxZoom);
                    }
                }

                // Record the finger spacing in the variable.
                m_fingerSpacing = currentFingerSpacing;
            }
            // If a single finger is lifted, reset the finger spacing.
            else
            {
                // Only a single-finger ACTION_UP resets the baseline, so the next pinch starts
                // fresh instead of jumping by the gap between gestures.
                if (action == MotionEvent.ACTION_UP)
                {
                    m_fingerSpacing = 0;
                }
            }

            // All events are consumed while enabled, including ones that were neither a tap nor a
            // pinch.
            return true;
        }
        catch (CameraAccessException e)
        {
            // Camera access failures are rethrown unchecked, since onTouch cannot declare
            // CameraAccessException.
            throw new RuntimeException("can not access camera.", e);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1 only, so extra fingers are ignored; offsets of
     * 30 and 40 give 50.
     */
    private float getFingerSpacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float)Math.sqrt(x * x + y * y);
    }
}
