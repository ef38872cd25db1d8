/*
 * Base for fetchers that load a list of items and tell registered listeners about loading and
 * about item changes. Subclasses implement fetchItems, fill m_resultsArray and call the protected
 * notify methods. Each notifier copies the listener list under m_listenersLock and then calls the
 * listeners outside the lock. notifyAllComplete and notifyPageFetched also set the public
 * retrieval flags, and nothing in these classes resets them.
 */
package com.zennerix.data.datafetchers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataFetcher<T> {

    /**
     * Set true by notifyPageFetched and notifyAllComplete; a failed fetch leaves it unchanged.
     */
    public boolean resultsRetrieved;
    /**
     * Set true only by notifyAllComplete, so a fetcher that has reported only pages still shows
     * false.
     */
    public boolean allResultsRetrieved;

    protected boolean m_cancelled;
    /**
     * Set to the current epoch milliseconds by subclasses when fetchItems starts a request.
     */
    protected long m_initialRequestTime;

    /**
     * Guards m_listeners; it is held only while adding, removing, clearing or copying, never while
     * a listener runs.
     */
    protected final Object m_listenersLock = new Object();
    /**
     * Guards edits and reads of m_resultsArray done by subclasses, such as removal or conversion
     * loops.
     */
    protected final Object m_resultLock = new Object();

    protected List<T> m_resultsArray = new ArrayList<>();
    protected List<DataFetcherListener> m_listeners = new ArrayList<>();

    /**
     * Callbacks run on the thread that calls the matching notify method; the index arguments are
     * positions in getResultsArray.
     */
    public interface DataFetcherListener {
        void onAllCompleted(final BaseDataFetcher fetcher);
        void onPageCompleted(final BaseDataFetcher fetcher);
        void onPageFailed(final BaseDataFetcher fetcher, final String errorMessage);
        void onItemUpdated(final BaseDataFetcher page, final int index);
        void onItemRemoved(final BaseDataFetcher page, final int index);
        void onItemAdded(final BaseDataFetcher page, final int index);
    }

    /**
     * Detaches all listeners; a request already sent is not stopped, and its later notifications
     * simply reach nobody.
     */
    public void cancel() {
        synchronized (m_listenersLock) {
            if (m_listeners != null) {
                m_listeners.clear();
            }
        }
    }

    /**
     * Duplicates are allowed: adding the same listener twice makes it receive every notification
     * twice.
     */
    public void addListener(final DataFetcherListener listener) {
        synchronized (m_listenersLock) {
            m_listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence; a listener that was never added is ignored.
     */
    public void removeListener(final DataFetcherListener listener) {
        synchronized (m_listenersLock) {
            m_listeners.remove(listener);
        }
    }

    public abstract void fetchItems();

    /**
     * Returns the live list, not a copy; fetchers that replace the field on success leave earlier
     * callers holding the old list.
     */
    public List<T> getResultsArray() { return m_resultsArray; }

    /**
     * The flags are set before any listener runs, so a callback reading resultsRetrieved or
     * allResultsRetrieved sees true.
     */
    protected void notifyAllComplete() {
        resultsRetrieved = true;
        allResultsRetrieved = true;
        // The unlocked size check only skips the copy when no one listens; copying under the lock
        // lets a listener add or remove listeners from inside its callback without a
        // ConcurrentModificationException.
        if (m_listeners != null && m_listeners.size() > 0) {
            ArrayList<DataFetcherListener> listeners;
            synchronized (m_listenersLock) {
                listeners = new ArrayList<>(m_listeners);
            }
            for (DataFetcherListener listener : listeners) {
                listener.onAllCompleted(this);
            }
        }
    }

    /**
     * Marks partial results as available without setting allResultsRetrieved, then tells each
     * listener a page completed.
     */
    protected void notifyPageFetched() {
        resultsRetrieved = true;
        if (m_listeners != null && m_listeners.size() > 0) {
            ArrayList<DataFetcherListener> listeners;
            synchronized (m_listenersLock) {
                listeners = new ArrayList<>(m_listeners);
            }
            for (DataFetcherListener listener : listeners) {
                listener.onPageCompleted(this);
            }
        }
    }

    /**
     * Leaves both flags as they were, so a failure after an earlier page keeps resultsRetrieved
     * true.
     */
    protected void notifyFetchFailed(final String errorMessage) {
        if (m_listeners != null && m_listeners.size() > 0) {
            ArrayList<DataFetcherListener> listeners;
            synchronized (m_listenersLock) {
                listeners = new ArrayList<>(m_listeners);
            }
            for (DataFetcherListener listener : listeners) {
                listener.onPageFailed(this, errorMessage);
            }
        }
    }

    /**
     * Only notifies; the index is passed through unchecked, so the caller must already have
     * changed the item at that position.
     */
    protected void notifyItemUpdated(final int updatedIndex) {
        if (m_listeners != null && m_listeners.size() > 0) {
            ArrayList<DataFetcherListener> listeners;
            synchronized (m_listenersLock) {
                listeners = new ArrayList<>(m_listeners);
            }
            for (DataFetcherListener listener : listeners) {
                listener.onItemUpdated(this, updatedIndex);
            }
        }
    }

    /**
     * Same copy-then-notify pattern as the other notifiers; the removed index is passed through as
     * given.
     */
    protected void notifyItemRemoved(final int removedIndex) {
        if (m_listeners != null && m_listeners.size() > 0) {
            ArrayList<DataFetcherListener> listeners;
            synchronized (m_listenersLock) {
                listeners = new ArrayList<>(m_listeners);
            }
            for (DataFetcherListener listener : listeners) {
                listener.onItemRemoved(this, removedIndex);
            }
        }
    }

    /**
     * Same copy-then-notify pattern; the added index is passed through as given.
     */
    protected void notifyItemAdded(final int addedIndex) {
        if (m_listeners != null && m_listeners.size() > 0) {
            ArrayList<DataFetcherListener> listeners;
            synchronized (m_listenersLock) {
                listeners = new ArrayList<>(m_listeners);
            }
            for (DataFetcherListener listener : listeners) {
                listener.onItemAdded(this, addedIndex);
            }
        }
    }
}
