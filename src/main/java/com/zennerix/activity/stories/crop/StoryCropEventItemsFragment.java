/*
 * Event-specific crop screen. It parses the event and its photo list from arguments, builds a
 * StoryCropEventPhotosFragment grid from the same JSON, and queues every photo with the shared
 * StoryItemDownloadManager as soon as the view exists. Crop and trim results from the activity go
 * on to the grid, and bus events keep the local photo list in the user's order without removed
 * items. Preview opens only when the download queue is empty and idle; otherwise a progress dialog
 * waits, and onAllItemsComplete closes it and retries preview. The bus subscriber and the manager
 * listener are both released in onDetach.
 */
package com.zennerix.activity.stories.crop;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.f2prateek.dart.InjectExtra;
import com.google.gson.reflect.TypeToken;
import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.activity.photos.StoryCropEventPhotosFragment;
import com.zennerix.busevents.story_events.StoryPhotoChangedPositionEvent;
import com.zennerix.busevents.story_events.StoryPhotoRemovedEvent;
import com.zennerix.model.CropImageState;
import com.zennerix.model.event.Event;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.view.common.ProgressDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class StoryCropEventItemsFragment extends StoryCropItemsFragment implements StoryItemDownloadManager.StoryItemDownloadManagerListener
{
    private static final String TAG = StoryCropEventItemsFragment.class.getSimpleName();

    private static final String ARG_EVENT_JSON = "EVENT_JSON";
    private static final String ARG_PHOTOS_JSON = "PHOTOS_JSON";
    public static final String ARG_TELL_STORY_ID = "TELL_STORY_ID";
    public static final String ARG_TELL_STORY_TYPE = "TELL_STORY_TYPE";

    private Event m_event;
    private ArrayList<Responses.EventPhoto> m_photos;
    private StoryCropEventItemsFragmentListener m_cropEventItemsListener;
    /**
     * Per-item default length in seconds, replaced by a positive all-durations value from a crop
     * result and passed to preview; 0 until then.
     */
    private int m_selectedDefaultSeconds;

    /**
     * Non-null only while a preview is waiting for downloads; cleared on dismiss, on completion
     * and on detach.
     */
    private ProgressDialog m_progressDialog;

    /**
     * Set once all photos are queued, so preview cannot open before onViewCreated has run.
     */
    private boolean m_addedDownloads;

    /**
     * Holder for the bus handlers, registered in onAttach and unregistered in onDetach.
     */
    StoryCropEventItemsBusSubscriptions m_busListener;

    /**
     * Filled from the arguments by the extra injector; the two JSON fields are required, and the
     * story id and type may stay null.
     */
    @InjectExtra(ARG_EVENT_JSON) String m_eventJson;
    @InjectExtra(ARG_PHOTOS_JSON) String m_photosJson;
    @Nullable @InjectExtra(ARG_TELL_STORY_ID) String m_tellStoryId;
    @Nullable @InjectExtra(ARG_TELL_STORY_TYPE) String m_tellStoryType;

    /**
     * Packs the values under the ARG_ keys that the injector reads; a null id or type is stored as
     * null.
     */
    public static StoryCropEventItemsFragment newInstance(final String eventJson, final String photosListJson, final String tellStoryId, final String tellStoryType)
    {
        StoryCropEventItemsFragment fragment = new StoryCropEventItemsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJson);
        args.putString(ARG_PHOTOS_JSON, photosListJson);
        args.putString(ARG_TELL_STORY_ID, tellStoryId);
        args.putString(ARG_TELL_STORY_TYPE, tellStoryType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected PhotosFragment photoFragmentInstance()
    {
        // The grid is built from the same JSON strings that this fragment parses in onViewCreated.
        return StoryCropEventPhotosFragment.newInstance(m_eventJson, m_photosJson);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceBundle)
    {
        super.onViewCreated(view, savedInstanceBundle);

        // This parsing runs after super.onViewCreated, which has already created the grid through
        // photoFragmentInstance.
        m_event = GsonUtil.fromJson(m_eventJson, Event.class);
        m_photos = GsonUtil.fromJson(m_photosJson, new TypeToken<ArrayList<Responses.EventPhoto>>(){}.getType());

        // The manager gets the total count before any item is added, then receives every photo in
        // list order.
        StoryItemDownloadManager.sharedInstance().setListener(this);
        StoryItemDownloadManager.sharedInstance().setDownloadItemCount(m_photos.size());

        for (Responses.EventPhoto photo: m_photos)
        {
            StoryItemDownloadManager.sharedInstance().addItemToDownload(photo);
        }

        m_addedDownloads = true;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // The listener is set only when the host implements the interface; otherwise preview and
        // collaborator clicks do nothing.
        if (context instanceof StoryCropEventItemsFragmentListener)
        {
            m_cropEventItemsListener = (StoryCropEventItemsFragmentListener)context;
        }

        m_busListener = new StoryCropEventItemsBusSubscriptions();
        BusProvider.get().register(m_busListener);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Unregistering here and clearing the manager listener stop callbacks into a detached
        // fragment, and the dialog is dismissed so it does not outlive the screen.
        BusProvider.get().unregister(m_busListener);

        m_busListener = null;

        StoryItemDownloadManager.sharedInstance().setListener(null);
        m_cropEventItemsListener = null;

        if (m_progressDialog != null)
        {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void onCropResult(final RectF cropResult, final float rotation, final RectF percentageCrop, final double duration, final CropImageState cropState, final boolean orientationSwapped, final int allDurationsInSeconds)
    {
        Responses.CropDetails details = new Responses.CropDetails();
        details.x1 = percentageCrop.left;
        details.y1 = percentageCrop.top;
        details.x2 = percentageCrop.right;
        details.y2 = percentageCrop.bottom;

        // Only a positive value replaces the stored default, e.g. 4 sets it to 4 while 0 keeps the
        // earlier value.
        if (allDurationsInSeconds > 0)
        {
            m_selectedDefaultSeconds = allDurationsInSeconds;
        }

        // The crop is forwarded only when the grid is the event photos type.
        if (m_photosFragment instanceof StoryCropEventPhotosFragment)
        {
            ((StoryCropEventPhotosFragment)m_photosFragment).onCropResult(percentageCrop, duration, cropState, rotation, orientationSwapped, allDurationsInSeconds);
        }
    }

    public void onTrimResult(final double startSeconds, final double endSeconds)
    {
        if (m_photosFragment instanceof StoryCropEventPhotosFragment)
        {
            ((StoryCropEventPhotosFragment)m_photosFragment).onTrimResult(startSeconds, endSeconds);
        }
    }

    @Override
    public void onPreviewClicked()
    {
        // Preview needs three things: the photos were queued, the queue is empty and no download
        // is running. Otherwise one progress dialog is shown, and further clicks while it exists
        // do nothing.
        if (m_addedDownloads && StoryItemDownloadManager.sharedInstance().getDownloadQueueSize() == 0 && StoryItemDownloadManager.sharedInstance().isDownloadingItems() == false)
        {
            if (m_cropEventItemsListener != null)
            {
                m_cropEventItemsListener.openStoryPreviewEvents(m_event, m_photos, m_selectedDefaultSeconds, m_tellStoryId, m_tellStoryType);
            }
        }
        else
        {
            if (m_progressDialog == null)
            {
                m_progressDialog = new ProgressDialog(getContext(), getString(R.string.stories_preview_progress_title));
                // Clearing the field on dismiss lets a later click show a new dialog, and keeps
                // onAllItemsComplete from retrying preview after the user closed it.
                m_progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(final DialogInterface dialog)
                    {
                        m_progressDialog = null;
                    }
                });
                m_progressDialog.show();
            }
        }
    }

    @OnClick(R.id.collaborator_button)
    public void onCollaboratorButtonClicked(final View view)
    {
        if (m_cropEventItemsListener != null)
        {
            m_cropEventItemsListener.openCollaboratorsScreen(m_event);
        }
    }

    @Override
    public void onProgressUpdate(final float percentage)
    {
        // percentage is a fraction, so 0.25 is logged as 25%.
        Log.i(TAG,"StoryCropEventItemsFragment, ProgressUpdate:" + (percentage * 100.0f) + "%");

        if (m_progressDialog != null)
        {
            m_progressDialog.updateProgress(percentage);
        }
    }

    @Override
    public void onItemComplete(final int remaining, final StoryDownloadItem item)
    {
        Log.i(TAG,"StoryCropEventItemsFragment, an Item has completed downloading, remaining items: " + remaining);
    }

    @Override
    public void onItemFailed(final Responses.CommonPhoto photo)
    {
        Log.i(TAG,"StoryCropEventItemsFragment, an Item has failed to download");
    }

    @Override
    public void onAllItemsComplete()
    {
        Log.i(TAG,"StoryCropEventItemsFragment, All Items Completed");

        // Preview is retried only when a dialog was waiting, meaning preview was tapped. The field
        // is cleared first, so if the queue is still not idle the retry shows a fresh dialog.
        if (m_progressDialog != null)
        {
            m_progressDialog.dismiss();
            m_progressDialog = null;

            onPreviewClicked();
        }
    }

    /**
     * Mirrors reordering and removal in the grid onto m_photos, so preview receives the list in
     * its current order.
     */
    private class StoryCropEventItemsBusSubscriptions
    {
        @Subscribe
        public void onPhotoPositionMoved(final StoryPhotoChangedPositionEvent photoPositionChangedEvent)
        {
            if (m_photos == null)
            {
                return;
            }

            for (int i = 0; i < m_photos.size(); i++)
            {
                Responses.EventPhoto oldFeedItem = m_photos.get(i);
                if (oldFeedItem.getId().equals(photoPositionChangedEvent.movedPhoto.getId()))
                {
                    // Removing before inserting makes newPosition an index into the shortened
                    // list; e.g. moving A to 2 in [A,B,C] gives [B,C,A]. Only the first photo with
                    // a matching id moves.
                    m_photos.remove(i);
                    m_photos.add(photoPositionChangedEvent.newPosition, oldFeedItem);
                    break;
                }
            }
        }

        @Subscribe
        public void onPhotoPositionDeleted(final StoryPhotoRemovedEvent photoRemovedEvent)
        {
            if (m_photos == null)
            {
                return;
            }

            for (int i = 0; i < m_photos.size(); i++)
            {
                Responses.EventPhoto oldFeedItem = m_photos.get(i);
                // Only the first photo with a matching id is removed; an unknown id leaves the
                // list unchanged.
                if (oldFeedItem.getId().equals(photoRemovedEvent.deletedPhoto.getId()))
                {
                    m_photos.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity, which onAttach detects through the context.
     */
    public interface StoryCropEventItemsFragmentListener
    {
        void openStoryPreviewEvents(final Event event, final ArrayList<Responses.EventPhoto> photos, final int defaultItemSeconds, final String tellStoryId, final String tellStoryType);

        void openCollaboratorsScreen(final Event event);
    }
}
