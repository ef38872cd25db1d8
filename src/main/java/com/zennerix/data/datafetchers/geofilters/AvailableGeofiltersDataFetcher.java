/*
 * Asks the service, in one call, for the geofilter pictures available at a stored location and
 * date, and hands them to the inherited result list. The constructor keeps the location and date,
 * and fetchItems sends them. On success the whole result list is replaced and completion is
 * signalled; on failure a fetch failure is reported with a message.
 */
package com.zennerix.data.datafetchers.geofilters;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.ZenneRixApp;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.model.geofilter.GeofilterPicture;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.Date;

public class AvailableGeofiltersDataFetcher extends BaseDataFetcher<GeofilterPicture> {
    /**
     * Each fetch asks for offset 0 and this many items; no later page is requested.
     */
    private static final int FETCH_LIMIT = 100;

    private LatLng m_userLocation;
    private Date m_date;

    public AvailableGeofiltersDataFetcher(final LatLng location, final Date date) {
        super();

        m_userLocation = location;
        m_date = date;
    }

    @Override
    public void fetchItems() {
        // Start of the request in epoch milliseconds, taken before the call is sent.
        m_initialRequestTime = (new Date()).getTime();

        RestAPI.getAvailableGeofilters(
                m_userLocation,
                m_date,
                0,
                FETCH_LIMIT,
                new RetrofitCallback<Responses.GetGeofiltersResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    protected void success(Responses.GetGeofiltersResponse response) {
                        m_resultsArray = response.geofilters;

                        notifyAllComplete();
                    }

                    @Override
                    protected void failure() {
                        notifyFetchFailed("Failed to fetch geofilters");
                    }
                });
    }
}
