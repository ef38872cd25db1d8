/*
 * Tracks the device's compass heading through Android sensor callbacks and reports it to one
 * listener. The constructor looks up the sensors from the given activity. startGettingDirection
 * registers this object for the orientation, accelerometer and magnetometer sensors, and
 * stopGettingDirection removes it, so calls should come in start/stop pairs. onSensorChanged turns
 * orientation-sensor readings into rounded headings and passes them on only when they change. It
 * also caches accelerometer and magnetometer readings and combines them into an azimuth.
 */
package com.zennerix.util.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.zennerix.PPActivity;

public class CompassHelper implements SensorEventListener {
    private static final String TAG = "CompassHelper";
    private PPActivity m_parentActivity;
    private CompassHelperListener m_listener;
    private SensorManager m_sensorManager;
    /**
     * Guards start and stop so the listener is registered once per start and unregistered only
     * while tracking.
     */
    private boolean m_trackingDirection;
    /**
     * Last whole-degree heading seen; start sets it to -1, so getCurrentHeading returns -1 until
     * the first reading arrives.
     */
    private float m_lastHeading;
    private int m_displayRotation;
    private float[] m_lastAccelerometer = new float[3];
    private float[] m_lastMagnetometer = new float[3];
    private boolean m_lastAccelerometerSet = false;
    private boolean m_lastMagnetometerSet = false;
    /**
     * Row-major 3x3 rotation matrix filled by getRotationMatrix and read by getOrientation, which
     * writes azimuth, pitch and roll in radians to m_orientation.
     */
    private float[] m_r = new float[9];
    private float[] m_orientation = new float[3];
    private float m_currentDegree = 0f;
    private Sensor m_sensor;
    private Sensor m_accelerometer;
    private Sensor m_magnetometer;


    public CompassHelper(PPActivity parentActivity) {
        m_parentActivity = parentActivity;
        // With a null activity every sensor field stays null, so start and stop only log an error
        // and return.
        if (m_parentActivity != null) {
            m_displayRotation = m_parentActivity.getResources().getConfiguration().orientation;
            m_sensorManager = (SensorManager) m_parentActivity.getSystemService(Context.SENSOR_SERVICE);
            m_sensor = (m_sensorManager != null) ? m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) : null;
            m_accelerometer = (m_sensorManager != null) ? m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
            m_magnetometer = (m_sensorManager != null) ? m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
        }
    }

    public void setListener(CompassHelperListener listener) {
        m_listener = listener;
    }

    public void setDisplayRotation(int rotation) {
        m_displayRotation = rotation;
    }

    public void startGettingDirection() {
        if (m_sensorManager == null) {
            Log.e(TAG, "ERROR: CompassHelper startGettingDirection, sensorManager is null");
            return;
        }
        if (!m_trackingDirection) {
            m_trackingDirection = true;
            // Orientation azimuth lies between 0 and 360, so the rounded first reading never
            // equals -1 and is always reported.
            m_lastHeading = -1;
            m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_GAME);
            m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
            m_sensorManager.registerListener(this, m_magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopGettingDirection() {
        if (m_sensorManager == null) {
            Log.e(TAG, "ERROR: CompassHelper stopGettingDirection, sensorManager is null");
            return;
        }
        if (m_trackingDirection) {
            m_sensorManager.unregisterListener(this);
            m_sensorManager.unregisterListener(this, m_accelerometer);
            m_sensorManager.unregisterListener(this, m_magnetometer);
            m_trackingDirection = false;
        }
    }

    public boolean isTrackingDirection() {
        return m_trackingDirection;
    }

    public float getCurrentHeading() {
        return m_lastHeading;
    }

    /**
     * Rows are indexed by the rotation value, which must be 0 to 3; each row holds the x sign, y
     * sign, x source index and y source index. For rotation 1 the row {-1, -1, 1, 0} gives x =
     * -values[1] and y = -values[0], and z is copied unchanged.
     */
    public static float[] adjustAccelOrientation(int rotation, float[] values) {
        float[] adjustedValues = new float[3];
        final int axisSwap[][] = {
                {  1,  -1,  0,  1},     // ROTATION_0
                { -1,  -1,  1,  0},     // ROTATION_90
                { -1,   1,  0,  1},     // ROTATION_180
                {  1,   1,  1,  0} };   // ROTATION_270

        final int[] as = axisSwap[rotation];
        adjustedValues[0] =  (float)as[0] * values[as[2]];
        adjustedValues[1] =  (float)as[1] * values[as[3]];
        adjustedValues[2] =  values[2];

        return adjustedValues;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Unreliable events are dropped before any branch, so they update neither the cached
        // samples nor the heading.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            // ignore noisy data
            return;
        }
        if (event.sensor == m_accelerometer) {
            System.arraycopy(event.values, 0, m_lastAccelerometer, 0, event.values.length);
            m_lastAccelerometerSet = true;
        } else if (event.sensor == m_magnetometer) {
            System.arraycopy(event.values, 0, m_lastMagnetometer, 0, event.values.length);
            m_lastMagnetometerSet = true;
        }
        // Runs on every later event once both samples exist, combining the newest gravity and
        // magnetic readings.
        if (m_lastAccelerometerSet && m_lastMagnetometerSet) {
            SensorManager.getRotationMatrix(m_r, null, m_lastAccelerometer, m_lastMagnetometer);
            SensorManager.getOrientation(m_r, m_orientation);
            float azimuthInRad = m_orientation[0];
            float azimuthInDeg = (float)Math.toDegrees(azimuthInRad);
            m_currentDegree = azimuthInDeg;

            float orientationXInDeg = (float)Math.toDegrees(m_orientation[1]);
            float orientationYInDeg = (float)Math.toDegrees(m_orientation[2]);
        }

        if (event.sensor == m_sensor) {
            // Rounding to whole degrees means 123.4 followed by 122.6 both give 123, so the second
            // reading causes no callback.
            float heading = Math.round(event.values[0]);

            if (m_lastHeading != heading) {
                m_lastHeading = heading;

                // report on direction change
                if (m_listener != null) {
                    m_listener.onCompassDirectionUpdated(heading);
                }
            }
        }
    }

    /**
     * Maps the angle to one of eight 45-degree sectors with inclusive upper bounds: 23 gives N,
     * 23.5 and 68 give NE, 68.5 gives E. Any angle outside (23, 338], including negatives and
     * values such as 400, gives N.
     */
    public static String directionStringForAngle(float angle) {
        String directionType;
        if (angle > 23 && angle <= 68) {
            directionType = "NE";
        } else if (angle > 68 && angle <= 113) {
            directionType = "E";
        } else if (angle > 113 && angle <= 158) {
            directionType = "SE";
        } else if (angle > 158 && angle <= 203) {
            directionType = "S";
        } else if (angle > 203 && angle <= 248) {
            directionType = "SW";
        } else if (angle > 248 && angle <= 293) {
            directionType = "W";
        } else if (angle > 293 && angle <= 338) {
            directionType = "NW";
        } else {
            directionType = "N";
        }
        return directionType;
    }

    /**
     * onCompassDirectionUpdated receives the rounded heading from onSensorChanged only when it
     * differs from the last one.
     */
    public interface CompassHelperListener {
        void onCompassDirectionUpdated(final float angle);
        void onLatLongUpdated(final float latitutde, final float longitutde);
    }

}
