/*
 * Gson fills these classes from the JSON answers. The classes named as responses, and
 * GetDrivingDirections, each hold a whole answer; the rest are nested parts. Geometry and Location
 * are shared by place details and nearby places.
 */
package com.zennerix.restapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bodies of the Google Maps web service answers. Field names are the JSON keys of those services.
 */
public class GoogleMapsResponses {

    public static class Location {
        /**
         * SerializedName maps the short JSON keys onto longer Java names.
         */
        @SerializedName("lat") public double latitude;
        @SerializedName("lng") public double longitude;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Prediction {
        public String description;
        /**
         * The id that getPlaceDetails takes to look up this prediction's place.
         */
        public String place_id;
    }

    public static class AutoCompleteResponse {
        public List<Prediction> predictions;
    }

    public static class PlaceDetails {
        public Geometry geometry;
    }

    public static class PlaceDetailsResponse {
        public String status;
        public PlaceDetails result;
    }

    public static class ReverseGeocodedLocation {
        @SerializedName("formatted_address") public String formattedAddress;
    }

    public static class ReverseGeocodeResponse {
        public String status;
        public List<ReverseGeocodedLocation> results;
    }

    public static class NearbyPlace {
        public String name;
        public String vicinity;
        public Geometry geometry;
    }

    /**
     * With no fields, Gson skips the whole body, so a caller learns only that the call came back.
     */
    public static class NearbyPlacesResponse {
    }

    public static class Distance {
        /** Metres. */
        public long value;
    }

    public static class Leg {
        public Distance distance;
    }

    public static class Route {
        public List<Leg> legs;
    }

    public static class GetDrivingDirections {
        public List<Route> routes;
    }
}
