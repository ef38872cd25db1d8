/*
 * Plain holder of a search point's latitude and longitude and a radius.
 */
package com.zennerix.model.common;

public class SimpleSearchLocationCoordinates
{
    public double latitude;
    public double longitude;
    public double radius;
}
