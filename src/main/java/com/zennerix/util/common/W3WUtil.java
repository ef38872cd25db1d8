/*
 * Wraps the What3Words client behind a lazily created shared instance. Each lookup runs the
 * blocking API call on a new thread and posts the response to the callback on the main thread, so
 * callers may call from the UI thread and get results there. Search strings that start with "///"
 * have that prefix removed before they are sent.
 */
package com.zennerix.util.common;

import androidx.annotation.Nullable;

import com.zennerix.ZenneRixApp;
import com.zennerix.util.ThreadUtil;
import com.what3words.androidwrapper.What3WordsV3;
import com.what3words.javawrapper.request.Coordinates;
import com.what3words.javawrapper.response.Autosuggest;
import com.what3words.javawrapper.response.ConvertTo3WA;
import com.what3words.javawrapper.response.ConvertToCoordinates;

public class W3WUtil {
    private static final String TAG = W3WUtil.class.getSimpleName();

    /**
     * Created on the first call to sharedInstance and kept for the life of the process.
     */
    private static W3WUtil s_w3wUtil;
    private What3WordsV3 m_w3wApi;

    public static W3WUtil sharedInstance() {
        if (s_w3wUtil == null) {
            s_w3wUtil = new W3WUtil();
        }
        return s_w3wUtil;
    }

    private W3WUtil() {
        m_w3wApi = new What3WordsV3("YOUR_W3W_API_KEY", ZenneRixApp.getAppContext());

    }

    /**
     * error is null on every path in this class; the result is whatever execute returned.
     */
    public static abstract class W3WResultCallback<T> {
        public abstract void onComplete(@Nullable final T result, @Nullable final String error);
    }

    /*
     * Execute background tasks
     */

    public void what3WordsForCoordinates(final double latitude, final double longitude, final W3WResultCallback<ConvertTo3WA> callback) {

        // Coordinates are converted with English words; execute blocks, which is why it runs off
        // the main thread.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                //Call to What3Words API to process request
                final ConvertTo3WA resultWords = m_w3wApi.convertTo3wa(new Coordinates(latitude, longitude))
                        .language("en")
                        .execute();

                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(resultWords, null);
                    }
                });
            }
        });
    }

    /**
     * The string is trimmed of a leading "///" first, so "///a.b.c" and "a.b.c" give the same
     * request.
     */
    public void placeFromWhat3Words(final String w3wString, final W3WResultCallback<ConvertToCoordinates> callback) {

        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                //Call to What3Words API to process request
                final ConvertToCoordinates resultCoords = m_w3wApi.convertToCoordinates(trimW3WString(w3wString)).execute();

                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(resultCoords, null);
                    }
                });
            }
        });
    }

    public void autoSuggestFromWhat3Words(final String w3wString, final W3WResultCallback<Autosuggest> callback) {

        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                // Autosuggest gets the same trimming as placeFromWhat3Words.
                final Autosuggest autosuggest = m_w3wApi.autosuggest(trimW3WString(w3wString)).execute();
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(autosuggest, null);
                    }
                });
            }
        });
    }

    /*
     * Util functions
     */

    private String trimW3WString(final String searchString) {

        // For "///index.home.raft" substring(3) returns "index.home.raft"; anything else is sent
        // as given.
        if (isW3WSearchString(searchString)) {
            return searchString.substring(3);
        } else {
            return searchString;
        }
    }

    public boolean isW3WSearchString(final String searchString) {

        if (searchString == null) return false;
        // A string of three characters or fewer, even "///" itself, is not a search string, so
        // substring(3) above never yields an empty string.
        if (searchString.length() <= 3) return false;
        return(searchString.substring(0, 3).equals("///"));
    }

    private boolean canSearchStringAutoPredict(final String searchString) {

        if (isW3WSearchString(searchString) == false) return false;

        // The dot split runs on the untrimmed string, so "///a.b.c" gives "///a", "b" and "c"; any
        // count other than three parts, or an empty part such as in "///a..c", is rejected.
        String[] words = searchString.split("\\.");
        if (words.length != 3) return false;

        if (words[0].length() <= 0) return false;
        if (words[1].length() <= 0) return false;
        if (words[2].length() <= 0) return false;

        return true;
    }
}
