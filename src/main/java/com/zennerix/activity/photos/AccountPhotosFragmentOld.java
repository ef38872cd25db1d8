/*
 * Shows one profile's photos in a paged grid with a sort spinner, mixes in pending local uploads
 * on the signed-in user's own profile, and falls back to a cached list when offline. The profile
 * arrives as JSON in the fragment arguments and is parsed in onCreate, and onViewCreated then
 * reads its id. requestNextPage asks RestAPI.getPhotos for up to 25 items at a time, and
 * GetProfilePhotosCallback appends them, caches the whole list per profile and spinner position in
 * OfflineResultCache, and may chain further pages; getOfflineResults reads that cache back. Bus
 * handlers, registered from onAttach to onDetach, keep m_photos, m_photosAvailable and the
 * profile's counters in step with deletes, links, uploads, likes and gallery paging, and report
 * each count change as PhotoCountChanged.
 */
package com.zennerix.activity.photos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.gallery.FullscreenGalleryBaseFragment;
import com.zennerix.busevents.count_changed_events.LikeChangedEvent;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventDeletedEvent;
import com.zennerix.busevents.event_changes.MultiplePhotosDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoLinkedEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.NewPhotoUploadEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoRemovedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoStateChangedEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.Responses.BasePhoto;
import com.zennerix.restapi.Responses.CommonPhoto;
import com.zennerix.restapi.Responses.GetPhotos;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.OfflineResultCache;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.PPSpinnerAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AccountPhotosFragmentOld extends PhotosFragment
{
    private final static String TAG = AccountPhotosFragmentOld.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the profile JSON and onCreate reads it back.
     */
    private static final String ARG_PROFILE_JSON = "PROFILE_JSON";

    /**
     * Parsed profile; its id picks the spinner options, upload merging and the offline cache key,
     * and the event handlers adjust its photo_count and orphans_count in place.
     */
    private Responses.Profile m_profile;
    private ProfileListener m_profileListener;

    /**
     * Callback for the most recent page request; it is replaced on every request and isLoading
     * reports on it.
     */
    protected AccountPhotosFragmentOld.GetProfilePhotosCallback m_getPhotosCallback;

    /**
     * The JSON is stored unparsed here and only turned into a Profile in onCreate.
     */
    public static PhotosFragment newInstance(String profileJson) {
        PhotosFragment fragment = new AccountPhotosFragmentOld();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_JSON, profileJson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host activity; along with the click it receives the list, a page size of
     * 25, the current sort and the total count.
     */
    public interface ProfileListener {
        void onClickPhoto(Responses.Profile profile,
                          List<Responses.CommonPhoto> photos,
                          int pageSize,
                          RestAPI.PhotoSort sortOption,
                          int clickPosition,
                          int totalPhotos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing ProfileListener gets photo clicks; otherwise the field
        // stays null and notifyListenerPhotoClicked does nothing.
        if (activity instanceof ProfileListener)
            m_profileListener = (ProfileListener)activity;
        // Registration is paired with onDetach, so the @Subscribe handlers below run only while
        // the fragment is attached.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_profileListener = null;
        BusProvider.get().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without this argument m_profile stays null, and most methods below check for that.
        if (args != null && args.containsKey(ARG_PROFILE_JSON))
            m_profile = GsonUtil.fromJson(args.getString(ARG_PROFILE_JSON), Responses.Profile.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The own profile gets a different option array; the selected position is also part of the
        // offline cache key.
        int photoFilterOptionsResId = m_profile.id.equals(UserData.getLocalUserId()) ? R.array.my_account_photo_filter_options : R.array.photo_filter_options;

        m_photoSortSpinner.setVisibility(View.VISIBLE);
        PPSpinnerAdapter adapter = new PPSpinnerAdapter(getActivity(),
                m_photoSortSpinner,
                R.layout.spinner_view,
                R.drawable.spinner_background,
                R.drawable.spinner_background_up,
                getResources().getStringArray(photoFilterOptionsResId), false);
        m_photoSortSpinner.setAdapter(adapter);
        m_photoSortSpinner.setSelection(0);
        m_photoSortSpinner.setOnItemSelectedListener(this);

        // Pull-to-refresh is off as a gesture, but its indicator is still shown and hidden in code
        // as the first-page loading sign.
        m_swipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected PhotoAdapter initializePhotoAdapter() {
        return new AccountPhotoAdapter(getActivity(), this, this);
    }

    @Override
    protected void postPhotoCountChangedEvent(int photoCount) {
        // With no profile the id is sent as an empty string; the third value is always empty here.
        PhotoCountChanged event = new PhotoCountChanged(photoCount, m_profile != null ? m_profile.id : "", "");
        BusProvider.get().post(event);
    }

    @Override
    protected void requestNextPage(boolean force) {
        // Once loading is stopped, neither the network nor the offline cache is consulted.
        if (m_stopLoadingPhotos)
            return;

        if (NetworkUtil.hasInternetConnection(getActivity())) {
            // On the first page the refresh indicator replaces the adapter's loading view; the
            // callback turns that view back on in both success and failure.
            if (m_photos.size() == 0) {
                m_swipeRefreshLayout.setRefreshing(true);
                m_photoAdapter.setLoadingViewDisabled(true);
            }

            // m_photosAvailable drops as items fail to load, so the list can reach it before the
            // server total, and then the one-shot listener gets the finished list.
            if (m_photos.size() < m_photosAvailable) {
                m_getPhotosCallback = registerRetrofitCallback(m_getPhotosCallback, new GetProfilePhotosCallback(getActivity()));
                if (m_profile != null) {
                    // The offset counts held photos plus slots that produced nothing, so those
                    // slots are not asked for again; for example 40 held, 2 empty and a total of
                    // 50 give offset 42 and reqSize min(8, 25) = 8.
                    int offset = m_photos.size() + m_emptyResponses;
                    int reqSize = Math.min(m_totalPhotosAvailable - offset, 25);
                    Log.d(TAG, "Getting AccountPhotos from offset: " + offset + " with pageSize: " + reqSize);
                    RestAPI.getPhotos(RestAPI.GetPhotosView.account_id, m_currentSort, m_currentSortDir, "0", m_profile.id, reqSize, offset, m_getPhotosCallback);
                }
            } else {
                // The listener is fired once and then cleared, so later calls don't repeat the
                // delivery.
                if (m_onAllPhotosReceivedListener != null) {
                    m_onAllPhotosReceivedListener.onAllPhotosReceived(m_photos);
                    m_onAllPhotosReceivedListener = null;
                }
                m_swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            getOfflineResults();
        }
    }

    @Override
    protected void getOfflineResults() {

        // This key matches the one success writes, so a restore returns the list last cached for
        // the same profile and spinner position.
        int spinnerSelectedIndex = m_profile != null ? m_photoSortSpinner.getSelectedItemPosition() : m_sortSpinnerSelectedItemPosition;

        String eventResults = null;
        if (m_profile != null)
            eventResults = OfflineResultCache.get().getResultJson("getProfilePhotos:" + m_profile.getId() + ":" + spinnerSelectedIndex);

        GetPhotos getPhotosResults;
        // A cache miss leaves the list as it was; a hit swaps in a fresh UniqueList, gives it to
        // the adapter, then fills it from the cached photos.
        if (!TextUtils.isEmpty(eventResults)) {
            getPhotosResults = new Gson().fromJson(eventResults, GetPhotos.class);
            m_photos = new UniqueList<>();
            m_photoAdapter.setPhotos(m_photos);
            m_photos.addAll(getPhotosResults.photos);
        }

    }

    @Override
    protected void updatePhotosAvailable() {

        // Pending uploads count only on the local user's own profile: photo_count 30 with 2
        // uploads gives 32 there, and 30 on anyone else's profile.
        String localUserId = UserData.getLocalUserId();
        ArrayList<UploadPhoto> uploadPhotos = null;

        if (m_profile != null && m_profile.getId().equals(localUserId))
            uploadPhotos = UploadPhotoUtil.sharedInstance().allUploadPhotos();

        int numPendingUploadPhotos = uploadPhotos == null ? 0 : uploadPhotos.size();

        if (m_profile != null) {
            m_photosAvailable = m_profile.photo_count + numPendingUploadPhotos;
            m_totalPhotosAvailable = m_profile.photo_count + numPendingUploadPhotos;
        }
    }

    @Override
    public void setSortOption(final RestAPI.PhotoSort option, final RestAPI.SortDir direction) {
        super.setSortOption(option, direction);
    }

    /**
     * The page size 25 matches the largest request requestNextPage makes.
     */
    protected void notifyListenerPhotoClicked(final int position) {
        if (m_profileListener != null)
            m_profileListener.onClickPhoto(m_profile, m_photos, 25, m_currentSort, position, m_photosAvailable);
    }

    /**
     * False before the first request and after the latest one completes.
     */
    public boolean isLoading() {
        return m_getPhotosCallback != null && !m_getPhotosCallback.isComplete();
    }

    @Subscribe
    public void onPhotoDeleted(PhotoDeletedEvent event) {

        // Update the Profile
        if (m_profile != null) {
            // A photo with no event_id counts as an orphan; anything else, including a photo that
            // is not a BasePhoto, lowers photo_count.
            if (event.m_photo instanceof BasePhoto && TextUtils.isEmpty(((BasePhoto)event.m_photo).event_id))
                m_profile.orphans_count--;
            else
                m_profile.photo_count--;
        }

        // Update the pics
        if (m_photos != null) {
            m_photos.removeById(event.m_photo.photo_id);
            m_photoAdapter.notifyDataSetChanged();

            m_photosAvailable--;
            postPhotoCountChangedEvent(m_photosAvailable);
        }
    }

    @Subscribe
    public void onMultiplePhotosDeleted(MultiplePhotosDeletedEvent event) {
        if (m_photos != null) {
            for (String id: event.photoIds) {
                // Ids not found in the list are skipped and leave every counter alone; the photo
                // is read before removal so its event_id can pick which profile counter to lower.
                int i = m_photos.getIndexForId(id);
                if (i >= 0 && i < m_photos.size()) {
                    BasePhoto photo = (BasePhoto)m_photos.get(i);
                    m_photos.removeById(id);
                    m_photosAvailable--;

                    if (m_profile != null) {
                        if (photo != null && TextUtils.isEmpty(photo.event_id))
                            m_profile.orphans_count--;
                        else
                            m_profile.photo_count--;
                    }

                }
            }
            m_photoAdapter.notifyDataSetChanged();
            postPhotoCountChangedEvent(m_photosAvailable);
        }

        // The selection is cleared for any event carrying ids, even when no list is loaded.
        if ((event != null) && (event.photoIds != null))
            clearSelection();
    }

    @Subscribe
    public void onPhotoLinked(PhotoLinkedEvent event) {
        // Update the Profile
        if (m_profile != null) {
            // A linked photo was an orphan, so it leaves this list; nothing happens at all when
            // there is no profile.
            m_profile.orphans_count--;

            // Update the pics
            if (m_photos != null) {
                m_photos.removeById(event.m_photo.photo_id);
                if (m_photoAdapter != null)
                    m_photoAdapter.notifyDataSetChanged();

                m_photosAvailable--;
                postPhotoCountChangedEvent(m_photosAvailable);
            }
        }
    }

    @Subscribe
    public void onUploadFinished(UploadFinishedEvent event) {

        boolean addFirst = false;
        boolean addLast = false;
        boolean updateCount = false;

        // An orphaned upload only raises orphans_count on the own profile; the list and the
        // available count are unchanged.
        if (event.m_orphaned) {
            if (m_profile != null && m_profile.id.equals(UserData.getLocalUserId())) {
                m_profile.orphans_count++;
            }
        } else if (m_profile != null && m_profile.id.equals(UserData.getLocalUserId())) {
            // Your finished upload is listed and counted on your own profile only.
            switch (m_currentSort) {
                // Under popularity sorts the new photo goes at the end, but only when every
                // available photo is already held; otherwise a later page brings it, and the count
                // rises either way.
                case popularity:
                case my_popular:
                case following_popular:
                    updateCount = true;
                    addLast = m_photos != null && m_photos.size() == m_photosAvailable;
                    break;

                // Under recency sorts the photo is inserted at the index
                // getFirstNonUploadPhotoIndex returns.
                case created:
                case my_recent:
                    addFirst = true;
                    updateCount = true;
                    break;

                // Other sorts neither change the list nor the counts.
                default:
                    break;
            }
        }

        if (addFirst) {
            int position = getFirstNonUploadPhotoIndex();
            m_photos.add(position, event.m_photo);
            m_photoAdapter.notifyDataSetChanged();
        } else if (addLast) {
            m_photos.add(m_photos.size(), event.m_photo);
            m_photoAdapter.notifyDataSetChanged();
        }

        if (updateCount) {
            if (m_profile != null)
                m_profile.photo_count++;
            m_photosAvailable++;
            postPhotoCountChangedEvent(m_photosAvailable);
        }
    }

    @Subscribe
    public void onNewUploadPhoto(NewPhotoUploadEvent event) {

        UploadPhoto uploadPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
        // Uploads show only on the local user's own profile, at the top; m_photosAvailable is not
        // changed here.
        if (uploadPhoto != null && m_profile != null && m_profile.id.equals(UserData.getLocalUserId())) {
            m_photos.add(0, uploadPhoto);
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onUploadPhotoRemoved(UploadPhotoRemovedEvent event) {

        // Only an upload this list holds lowers its count.
        if (m_photos != null && m_photos.getIndexForId(event.getUploadPhotoId()) >= 0) {
            m_photos.removeById(event.getUploadPhotoId());
            m_photoAdapter.notifyDataSetChanged();
            m_photosAvailable--;

            postPhotoCountChangedEvent(m_photosAvailable);
        }
    }

    @Subscribe
    public void onUploadPhotoStateChanged(UploadPhotoStateChangedEvent event) {

        // The state is copied from the shared upload record onto the list's entry; list entries
        // that are not UploadPhoto are left alone.
        UploadPhoto uploadPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
        if (uploadPhoto != null) {

            int index = m_photos.getIndexForId(event.getUploadPhotoId());
            if (index < 0)
                return;
            CommonPhoto photo = m_photos.get(index);

            if (photo instanceof UploadPhoto) {
                ((UploadPhoto)photo).state = uploadPhoto.state;
                m_photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Failed items leave the available count and join m_emptyResponses, which moves the next
     * offset past them; with 50 available, 1 failure gives 49 and the next offset grows by 1.
     */
    protected void onPhotoFailedLoad(int failedCount) {
        m_photosAvailable -= failedCount;
        m_emptyResponses += failedCount;
        postPhotoCountChangedEvent(m_photosAvailable);

        // Loading goes on while more can be fetched; otherwise a waiting listener gets the final
        // list.
        if (canLoadMore())
            requestNextPage(true);
        else if (m_onAllPhotosReceivedListener != null) {
            m_onAllPhotosReceivedListener.onAllPhotosReceived(m_photos);
            m_onAllPhotosReceivedListener = null;
        }
    }

    @Subscribe
    public void onEventChanged(EventChangedEvent event) {
    }

    @Subscribe
    public void onStoryUploadFinished(StoryUploadFinishedEvent event) {
    }

    @Subscribe
    public void onLikeChanged(LikeChangedEvent event) {

        // Only photo likes apply; entries are cast to BasePhoto, and the first one whose id
        // matches takes the new liked flag and count.
        if (event.m_type == LikeChangedEvent.Type.Photo) {
            for (Object obj : m_photos) {
                BasePhoto photo = (BasePhoto)obj;
                if (photo.photo_id.equals(event.m_itemId)) {
                    photo.setLiked(event.m_userLikes);
                    photo.like_aggr = event.m_likeCount;
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onLoadedNextPage(FullscreenGalleryBaseFragment.LoadedNextPage event) {
        // Pages the full-screen gallery fetched are appended here so the grid keeps pace with it.
        m_photos.addAll(event.m_photos);
        m_photoAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventDeleted(EventDeletedEvent event) {
        if (m_photos == null)
            return;

        for (int i = 0; i < m_photos.size(); i++) {
            BasePhoto photo = (BasePhoto)m_photos.get(i);
            if (photo.event_id != null && photo.event_id.equals(event.m_eventId)) {
                // The i-- after removal makes the loop recheck index i, which now holds the next
                // element; with matches at 3 and 4, removing 3 moves the other one to 3, and it is
                // checked next.
                m_photos.remove(photo);
                m_photosAvailable--;
                i--;
            }
        }

        m_photoAdapter.notifyDataSetChanged();
        postPhotoCountChangedEvent(m_photosAvailable);
    }

    /**
     * Handles one page response: merges uploads into the first page of the own profile, appends,
     * counts failures, updates the cache and chains pages for a waiting listener.
     */
    protected class GetProfilePhotosCallback extends RetrofitCallback<Responses.GetEventPhotos> {

        public GetProfilePhotosCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetEventPhotos results) {
            // The indicators are reset before the error check, so an error response also ends the
            // loading state.
            m_swipeRefreshLayout.setRefreshing(false);
            m_photoAdapter.setLoadingViewDisabled(false);

            if (results.error == null) {

                List<CommonPhoto> updatedPhotos = (List) results.photos;
                String localUserId = UserData.getLocalUserId();

                // On the first page of the own profile, pending uploads are placed ahead of the
                // server photos.
                if ((m_photos == null || m_photos.size() == 0) &&
                    m_profile != null &&
                    m_profile.getId().equals(localUserId)) {
                    List uploadPhotos = UploadPhotoUtil.sharedInstance().allUploadPhotos();
                    if (uploadPhotos != null) {
                        uploadPhotos.addAll(results.photos);
                        updatedPhotos = uploadPhotos;
                    }
                }

                // The count returned while appending is treated as items that failed and is
                // charged to m_emptyResponses and m_photosAvailable below.
                m_photoAdapter.setPhotos(m_photos);
                int failedLoadCount = m_photos.addAllGetFailedCount(updatedPhotos);

                // Completion is judged by the server page alone, not by the merged list, so
                // uploads don't hide an empty page.
                boolean done = results.photos.size() == 0;

                if (done) {
                    // An empty page counts as a failed load so the list doesn't stay in the loading state.
                    onPhotoFailedLoad(1);
                    return;
                } else {
                    if (failedLoadCount > 0) {
                        m_emptyResponses += failedLoadCount;
                        m_photosAvailable -= failedLoadCount;

                        postPhotoCountChangedEvent(m_photosAvailable);
                    }

                    // The whole accumulated list is cached, not just this page, under the same key
                    // getOfflineResults reads.
                    Responses.GetPhotos cachePhotos = new Responses.GetPhotos();
                    cachePhotos.photos = (List) m_photos;
                    String resultsJson = new Gson().toJson(cachePhotos);
                    int currVisibleSpinnerPosition = m_profile != null ? m_photoSortSpinner.getSelectedItemPosition() : m_sortSpinnerSelectedItemPosition;
                    if (m_profile != null)
                        OfflineResultCache.get().addResultJson("getProfilePhotos:" + m_profile.getId() + ":" + currVisibleSpinnerPosition, resultsJson);

                    // More pages are requested only while a listener waits for all photos; when no
                    // more can be loaded it gets the list once and is cleared.
                    if (m_onAllPhotosReceivedListener != null) {
                        if (canLoadMore())
                            requestNextPage(true);
                        else {
                            m_onAllPhotosReceivedListener.onAllPhotosReceived(m_photos);
                            m_onAllPhotosReceivedListener = null;
                        }
                    }
                }
            } else {
                // An error in the response leaves the list as it was and only shows a toast with
                // the current size.
                ToastUtil.show(m_context, "error getting photos (current size " + m_photos.size() + ")");
            }

            m_photoAdapter.notifyDataSetChanged();
        }

        @Override
        protected void failure() {
            // A transport failure clears m_triggerPhotoId and the loading indicators but neither
            // retries nor changes the list.
            m_triggerPhotoId = "";
            m_swipeRefreshLayout.setRefreshing(false);
            m_photoAdapter.setLoadingViewDisabled(false);
        }
    }
}
