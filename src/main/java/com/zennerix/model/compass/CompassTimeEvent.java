/*
 * Plain record of one compass reading: heading angle, position and time offset.
 */
package com.zennerix.model.compass;

public class CompassTimeEvent {
	public double latitude;
	public double longitude;
	public long offsetTimestamp;
	public float angle;
}
