/*
 * Requests geofilters near a location, records new ones by id and prefetches their images through
 * Picasso. refreshGeofilters allows one request at a time; its callback hands the results to
 * onGeofiltersFetched, which queues unseen geofilters and calls cacheNextGeofilter. That method
 * takes the queue head and calls itself again, starting fetches until MAX_DOWNLOAD_COUNT are
 * running or the queue is empty. Each fetch completion, success or error, frees a slot and pulls
 * the next item.
 */
package com.zennerix.data.datamanagers.geofilters

import com.google.android.gms.maps.model.LatLng
import com.zennerix.ZenneRixApp
import com.zennerix.model.geofilter.GeofilterPicture
import com.zennerix.restapi.Responses
import com.zennerix.restapi.RestAPI
import com.zennerix.restapi.RetrofitCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.util.Date

// Fetches nearby geofilters and caches their images in advance
object GeofiltersManager {
    const val MAX_DOWNLOAD_COUNT = 3; //The amount of geofilters we download simultaneously

    internal var _fetchingGeofilters : Boolean = false;
    internal var _currentlyCachingCount = 0;

    private var _geofiltersMap: MutableMap<String, GeofilterPicture> = HashMap();

    // This is a list of all geofilters which we queue up to download
    private var _geofiltersToDownload: MutableList<GeofilterPicture> = ArrayList();

    // Downloads all valid geofilters and makes sure that they are in our geofilters list.
    // Also caches the images
    fun refreshGeofilters(location: LatLng?) {
        // A call made while a request is pending is dropped, not queued; both callbacks clear the
        // flag.
        if (_fetchingGeofilters) {
            System.out.print("Already fetching geofilters");
            return;
        }

        if (location == null) {
            return;
        }

        _fetchingGeofilters = true;
        val context = ZenneRixApp.getAppContext();
        val weakThis = WeakReference(this);

        RestAPI.getAvailableGeofilters(location!!, Date(), 0, 10, object : RetrofitCallback<Responses.GetGeofiltersResponse>(context) {
            override fun success(response: Responses.GetGeofiltersResponse) {
                val weakStrongThis: GeofiltersManager = weakThis.get() ?: return;

                _fetchingGeofilters = false;
                weakStrongThis.onGeofiltersFetched(response.geofilters);
            }

            override fun failure() {
                val weakStrongThis: GeofiltersManager = weakThis.get() ?: return;
                _fetchingGeofilters = false;
                System.out.print("Failed to fetch Geofilters: " + m_error?.message);
            }
        });
    }

    fun onGeofiltersFetched(geofilters: List<GeofilterPicture>?) {
        if (geofilters == null) { return; }

        for (g in geofilters) {
            // Geofilters are keyed by id, so one already seen, in this or an earlier response, is
            // never queued again.
            if (!_geofiltersMap.containsKey(g.id)) {
                _geofiltersMap.put(g.id, g);
                _geofiltersToDownload.add(g);
            }
        }

        cacheNextGeofilter();
    }

    fun cacheNextGeofilter() {
        if (_currentlyCachingCount >= MAX_DOWNLOAD_COUNT) {
            return;
        }

        if (_geofiltersToDownload.size == 0) {
            System.out.print("All geofilters have been cached");
            return;
        }

        // Only the value of the url map's first entry is downloaded. The head is removed even when
        // there is no url.
        val filterUrl = _geofiltersToDownload.first().url?.entries?.firstOrNull()?.value;
        _geofiltersToDownload.removeAt(0);

        // An entry without a url is skipped without using a download slot.
        if (filterUrl != null) {
            // Only count downloads that actually start, since only they decrement the count again
            _currentlyCachingCount++;

            val weakThis = WeakReference(this);

            Picasso.with(ZenneRixApp.getAppContext())
                    .load(filterUrl)
                    .fetch(object : Callback {
                        override fun onSuccess() {
                            val strongWeakThis: GeofiltersManager = weakThis.get() ?: return;
                            // The slot is freed before pulling the next item, so the cap check
                            // below lets a new fetch start.
                            _currentlyCachingCount--;
                            strongWeakThis.cacheNextGeofilter();
                        }

                        override fun onError() {
                            val strongWeakThis: GeofiltersManager = weakThis.get() ?: return;
                            _currentlyCachingCount--;
                            strongWeakThis.cacheNextGeofilter();
                        }
                    });
        }

        // Example: with 5 queued and none running, this recursion starts 3 fetches and then stops
        // at the cap. The other 2 start as earlier fetches complete.
        cacheNextGeofilter();
    }
}
