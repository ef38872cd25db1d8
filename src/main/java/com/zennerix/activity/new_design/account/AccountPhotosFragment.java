/*
 * Shows one account's photos as a pageable list, driven by an account data fetcher and kept in
 * step with bus events. The fetcher must be set through setDataFetcher before the view is created
 * or the fragment is detached, because onViewCreated, onDetach and most handlers call it without a
 * null check. When the fetcher reports account details, the available count is set from the
 * account's photo_count plus pending uploads. requestNextPage then asks the server for batches of
 * up to 25, and GetProfilePhotosCallback appends each batch and chains further pages while a
 * listener is waiting for all photos. Bus events for deletes, links, uploads and likes change the
 * list, the counts and the account, and the handlers that change m_photosAvailable post the new
 * value as a PhotoCountChanged event.
 */
package com.zennerix.activity.new_design.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.gallery.FullscreenGalleryBaseFragment;
import com.zennerix.activity.photos.AccountPhotoAdapter;
import com.zennerix.activity.photos.AccountPhotosFragmentOld;
import com.zennerix.activity.photos.PhotoAdapter;
import com.zennerix.activity.photos.PhotosFragment;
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
import com.zennerix.data.datafetchers.account.AccountScreenDataFetcher;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.PPSpinnerAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AccountPhotosFragment extends PhotosFragment implements AccountFragmentsAdapter.AccountFragmentsAdapterCompatible, AccountScreenDataFetcher.AccountScreenDataFetcherListener
{
    /**
     * Handles one page response from RestAPI.getPhotos: it stops the refresh spinner, appends the
     * batch to m_photos, corrects the counts for entries that could not be added, and may request
     * the next page.
     */
    protected class GetProfilePhotosCallback extends RetrofitCallback<Responses.GetEventPhotos>
    {
        GetProfilePhotosCallback(Context context)
        {
            super(context);
        }

        @Override
        protected void success(Responses.GetEventPhotos getEventPhotos)
        {
            m_swipeRefreshLayout.setRefreshing (false);
            m_photoAdapter.setLoadingViewDisabled (false);

            if (getEventPhotos.error == null)
            {
                // The raw cast lets the batch be replaced below by the untyped upload list without
                // a compile error.
                List<Responses.CommonPhoto> photos = (List) getEventPhotos.photos;

                // prepend upload photos only if on the first page
                if ((m_photos == null) || (m_photos.size () == 0))
                {
                    String account_id = m_accountDataFetcher.getAccountId ();
                    String local_user_id = UserData.getLocalUserId ();
                    if (account_id.equals (local_user_id) == true)
                    {
                        // On the local user's own account, the server photos are appended to the
                        // pending uploads, so the uploads lead the first page.
                        ArrayList upload_photos = UploadPhotoUtil.sharedInstance ().allUploadPhotos ();
                        if (upload_photos != null)
                        {
                            upload_photos.addAll (getEventPhotos.photos);
                            photos = upload_photos;
                        }
                    }
                }

                // The adapter is pointed at m_photos before the batch is added to it.
                m_photoAdapter.setPhotos (m_photos);
                // The returned count covers entries that could not be added. For example, a batch
                // of 25 with 2 such entries adds 23 photos and gives 2 here.
                int numberOfEmptyPhotos = m_photos.addAllGetFailedCount (photos);

                //an empty batch is counted as a failed load so that paging keeps going
                if(getEventPhotos.photos.size () == 0)
                {
                    // Returning here skips the adapter refresh at the end of this method.
                    // onPhotoFailedLoad then decides whether paging goes on.
                    onPhotoFailedLoad (1);
                    return;
                }


                if (numberOfEmptyPhotos > 0)
                {
                    // m_emptyResponses feeds the next offset, so skipped entries are not fetched
                    // again. For example, with 60 available and 2 empties, 58 are posted as
                    // available.
                    m_emptyResponses += numberOfEmptyPhotos;
                    m_photosAvailable -= numberOfEmptyPhotos; //reset to actual # photos available
                    postPhotoCountChangedEvent (m_photosAvailable);
                }

                // A set listener means a caller wants every photo. Pages keep chaining until
                // canLoadMore is false, then the listener is called once and cleared so it never
                // fires twice.
                if(m_onAllPhotosReceivedListener != null)
                {
                    if(canLoadMore ())
                    {
                        requestNextPage (true);
                    }
                    else
                    {
                        m_onAllPhotosReceivedListener.onAllPhotosReceived((List<Responses.CommonPhoto>)m_photos);
                        m_onAllPhotosReceivedListener = null;
                    }
                }
            }
            else
            {
                // On a server error nothing is appended, and the toast reports how many photos are
                // already held.
                ToastUtil.show (m_context, "error getting photos (current size " + m_photos.size () + ")");
            }

            m_photoAdapter.notifyDataSetChanged ();
        }

        @Override
        protected void failure ()
        {
            // On failure the trigger photo id is cleared and the spinners are reset. No retry is
            // made.
            m_triggerPhotoId = "";
            m_swipeRefreshLayout.setRefreshing (false);
            m_photoAdapter.setLoadingViewDisabled (false);
        }
    }

    /**
     * The tag takes the simple name of AccountPhotosFragmentOld, so log lines from this class
     * appear under that name.
     */
    private static final String TAG = AccountPhotosFragmentOld.class.getSimpleName ();

    /**
     * Implemented by the host activity to receive photo taps. onAttach picks it up only if the
     * activity implements it.
     */
    public interface AccountPhotosListener
    {
        /**
         * Receives the account, the full loaded list, the page size, the current sort, the tapped
         * position and the current available count, so the receiver can go on paging where this
         * list stopped.
         */
        void onClickPhoto (Responses.Profile account, List<Responses.CommonPhoto> allPhotos, int pageSize, RestAPI.PhotoSort sort, int photo_num, int total_photos_available);
    }

    private static final String ARG_PROFILE_JSON = "PROFILE_JSON";

    @BindView (R.id.spinner_bottom_divider)
    public View                     m_spinnerBottomDivider;

    /**
     * Supplies the account id and the account object, whose photo_count and orphans_count are
     * changed in place by the event handlers.
     */
    private AccountScreenDataFetcher    m_accountDataFetcher;
    private AccountPhotosListener       m_accountPhotosListener;
    /**
     * Tracks the current page request. isLoading reads it, and requestNextPage replaces it for
     * each new page.
     */
    protected GetProfilePhotosCallback  m_getPhotosCallback;
    /**
     * Kept so a value set before the view exists can be applied in onViewCreated.
     */
    private boolean                     m_contentScrollEnabled;

    /**
     * No arguments are set, so the data fetcher must be supplied through setDataFetcher.
     */
    public static PhotosFragment newInstance ()
    {
        AccountPhotosFragment f = new AccountPhotosFragment ();
        return (f);
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach (activity);

        if (activity instanceof AccountPhotosListener)
        {
            m_accountPhotosListener = (AccountPhotosListener)activity;
        }

        // Registers this fragment for its @Subscribe handlers. onDetach unregisters it, so events
        // only arrive while it is attached.
        BusProvider.get().register (this);
    }

    @Override
    public void onDetach ()
    {
        super.onDetach ();

        m_accountPhotosListener = null;
        BusProvider.get().unregister (this);

        // Assumes setDataFetcher was called; otherwise this line throws.
        m_accountDataFetcher.removeListener (this);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);

        int spinner_options;
        // The local user's own account gets its own set of filter options.
        if (m_accountDataFetcher.getAccountId ().equals (UserData.getLocalUserId ()) == true)
        {
            spinner_options = R.array.my_account_photo_filter_options;
        }
        else
        {
            spinner_options = R.array.photo_filter_options;
        }

        m_spinnerBottomDivider.setVisibility (View.INVISIBLE);

        m_photoSortSpinner.setVisibility (View.VISIBLE);

        PPSpinnerAdapter spinner_adapter = new PPSpinnerAdapter (getActivity(), m_photoSortSpinner,
                R.layout.spinner_view, R.drawable.spinner_background_border, R.drawable.spinner_background_border_up,
                getResources ().getStringArray (spinner_options), false);

        m_photoSortSpinner.setAdapter (spinner_adapter);
        m_photoSortSpinner.setSelection (0);

        m_photoSortSpinner.setOnItemSelectedListener (this);

        // Pull to refresh is turned off, so a refresh only comes through refreshFragment.
        m_swipeRefreshLayout.setEnabled (false);

        // Applies a value that setContentScrollEnabled may have stored before the recycler view
        // existed.
        m_recyclerView.setNestedScrollingEnabled (m_contentScrollEnabled);
    }

    @Override
    protected PhotoAdapter initializePhotoAdapter()
    {
        return new AccountPhotoAdapter(getActivity(), this, this);
    }

    @Override
    public void setContentScrollEnabled (final boolean contentScrollEnabled)
    {
        m_contentScrollEnabled = contentScrollEnabled;
        // Before the view is created, only the stored flag changes.
        if (m_recyclerView != null)
        {
            m_recyclerView.setNestedScrollingEnabled (contentScrollEnabled);
        }
    }

    @Override
    public void refreshFragment ()
    {
        onRefresh ();
    }

    @Override
    public void hideKeyboard ()
    {

    }

    @Override
    public boolean isLoading ()
    {
        // Loading means a request has been made and its callback has not completed. With no
        // request yet, this is false.
        return ((m_getPhotosCallback != null) && (m_getPhotosCallback.isComplete () == false));
    }

    @Override
    public void accountDetailsUpdated ()
    {

    }

    @Override
    public void accountDetailsFetchComplete ()
    {
        // The available counts must be set first, because requestNextPage fetches only while fewer
        // photos are loaded than are available.
        updatePhotosAvailable ();
        requestNextPage (false);
    }

    @Override
    public void accountDetailsFetchFailed (String reason)
    {

    }

    @Override
    public void followersByLocalUserUpdated ()
    {

    }

    @Override
    public void followedByLocalUserFetchCompleted ()
    {

    }

    @Override
    public void followedByLocalUserFetchFailed (String reason)
    {

    }

    @Override
    public void followersOfUserUpdated ()
    {

    }

    @Override
    public void followersOfUserFetchCompleted ()
    {

    }

    @Override
    public void followersOfUserFetchFailed (String reason)
    {

    }

    @Override
    public void followedByUserUpdated ()
    {

    }

    @Override
    public void followedByUserFetchCompleted ()
    {

    }

    @Override
    public void followedByUserFetchFailed (String reason)
    {

    }

    @Override
    public void followUserCompleted (String account_id)
    {

    }

    @Override
    public void followUserFailed (String account_id, String reason)
    {

    }

    @Override
    public void unfollowUserCompleted (String account_id)
    {

    }

    @Override
    public void unfollowUserFailed (String account_id, String reason)
    {

    }

    @Override
    public void blockedUsersUpdated ()
    {

    }

    @Override
    public void blockedUsersFetchCompleted ()
    {

    }

    @Override
    public void blockedUsersFetchFailed (String reason)
    {

    }

    @Override
    public void blockUserCompleted ()
    {

    }

    @Override
    public void blockUserFailed (String reason)
    {

    }

    @Override
    public void unblockUserCompleted ()
    {

    }

    @Override
    public void unblockUserFailed (String reason)
    {

    }

    @Override
    public void setDataFetcher (final AccountScreenDataFetcher dataFetcher)
    {
        // Registers as a fetcher listener, so accountDetailsFetchComplete can start the first
        // page. onDetach removes it.
        m_accountDataFetcher = dataFetcher;
        dataFetcher.addListener (this);
    }

    @Override
    protected void postPhotoCountChangedEvent (int new_total_photos)
    {
        // The event carries the new count and this account's id, with an empty third argument.
        PhotosFragment.PhotoCountChanged event = new PhotoCountChanged (new_total_photos, m_accountDataFetcher.getAccountId (), "");
        BusProvider.get().post (event);
    }

    @Override
    protected void requestNextPage (boolean get_all_photos)
    {
        // Once m_stopLoadingPhotos is set, no further pages are requested.
        if (m_stopLoadingPhotos == true)
        {
            return;
        }

        FragmentActivity activity = getActivity ();
        if (activity == null)
        {
            Log.e (TAG, "ERROR: requestNextPage called but activity is null");
            return;
        }

        if (NetworkUtil.hasInternetConnection(activity) == true)
        {
            // Only the first page shows the swipe spinner and disables the adapter's own loading
            // view. Later pages rely on that loading view.
            if (m_photos.size() == 0)
            {
                m_swipeRefreshLayout.setRefreshing(true);
                m_photoAdapter.setLoadingViewDisabled(true);
            }

            int numPhotos = m_photos.size();

            if (numPhotos < m_photosAvailable)
            {
                // The new callback is kept in m_getPhotosCallback, which isLoading checks.
                m_getPhotosCallback = registerRetrofitCallback (m_getPhotosCallback, new GetProfilePhotosCallback (getActivity()));

                String account_id = m_accountDataFetcher.getAccountId ();
                if (account_id != null)
                {
                    // Skipped entries stay counted in the offset. For example, with 40 loaded, 3
                    // empties and m_totalPhotosAvailable 50, the offset is 43 and the page size is
                    // min(7, 25) = 7.
                    int offset = (m_photos.size () + m_emptyResponses);
                    int pageSize = Math.min(m_totalPhotosAvailable - offset, 25);

                    Log.d(TAG, "Getting AccountPhotos from offset: " + offset + " with pageSize: " + pageSize);
                    RestAPI.getPhotos (RestAPI.GetPhotosView.account_id, m_currentSort, m_currentSortDir, "0", account_id, pageSize, offset, m_getPhotosCallback);
                }
            }
            else
            {
                // Everything available is already loaded, so a waiting listener gets the current
                // list at once and is cleared.
                if (m_onAllPhotosReceivedListener != null)
                {
                    m_onAllPhotosReceivedListener.onAllPhotosReceived((List<Responses.CommonPhoto>) m_photos);
                    m_onAllPhotosReceivedListener = null;
                }

                m_swipeRefreshLayout.setRefreshing(false);
            }
        }
        else
        {
            // Without a connection, no request is made and only the spinner is stopped.
            m_swipeRefreshLayout.setRefreshing (false);
        }
    }

    @Override
    protected void updatePhotosAvailable()
    {
        String local_user_id = UserData.getLocalUserId ();
        ArrayList<UploadPhoto> upload_photos = null;

        //pending uploads are only shown on the local user's own account
        String account_id = m_accountDataFetcher.getAccountId ();
        if (account_id.equals (local_user_id) == true)
        {
            upload_photos = UploadPhotoUtil.sharedInstance().allUploadPhotos ();
        }

        int upload_count = 0;
        if (upload_photos != null)
        {
            upload_count = upload_photos.size ();
        }

        //the number of upload photos, if any, counts towards the available photos
        if (m_accountDataFetcher.getAccount() != null)
        {
            // Both counts start equal, for example photo_count 30 with 2 uploads gives 32.
            // m_photosAvailable is later lowered by deletes and empties, while
            // m_totalPhotosAvailable stays as the bound for request offsets.
            m_photosAvailable = m_accountDataFetcher.getAccount().photo_count + upload_count;
            m_totalPhotosAvailable = m_accountDataFetcher.getAccount ().photo_count + upload_count;
        }
    }

    @Override
    protected void getOfflineResults ()
    {

    }

    @Override
    public void setSortOption (final RestAPI.PhotoSort sortOption, final RestAPI.SortDir sortDir)
    {
        super.setSortOption (sortOption, sortDir);
    }

    @Override
    protected void notifyListenerPhotoClicked (int photoPosition)
    {
        if (m_accountPhotosListener != null)
        {
            // The page size of 25 matches the largest batch requestNextPage asks for.
            m_accountPhotosListener.onClickPhoto (m_accountDataFetcher.getAccount (), m_photos, 25, m_currentSort, photoPosition, m_photosAvailable);
        }
    }

    @Subscribe
    public void onPhotoDeleted (PhotoDeletedEvent event)
    {
        if (m_accountDataFetcher.getAccount() != null)
        {
            // A photo with an empty event_id counts against orphans_count. Any other photo,
            // including one that is not a BasePhoto, counts against photo_count.
            if(event.m_photo instanceof Responses.BasePhoto)
            {
                //orphan
                if (TextUtils.isEmpty (((Responses.BasePhoto)event.m_photo).event_id) == true)
                {
                    m_accountDataFetcher.getAccount().orphans_count--;
                }
                else
                {
                    //non-orphan
                    m_accountDataFetcher.getAccount ().photo_count--;
                }
            } else
            {
                m_accountDataFetcher.getAccount().photo_count--;
            }

            m_accountDataFetcher.notifyAccountUpdated ();
        }

        if (m_photos != null)
        {
            m_photos.removeById (event.m_photo.photo_id);
            m_photoAdapter.notifyDataSetChanged();
            // m_photosAvailable drops by one whether or not the id was in the list.
            m_photosAvailable--;

            postPhotoCountChangedEvent (m_photosAvailable);
        }
    }

    @Subscribe
    public void onMultiplePhotosDeleted(MultiplePhotosDeletedEvent event)
    {
        if(m_photos != null)
        {
            for (String photosId : event.photoIds)
            {
                // An id not found in the list is skipped, so neither the counts nor the account
                // change for it.
                int indexOfPhoto = m_photos.getIndexForId(photosId);
                if(indexOfPhoto < 0 || indexOfPhoto >= m_photos.size())
                {
                    continue;
                }
                // The photo is read before removal so that its orphan status can still be checked.
                Responses.BasePhoto photo = (Responses.BasePhoto) m_photos.get(indexOfPhoto);

                m_photos.removeById(photosId);
                m_photosAvailable--;

                if (m_accountDataFetcher.getAccount() != null)
                {
                    if (photo != null && TextUtils.isEmpty(photo.event_id) == true) {                    //orphan
                        m_accountDataFetcher.getAccount().orphans_count--;
                    } else {
                        //non-orphan
                        m_accountDataFetcher.getAccount().photo_count--;
                    }

                    // The fetcher is notified once for each removed photo, not once per event.
                    m_accountDataFetcher.notifyAccountUpdated();
                }
            }

            m_photoAdapter.notifyDataSetChanged();
            postPhotoCountChangedEvent (m_photosAvailable);
        }

        if(event != null && event.photoIds != null)
        {
            clearSelection();
        }
    }

    @Subscribe
    public void onEventDeleted (EventDeletedEvent event)
    {
        if (m_photos != null)
        {
            int index = 0;
            // The index advances only when nothing is removed, because a removal shifts the next
            // photo into the same index.
            while (index < m_photos.size ())
            {
                Responses.BasePhoto photo = (Responses.BasePhoto) m_photos.get (index);
                if((photo.event_id != null) && (photo.event_id.equals(event.m_eventId) == true))
                {
                    m_photos.remove (photo);
                    m_photosAvailable--;
                }
                else
                {
                    index++;
                }
            }
            m_photoAdapter.notifyDataSetChanged();
            postPhotoCountChangedEvent (m_photosAvailable);
        }
    }

    @Subscribe
    public void onPhotoLinked (PhotoLinkedEvent event)
    {
        if (m_accountDataFetcher.getAccount() != null)
        {
            // A linked photo stops being an orphan, so orphans_count drops and the photo leaves
            // this list. photo_count is not raised here.
            m_accountDataFetcher.getAccount().orphans_count--;
            m_accountDataFetcher.notifyAccountUpdated ();

            if (m_photos != null) {
                m_photos.removeById(event.m_photo.photo_id);

                if(m_photoAdapter != null)
                {
                    m_photoAdapter.notifyDataSetChanged();
                }

                m_photosAvailable--;

                postPhotoCountChangedEvent (m_photosAvailable);
            }
        }
    }

    @Subscribe
    public void onEventChanged (final EventChangedEvent event)
    {

    }

    @Subscribe
    public void onUploadFinished (UploadFinishedEvent event)
    {
        boolean update_list = false;
        boolean add_at_beginning = false;
        boolean increment_total_count = false;

        // An orphaned upload only raises orphans_count on the local user's own account and never
        // enters the list.
        if(event.m_orphaned == true)
        {
            if ((m_accountDataFetcher.getAccountId ().equals (UserData.getLocalUserId ()) == true) &&
                (m_accountDataFetcher.getAccount() != null))
            {
                m_accountDataFetcher.getAccount().orphans_count++;
                m_accountDataFetcher.notifyAccountUpdated();
            }
        }
        else if (m_accountDataFetcher.getAccountId ().equals (UserData.getLocalUserId ()) == true)
        {
            // Your finished upload is listed and counted on your own account only.
            switch (m_currentSort)
            {
                case popularity:
                case my_popular:
                case following_popular:
                    update_list = (m_photos != null) && (m_photos.size() == m_photosAvailable);
                    increment_total_count = true;
                    break;
                case created:
                case my_recent:
                    update_list = true;
                    add_at_beginning = true;
                    increment_total_count = true;
                    break;
            }
        }

        if(update_list == true)
        {
            if (add_at_beginning == true)
            {
                //add after upload photos
                int offset = getFirstNonUploadPhotoIndex();
                // Placing it after the pending uploads keeps those uploads first, as
                // GetProfilePhotosCallback arranges them on the first page.
                m_photos.add(offset, event.m_photo);
                m_photoAdapter.notifyDataSetChanged();
            }
            else
            {
                m_photos.add(m_photos.size(), event.m_photo);
                m_photoAdapter.notifyDataSetChanged();
            }
        }

        if(increment_total_count == true)
        {
            if (m_accountDataFetcher.getAccount() != null) {
                m_accountDataFetcher.getAccount().photo_count++;
                m_accountDataFetcher.notifyAccountUpdated();
            }

            // The available count rises even when the photo was not added to the list, for example
            // under a popularity sort with more pages still to fetch.
            m_photosAvailable++;
            postPhotoCountChangedEvent (m_photosAvailable);
        }
    }

    @Subscribe
    public void onStoryUploadFinished (final StoryUploadFinishedEvent event)
    {

    }

    @Subscribe
    public void onNewUploadPhoto (NewPhotoUploadEvent event)
    {
        // The upload is looked up by id in the shared upload store. m_photos must already exist,
        // since it is used without a null check.
        UploadPhoto photo = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
        if((photo != null) && (m_accountDataFetcher.getAccountId ().equals (UserData.getLocalUserId ()) == true))
        {
            // On your own account, a new pending upload always goes to the very top of the list.
            m_photos.add(0, photo);
            m_photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onUploadPhotoRemoved (UploadPhotoRemovedEvent event)
    {
        // Only an upload this list holds lowers its count.
        if ((m_photos != null) && (m_photos.getIndexForId (event.getUploadPhotoId ()) >= 0))
        {
            m_photos.removeById (event.getUploadPhotoId ());
            m_photoAdapter.notifyDataSetChanged ();
            // Because of the check above, an upload that is not in this list leaves the count
            // unchanged.
            m_photosAvailable--;

            postPhotoCountChangedEvent (m_photosAvailable);
        }
    }

    @Subscribe
    public void onUploadPhotoStateChanged (UploadPhotoStateChangedEvent event)
    {
        UploadPhoto photo = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
        if(photo != null)
        {
            // Only the state is copied onto the list's entry, and only when that entry is an
            // UploadPhoto. An id that is missing gives null and is ignored.
            int index = m_photos.getIndexForId (event.getUploadPhotoId());
            Responses.CommonPhoto lastPhoto = (index >= 0) ? m_photos.get(index) : null;
            if(lastPhoto instanceof UploadPhoto)
            {
                UploadPhoto lastUploadPhoto = (UploadPhoto)lastPhoto;
                lastUploadPhoto.state = photo.state;
                m_photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Treats a number of photos as failed: it lowers the available count and raises the offset
     * skip by that number. It then either requests the next page or hands the finished list to a
     * waiting listener.
     */
    protected void onPhotoFailedLoad(int failedPhotoCount)
    {
        m_photosAvailable -= failedPhotoCount;

        m_emptyResponses += failedPhotoCount;

        postPhotoCountChangedEvent (m_photosAvailable);

        if(canLoadMore ())
        {
            requestNextPage (true);
        }
        else if(m_onAllPhotosReceivedListener != null)
        {
            m_onAllPhotosReceivedListener.onAllPhotosReceived((List<Responses.CommonPhoto>)m_photos);
            m_onAllPhotosReceivedListener = null;
        }
    }

    @Subscribe
    public void onLikeChanged(LikeChangedEvent event)
    {
        // Only the first photo with a matching id is updated. The adapter is not refreshed here.
        if(event.m_type == LikeChangedEvent.Type.Photo)
        {
            for(Object item : (List)m_photos)
            {
                Responses.BasePhoto photo = (Responses.BasePhoto)item;
                if(photo.photo_id.equals(event.m_itemId))
                {
                    photo.setLiked(event.m_userLikes);
                    photo.like_aggr = event.m_likeCount;

                    break;
                }
            }
        }
    }

    @Subscribe
    public void onLoadedNextPage (final FullscreenGalleryBaseFragment.LoadedNextPage event)
    {
        // Photos paged in by the fullscreen gallery are appended here, so the next offset in this
        // list accounts for them.
        m_photos.addAll(event.m_photos);
        m_photoAdapter.notifyDataSetChanged ();
    }
}
