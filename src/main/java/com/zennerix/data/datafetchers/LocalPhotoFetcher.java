/*
 * Base for fetchers that gather media stored on the device into albums and report back to one
 * listener. fetchLocalPhotos empties or creates both result lists and then calls the subclass's
 * performFetch, which in LocalZenneRixPhotoFetcher fills m_localPhotoAlbums and calls
 * postPhotosFetched. The listener callback is handed to ThreadUtil.executeOnMainThread.
 * getLocalPhotos then reads the albums, and getPhotoResults returns a copy of the photo list.
 */
package com.zennerix.data.datafetchers;

import android.content.Context;

import com.zennerix.model.photo.LocalPhotoAlbum;
import com.zennerix.restapi.Responses;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;

public abstract class LocalPhotoFetcher {

    private static final String TAG = "LocalPhotoFetcher";

    /**
     * How old a photo's date modified attribute can be
     * from the current time (In milliseconds).
     */
    protected final static long ACCEPT_PHOTOS_TIME_MILLIS = 172800000L; // 2 days

    public interface LocalPhotoFetcherListener {
        void onPhotosFetchCompleted(LocalPhotoFetcher fetcher);
        void onPhotosFetchFailed(LocalPhotoFetcher fetcher, String errorMessage);
    }


    protected Context m_context;
    /**
     * Set by subclasses for the duration of a fetch so an overlapping call can return early.
     */
    protected boolean m_fetchingPhotos;

    protected ArrayList<LocalPhotoAlbum> m_localPhotoAlbums;
    protected ArrayList<Responses.CommonPhoto> m_photoResultsArray;

    /**
     * A single listener; setting a new one replaces the old, and null silences callbacks.
     */
    protected LocalPhotoFetcherListener m_listener;

    public LocalPhotoFetcher(Context context) {
        m_context = context;
    }

    /**
     * Both lists are emptied before performFetch so entries from an earlier fetch are not kept.
     */
    public void fetchLocalPhotos() {
        if (m_photoResultsArray != null) {
            m_photoResultsArray.clear();
        } else {
            m_photoResultsArray = new ArrayList<>();
        }

        if (m_localPhotoAlbums != null) {
            m_localPhotoAlbums.clear();
        } else {
            m_localPhotoAlbums = new ArrayList<>();
        }

        performFetch();
    }

    protected abstract void performFetch();

    /**
     * The null check runs inside the runnable, so it sees whatever listener is set when the
     * runnable executes, not when the fetch ended.
     */
    protected void postPhotosFetched() {
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onPhotosFetchCompleted(LocalPhotoFetcher.this);
                }
            }
        });
    }

    /**
     * Returns a copy that callers may modify freely, or null until fetchLocalPhotos first runs.
     */
    public ArrayList<Responses.CommonPhoto> getPhotoResults() {
        if (m_photoResultsArray != null) {
            return new ArrayList<>(m_photoResultsArray);
        }
        return null;
    }

    /**
     * Call only after fetchLocalPhotos, where the album list is created. Only albums named exactly
     * "ZenneRix" contribute, with case significant.
     */
    public ArrayList<Responses.CommonPhoto> getLocalPhotos() {
        ArrayList<Responses.CommonPhoto> commonPhotos = new ArrayList<>();
        for (LocalPhotoAlbum album : m_localPhotoAlbums) {
            if (album.getName().equals("ZenneRix")) {
                commonPhotos.addAll(album.getAlbumPhotos());
            }
        }
        // Photos are appended album by album, keeping each album's own newest-first order.
        return commonPhotos;
    }

    public void setLocalPhotoFetcherListener(final LocalPhotoFetcherListener listener) {
        m_listener = listener;
    }
}
