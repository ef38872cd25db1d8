/*
 * Shows the local user's gallery as a paged, pull-to-refresh photo list, with pending uploads
 * placed ahead of server photos. Pages come from RestAPI.downloadMyGalleryPhotos into
 * GetMyGalleryPhotosCallback, whose success merges them into the shared m_photos list. Two fields
 * decide the next offset and when to stop: m_allPhotosLoaded and m_emptyResponses. Bus
 * subscriptions are registered in onAttach and unregistered in onDetach, and they keep m_photos in
 * step with uploads, deletions, event unlinks and profile changes. A long press on a server photo
 * opens PhotoLinksDialog. A short tap passes the list and position to the host activity when it
 * implements MyGalleryPhotosFragmentListener.
 */
package com.zennerix.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.UserProfileManager;
import com.zennerix.activity.gallery.FullscreenGalleryBaseFragment;
import com.zennerix.activity.photos.PhotoAdapter;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.busevents.UserProfileChangedEvent;
import com.zennerix.busevents.UserProfileUpdateFailedEvent;
import com.zennerix.busevents.event_changes.MultiplePhotosDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.NewPhotoUploadEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoRemovedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoStateChangedEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MyGalleryPhotosFragment extends PhotosFragment implements PhotoLinksDialog.PhotoLinksDialogListener {
    private static final String TAG = MyGalleryPhotosFragment.class.getSimpleName();

    // Time the top tip bar stays visible before it slides out.
    private static final long ANIMATE_TOP_TIP_OUT_MILLIS = 2000;

    /**
     * This is the callback of the latest page request, replaced through registerRetrofitCallback
     * for each request; isLoading reads its completion state.
     */
    protected GetMyGalleryPhotosCallback m_getPhotosCallback;
    @BindView(R.id.top_tip_bar_layout)
    RelativeLayout m_topTipLayout;
    // applies only to local user's profile.
    private Responses.Profile m_localUserProfile;
    /**
     * Holds the total passed to the listener on a tap: the profile's photo_count plus all pending
     * uploads. It stays 0 until a matching profile event arrives.
     */
    private int m_photosAvailable;
    // True once the initial load has been triggered.
    private boolean m_initialLoadDone;
    /**
     * Set only when the host activity implements the interface and cleared on detach, so each use
     * checks for null.
     */
    private MyGalleryPhotosFragmentListener m_listener;
    // True when we've loaded all the Photos.
    private boolean m_allPhotosLoaded;
    // Handles showing a photo's linked Events.
    private PhotoLinksDialog m_photoLinksDialog;

    public static MyGalleryPhotosFragment newInstance() {
        return new MyGalleryPhotosFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // The bus is registered before the profile request, so a profile event posted in response
        // can reach onUserProfileChanged.
        super.onAttach(activity);
        BusProvider.get().register(this);
        loadUserProfile();

        if (activity instanceof MyGalleryPhotosFragmentListener) {
            m_listener = (MyGalleryPhotosFragmentListener) activity;
        }

        // A dialog still open from an earlier attachment is dismissed; its dismiss listener then
        // clears m_photoLinksDialog.
        if (m_photoLinksDialog != null) {
            m_photoLinksDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_listener = null;
        BusProvider.get().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh throws away the current list and restarts paging from offset 0.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPhotos();
            }
        });
        animateOutTipAfterTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume starts loading; later resumes keep the list already held.
        if (!m_initialLoadDone) {
            m_initialLoadDone = true;
            refreshPhotos();
        }

        if (m_photoLinksDialog != null) {
            m_photoLinksDialog.onParentResumed();
        }
    }

    /**
     * After 2000 ms this slides the tip bar up and then sets it to GONE, so it stops taking layout
     * space. The attachment check is repeated at both stages because either delay can outlast the
     * fragment.
     */
    private void animateOutTipAfterTime() {
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Might be detached by the time the delay has passed.
                if (!isDetached() && getContext() != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_bar_slide_up_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Might be detached by the time the animation completes.
                            if (!isDetached() && getContext() != null) {
                                m_topTipLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    m_topTipLayout.startAnimation(animation);
                }
            }
        }, ANIMATE_TOP_TIP_OUT_MILLIS);
    }

    /**
     * The list is emptied before the first request is made. This makes requestNextPage show the
     * swipe spinner, and it makes the first success prepend all pending uploads again.
     */
    public void refreshPhotos() {
        m_photos.clear();
        m_photoAdapter.notifyDataSetChanged();
        m_allPhotosLoaded = false;
        // Resetting the empty-response count together with the cleared list brings the next offset
        // back to 0.
        m_emptyResponses = 0;
        requestNextPage(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_gallery_photos;
    }

    @Override
    protected PhotoAdapter initializePhotoAdapter() {
        return new MyGalleryPhotoAdapter(getActivity(), this, this);
    }

    private void showPhotoLinksDialog(final Responses.BasePhoto photo) {
        m_photoLinksDialog = new PhotoLinksDialog(getPPActivity(), photo, this);
        m_photoLinksDialog.setListener(this);
        m_photoLinksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_photoLinksDialog = null;
            }
        });
        m_photoLinksDialog.show();
    }

    private void loadUserProfile() {
        UserProfileManager.get().getProfile(UserData.getLocalUserId());
    }

    /**
     * Left empty, so the base class's count updates do nothing here; m_photosAvailable comes from
     * profile events instead.
     */
    @Override
    protected void postPhotoCountChangedEvent(int photoCount) {
    }

    @Override
    protected void updatePhotosAvailable() {
    }

    @Override
    protected void requestNextPage(boolean calledFromResponse) {
        // Return early if loading has been stopped.
        if (m_stopLoadingPhotos) {
            return;
        }

        if (NetworkUtil.hasInternetConnection(getActivity())) {
            // With an empty list, progress shows only in the swipe layout.
            if (m_photos.size() == 0) {
                m_swipeRefreshLayout.setRefreshing(true);

                // Do not allow adapter to add loading view if list is empty.  This is so the user
                // will not see the progress bar twice (once on SwipeRefreshView and once at the
                // bottom of the recyclerview.
                m_photoAdapter.setLoadingViewDisabled(true);
            }

            if (!m_allPhotosLoaded) {
                // registerRetrofitCallback takes the previous callback along with the new one, and
                // the result becomes the callback isLoading checks.
                m_getPhotosCallback = registerRetrofitCallback(m_getPhotosCallback, new GetMyGalleryPhotosCallback(getActivity()));
                // The offset is the server items held plus m_emptyResponses, so server items that added
                // nothing are skipped. Example: 30 held and 2 empty gives offset 32.
                RestAPI.downloadMyGalleryPhotos(m_photos.size() - getUploadPhotoCount() + m_emptyResponses, m_getPhotosCallback);
            } else {

                // Once every page is loaded, a waiting all-photos listener gets the full list. It
                // is then cleared, so it fires a single time.
                if (m_onAllPhotosReceivedListener != null) {
                    m_onAllPhotosReceivedListener.onAllPhotosReceived((ArrayList<Responses.CommonPhoto>) m_photos);
                    m_onAllPhotosReceivedListener = null;
                }

                m_swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // getOfflineResults is empty in this class, so nothing is fetched without a
            // connection.
            getOfflineResults();
        }
    }

    @Override
    protected void notifyListenerPhotoClicked(int position) {
        // Not used.
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {
        // Only a long press on a BasePhoto opens the links dialog. Every other click, including a
        // long press on another CommonPhoto kind, goes to the listener.
        if (isLongClick && m_photos.get(position) instanceof Responses.BasePhoto) {
            showPhotoLinksDialog((Responses.BasePhoto) m_photos.get(position));
        } else {
            if (m_listener != null && m_photos != null && m_photos.size() > 0) {
                // The 25 passed here is the same page size that the success handler uses to detect
                // the last page.
                m_listener.onClickPhoto(m_photos, 25, m_currentSort, position, m_photosAvailable);
            }
        }
    }

    @Override
    protected void getOfflineResults() {
    }

    /**
     * Upload entries are not part of the server's paging, so they are taken out of the offset.
     * Example: 5 uploads and 30 server photos give a size of 35 and an offset of 30.
     */
    private int getUploadPhotoCount() {
        int count = 0;
        for (int i = 0; i < m_photos.size(); i++) {
            if (m_photos.get(i) instanceof UploadPhoto) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isLoading() {
        // Before any request the callback is null, so this reports not loading.
        return m_getPhotosCallback != null && !m_getPhotosCallback.isComplete();
    }

    @Override
    public boolean canLoadMore() {
        return !m_allPhotosLoaded;
    }

    @Override
    public void onEventClicked(final BaseEvent event) {
        if (m_listener != null) {
            m_listener.onMyGalleryEventClicked(event);
        }
    }

    @Subscribe
    public void onUploadFinished(UploadFinishedEvent busEvent) {
        // The cast to ArrayList gives index-based insertion into m_photos.
        if (busEvent.m_photo != null) {
            // Insert after the pending upload photos.
            int indexToAdd = getFirstNonUploadPhotoIndex();
            ((ArrayList) m_photos).add(indexToAdd, busEvent.m_photo);
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onNewUploadPhoto(NewPhotoUploadEvent busEvent) {
        UploadPhoto uploadPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(busEvent.getUploadPhotoId());
        if (uploadPhoto != null) {
            ((ArrayList) m_photos).add(0, uploadPhoto);
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onUploadPhotoRemoved(UploadPhotoRemovedEvent busEvent) {
        if (m_photos != null) {
            m_photos.removeById(busEvent.getUploadPhotoId());
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onUploadPhotoStateChanged(UploadPhotoStateChangedEvent busEvent) {
        // Only the state is copied from the shared upload record, matched by id. Nothing changes
        // when the id is not in the list or the entry found is not an UploadPhoto.
        UploadPhoto uploadPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(busEvent.getUploadPhotoId());
        if (uploadPhoto != null) {
            int position = m_photos.getIndexForId(busEvent.getUploadPhotoId());
            if (position >= 0) {
                Responses.CommonPhoto photo = m_photos.get(position);
                if (photo instanceof UploadPhoto) {
                    ((UploadPhoto) photo).state = uploadPhoto.state;
                    m_photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe
    public void onStoryUploadFinished(StoryUploadFinishedEvent busEvent) {
        if (busEvent.m_photo != null) {
            // Insert after the pending upload photos.
            int indexToAdd = getFirstNonUploadPhotoIndex();
            ((ArrayList) m_photos).add(indexToAdd, busEvent.m_photo);
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPhotoDeleted(PhotoDeletedEvent busEvent) {
        if (m_photos != null) {
            m_photos.removeById(busEvent.m_photo.photo_id);
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onMultiplePhotosDeleted(MultiplePhotosDeletedEvent multiplePhotosDeletedEvent) {
        // Each id is removed in turn, and the adapter is notified once after the loop.
        if (m_photos != null) {
            for (String photoId : multiplePhotosDeletedEvent.photoIds) {
                int indexToRemove = m_photos.getIndexForId(photoId);
                if (indexToRemove >= 0) {
                    Responses.CommonPhoto photo = m_photos.get(indexToRemove);
                }
                m_photos.removeById(photoId);
            }
            m_photoAdapter.notifyDataSetChanged();
        }

        if (multiplePhotosDeletedEvent != null && multiplePhotosDeletedEvent.photoIds != null) {
            // Clear selection state on any photo items which were part of multiphoto selection.
            clearSelection();
        }
    }

    /**
     * Adds the items that added nothing to the offset and then keeps paging. Example: the first
     * page returns 25 with 3 already held, so 22 are held, m_emptyResponses is 3 and the next
     * offset is 25. When no more pages remain, the full list goes to any waiting all-photos
     * listener.
     */
    protected void onPhotoFailedLoad(int failedCount) {
        m_emptyResponses += failedCount;
        if (canLoadMore()) {
            requestNextPage(true);
        } else {
            if (m_onAllPhotosReceivedListener != null) {
                m_onAllPhotosReceivedListener.onAllPhotosReceived((ArrayList<Responses.CommonPhoto>) m_photos);
                m_onAllPhotosReceivedListener = null;
            }
        }
    }

    @Subscribe
    public void onLoadedNextPage(FullscreenGalleryBaseFragment.LoadedNextPage busEvent) {
        // Pages loaded by the fullscreen gallery are appended here so both views hold the same
        // list.
        m_photos.addAll(busEvent.m_photos);
        m_photoAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onUserProfileChanged(UserProfileChangedEvent busEvent) {
        String localUserId = UserData.getLocalUserId();
        // Only the local user's profile is used. Example: photo_count 40 and 2 pending uploads
        // give m_photosAvailable 42.
        if (busEvent.m_profile != null && localUserId.equals(busEvent.m_profile.id)) {
            int uploadCount = 0;
            ArrayList<UploadPhoto> pendingUploadPhotos = UploadPhotoUtil.sharedInstance().allUploadPhotos();
            if (pendingUploadPhotos != null) {
                uploadCount = pendingUploadPhotos.size();
            }

            m_localUserProfile = new Responses.Profile(busEvent.m_profile);

            m_photosAvailable = m_localUserProfile.photo_count + uploadCount;
        }
    }

    @Subscribe
    public void onUserProfileUpdateFailed(UserProfileUpdateFailedEvent busEvent) {
        String profileId = UserData.getLocalUserId();
        // A failed update of the local user's profile, while still attached, asks the manager to
        // refresh that profile.
        if (profileId.equals(busEvent.profileId) && !isDetached()) {
            UserProfileManager.get().refreshProfile(profileId);
        }
    }


    @Subscribe
    public void onPhotoRemovedFromEvent(PhotoRemovedFromEventBusEvent busEvent) {
        // For each id, the loop finds the first BasePhoto with that id that is still linked to the
        // event and drops the event from its event_ids. This lowers the count the adapter's badge
        // shows. A null or empty id list changes nothing.
        if (busEvent.getPhotoIds() != null && busEvent.getPhotoIds().size() != 0) {
            for (String photoId : busEvent.getPhotoIds()) {
                // Find a photo with the specified photo ID.
                for (int i = 0; i < m_photos.size(); i++) {
                    Responses.CommonPhoto commonPhoto = m_photos.get(i);
                    Responses.BasePhoto photo = (commonPhoto instanceof Responses.BasePhoto) ? (Responses.BasePhoto) commonPhoto : null;
                    if (photo != null && photo.event_ids != null && photo.event_ids.size() != 0 && photo.photo_id.equals(photoId) &&
                            photo.event_ids.contains(busEvent.getEventId())) {
                        photo.event_ids.remove(busEvent.getEventId());
                        break;
                    }
                }
            }

            m_photoAdapter.notifyDataSetChanged();
        }
    }

    public interface MyGalleryPhotosFragmentListener {
        /**
         * Implemented by the host activity and picked up in onAttach.
         */
        void onClickPhoto(List<Responses.CommonPhoto> photos, int pageSize, RestAPI.PhotoSort currentSort, int position, int photosAvailable);

        void onMyGalleryEventClicked(final BaseEvent event);
    }

    /**
     * Handles one gallery page and, while an all-photos listener waits, may chain the next
     * request.
     */
    protected class GetMyGalleryPhotosCallback extends RetrofitCallback<Responses.GetMyGalleryPhotos> {
        public GetMyGalleryPhotosCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetMyGalleryPhotos response) {
            // Both spinners are reset before the result is read, on error as well.
            m_swipeRefreshLayout.setRefreshing(false);
            m_photoAdapter.setLoadingViewDisabled(false);

            if (response.error == null) {
                // A page with fewer than 25 photos, or with no list, is the last one. A null list
                // is then treated as empty.
                if (response.photos == null || response.photos.size() < 25) {
                    m_allPhotosLoaded = true;
                }
                if (response.photos == null) {
                    response.photos = new ArrayList<>();
                }

                ArrayList<? extends Responses.CommonPhoto> photos = (ArrayList<? extends Responses.CommonPhoto>) response.photos;
                int failedCount = 0;

                // On the first page of a load, all pending uploads are put ahead of the server
                // photos.
                if (m_photos == null || m_photos.size() == 0) {
                    // Get a list of all upload photos and add them at the beginning.
                    ArrayList uploadPhotos = (ArrayList) UploadPhotoUtil.sharedInstance().allUploadPhotos();
                    if (uploadPhotos != null) {
                        // Add MyGalleryPhoto objects to UploadPhotos in order to take advantage of addAllGetFailedCount
                        // method.
                        uploadPhotos.addAll(response.photos);
                        photos = uploadPhotos;
                    }
                }

                // The count of items not added feeds the offset correction below.
                failedCount = m_photos.addAllGetFailedCount(photos);

                m_photoAdapter.setPhotos(m_photos);

                // Account for the case where we fail to add new photos because all returned photos already exist inside
                // UploadPhotos list.
                if (response.photos.size() == 0 || failedCount > 0) {
                    // Advance the offset to skip the responses that added nothing to the list.
                    onPhotoFailedLoad(response.photos.size() != 0 ? failedCount : 1);
                } else {
                    // Without a waiting all-photos listener, no further page is requested from
                    // here.
                    if (m_onAllPhotosReceivedListener != null) {
                        if (canLoadMore()) {
                            requestNextPage(true);
                        } else {
                            m_onAllPhotosReceivedListener.onAllPhotosReceived((ArrayList<Responses.CommonPhoto>) m_photos);
                            m_onAllPhotosReceivedListener = null;
                        }
                    }
                }

            } else {
                // On a server error the list is left as is, and its size is shown in the toast.
                ToastUtil.show(m_context, "error getting photos (current size " + m_photos.size() + ")");
            }

            // The adapter is notified on every success path, including the error branch.
            m_photoAdapter.notifyDataSetChanged();
        }

        @Override
        protected void failure() {
            // Clears the trigger photo id and stops both spinners. The list and the paging fields
            // stay unchanged, so the next request reuses the same offset.
            m_triggerPhotoId = "";
            m_swipeRefreshLayout.setRefreshing(false);
            m_photoAdapter.setLoadingViewDisabled(false);
        }
    }
}
