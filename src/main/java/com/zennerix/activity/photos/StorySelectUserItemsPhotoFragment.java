/*
 * Lets the user pick up to ten device photos for a story. It loads local photos through a photo
 * fetcher, shows them in a selection-aware adapter, and keeps an ordered list of picked items that
 * the adapter reads directly. A tap adds a photo to the selection and a long press toggles it;
 * each change reports the new count to the registered listener. Bus events from the story editor
 * reorder or drop selected items, and the selected photos are then moved to the front of the photo
 * list in selection order. Reads of the photo list and the reordering pass share one lock object.
 */
package com.zennerix.activity.photos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.busevents.story_events.StoryPhotoChangedPositionEvent;
import com.zennerix.busevents.story_events.StoryPhotoRemovedEvent;
import com.zennerix.data.datafetchers.LocalPhotoFetcher;
import com.zennerix.data.datafetchers.LocalZenneRixPhotoFetcher;
import com.zennerix.model.photo.GetLocalPhotos;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses.CommonPhoto;
import com.zennerix.restapi.Responses.GetEventPhotos;
import com.zennerix.restapi.Responses.Identifiable;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class StorySelectUserItemsPhotoFragment extends PhotosFragment
        implements LocalPhotoFetcher.LocalPhotoFetcherListener {

    private static final String TAG = "StorySelectUserItemsPhotoFragment";

    /**
     * Caps the selection size; the same value is formatted into the limit message shown when the
     * cap is hit.
     */
    private static final int MAX_SELECTABLE_ITEMS = 10;

    private boolean m_canLoadMore;
    private StorySelectUserItemsPhotoFragmentBusSubscriptions m_busSubscriber;
    protected StorySelectUsersItemsPhotosFragmentListener m_storySelectListener;

    /**
     * Ordered selection, handed to the adapter by reference in initializePhotoAdapter, so changes
     * made here appear after notifyDataSetChanged without passing a new list.
     */
    protected ArrayList<Identifiable> m_selectedItems;
    protected RetrofitCallback<GetLocalPhotos> m_getLocalPhotosCallback;
    private LocalPhotoFetcher m_localPhotoFetcher;
    private Constants.LocalPhotoSort m_currentLocalSort;
    private ArrayList<LocalPhoto> m_userSelectedPhotos;
    /**
     * Guards m_photos between the click handler and the reordering in sortAndDisplayPhotoResults.
     */
    private final Object m_photosLock = new Object();

    public static PhotosFragment newInstance() {
        return new StorySelectUserItemsPhotoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_userSelectedPhotos = new ArrayList<>();
        // The pull-to-refresh gesture is off, but the refresh spinner is still driven in code by
        // requestNextPage and the fetch callbacks.
        m_swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A separate inner object is registered rather than the fragment itself, and onDetach
        // unregisters that same instance.
        m_busSubscriber = new StorySelectUserItemsPhotoFragmentBusSubscriptions();
        BusProvider.get().register(m_busSubscriber);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.get().unregister(m_busSubscriber);
    }

    @Override
    protected PhotoAdapter initializePhotoAdapter() {
        // Each rebuild of the adapter resets the load flag and starts with an empty selection,
        // dropping any earlier one.
        m_canLoadMore = true;
        m_selectedItems = new ArrayList<>();

        StorySelectUserItemsPhotoAdapter photoAdapter =
                new StorySelectUserItemsPhotoAdapter(getActivity(), this, this);
        photoAdapter.setSelectedItems(m_selectedItems);
        return photoAdapter;
    }

    public void setStorySelectListener(StorySelectUsersItemsPhotosFragmentListener storySelectListener) {
        m_storySelectListener = storySelectListener;
    }

    /**
     * Puts a newly added gallery photo at the top of the list and selects it at once. The photo is
     * ignored if the list does not exist yet, and it stays listed but unselected if ten items are
     * already chosen.
     */
    public void addGalleryPhoto(LocalPhoto localPhoto) {
        if (m_photos != null) {
            m_photos.add(0, localPhoto);
            if (m_photoAdapter != null) {
                m_photoAdapter.notifyDataSetChanged();
            }
            selectItem(localPhoto);
        }
    }

    @Override
    protected List<CommonPhoto> getPhotosArray() {
        return m_photos;
    }

    /**
     * Add the item to our selection unless it is already selected or
     * the selection limit has been reached.
     */
    private void selectItem(CommonPhoto selectedItem) {
        // The duplicate check uses the list's contains (object equality), while
        // toggleItemSelection and the bus handlers match items by id.
        if (m_selectedItems.contains(selectedItem) == false) {
            if (m_selectedItems.size() < MAX_SELECTABLE_ITEMS) {
                m_selectedItems.add(selectedItem);
                m_photoAdapter.notifyDataSetChanged();
                if (m_storySelectListener != null) {
                    m_storySelectListener.onItemSelectionCountChanged(m_selectedItems.size());
                }
            } else {
                // Example: with the limit of 10, an eleventh pick shows this string with 10 filled
                // in, and the selection stays at 10 items.
                String message = getString(R.string.stories_select_limit);
                message = String.format(message, MAX_SELECTABLE_ITEMS);
                ToastUtil.show(getActivity(), message);
            }
        }
    }

    /**
     * Removes the first selected item whose id matches. If none matches, it falls through to
     * selectItem, so adding still obeys the limit and the duplicate check.
     */
    private void toggleItemSelection(CommonPhoto selectedItem) {
        boolean itemRemovedFromList = false;
        for (int i = 0; i < m_selectedItems.size(); ++i) {
            if (m_selectedItems.get(i).getId().equals(selectedItem.getId())) {
                m_selectedItems.remove(i);
                m_photoAdapter.notifyDataSetChanged();
                if (m_storySelectListener != null) {
                    m_storySelectListener.onItemSelectionCountChanged(m_selectedItems.size());
                }
                itemRemovedFromList = true;
                break;
            }
        }
        if (itemRemovedFromList == false) {
            selectItem(selectedItem);
        }
    }

    // Moves the selected photos to the front of the list, in selection order.
    private void sortAndDisplayPhotoResults() {
        synchronized (m_photosLock) {
            if(m_selectedItems != null && m_selectedItems.size() > 0) {
                // Example: selection [C, A] over photos [A, B, C]. C is removed and inserted at 0,
                // giving [C, A, B]; then A is removed from index 1 and inserted at 1, giving [C,
                // A, B]. A selected photo that is not found is still inserted, so the list grows
                // by one.
                int selectedItemPos = 0;
                for(Identifiable selectedUserItem : m_selectedItems) {
                    // selectItem only ever adds CommonPhoto objects, so this cast holds for
                    // selections made in this class.
                    CommonPhoto selectedPhoto = (CommonPhoto)selectedUserItem;
                    for(int i = 0; i < m_photos.size(); ++i) {
                        CommonPhoto commonPhoto = m_photos.get(i);
                        if(commonPhoto.getId().equals(selectedPhoto.getId())) {
                            m_photos.remove(i);
                            break;
                        }
                    }
                    m_photos.add(selectedItemPos++, selectedPhoto);
                }
            }
            m_recyclerView.setVisibility(View.VISIBLE);
            m_photoAdapter.setPhotos(m_photos);
        }
    }
    public List<Identifiable> getSelectedItems() {
        return m_selectedItems;
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {
        if (m_photos != null) {
            CommonPhoto clickedPhoto;
            // Read the photo list under the photos lock.
            synchronized (m_photosLock) {
                // The position comes from the adapter and must still be a valid index into
                // m_photos.
                clickedPhoto = m_photos.get(position);
            }
            if (isLongClick) {
                toggleItemSelection(clickedPhoto);
            } else {
                selectItem(clickedPhoto);
            }
        }
    }

    @Override
    protected void updatePhotosAvailable() {
        // Fixes both counts at 1. requestNextPage then fetches only while the list is empty, and
        // canLoadMore turns false once a single photo is present.
        m_photosAvailable = m_totalPhotosAvailable = 1;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    private int getPhotoRequestOffset() {
        return m_photos.size() + m_emptyResponses;
    }

    @Override
    protected void requestNextPage(boolean retryLoad) {
        if (m_stopLoadingPhotos) {
            return;
        }

        // First load only: shows the spinner and turns off the adapter's loading row while the
        // fetch runs.
        if (m_photos.size() == 0) {
            m_swipeRefreshLayout.setRefreshing(true);
            m_photoAdapter.setLoadingViewDisabled(true);
        }

        if (m_photos.size() < m_photosAvailable) {
            // A new fetcher is built for each request, with this fragment as listener; results
            // return through onPhotosFetchCompleted or onPhotosFetchFailed.
            m_localPhotoFetcher = new LocalZenneRixPhotoFetcher(getContext());
            m_localPhotoFetcher.setLocalPhotoFetcherListener(this);
            m_localPhotoFetcher.fetchLocalPhotos();
        }
    }

    /**
     * Stores the sort, then clears the selection, resets the available counts to 1 and reloads
     * through the base class refresh, in that order.
     */
    public void setSortOption(Constants.LocalPhotoSort sortOption) {
        m_currentLocalSort = sortOption;
        clearSelection();
        updatePhotosAvailable();
        postPhotoCountChangedEvent(m_photosAvailable);
        onRefresh();
    }

    @Override
    public boolean isLoading() {
        // Reports loading only while a callback is held and has not completed; both fetch
        // callbacks clear it.
        return m_getLocalPhotosCallback != null && m_getLocalPhotosCallback.isComplete() == false;
    }

    @Override
    public boolean canLoadMore() {
        return m_photos != null
                && m_photos.size() < m_photosAvailable
                && m_canLoadMore;
    }

    @Override
    protected void postPhotoCountChangedEvent(int eventCount) {
    }

    @Override
    protected void notifyListenerPhotoClicked(int resultCode) {

    }

    @Override
    protected void getOfflineResults() {

    }

    @Override
    public void onPhotosFetchCompleted(LocalPhotoFetcher fetcher) {
        m_getLocalPhotosCallback = null;
        // Completion and failure both stop the spinner and restore the adapter's loading row,
        // undoing the first-load setup in requestNextPage.
        m_swipeRefreshLayout.setRefreshing(false);
        m_photoAdapter.setLoadingViewDisabled(false);
        if (m_photos == null || m_photos.size() == 0) {
            m_recyclerView.post(() -> { });
        }
        m_photoAdapter.setPhotos(getPhotosArray());
        // Adds the fetcher's photos to the current list; the following notifyDataSetChanged
        // redraws the grid with them.
        m_photos.addAllGetFailedCount(fetcher.getLocalPhotos());
        m_photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotosFetchFailed(LocalPhotoFetcher fetcher, String errorText) {
        m_getLocalPhotosCallback = null;
        m_triggerPhotoId = "";
        m_swipeRefreshLayout.setRefreshing(false);
        m_photoAdapter.setLoadingViewDisabled(false);
    }


    /**
     * Receives story-editor events about selected photos. Both handlers end by re-sorting, so the
     * grid order follows the selection order.
     */
    private class StorySelectUserItemsPhotoFragmentBusSubscriptions {
        @Subscribe
        public void onPhotoPositionMoved(final StoryPhotoChangedPositionEvent photoPositionChangedEvent) {
            if(m_selectedItems == null) {
                return;
            }

            for(int i = 0; i < m_selectedItems.size(); ++i) {
                Identifiable selectedItem = m_selectedItems.get(i);
                if(selectedItem.getId().equals(photoPositionChangedEvent.movedPhoto.getId())) {
                    m_selectedItems.remove(i);
                    // newPosition is used as an index into the selection after the removal, so it
                    // must lie between 0 and the shortened size; otherwise add throws.
                    m_selectedItems.add(photoPositionChangedEvent.newPosition, selectedItem);
                    break;
                }
            }
            sortAndDisplayPhotoResults();
        }
        @Subscribe
        public void onPhotoPositionDeleted(final StoryPhotoRemovedEvent photoRemovedEvent) {
            if(m_selectedItems == null) {
                return;
            }

            for(int i = 0; i < m_selectedItems.size(); ++i) {
                Identifiable selectedItem = m_selectedItems.get(i);
                if(selectedItem.getId().equals(photoRemovedEvent.deletedPhoto.getId())) {
                    m_selectedItems.remove(i);
                    // Only a removal changes the count, so the listener is told only when a
                    // matching item was found.
                    if (m_storySelectListener != null) {
                        m_storySelectListener.onItemSelectionCountChanged(m_selectedItems.size());
                    }
                    break;
                }
            }
            sortAndDisplayPhotoResults();
        }
    }

    protected class GetUserPhotosCallback extends RetrofitCallback<GetEventPhotos> {

        public GetUserPhotosCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(GetEventPhotos response) {

        }

        @Override
        protected void failure() {

        }
    }

    /**
     * Implemented by the host screen to follow the selection size. It is called with the new size
     * after each add or removal made here.
     */
    public interface StorySelectUsersItemsPhotosFragmentListener {
        void onItemSelectionCountChanged(final int selectedItemCount);
    }
}
