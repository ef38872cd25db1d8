/*
 * Wraps one inflated overlay page and looks up its GeofilterImageOverlayView once, at
 * construction. configureRow clears the overlay, geofilter and row index before applying new
 * values, so a recycled holder given null shows no leftover overlay.
 */
package com.zennerix.adapter.geofilters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zennerix.R
import com.zennerix.model.geofilter.GeofilterPicture
import com.zennerix.view.geofilters.GeofilterImageOverlayView

class GeofiltersOverlayViewHolder : RecyclerView.ViewHolder {
    val geofilterOverlayView: GeofilterImageOverlayView
    var currentGeofilter: GeofilterPicture? = null
        private set
    var rowIndex: Int? = null
        private set

    constructor(itemView: View) : super(itemView) {
        // The cast throws if the view with this id is not a GeofilterImageOverlayView.
        geofilterOverlayView = itemView.findViewById<View>(R.id.geofilterOverlayImageView) as GeofilterImageOverlayView
    }

    private fun reset() {
        geofilterOverlayView.geofilterPicture = null
        rowIndex = null
        currentGeofilter = null
    }

    fun configureRow(geofilter: GeofilterPicture?, index: Int) {
        reset()

        this.currentGeofilter = geofilter
        this.rowIndex = index

        geofilterOverlayView.geofilterPicture = geofilter
    }
}
