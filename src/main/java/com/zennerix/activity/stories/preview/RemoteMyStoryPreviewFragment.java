/*
 * Shows a user's story preview in three steps. initializeFragment parses the optional friend story
 * JSON and starts a MyStoryDataFetcher. onAllCompleted chooses m_photos, putting any pending
 * uploads first when the story belongs to the local user, and then starts a stand-alone
 * StoryItemDownloadManager. onAllItemsComplete builds m_storyPhotos, hands them to the progress
 * widget and the player, and hides the loading view. The download manager has to exist before
 * setupStoryPhotosList runs, because that method looks up each downloaded item by photo id.
 */
package com.zennerix.activity.stories.preview;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.data.datafetchers.MyStoryDataFetcher;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.story.FriendStory;
import com.zennerix.model.story.MyStoryPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.common.FullscreenLoadingProgressView;

import java.util.ArrayList;
import java.util.List;

public class RemoteMyStoryPreviewFragment extends MyStoryPreviewFragment implements
        BaseDataFetcher.DataFetcherListener, StoryItemDownloadManager.StoryItemDownloadManagerListener {

    private static final String TAG = RemoteMyStoryPreviewFragment.class.getSimpleName();

    /**
     * The extra injector reads these same literal strings back into m_userId and
     * m_friendStoryJson.
     */
    public static final String ARG_USER_ID = "USER_ID";
    public static final String ARG_FRIEND_STORY_JSON = "FRIEND_STORY_JSON";

    private MyStoryDataFetcher m_myStoryDataFetcher;

    /**
     * These fields are package-private because the extra injector in this package assigns them
     * directly.
     */
    String m_userId;
    String m_friendStoryJson;

    /**
     * The loading view stays visible while media downloads and is hidden only after the player and
     * progress widget receive their items.
     */
    @BindView(R.id.full_loading_view) FullscreenLoadingProgressView m_loadingView;

    /**
     * Stays null when the friend story argument is absent or empty.
     */
    private FriendStory m_friendStory;
    private StoryItemDownloadManager m_storyItemDownloadManager;

    /**
     * The friend story JSON is stored only when it is non-null, so the injector leaves
     * m_friendStoryJson null. The item seconds use the DEFAULT_ITEM_SECONDS key, which
     * StoryPreviewEventFragment also uses.
     */
    public static RemoteMyStoryPreviewFragment newInstance(final String userId, final String friendStoryJson, final int defaultItemSeconds) {
        RemoteMyStoryPreviewFragment fragment = new RemoteMyStoryPreviewFragment();

        Bundle args = new Bundle();
        args.putString(RemoteMyStoryPreviewFragment.ARG_USER_ID, userId);
        if (friendStoryJson != null) {
            args.putString(RemoteMyStoryPreviewFragment.ARG_FRIEND_STORY_JSON, friendStoryJson);
        }
        args.putInt("DEFAULT_ITEM_SECONDS", defaultItemSeconds);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initializeFragment() {
        // Set the friend story if received
        if (!TextUtils.isEmpty(m_friendStoryJson)) {
            // TextUtils.isEmpty covers both null and "", so parsing never runs on an empty string.
            m_friendStory = GsonUtil.fromJson(m_friendStoryJson, FriendStory.class);
        }

        // Retrieve the my story photos from the server
        retrieveMyStoryPhotos();
    }

    private void retrieveMyStoryPhotos() {
        m_myStoryDataFetcher = new MyStoryDataFetcher(m_userId);
        // The listener is added before fetchItems so that the fetcher's completion reaches
        // onAllCompleted.
        m_myStoryDataFetcher.addListener(this);
        m_myStoryDataFetcher.fetchItems();
    }

    private void startDownloadingStory() {
        // Initialize the story download manager
        m_storyItemDownloadManager = StoryItemDownloadManager.newStandAloneInstance();

        List<MyStoryPhoto> results = m_myStoryDataFetcher.getResultsArray();
        // A null result list counts as zero items to download.
        m_storyItemDownloadManager.setDownloadItemCount((results != null) ? results.size() : 0);
        m_storyItemDownloadManager.setListener(this);

        // Queue the items once the fetcher has retrieved all results
        if ((m_myStoryDataFetcher != null) && m_myStoryDataFetcher.allResultsRetrieved) {
            ArrayList items = (ArrayList) m_myStoryDataFetcher.getResultsArray();
            m_storyItemDownloadManager.addItemsToDownload(items);

            // If no items, call onAllItemsComplete manually
            boolean hasItems = (items != null) && (items.size() > 0);
            // With an empty list, onAllItemsComplete still runs and takes its empty-story path,
            // unless m_photos holds pending uploads.
            if (!hasItems) {
                onAllItemsComplete();
            }
        }
    }

    @Override
    protected void setPreviewPlayerItems() {
        // Set the player widget data
        m_myStoryPreviewPlayer.setStoryItemDownloadManager(m_storyItemDownloadManager);
        m_myStoryPreviewPlayer.setItems(m_storyPhotos);
        m_myStoryPreviewPlayer.setListener(this);

        // The pause button appears only once the player has items.
        m_pauseButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setProgressWidgetItems() {
        // Set the progress widget data
        m_myStoryProgressWidget.setStoryItemDownloadManager(m_storyItemDownloadManager);
        m_myStoryProgressWidget.setThumbs(m_storyPhotos);
        m_myStoryProgressWidget.setProgressListener(this);
    }

    @Override
    protected void setupStoryPhotosList() {
        // Builds one StoryCropPhoto per m_photos entry, in the same order. An entry that is
        // neither a MyStoryPhoto nor a LocalPhoto keeps only its photo and modified=false.
        m_storyPhotos = new ArrayList<>();

        int index = 0;
        for (Responses.CommonPhoto commonPhoto : m_photos) {
            StoryCropPhoto storyPhoto = new StoryCropPhoto();

            storyPhoto.photo = commonPhoto;
            storyPhoto.modified = false;

            if (commonPhoto instanceof MyStoryPhoto) {

                if (commonPhoto.isVideo()) {
                    // A video with no download item keeps its default duration. A fetched video is
                    // never trimmed, so both trim points are 0.
                    StoryDownloadItem storyDownloadItem = m_storyItemDownloadManager.getStoryDownloadItemForId(commonPhoto.getId());
                    if (storyDownloadItem != null) {
                        storyPhoto.videoDurationSeconds = storyDownloadItem.videoDuration;
                    }
                    storyPhoto.trimStart = 0.0;
                    storyPhoto.trimEnd = 0.0;
                }
                else {
                    storyPhoto.cropRect = null;
                    // A non-positive default falls back to 3 seconds: 0 gives 3, and 5 gives 5.
                    storyPhoto.imageDisplaySeconds = (m_defaultItemSeconds > 0) ? m_defaultItemSeconds : 3;
                    storyPhoto.cropState = null;

                    // Get the downloaded filename
                    StoryDownloadItem storyDownloadItem = m_storyItemDownloadManager.getStoryDownloadItemForId(commonPhoto.getId());
                    if (storyDownloadItem != null) {
                        // Needs a live activity; onAllItemsComplete returns early when
                        // getActivity() is null, before this list is built.
                        ImageUtil.setInitialCropStateForStoryCropPhoto(getActivity(),
                                storyPhoto, storyDownloadItem.filename);
                    }
                }
            } else if (commonPhoto instanceof LocalPhoto) {
                if (commonPhoto.isVideo()) {
                    if ((commonPhoto instanceof UploadPhoto) && (((UploadPhoto) commonPhoto).storyCropPhoto != null)) {
                        UploadPhoto uploadPhoto = (UploadPhoto) commonPhoto;
                        // A trimEnd of 0 means the video is untrimmed and keeps its full length.
                        // With trimStart 2.0 and trimEnd 7.5, the duration is 5.5 seconds.
                        storyPhoto.videoDurationSeconds = (uploadPhoto.storyCropPhoto.trimEnd > 0)
                                ? (uploadPhoto.storyCropPhoto.trimEnd - uploadPhoto.storyCropPhoto.trimStart)
                                : uploadPhoto.storyCropPhoto.videoDurationSeconds;
                        storyPhoto.trimStart = uploadPhoto.storyCropPhoto.trimStart;
                        storyPhoto.trimEnd = uploadPhoto.storyCropPhoto.trimEnd;
                    } else {
                        // A local video without saved crop data plays for a fixed 3.0 seconds,
                        // with no trim.
                        storyPhoto.videoDurationSeconds = 3.0;
                        storyPhoto.trimStart = 0.0;
                        storyPhoto.trimEnd = 0.0;
                    }
                }
                else {
                    // A pending upload image reuses the crop, timing, rotation and modified flag
                    // saved when it was edited.
                    if ((commonPhoto instanceof UploadPhoto) && (((UploadPhoto) commonPhoto).storyCropPhoto != null)) {
                        UploadPhoto uploadPhoto = (UploadPhoto) commonPhoto;
                        storyPhoto.cropRect = uploadPhoto.storyCropPhoto.cropRect;
                        storyPhoto.imageDisplaySeconds = uploadPhoto.storyCropPhoto.imageDisplaySeconds;
                        storyPhoto.modified = uploadPhoto.storyCropPhoto.modified;
                        storyPhoto.orientationSwapped = uploadPhoto.storyCropPhoto.orientationSwapped;
                        storyPhoto.bitmapRotation = uploadPhoto.storyCropPhoto.bitmapRotation;
                        storyPhoto.cropState = uploadPhoto.storyCropPhoto.cropState;
                    }
                    else {
                        storyPhoto.cropRect = null;
                        storyPhoto.imageDisplaySeconds = (m_defaultItemSeconds > 0) ? m_defaultItemSeconds : 3;
                        storyPhoto.cropState = null;
                    }
                }
            }

            // Only the first item starts without a transition. Three items get 0, 0.4 and 0.4.
            if (index > 0) {
                storyPhoto.startTransitionDurationTime = 0.4;
            }

            m_storyPhotos.add(storyPhoto);

            index++;
        }
    }

    //
    // StoryItemDownloadManagerListener Methods
    //
    @Override
    public void onProgressUpdate(final float progress) {
        // The view binding's unbind sets m_loadingView to null, so progress that arrives after
        // unbinding is ignored.
        if (m_loadingView != null) {
            m_loadingView.updateProgress(progress);
        }
    }

    /**
     * A failed item does not stop the flow. Its photo still gets an entry, but without a download
     * item it has no duration or crop state.
     */
    @Override
    public void onItemFailed(final Responses.CommonPhoto photo) {
        // Don't do anything
    }

    @Override
    public void onItemComplete(final int remainingItems, final StoryDownloadItem storyDownloadItem) {
    }

    @Override
    public void onAllItemsComplete() {
        // Initialize the views
        if ((m_photos == null) || (m_photos.size() == 0)) {
            // All previous photos have expired, so go back
            Log.i(TAG, "No photos in My Story, all previous photos have expired");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastUtil.show(activity, "Story is empty");
            }
            onBackClicked(null);

            return;
        }
        else {
            // A completion that arrives after the fragment left its activity is dropped.
            if (getActivity() == null) {
                return;
            }

            // Setup the photo list
            setupStoryPhotosList();
            setProgressWidgetItems();
            setPreviewPlayerItems();

            // Final step - hide the loading view
            m_loadingView.setVisibility(View.GONE);
        }
    }

    //
    // DataFetcherListener Methods
    //
    @Override
    public void onAllCompleted(final BaseDataFetcher dataFetcher) {
        // Ignores completions from any other fetcher.
        if (dataFetcher == m_myStoryDataFetcher) {
            // Pending uploads are only included when this story belongs to the local user
            String localUserId = UserData.getLocalUserId();
            if (m_userId.equals(localUserId)) {
                // Pending uploads come first, followed by the fetched photos. For example, 2
                // uploads and 5 fetched photos give 7 entries, with the uploads at positions 0 and
                // 1.
                ArrayList uploadPhotos = (ArrayList) UploadPhotoUtil.sharedInstance().getAllMyStoryUploadPhotos();
                if (uploadPhotos != null) {
                    // Have any pending uploads. Add them together
                    uploadPhotos.addAll((ArrayList) m_myStoryDataFetcher.getResultsArray());

                    // Set the photos member
                    m_photos = uploadPhotos;
                } else {
                    // No pending uploads. Use the My Story Photos
                    m_photos = (ArrayList) m_myStoryDataFetcher.getResultsArray();
                }
            } else {
                // Not the local user. Use the My Story Photos
                m_photos = (ArrayList) m_myStoryDataFetcher.getResultsArray();
            }

            // Start downloading the story now that this fetcher is complete
            startDownloadingStory();
        }
    }

    /**
     * Only the all-completed callback drives this screen. Page and item changes are ignored, so a
     * failed page shows nothing here.
     */
    @Override
    public void onPageFailed(final BaseDataFetcher dataFetcher, final String errorMessage) {
        // Not handled
    }

    @Override
    public void onPageCompleted(final BaseDataFetcher dataFetcher) {
        // Not handled
    }

    @Override
    public void onItemUpdated(final BaseDataFetcher dataFetcher, final int itemIndex) {
        // Not handled
    }

    @Override
    public void onItemAdded(final BaseDataFetcher dataFetcher, final int newItemIndex) {
        // Not handled
    }

    @Override
    public void onItemRemoved(final BaseDataFetcher dataFetcher, final int removedIndex) {
        // Not handled
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain full_loading_view, because the binding requires that view.
        return (R.layout.fragment_remote_my_story);
    }
}
