/*
 * Abstract base for a fragment that shows photos in a grid, loaded page by page from a server,
 * while subclasses supply the adapter, the paging request, the photo counts and the click
 * handling. A sort change, from the spinner or from setSortOption, stores the new sort, clears any
 * selection, recomputes and posts the available count, and then onRefresh empties the list and
 * requests the first page again. Long clicks start a multi-select mode, which is reported to the
 * hosting activity only when it implements MultiSelectPhotosListener, and a back press leaves that
 * mode. getAllPhotos stores a listener and asks the subclass for every page, and
 * setTriggeredPhotoId uses it to find and scroll to one photo. canLoadMore compares the loaded
 * count with m_photosAvailable, which subclasses keep current through updatePhotosAvailable.
 */
package com.zennerix.activity.photos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses.BasePhoto;
import com.zennerix.restapi.Responses.CommonPhoto;
import com.zennerix.restapi.RestAPI.PhotoSort;
import com.zennerix.restapi.RestAPI.SortDir;
import com.zennerix.util.UniqueList;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.RecyclerViewHolder;
import com.zennerix.view.TouchCaptureRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for displaying a list of photos
 */
public abstract class PhotosFragment extends PPFragment implements AdapterView.OnItemSelectedListener, InfinitelyScrollable, RecyclerViewHolder.ClickListener, PhotoAdapter.UploadPhotoClickListener {
    /**
     * View fields are filled by PhotosFragment_ViewBinding, and every one except
     * m_bottomTrashLayout must exist in the inflated layout.
     */
    @BindView(R.id.photo_swipe_refresh_layout)
    public SwipeRefreshLayout m_swipeRefreshLayout;
    @BindView(R.id.sort_spinner)
    public Spinner m_photoSortSpinner;
    @BindView(R.id.sponsor_banner)
    public ImageView m_sponsorBanner;
    @BindView(R.id.sponsor_banner_layout)
    public RelativeLayout m_sponsorBannerLayout;
    @BindView(R.id.photos_recyclerview)
    public PPRecyclerView m_recyclerView;
    @BindView(R.id.photos_content_layout)
    public TouchCaptureRelativeLayout m_photosContentLayout;
    /**
     * Optional binding, so this stays null when the layout has no trash area.
     */
    @Nullable
    @BindView(R.id.bottom_trash_layout)
    public RelativeLayout m_bottomTrashLayout;

    /**
     * the photo adapter
     */
    protected PhotoAdapter m_photoAdapter;

    /**
     * the photos returned by the server
     */
    protected UniqueList<CommonPhoto> m_photos;

    /**
     * count of consecutive responses with no results
     */
    protected int m_emptyResponses;

    /**
     * the total number of photos for the current event
     */
    protected int m_photosAvailable;
    protected int m_totalPhotosAvailable;

    /**
     * is this fragment in select mode?
     */
    protected boolean m_selectMode;

    /**
     * callback for when multi-select state changes
     */
    protected MultiSelectPhotosListener m_multiSelectPhotosListener;

    /**
     * if this is set, photos will not be loaded
     */
    protected boolean m_stopLoadingPhotos;

    /**
     * The sort starts as created/desc until the spinner or setSortOption changes it, and onCreate
     * resets the spinner position to 0.
     */
    protected int m_sortSpinnerSelectedItemPosition;
    protected PhotoSort m_currentSort = PhotoSort.created;
    protected SortDir m_currentSortDir = SortDir.desc;

    /**
     * triggered photo id
     */
    protected String m_triggerPhotoId;

    // used only if we're getting all photos
    protected OnAllPhotosReceivedListener m_onAllPhotosReceivedListener;

    /**
     * The listener is taken only if the activity implements the interface; otherwise it stays
     * null, onClick ignores long clicks and handleBackPress never consumes the back press.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MultiSelectPhotosListener)
            m_multiSelectPhotosListener = (MultiSelectPhotosListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selection callbacks are not sent to an activity the fragment has left.
        m_multiSelectPhotosListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are built once per fragment instance rather than per view, so
        // loaded photos are kept when the view is recreated and onViewCreated only reattaches
        // them.
        m_photos = new UniqueList<>(16);
        m_sortSpinnerSelectedItemPosition = 0;

        m_photoAdapter = initializePhotoAdapter();
        m_photoAdapter.setUploadPhotoClickListener(this);

        m_selectMode = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached only when the recycler view has none yet; the grid manager set
        // here supplies the span count that setTriggeredPhotoId reads.
        if (m_recyclerView.getAdapter() == null) {
            m_recyclerView.setGridLayoutManager(1, R.layout.detail_photo_item, 3);
            m_recyclerView.setAdapter(m_photoAdapter);
        }
        // set photos available each time the view is created

        updatePhotosAvailable();
        m_photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_detail_photos;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bus registration is paired with the unregistration in onPause, so the adapter receives
        // events only while the fragment is resumed.
        if (m_photoAdapter != null)
            m_photoAdapter.registerForBusEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_photoAdapter != null)
            m_photoAdapter.unregisterForBusEvents();
    }

    /**
     * The stored id is located only after every page has arrived; if no photo matches, nothing
     * scrolls or highlights.
     */
    public void setTriggeredPhotoId(final String photoId) {
        m_triggerPhotoId = photoId;

        getAllPhotos(new OnAllPhotosReceivedListener() {
            @Override
            public void onAllPhotosReceived(List<CommonPhoto> photos) {
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i).photo_id.equals(photoId)) {
                        // scroll two rows past the triggered photo, clamped to the last photo
                        int photoIndexToFetch = i + (((GridLayoutManager) m_recyclerView.getLayoutManager()).getSpanCount() * 2);
                        if (photoIndexToFetch >= m_photos.size())
                            photoIndexToFetch = m_photos.size() - 1;
                        m_recyclerView.smoothScrollToPosition(photoIndexToFetch);
                        m_photoAdapter.setTriggeredPhotoIndex(i);
                        m_photoAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    public void stopLoadingPhotos() {
        m_stopLoadingPhotos = true;
    }

    /**
     * content height has changed because a photo has loaded into its view and has changed view height
     * @param heightDiff - difference between old and new height
     * @param totalHeight - total content height
     */
    private void onPhotoAdapterContentHeightChanged(int heightDiff, int totalHeight) {
        m_recyclerView.contentHeightChanged(heightDiff, totalHeight);
    }

    /**
     * Subclass hooks: build the adapter, post a count event, recompute m_photosAvailable, fetch
     * pages, report loading and handle plain clicks.
     */
    protected abstract PhotoAdapter initializePhotoAdapter();
    protected abstract void postPhotoCountChangedEvent(int count);
    protected abstract void updatePhotosAvailable();

    /**
     * un-select all photos
     */
    public void clearSelection() {
        if (m_photoAdapter != null)
            m_photoAdapter.unselectAll();

        m_selectMode = false;
        if (m_multiSelectPhotosListener != null)
            m_multiSelectPhotosListener.onFinishedSelecting();
    }

    /**
     * if we're in select mode, we intercept the click, stop select mode, and return
     * true to the activity.  otherwise, return false so the activity can do whatever it normally does.
     */
    public boolean handleBackPress() {
        // The back press is consumed only while select mode is on and an activity listener exists.
        if (m_multiSelectPhotosListener != null && m_selectMode) {
            clearSelection();
            return true;
        }
        return false;
    }

    /**
     * clear all existing photos
     */
    @Override
    public void onRefresh() {
        // The adapter is handed the same list, which is now empty, and the scroll offset and
        // empty-response count are reset before the first page is requested again.
        if (m_photos != null)
            m_photos.clear();

        if (m_photoAdapter != null) {
            m_photoAdapter.setPhotos(getPhotosArray());
            m_photoAdapter.notifyDataSetChanged();
        }

        if (m_recyclerView != null)
            m_recyclerView.resetScrollOffset();
        m_emptyResponses = 0;

        requestNextPage(false);
    }

    /**
     * Trace: for [upload, upload, photo] the result is 2, for a list of only uploads it is the
     * list size, and with no list it is 0.
     */
    protected int getFirstNonUploadPhotoIndex() {
        if (m_photos == null)
            return 0;
        else {
            for (int i=0; i<m_photos.size(); i++) {
                if (m_photos.get(i) instanceof UploadPhoto == false) {
                    return i;
                }
            }
            return m_photos.size();
        }
    }

    /**
     * returns all photos
     */
    protected List<CommonPhoto> getPhotosArray() {
        // Returns the live list rather than a copy, so the adapter and this fragment share the
        // same contents.
        return m_photos;
    }
    public PhotoSort getCurrentSort() { return m_currentSort; }

    /** set the server sort option to use and clear current list and start loading new list */
    public void setSortOption(final PhotoSort option, SortDir sortDir) {
        // Each listed option stores the sort and direction; any other option keeps the previous
        // sort but still clears, recounts and reloads below.
        switch (option) {
            case popularity:
                m_currentSort = PhotoSort.popularity;
                m_currentSortDir = sortDir;
                break;
            case created:
                m_currentSort = PhotoSort.created;
                m_currentSortDir = sortDir;
                break;
            case my_popular:
                m_currentSort = PhotoSort.my_popular;
                m_currentSortDir = sortDir;
                break;
            case my_recent:
                m_currentSort = PhotoSort.my_recent;
                m_currentSortDir = sortDir;
                break;
            case following_popular:
                m_currentSort = PhotoSort.following_popular;
                m_currentSortDir = sortDir;
                break;
            case stories:
                m_currentSort = PhotoSort.stories;
                m_currentSortDir = sortDir;
                break;
            default:
                break;
        }
        // The order matters: the selection is dropped first, then m_photosAvailable is recomputed
        // before it is posted, and only then is the list reloaded.
        clearSelection();
        updatePhotosAvailable();

        // notify of the new photo count
        postPhotoCountChangedEvent(m_photosAvailable);

        onRefresh();
    }

    @Override
    public void onRetryUploadPhotoClicked(final CommonPhoto cp) {
        // Retry and delete act on the upload whose identifier is the photo's id, through the
        // shared UploadManager.
        UploadManager.sharedInstance(getContext()).retryFailedUploadWithIdentifier(cp.getId());
    }

    @Override
    public void onDeleteUploadPhotoClicked(final CommonPhoto cp) {
        UploadManager.sharedInstance(getContext()).cancelAndDeleteUploadWithIdentifier(cp.getId());
    }

    /**
     * Defaults to true; subclasses may override it.
     */
    public boolean showSpinnerOnLoading() { return true; }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) { }

    /**
     * spinner callback when a new sort option is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Spinner positions map to popularity, created and my_popular, all descending; any other
        // position throws, so the spinner must offer at most three entries, and each selection
        // triggers a full reload.
        switch (pos) {
            case 0:
                setSortOption(PhotoSort.popularity, SortDir.desc);
                break;
            case 1:
                setSortOption(PhotoSort.created, SortDir.desc);
                break;
            case 2:
                setSortOption(PhotoSort.my_popular, SortDir.desc);
                break;
            default:
                throw new IllegalStateException("invalid spinner position selected: "+pos);
        }
    }

    @Override
    public boolean canLoadMore() {
        if (m_photos != null) {
            // Example: with 25 of 60 photos loaded this returns true, with 60 of 60 it returns
            // false, and while m_photosAvailable is 0 it is always false.
            return m_photos.size() < m_photosAvailable;
        } else {
            return false;
        }
    }

    protected abstract void requestNextPage(boolean getAll);

    @Override
    public void onLoadMore() {
        requestNextPage(false);
    }

    /** handle the user click on photos */
    @Override
    public void onClick(View view, int position, boolean longClicked) {
        // A long click starts select mode once and then toggles the item; while in select mode a
        // plain click also toggles; otherwise the click goes to the subclass.
        if (longClicked) {
            if (m_multiSelectPhotosListener != null) {
                if (m_selectMode == false) {
                    m_selectMode = true;
                    m_multiSelectPhotosListener.onStartSelecting();
                }
                m_photoAdapter.toggleSelection(position);
                m_multiSelectPhotosListener.onSelectCountChanged(m_photoAdapter.getSelectionCount());
            }
        } else {
            if (m_multiSelectPhotosListener != null && m_selectMode) {
                m_photoAdapter.toggleSelection(position);
                m_multiSelectPhotosListener.onSelectCountChanged(m_photoAdapter.getSelectionCount());
            } else {
                notifyListenerPhotoClicked(position);
            }
        }
    }

    public boolean isInSelectMode() {
        return m_selectMode;
    }

    /**
     * These getters delegate to the adapter, so they need onCreate to have run first.
     */
    public ArrayList<String> getSelectedPhotos() {
        return m_photoAdapter.getSelectedPhotos();
    }

    public List<CommonPhoto> getSelectedEventPhotos() {
        return m_photoAdapter.getSelectedEventPhotos();
    }

    public List<String> getSelectedPhotoIds() {
        return m_photoAdapter.getSelectedPhotoIds();
    }

    public abstract boolean isLoading();

    protected abstract void notifyListenerPhotoClicked(int position);

    /**
     * get ALL photos
     */
    public void getAllPhotos(OnAllPhotosReceivedListener onAllPhotosReceivedListener) {
        // A later call replaces any earlier listener; cancelGetAllPhotos clears it, and the field
        // is left for the subclass's paging code to use.
        m_onAllPhotosReceivedListener = onAllPhotosReceivedListener;
        requestNextPage(true);
    }
    protected abstract void getOfflineResults();

    public void cancelGetAllPhotos() {
        m_onAllPhotosReceivedListener = null;
    }

    /**
     * event carrying a changed photo count
     */
    public static class PhotoCountChanged {
        public final int m_photoCount;
        public final String m_profileId;
        public final String m_eventId;
        public PhotoCountChanged(int count, String profileId, String eventId) {
            m_photoCount = count;
            m_profileId = profileId;
            m_eventId = eventId;
        }
    }

    /**
     * callback for when all photos have been received
     */
    public interface OnAllPhotosReceivedListener {
        void onAllPhotosReceived(List<CommonPhoto> photos);
    }

    public final static int PHOTOS_PER_PAGE = 25;

    /**
     * onStartSelecting fires on entering select mode, onSelectCountChanged after each toggle, and
     * onFinishedSelecting from clearSelection.
     */
    public interface MultiSelectPhotosListener {
        void onStartSelecting();
        void onSelectCountChanged(int selectedItemCount);
        void onFinishedSelecting();
    }
}
