// Stand-in for the what3words API (convert-to-3wa, convert-to-coordinates, autosuggest), which can't
// be reached here: it names each 0.00005 degree square of the globe with three made-up words
// computed here, and reads them back.
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.map;
import static com.zennerix.stubserver.StubServer.route;

import java.util.ArrayList;
import java.util.List;

final class ThreeWords {
    private static final String CONSONANTS = "bdgklmnt";
    private static final String VOWELS = "aeio";
    private static final double CELL = 0.00005;
    private static final long LAT_CELLS = 3600000L;
    private static final long LNG_CELLS = 7200000L;

    private ThreeWords() {}

    /** Null when the coordinates are off the globe. */
    static String wordsFor(double latitude, double longitude) {
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) return null;
        long lat = Math.min((long) ((latitude + 90) / CELL), LAT_CELLS - 1);
        long lng = Math.min((long) ((longitude + 180) / CELL), LNG_CELLS - 1);
        long index = lat * LNG_CELLS + lng;
        StringBuilder sb = new StringBuilder();
        for (int w = 2; w >= 0; w--) {
            if (sb.length() > 0) sb.append('.');
            for (int s = 2; s >= 0; s--) {
                int syllable = (int) (index >> (w * 15 + s * 5)) & 31;
                sb.append(CONSONANTS.charAt(syllable >> 2)).append(VOWELS.charAt(syllable & 3));
            }
        }
        return sb.toString();
    }

    /** The centre of the square the words name as {lat, lng}, or null when they name none. */
    static double[] coordinatesFor(String words) {
        if (words == null || !words.toLowerCase().matches("([bdgklmnt][aeio]){3}(\\.([bdgklmnt][aeio]){3}){2}")) return null;
        String letters = words.toLowerCase().replace(".", "");
        long index = 0;
        for (int i = 0; i < letters.length(); i += 2) {
            index = (index << 5) | (CONSONANTS.indexOf(letters.charAt(i)) << 2) | VOWELS.indexOf(letters.charAt(i + 1));
        }
        long lat = index / LNG_CELLS;
        if (lat >= LAT_CELLS) return null;
        return new double[] {(lat + 0.5) * CELL - 90, (index % LNG_CELLS + 0.5) * CELL - 180};
    }

    /** A refusal as the what3words client reads it: {"error":{"code":...,"message":...}}. */
    private static StubServer.Fail refusal(String code) {
        return new StubServer.Fail(400, code, map("error", map("code", code, "message", code)));
    }

    static void register() {
        route("GET /v3/convert-to-3wa", r -> {
            String[] p = r.q("coordinates").split(",");
            String words = wordsFor(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            if (words == null) throw refusal("BadCoordinates");
            return map("words", words, "language", "en");
        });
        route("GET /v3/convert-to-coordinates", r -> {
            double[] c = coordinatesFor(r.q("words"));
            if (c == null) throw refusal("BadWords");
            return map("words", r.q("words").toLowerCase(), "coordinates", map("lat", c[0], "lng", c[1]), "language", "en");
        });
        route("GET /v3/autosuggest", r -> {
            String input = r.q("input");
            List<Object> suggestions = new ArrayList<>();
            if (coordinatesFor(input) != null) {
                suggestions.add(map("words", input.toLowerCase(), "rank", 1, "language", "en"));
            }
            return map("suggestions", suggestions);
        });
    }
}
