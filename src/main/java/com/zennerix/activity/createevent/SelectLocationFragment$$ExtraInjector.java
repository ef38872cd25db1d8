/*
 * Copies the LATITUDE, LONGITUDE, RADIUS, RADIUS_PERCENTAGE, COMPLEX_COORDS and START_COMPLEX
 * extras that the Dart finder reads from the source into the matching fields of a
 * SelectLocationFragment, casting each value to its field type.
 */
package com.zennerix.activity.createevent;

import com.f2prateek.dart.Dart;

public class SelectLocationFragment$$ExtraInjector {
  /**
   * A key with a null or absent extra is skipped, so the target keeps the value its field already
   * held.
   */
  public static void inject(Dart.Finder finder, SelectLocationFragment target, Object source) {
    Object temp;
    temp = finder.getExtra(source, "LATITUDE");
    if (temp != null) {
      target.m_latitude = (java.lang.Double) temp;
    }
    temp = finder.getExtra(source, "LONGITUDE");
    if (temp != null) {
      target.m_longitude = (java.lang.Double) temp;
    }
    temp = finder.getExtra(source, "RADIUS");
    if (temp != null) {
      target.m_radius = (java.lang.Double) temp;
    }
    temp = finder.getExtra(source, "RADIUS_PERCENTAGE");
    if (temp != null) {
      target.m_radiusPercentage = (java.lang.Integer) temp;
    }
    temp = finder.getExtra(source, "COMPLEX_COORDS");
    if (temp != null) {
      target.m_polyCoordsArr = (double[]) temp;
    }
    temp = finder.getExtra(source, "START_COMPLEX");
    if (temp != null) {
      target.m_startInComplexMode = (java.lang.Boolean) temp;
    }
  }
}
