/*
 * Lets the user pick up to 15 event photos for a story, loading every page of the event's photos
 * before showing them with the picks first. initializePhotoAdapter creates the selection list and
 * shares it with the adapter. Clicks add or toggle entries, and bus events for moved or removed
 * story photos reorder or drop them, reporting the new count to the optional listener.
 * GetEventPhotosCallback keeps requesting pages until an empty page arrives or the available total
 * is reached, caches what is loaded, then sortAndDisplayPhotoResults shows the list once.
 * m_photosLock is held while pages are appended and while the list is reordered.
 */
package com.zennerix.activity.photos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.zennerix.R;
import com.zennerix.busevents.story_events.StoryPhotoChangedPositionEvent;
import com.zennerix.busevents.story_events.StoryPhotoRemovedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.OfflineResultCache;
import com.zennerix.util.ToastUtil;
import com.zennerix.view.RecyclerViewHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class StorySelectEventItemsPhotosFragment extends EventPhotosFragment implements RecyclerViewHolder.ClickListener {
        private final static String TAG = StorySelectEventItemsPhotosFragment.class.getSimpleName();

        private final Object m_photosLock = new Object();
        private boolean m_canLoadMore;
        private StorySelectEventItemsPhotoFragmentBusSubscriptions m_busSubscriber;
        /**
         * Cap on picks; once the list holds this many, selectItem only shows a toast carrying this
         * number.
         */
        private static final int MAX_SELECTABLE_ITEMS = 15;
        /**
         * The same instance is passed to the adapter, so changes here appear on its next redraw
         * without being handed over again. List order is selection order.
         */
        protected ArrayList<Responses.Identifiable> m_selectedItems;
        protected StorySelectEventItemsPhotosFragmentListener m_storySelectListener;

        /**
         * Returns the base type, so callers see only a PhotosFragment.
         */
        public static PhotosFragment newInstance(String eventJSON) {
            final PhotosFragment fragment = new StorySelectEventItemsPhotosFragment();
            final Bundle args = new Bundle();

            args.putString("EVENT_JSON", eventJSON);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected PhotoAdapter initializePhotoAdapter() {
            // Loading is re-enabled and the selection reset each time a new adapter is built.
            m_canLoadMore = true;
            m_selectedItems = new ArrayList<>();
            // The fragment serves both as the scroll source that decides further loading and as
            // the click listener.
            final StorySelectEventItemsPhotoAdapter adapter = new StorySelectEventItemsPhotoAdapter(getActivity(), this, this);
            adapter.setSelectedItems(m_selectedItems);
            return adapter;
        }

        public void onAttach(Context context) {
            super.onAttach(context);
            m_busSubscriber = new StorySelectEventItemsPhotoFragmentBusSubscriptions();
            // A separate subscriber object is registered, so the bus sees only its two handlers;
            // it is registered on attach and unregistered on detach.
            BusProvider.get().register(m_busSubscriber);
        }

        public void onDetach() {
            super.onDetach();
            BusProvider.get().unregister(m_busSubscriber);
        }

        public void setStorySelectListener(final StorySelectEventItemsPhotosFragmentListener listener) {
            m_storySelectListener = listener;
        }

        protected RetrofitCallback<Responses.GetEventPhotos> getGetPhotosCallback() {
            return new GetEventPhotosCallback(getActivity());
        }

        /**
         * contains relies on the photo's equals, unlike the id matching elsewhere; a photo already
         * present is left alone, with no redraw and no listener call.
         */
        private void selectItem(final Responses.CommonPhoto photo) {
            if(m_selectedItems.contains(photo)) {
                return;
            }

            // With 15 picks already held, the 16th is refused and only a toast is shown.
            if(m_selectedItems.size() < MAX_SELECTABLE_ITEMS) {
                m_selectedItems.add(photo);
                m_photoAdapter.notifyDataSetChanged();

                if(m_storySelectListener != null) {
                    m_storySelectListener.onItemSelectionCountChanged(m_selectedItems.size());
                }
            } else {
                ToastUtil.show(getActivity(), String.format(getString(R.string.stories_select_limit), MAX_SELECTABLE_ITEMS));
            }
        }

        /**
         * Removes the first entry with the same id; if none matches, it falls through to
         * selectItem, which still enforces the limit.
         */
        private void toggleItemSelection(final Responses.CommonPhoto photo) {
            boolean removed = false;
            for(int i = 0; i < m_selectedItems.size(); i++) {
                if(m_selectedItems.get(i).getId().equals(photo.getId())) {
                    m_selectedItems.remove(i);
                    m_photoAdapter.notifyDataSetChanged();
                    removed = true;

                    if(m_storySelectListener != null) {
                        m_storySelectListener.onItemSelectionCountChanged(m_selectedItems.size());
                    }

                    break;
                }
            }

            if(!removed) {
                selectItem(photo);
            }
        }

        /**
         * Both handlers read m_selectedItems, which stays null until the adapter is built, hence
         * their null checks.
         */
        private class StorySelectEventItemsPhotoFragmentBusSubscriptions {
            @Subscribe
            public void onPhotoPositionMoved(final StoryPhotoChangedPositionEvent photoPositionChangedEvent) {
                if (m_selectedItems == null) {
                    return;
                }

                for (int i = 0; i < m_selectedItems.size(); i++) {
                    final Responses.Identifiable item = m_selectedItems.get(i);

                    if (item.getId().equals(photoPositionChangedEvent.movedPhoto.getId())) {
                        m_selectedItems.remove(i);
                        // The index is applied after removal, so it must lie between 0 and the
                        // reduced size or ArrayList.add throws. Example: moving A to 2 in [A, B,
                        // C] gives [B, C, A].
                        m_selectedItems.add(photoPositionChangedEvent.newPosition, item);

                        break;
                    }
                }

                // Runs even when no entry matched, so the grid order follows the current selection
                // order.
                sortAndDisplayPhotoResults();
            }

            @Subscribe
            public void onPhotoPositionDeleted(final StoryPhotoRemovedEvent photoRemovedEvent) {
                if (m_selectedItems == null) {
                    return;
                }

                for (int i = 0; i < m_selectedItems.size(); i++) {
                    if (m_selectedItems.get(i).getId().equals(photoRemovedEvent.deletedPhoto.getId())) {
                        m_selectedItems.remove(i);
                        // Only deletion changes the count; a move keeps the size, so the move
                        // handler does not report it.
                        if(m_storySelectListener != null) {
                            m_storySelectListener.onItemSelectionCountChanged(m_selectedItems.size());
                        }
                        break;
                    }
                }

                sortAndDisplayPhotoResults();
            }
        }

        /**
         * Puts the picks first in selection order, drops stories, then hands the list to the
         * adapter. Example: photos [A, B, C, D] and picks [D, B]: D is removed and inserted at 0,
         * giving [D, A, B, C], then B gives [D, B, A, C]. A pick not found in m_photos is still
         * inserted, so it appears even if no loaded page held it.
         */
        private void sortAndDisplayPhotoResults() {

                synchronized (m_photosLock) {
                    if (m_selectedItems != null && m_selectedItems.size() > 0) {
                        int insertIndex = 0;
                        for (final Responses.Identifiable selectedItem : m_selectedItems) {
                            // Each pick must be a BasePhoto or this cast throws.
                            final Responses.BasePhoto photo = (Responses.BasePhoto) selectedItem;

                            for (int i = 0; i < m_photos.size(); i++) {
                                if (m_photos.get(i).getId().equals(photo.getId())) {
                                    m_photos.remove(i);
                                    break;
                                }
                            }


                            ((ArrayList) m_photos).add(insertIndex, photo);
                            insertIndex++;
                        }
                    }

                    // Stories are not selectable, so drop them from the list.
                    for (int i = 0; i < m_photos.size(); ++i) {
                        Responses.BasePhoto p = (Responses.BasePhoto) m_photos.get(i);
                        if(p.isStory()){
                            m_photos.remove(i);
                            // Stepping back re-examines the element that shifted into slot i, so
                            // consecutive stories are all removed.
                            --i;
                        }
                    }

                    // Undoes the hiding done while further pages were being fetched.
                    m_recyclerView.setVisibility(View.VISIBLE);
                    m_photoAdapter.setPhotos(m_photos);
                }
        }

        public List<Responses.Identifiable> getSelectedItems() {
            return m_selectedItems;
        }

        @Override
        public void onClick(View view, int position, boolean longClick) {
            if(m_photos == null) {
                return;
            }

            final Responses.CommonPhoto photo;
            synchronized (m_photosLock) {
                photo = m_photos.get(position);
            }

            // A short click only adds; removing a pick takes a long click.
            if(longClick) {
                toggleItemSelection(photo);
            } else {
                selectItem(photo);
            }
        }

        @Override
        public boolean canLoadMore() {
            if (m_photos == null) {
                return false;
            }

            // Both conditions must hold. Each successful response clears m_canLoadMore, so
            // scrolling triggers no further loads; the callback requests the remaining pages
            // itself.
            return (m_photos.size() < m_photosAvailable) && m_canLoadMore;
        }

        protected class GetEventPhotosCallback extends RetrofitCallback<Responses.GetEventPhotos> {
            public GetEventPhotosCallback(final Context context) {
                super(context);
            }

            @Override
            protected void success(Responses.GetEventPhotos jsonResponse) {
                // Runs for every page: the spinner stops and the loading row is re-enabled before
                // the response is checked.
                m_swipeRefreshLayout.setRefreshing(false);
                m_photoAdapter.setLoadingViewDisabled(false);

                if (jsonResponse.error == null) {
                    synchronized (m_photosLock) {
                        // Appends the page under the lock; the returned value is not used.
                        m_photos.addAllGetFailedCount(jsonResponse.photos);
                    }

                    Responses.GetPhotos cached = new Responses.GetPhotos();
                    // The whole list loaded so far is cached, not just this page, keyed by the
                    // event id and the sort position captured here; with no event nothing is
                    // cached.
                    cached.photos = (List) m_photos;

                    String json = new Gson().toJson(cached);

                    int capturedSortSelectedIndex = m_sortSpinnerSelectedItemPosition;

                    if (m_event != null) {
                        OfflineResultCache.get().addResultJson("getEventPhotos:" + m_event.getId() + ":" + capturedSortSelectedIndex, json);
                    }

                    // Another page is requested only when this one was non-empty and fewer than
                    // m_photosAvailable are loaded; an empty page ends the chain even below the
                    // total. Example: with 120 available and 50 per page, the pages ending at 50
                    // and 100 chain on, and the one reaching 120 sorts and shows the list.
                    if (jsonResponse.photos != null && jsonResponse.photos.size() > 0 && m_photos.size() < m_photosAvailable) {
                        m_canLoadMore = false;
                        m_recyclerView.setVisibility(View.INVISIBLE); // Hide the view while we are retrieving more results so that we can then sort them all at once.
                        requestNextPage(false);
                    } else {
                        m_canLoadMore = false;
                        sortAndDisplayPhotoResults();
                    }
                } else {
                    synchronized (m_photosLock) {
                        ToastUtil.show(m_context, "error getting photos (current size " + m_photos.size() + ")");
                    }
                    // As on failure, the photos already loaded are sorted and shown.
                    sortAndDisplayPhotoResults();
                }

                // Runs on every branch, including while more pages are still pending.
                m_photoAdapter.notifyDataSetChanged();
            }

            @Override
            protected void failure() {
                // Stops further loading and ends the refresh spinner, then sorts and shows the
                // photos already loaded.
                m_canLoadMore = false;
                // Also clears the trigger photo id held by the base class.
                m_triggerPhotoId = "";
                m_swipeRefreshLayout.setRefreshing(false);
                m_photoAdapter.setLoadingViewDisabled(false);
                if (m_photos != null) {
                    sortAndDisplayPhotoResults();
                }
            }
        }

        public interface StorySelectEventItemsPhotosFragmentListener {
            void onItemSelectionCountChanged(final int count);
        }
    }
