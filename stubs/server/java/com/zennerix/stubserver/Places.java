// Stand-in for the Google Maps web services the app calls through GoogleMapsService (place
// autocomplete and details, reverse geocoding, nearby search, directions), which can't be reached
// here: the places are the stored events (at their location, "name, creator's city") and the
// accounts' cities (at the mean location of the events their accounts made).
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.map;
import static com.zennerix.stubserver.StubServer.route;

import com.zennerix.stubserver.Db.Account;
import com.zennerix.stubserver.Db.Event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds its places afresh from Db on every request, and matches them by plain name prefix and
 * straight-line distance rather than by Google's place index.
 */
final class Places {
    private Places() {}

    /** A place: id, name, description ("name, city") and lat/lng. */
    private static List<Object[]> places() {
        List<Object[]> out = new ArrayList<>();
        Map<String, double[]> cities = new LinkedHashMap<>();
        for (Event e : Db.events.values()) {
            if (e.isPrivate != 0 && e.visible == 0) {
                continue; // a secret event is no public place
            }
            String city = Db.accounts.get(e.owner).city;
            out.add(new Object[] {"event:" + e.id, e.name, city == null || city.isEmpty() ? e.name : e.name + ", " + city, e.lat, e.lng});
            if (city != null && !city.isEmpty()) {
                double[] sum = cities.computeIfAbsent(city, c -> new double[3]);
                sum[0] += e.lat;
                sum[1] += e.lng;
                sum[2]++;
            }
        }
        for (Account a : Db.accounts.values()) {
            if (a.city != null && !a.city.isEmpty()) {
                cities.putIfAbsent(a.city, new double[3]);
            }
        }
        cities.forEach((city, sum) -> out.add(new Object[] {"city:" + city, city, city, sum[2] > 0 ? sum[0] / sum[2] : null, sum[2] > 0 ? sum[1] / sum[2] : null}));
        return out;
    }

    /** Places with a location, nearest to "lat,lng" first. */
    private static List<Object[]> near(String latlng) {
        String[] p = latlng.split(",");
        double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
        List<Object[]> out = new ArrayList<>();
        for (Object[] place : places()) {
            if (place[3] != null) {
                out.add(new Object[] {place, Events.miles((Double) place[3], (Double) place[4], lat, lng)});
            }
        }
        out.sort(Comparator.comparing(x -> (Double) x[1]));
        return out;
    }

    private static Object geometry(Object[] place) {
        return map("location", map("lat", place[3], "lng", place[4]));
    }

    static void register() {
        route("GET /maps/api/place/autocomplete/json", r -> {
            String input = String.valueOf(r.q("input")).trim().toLowerCase();
            List<Object> predictions = new ArrayList<>();
            for (Object[] place : places()) {
                // Only a prefix of the name matches here, unlike Google, whose autocomplete also
                // matches words inside the text.
                if (!input.isEmpty() && ((String) place[1]).toLowerCase().startsWith(input)) {
                    predictions.add(map("description", place[2], "place_id", place[0]));
                }
            }
            return map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
        });
        route("GET /maps/api/place/details/json", r -> {
            for (Object[] place : places()) {
                if (place[0].equals(r.q("place_id")) && place[3] != null) {
                    return map("status", "OK", "result", map("name", place[1], "formatted_address", place[2], "geometry", geometry(place)));
                }
            }
            return map("status", "NOT_FOUND");
        });
        route("GET /maps/api/geocode/json", r -> {
            List<Object> results = new ArrayList<>();
            // Every place with a location comes back, nearest first however far, unlike Google,
            // which gives the addresses at that point.
            for (Object[] x : near(r.q("latlng"))) {
                Object[] place = (Object[]) x[0];
                results.add(map("formatted_address", place[2], "place_id", place[0], "geometry", geometry(place)));
            }
            return map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
        });
        route("GET /maps/api/place/nearbysearch/json", r -> {
            List<Object> results = new ArrayList<>();
            for (Object[] x : near(r.q("location"))) {
                Object[] place = (Object[]) x[0];
                // A missing radius counts as 0 metres here, so only a place at that exact point
                // matches; Google requires radius unless rankby=distance.
                if ((Double) x[1] * 1609.344 <= r.qi("radius", 0)) {
                    results.add(map("name", place[1], "vicinity", place[2], "place_id", place[0], "geometry", geometry(place)));
                }
            }
            return map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
        });
        // No road network here: the one route is the great-circle line.
        route("GET /maps/api/directions/json", r -> {
            String[] a = r.q("origin").split(","), b = r.q("destination").split(",");
            double miles = Events.miles(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1]));
            long metres = Math.round(miles * 1609.344);
            return map("status", "OK", "routes", List.of(map("legs", List.of(map("distance", map("value", metres, "text", metres + " m"))))));
        });
    }
}
