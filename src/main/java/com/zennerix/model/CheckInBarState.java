/*
 * Plain holder of a check-in bar's display state: text, colours, enabled and animation flags,
 * visibility.
 */
package com.zennerix.model;

public class CheckInBarState
{
    public String  text;
    public boolean barEnabled;
    public boolean animateBar;
    public int     barColor;
    public int     textColor;
    public int     checkInBarUnderLayoutVisibility;
    public boolean eligibleButMuted;
}
