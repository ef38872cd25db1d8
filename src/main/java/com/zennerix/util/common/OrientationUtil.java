package com.zennerix.util.common;

import android.hardware.SensorEvent;

public class OrientationUtil {
    private static final String TAG = OrientationUtil.class.getSimpleName();
    private static final int FROM_RADS_TO_DEGS = -57;

    /**
     * Returns a valid orientation value for a given sensor event. Use of this function should be
     * true for sensor type Sensor.TYPE_ACCELEROMETER.
     * @param sensorEvent SensorEvent with sensor type Sensor.TYPE_ACCELEROMETER.
     * @return int representing the orientation or -1 to indicate not valid orientation has been detected.
     */
    public static int getOrientationFromSensorEvent(final SensorEvent sensorEvent) {

        // sanity check
        if (sensorEvent == null || sensorEvent.values == null) return -1;

        // Raw accelerometer readings on the x and y axes
        final float x = sensorEvent.values[0];
        final float y = sensorEvent.values[1];

        // One axis must read beyond 6.5 while the other stays within plus or minus 6.5. For
        // example, x=0, y=9.8 gives 1. values must hold at least two entries.
        if (x < 6.5 && x > -6.5 && y > 6.5) {
            return 1;
        }

        if (x < -6.5 && y < 6.5 && y > -6.5) {
            return 8;
        }

        if (x < 6.5 && x > -6.5 && y < -6.5) {
            return 9;
        }

        if (x > 6.5 && y < 6.5 && y > -6.5) {
            return 0;
        }

        // Tilted readings such as x=5, y=5 match none of the cases and give -1, and so does a
        // device lying flat.
        return -1;
    }
}
