package com.zennerix.util;

import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zennerix.model.event.Event;

import java.util.Locale;

public class GoogleMapsUtil
{
	public static final double DEFAULT_LATITUDE                = 37.75;
	public static final double DEFAULT_LONGITUDE               = -122.44;
	
	public static Intent getDirectionsIntent(LatLng src, LatLng dest)
	{
		// Locale.US keeps '.' as the decimal separator in the URL; %f writes six decimals.
		final String start = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", src.latitude, src.longitude, dest.latitude, dest.longitude);
		Uri navigation = Uri.parse(start);
		return new Intent(Intent.ACTION_VIEW, navigation);
	}
	
	/**
	 * Takes longitude before latitude, the reverse of LatLng's order.
	 */
	public static Intent getDirectionsIntent(LatLng src, double destLon, double destLat)
	{
		return getDirectionsIntent(src, new LatLng(destLat, destLon));
	}
	
	public static Intent getDirectionsIntent(LatLng src, Event event)
	{
		// Passes longitude then latitude to match the overload above.
		return getDirectionsIntent(src, event.longitude, event.latitude);
	}
	
	/**
	 * Returns the smaller of the center-to-west-edge and center-to-north-edge distances in metres,
	 * so a circle of this radius stays inside the visible bounds.
	 */
	public static float getRadiusFromMap(final GoogleMap pMap)
	{
		VisibleRegion visibleRegion = pMap.getProjection().getVisibleRegion();
		
		Location left = new Location("left");
		left.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
		left.setLongitude(visibleRegion.latLngBounds.southwest.longitude);
		Location top = new Location("top");
		top.setLatitude(visibleRegion.latLngBounds.northeast.latitude);
		top.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);
		
		Location center = new Location("center");
		center.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
		center.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);
		
		float horizontalDistance = center.distanceTo(left);
		float veritcalDistance = center.distanceTo(top);
		
		float radiusInMeters = Math.min(horizontalDistance, veritcalDistance);
		return radiusInMeters;
	}
	
	public static LatLngBounds getMapBounds(final GoogleMap pMap)
	{
		// Returns null when the map or its visible region is missing.
		return pMap != null && pMap.getProjection().getVisibleRegion() != null ? pMap.getProjection().getVisibleRegion().latLngBounds : null;
	}
	
	public static LatLngBounds getLatLngBoundsFromTopBottom(final LatLng parTopLocation, final LatLng parBottomLocation)
	{
		// Builds the smallest bounds holding both points, so their order does not matter.
		return (new LatLngBounds.Builder()).include(parTopLocation).include(parBottomLocation).build();
	}
	
	/**
	 * Moves the visible bounds south by 1.5 × the half-height in degrees × the height ratio.
	 * newMapHeight must not be zero, since the ratio uses integer division.
	 */
	public static LatLngBounds getAdjustedLatLngBoundsForMapVisibilityChange(final GoogleMap      pMap,
																			 final Rect            pOriginalMapRect,
																			 final Rect            pNewMapRect)
	{
		// This code uses a local map object's screen size to determine a new
		// lat lng query area
		VisibleRegion visibleRegion = pMap.getProjection().getVisibleRegion();
		LatLng visibleCenter = visibleRegion.latLngBounds.getCenter();
		LatLng visibleNE = visibleRegion.latLngBounds.northeast;
		LatLng visibleSW = visibleRegion.latLngBounds.southwest;
		double horizontalDistance = visibleNE.longitude - visibleCenter.longitude;
		double verticalDistance = visibleNE.latitude - visibleCenter.latitude;
		double scaleFactoredHorizontalDistance = horizontalDistance;
		double scaleFactoredVerticalDistance = verticalDistance;
		
		// adjust scale based on previous and new map heights...
		int originalMapHeight = pOriginalMapRect.bottom - pOriginalMapRect.top;
		int newMapHeight      = pNewMapRect.bottom - pNewMapRect.top;
		
		// integer ratio of the two heights
		double ratioOfMapHeights = originalMapHeight / newMapHeight;
		
		double ratioScale = 1.5;
		
		scaleFactoredHorizontalDistance *= ratioScale * ratioOfMapHeights;
		scaleFactoredVerticalDistance *= ratioScale * ratioOfMapHeights;
		
		// perhaps not perfect; this is not an exact perfect scaler of the actual screen size,
		// but probably a lot cleaner than trying to do a vertical scale ratio since the bottoms of the original maps aren't always EXACTLY the same
		// it's close enough, and will really only dynamically scale as the bottom view gets smaller down to it's height, not from it's height
		
		// shift the southwest and northeast corners down by the scaled vertical distance
		LatLng adjustedSW = new LatLng(visibleSW.latitude - scaleFactoredVerticalDistance, visibleSW.longitude);
		// Both corners move by the same amount with longitudes unchanged, so the bounds keep their
		// size and only move.
		LatLng adjustedNE = new LatLng(visibleNE.latitude - scaleFactoredVerticalDistance, visibleNE.longitude);
		
		LatLngBounds retVal = LatLngBounds.builder().include(adjustedNE).include(adjustedSW).build();
		
		return retVal;
	}
}
