package com.zennerix.adapter.geofilters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zennerix.R
import com.zennerix.model.geofilter.GeofilterPicture

// Shows a list of geofilters in a pager.
// Note that the first 'page' in the viewer is left for the photo, which we do by making the first visible
// 'row' an empty space. The row number = geofilter index + 1
class GeofiltersOverlayPagerAdapter(context: Context, geofilters: List<GeofilterPicture>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var _inflater: LayoutInflater = LayoutInflater.from(context);
    var _geofilters = geofilters
    var _firstIsEmpty = true;

    override fun getItemCount(): Int {
        // A null list shows no rows at all, not even the empty photo page.
        if (_geofilters == null) {
            return 0;
        }

        if (_firstIsEmpty) {
            return 1 + (_geofilters?.size ?: 0);
        }

        return _geofilters?.size ?: 0;
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = _inflater.inflate(R.layout.page_view_geofilter_overlay, viewGroup, false)

        return GeofiltersOverlayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as GeofiltersOverlayViewHolder
        // Shifts past the empty photo page. With _firstIsEmpty, position 3 shows geofilter 2, and
        // position 0 becomes -1.
        val adjustedPosition = position - if (_firstIsEmpty) 1 else 0;

        // Passing null keeps a recycled holder from still showing the geofilter of its previous
        // row.
        if (adjustedPosition < 0) {
            // We reset to ensure it doesn't accidentally display a geofilter overlay
            holder.configureRow(null, position);
        }
        else if (_geofilters != null && adjustedPosition < _geofilters!!.size) {
            holder.configureRow(_geofilters!![adjustedPosition], position);
        } else {
            // Positions beyond the list leave the holder unconfigured, so it keeps whatever it
            // showed before.
            System.out.print("GeofiltersOverlayPageAdapder, onBindViewHolder invalid position");
        }
    }
}
