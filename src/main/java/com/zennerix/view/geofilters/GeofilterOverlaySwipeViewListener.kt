/*
 * Receives the pager position each time a new geofilter page is selected.
 */
package com.zennerix.view.geofilters

interface GeofilterOverlaySwipeViewListener {
    fun onGeofilterIndexUpdated(index : Int)
}
