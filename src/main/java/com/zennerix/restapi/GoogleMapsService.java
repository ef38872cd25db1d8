/*
 * Each method is an asynchronous Retrofit 1 call that returns nothing. The answer is parsed into
 * the GoogleMapsResponses class named in its Callback and handed to cb. The method's parameters
 * become the query pairs of the URL.
 */
package com.zennerix.restapi;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit 1 service for the Google Maps web services (directions, places, geocoding) at
 * https:// + R.string.maps_environment. A null query value is left out of the request.
 */
public interface GoogleMapsService {

    /**
     * Unlike the other calls, directions takes no key parameter.
     */
    @GET("/maps/api/directions/json")
    void getDrivingDirections(@Query("origin") String origin,
                              @Query("destination") String destination,
                              Callback<GoogleMapsResponses.GetDrivingDirections> cb);

    @GET("/maps/api/place/nearbysearch/json")
    void getNearbyPlaces(@Query("location") String location,
                         @Query("radius") int radius,
                         @Query("type") String type,
                         @Query("key") String key,
                         Callback<GoogleMapsResponses.NearbyPlacesResponse> cb);

    /**
     * input is the text typed so far; each returned prediction's place_id can then be passed to
     * getPlaceDetails.
     */
    @GET("/maps/api/place/autocomplete/json")
    void getAutoComplete(@Query("key") String key,
                         @Query("input") String input,
                         Callback<GoogleMapsResponses.AutoCompleteResponse> cb);

    @GET("/maps/api/place/details/json")
    void getPlaceDetails(@Query("key") String key,
                         @Query("place_id") String placeId,
                         Callback<GoogleMapsResponses.PlaceDetailsResponse> cb);

    /**
     * latlng carries the point to name; the answer's results hold formatted addresses.
     */
    @GET("/maps/api/geocode/json")
    void getReverseGeocodedLocation(@Query("key") String key,
                                    @Query("latlng") String latlng,
                                    Callback<GoogleMapsResponses.ReverseGeocodeResponse> cb);
}
