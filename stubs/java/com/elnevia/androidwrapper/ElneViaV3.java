// Stand-in for the three-word-address service wrapper, which no registry serves and whose service
// can't be reached: it names each 0.00005 degree square of the globe with three made-up words
// computed here, and reads them back, so the app's lookups run without the service.
package com.elnevia.androidwrapper;

import android.content.Context;

import com.elnevia.javawrapper.request.Coordinates;
import com.elnevia.javawrapper.response.Autosuggest;
import com.elnevia.javawrapper.response.ConvertTo3WA;
import com.elnevia.javawrapper.response.ConvertToCoordinates;
import com.elnevia.javawrapper.response.Suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ElneViaV3 {
    private static final String CONSONANTS = "bdgklmnt";
    private static final String VOWELS = "aeio";
    private static final double CELL = 0.00005;
    private static final long LNG_CELLS = 7200000L;

    public ElneViaV3(String apiKey, Context context) {
    }

    /** A request made by the calls below, answered by execute(). */
    public static class Request<T> {
        private final Callable<T> m_call;

        Request(Callable<T> call) {
            m_call = call;
        }

        public Request<T> language(String language) {
            return this;
        }

        public T execute() {
            try {
                return m_call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Request<ConvertTo3WA> convertTo3wa(final Coordinates coordinates) {
        return new Request<>(() -> new ConvertTo3WA(wordsFor(coordinates)));
    }

    public Request<ConvertToCoordinates> convertToCoordinates(final String words) {
        return new Request<>(() -> new ConvertToCoordinates(coordinatesFor(words)));
    }

    public Request<Autosuggest> autosuggest(final String input) {
        return new Request<>(() -> {
            List<Suggestion> suggestions = new ArrayList<>();
            if (coordinatesFor(input) != null) {
                suggestions.add(new Suggestion(input.toLowerCase()));
            }
            return new Autosuggest(suggestions);
        });
    }

    /** Null when the coordinates are off the globe. */
    static String wordsFor(Coordinates c) {
        if (Math.abs(c.getLat()) > 90 || Math.abs(c.getLng()) > 180) return null;
        long lat = Math.min((long) ((c.getLat() + 90) / CELL), (long) (180 / CELL) - 1);
        long lng = Math.min((long) ((c.getLng() + 180) / CELL), LNG_CELLS - 1);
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

    /** The centre of the square the words name, or null when they name none. */
    static Coordinates coordinatesFor(String words) {
        if (words == null || !words.toLowerCase().matches("([bdgklmnt][aeio]){3}(\\.([bdgklmnt][aeio]){3}){2}")) return null;
        String letters = words.toLowerCase().replace(".", "");
        long index = 0;
        for (int i = 0; i < letters.length(); i += 2) {
            index = (index << 5) | (CONSONANTS.indexOf(letters.charAt(i)) << 2) | VOWELS.indexOf(letters.charAt(i + 1));
        }
        long lat = index / LNG_CELLS;
        if (lat >= (long) (180 / CELL)) return null;
        return new Coordinates((lat + 0.5) * CELL - 90, (index % LNG_CELLS + 0.5) * CELL - 180);
    }
}
