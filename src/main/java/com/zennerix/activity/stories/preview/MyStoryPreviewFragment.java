/*
 * Plays a preview of a story built from a JSON list of photos and videos and, on post, writes each
 * item into the upload directory and queues it for upload. Once the view exists, each item becomes
 * a crop record, either taken from the story session map or built with default timings, and the
 * list goes to both the player and the progress widget. The player reports time updates and pauses
 * back here, which moves the widget and loops playback at the end, while the widget reports seeks
 * back to the player. After posting, the host is told through Listener.
 */
package com.zennerix.activity.stories.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.f2prateek.dart.InjectExtra;
import com.google.gson.reflect.TypeToken;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FileUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.VideoUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.util.stories.StorySessionHelper;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.story.preview.MyStoryProgressWidget;
import com.zennerix.view.story.preview.PreviewPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * Implements the player and progress-widget listener interfaces so both views report back to this
 * fragment.
 */
public class MyStoryPreviewFragment extends PPFragment
implements PreviewPlayerView.PreviewPlayerListener, MyStoryProgressWidget.ProgressListener
{
    /* Begin Constants */

    private static final String TAG = MyStoryPreviewFragment.class.getSimpleName();

    /* Time before the top tip animates out, in millis */
    private static final long ANIMATE_TOP_TIP_OUT_MILLIS = 3000L;

    /**
     * These keys match the ones the extra injector reads into m_photosJson and
     * m_defaultItemSeconds, so the values newInstance stores end up in those fields.
     */
    protected static final String ARG_PHOTOS_JSON = "PHOTOS_JSON";
    protected static final String ARG_DEFAULT_ITEM_SECONDS = "DEFAULT_ITEM_SECONDS";

    /**
     * Fade applied at the start of every item after the first, in seconds.
     */
    private static final double FADE_TRANSITION_DURATION_SECONDS = 0.4;

    /* End Constants */

    /* Begin Member Variables */

    private Listener m_listener;
    /**
     * Parsed items in story order; set only when parsing yields a non-empty list.
     */
    protected ArrayList<Responses.CommonPhoto> m_photos;
    /**
     * One crop record per parsed item, in the same order; rebuilt on each initializeFragment and
     * used by the player, the progress widget and posting.
     */
    protected ArrayList<StoryCropPhoto> m_storyPhotos;

    @BindView(R.id.preview_player) PreviewPlayerView m_myStoryPreviewPlayer;
    @BindView(R.id.my_story_progress_widget) MyStoryProgressWidget m_myStoryProgressWidget;
    @BindView(R.id.post_button_layout) RelativeLayout m_postButtonLayout;
    @BindView(R.id.preview_pause_button_layout) RelativeLayout m_pauseButtonLayout;
    @BindView(R.id.preview_play_button_layout) RelativeLayout m_playButtonLayout;

    /**
     * Nullable, so the injector leaves it null rather than throwing when the JSON is absent.
     */
    @Nullable @InjectExtra(ARG_PHOTOS_JSON) String m_photosJson;
    /**
     * Required: the injector throws if this value is absent, which newInstance prevents by always
     * storing it.
     */
    @InjectExtra(ARG_DEFAULT_ITEM_SECONDS) int m_defaultItemSeconds;

    /* End Member Variables */


    /* Begin View Pager Static Methods */

    public static MyStoryPreviewFragment newInstance(final String photosListJson, final int defaultSecondsTime)
    {
        // Both values travel in the arguments bundle, so they survive the system recreating the
        // fragment.
        MyStoryPreviewFragment fragment = new MyStoryPreviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PHOTOS_JSON, photosListJson);
        args.putInt(ARG_DEFAULT_ITEM_SECONDS, defaultSecondsTime);
        fragment.setArguments(args);

        return fragment;
    }

    /* End View Pager Static Methods */


    /* Begin Getters/Setters */

    @Override protected int getLayoutId() { return R.layout.fragment_preview_my_story; }

    /* End Getters/Setters */


    /* Begin Lifecycle */

    @Override
    public void onPause()
    {
        super.onPause();
        // Playback is paused whenever the fragment leaves the foreground; there is no onResume
        // override that restarts it.
        m_myStoryPreviewPlayer.pause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the view is created because initialization uses the bound views.
        initializeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement Listener, m_listener stays null and posting skips the
        // callback.
        if (context instanceof Listener) { m_listener = (Listener)context; }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // On detach the player is stopped rather than only paused; the field may already be null
        // here, so it is checked first.
        if(m_myStoryPreviewPlayer != null)
        {
            m_myStoryPreviewPlayer.stop();
        }

        // Drops the host reference so no callback reaches a detached activity.
        m_listener = null;
    }

    /* End Lifecycle */


    /* Begin Fragment Specific Methods */

    protected void initializeFragment()
    {
        m_myStoryPreviewPlayer.setListener(this);
        m_myStoryProgressWidget.setProgressListener(this);

        // Must run before both setters, because it fills m_storyPhotos, which they pass on.
        setupStoryPhotosList();
        setPreviewPlayerItems();
        setProgressWidgetItems();
    }

    protected void setupStoryPhotosList()
    {
        // Reset Story Photos, new crop photos will takes it place
        m_storyPhotos = new ArrayList<>();

        // Get photos used from JSON returned from StoryBuilder (local photos) or friend story (remote photos)
        UniqueList<LocalPhoto> shuffledPhotos = (UniqueList<LocalPhoto>)
                GsonUtil.fromJson(m_photosJson, new TypeToken<UniqueList<LocalPhoto>>(){}.getType());

        // Check if there is any
        if (null == shuffledPhotos || 0 == shuffledPhotos.size())
        {
            // With nothing to show, the host activity is finished; m_storyPhotos stays an empty
            // list, which the two setters that follow in initializeFragment still receive.
            getActivity().finish();
            return;
        }

        m_photos = (ArrayList) shuffledPhotos;

        // Position in the story, used only to skip the fade on the first item.
        int currentIndex = 0;
        // An item found in the session map keeps its crop and timing; only a missing one gets the
        // defaults below.
        for (LocalPhoto photo : shuffledPhotos)
        {
            // Check the storybuilder for the latest story (crop photo) map
            StoryCropPhoto storyPhoto = StorySessionHelper.sharedInstance()
                    .getStoryCropPhotoMap()
                    .get(photo.getId());

            // If the story photo doesn't exist in the StorySessionHelper map, rebuild storyPhoto (should only
            // happen for remote photos/videos)
            if (null == storyPhoto)
            {
                // For Remote Photos (or any photo that doesn't added to the storyPhotoMap in the StoryBuilder)
                storyPhoto = new StoryCropPhoto();
                storyPhoto.photo = photo;
                // With modified false, posting never crops this record, since cropping needs both
                // modified and a cropRect.
                storyPhoto.modified = false;

                if (photo.isVideo())
                {
                    StoryDownloadItem storyDownloadItem = StoryItemDownloadManager
                            .sharedInstance()
                            .getStoryDownloadItemForId(photo.getId());

                    // Without a download record, the duration is probed from the video URL in
                    // milliseconds and converted, e.g. 12500 ms becomes 12.5 seconds.
                    if (storyDownloadItem == null)
                    {
                        storyPhoto.videoDurationSeconds =
                                VideoUtil.getVideoFileDurationMilliseconds(getContext(), photo.getFullVideoUrl()) / 1000.0;
                    }
                    else if(storyDownloadItem != null)
                    {
                        // Set video duration for friend story
                        storyPhoto.videoDurationSeconds = storyDownloadItem.videoDuration;
                    }

                    // Both trim bounds at 0 mean untrimmed; posting trims only when either bound
                    // is above 0.
                    storyPhoto.trimStart = 0.0;
                    storyPhoto.trimEnd = 0.0;
                }
                else {
                    // For Photos
                    storyPhoto.cropRect = null;
                    // A non-positive default falls back to 3 seconds, e.g. 0 gives 3.0 and 5 gives
                    // 5.0.
                    storyPhoto.imageDisplaySeconds = (m_defaultItemSeconds > 0 ? m_defaultItemSeconds : 3.0);
                    storyPhoto.cropState = null;
                }
            }

            // Set the transition durations
            if (currentIndex > 0)
            {
                // The first item starts without a fade, so for three items the fades are unset,
                // 0.4 and 0.4 seconds; items taken from the session map get it too.
                storyPhoto.startTransitionDurationTime = FADE_TRANSITION_DURATION_SECONDS;
            }

            // Add the StoryCropPhoto (called thumbs in playerView)
            m_storyPhotos.add(storyPhoto);

            currentIndex++;
        }
    }

    protected void setPreviewPlayerItems()
    {
        Log.i(TAG, "(STORY_DOWNLOAD_DEBUG) StoryItemDownloadManager: setPreviewPlayerItems Called");
        m_myStoryPreviewPlayer.setItems(m_storyPhotos);
        // Shows the pause control, matching the state that onPlayClicked sets.
        m_pauseButtonLayout.setVisibility(View.VISIBLE);
    }

    protected void setProgressWidgetItems()
    {
        m_myStoryProgressWidget.setThumbs(m_storyPhotos);
    }

    private void onUserPausedPlayer()
    {
        // Slides the post button to the paused top margin over 200 ms, starting from its current
        // margin, so a reversal mid-slide continues from where the button is.
        RelativeLayout.LayoutParams postButtonLayoutParams =
                (RelativeLayout.LayoutParams)m_postButtonLayout.getLayoutParams();

        final int startMargin = postButtonLayoutParams.topMargin;
        final int endMargin = m_postButtonLayout.getContext().getResources()
                .getDimensionPixelSize(R.dimen.my_story_preview_post_top_margin_paused);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
            {
                RelativeLayout.LayoutParams postButtonLayoutParams =
                        (RelativeLayout.LayoutParams)m_postButtonLayout.getLayoutParams();

                // Linear blend per frame: with start 100 px and end 40 px, interpolatedTime 0.5
                // gives 70 px; the result is truncated to int.
                postButtonLayoutParams.topMargin = (int)(startMargin + ((endMargin - startMargin) * interpolatedTime));
                // setLayoutParams is called every frame so that each new margin triggers a
                // relayout.
                m_postButtonLayout.setLayoutParams(postButtonLayoutParams);
            }
        };
        a.setDuration(200);

        m_postButtonLayout.startAnimation(a);
    }

    private void onUserPlayedPlayer()
    {
        // Mirror of onUserPausedPlayer, sliding the post button back to the normal top margin.
        RelativeLayout.LayoutParams postButtonLayoutParams =
                (RelativeLayout.LayoutParams)m_postButtonLayout.getLayoutParams();

        final int startMargin = postButtonLayoutParams.topMargin;
        final int endMargin = m_postButtonLayout.getContext().getResources()
                .getDimensionPixelSize(R.dimen.my_story_preview_post_top_margin_normal);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
            {
                RelativeLayout.LayoutParams postButtonLayoutParams =
                        (RelativeLayout.LayoutParams)m_postButtonLayout.getLayoutParams();

                postButtonLayoutParams.topMargin = (int)(startMargin + ((endMargin - startMargin) * interpolatedTime));
                m_postButtonLayout.setLayoutParams(postButtonLayoutParams);
            }
        };
        a.setDuration(200);

        m_postButtonLayout.startAnimation(a);
    }

    /* End Fragment Specific Methods */


    /* Begin OnClicks */

    @OnClick(R.id.post_button)
    public void onPostClicked(final View view)
    {
        // Pause preview playback
        if (m_myStoryPreviewPlayer != null)
        {
            // Playback is paused before the items are written out.
            if (!m_myStoryPreviewPlayer.isPaused()) {
                m_myStoryPreviewPlayer.pause();
            }
        }

        // Save crop image and upload
        if (null != m_storyPhotos)
        {
            if (m_storyPhotos.size() > 0)
            {
                // Three parallel lists: index k of each refers to the same item, and an item that
                // is skipped is left out of all three.
                ArrayList<String> filePathArray = new ArrayList<>();
                ArrayList<LocalPhoto> photoArray = new ArrayList<>();
                ArrayList<StoryCropPhoto> storyPhotosArray = new ArrayList<>();

                // Walks from the last item to the first, so the upload lists come out reversed,
                // e.g. items A, B, C are queued as C, B, A.
                for (int i = m_storyPhotos.size() - 1; i >= 0; i--)
                {
                    StoryCropPhoto storyPhoto = m_storyPhotos.get(i);

                    // Items whose photo is not a LocalPhoto are skipped without a log.
                    if (storyPhoto.photo instanceof LocalPhoto)
                    {
                        LocalPhoto photo = (LocalPhoto) storyPhoto.photo;
                        Bitmap bitmap;

                        if (!photo.isVideo())
                        {
                            // The photo's large size is decoded from disk as the starting bitmap.
                            bitmap = BitmapFactory.decodeFile(photo.getFullUrl(Responses.PhotoSize.Large));

                            // Determine the path to the zennerix/uploads directory
                            String uploadDirectory = FileUtil.getUploadPath();

                            // Ensure we were able to retrieve a valid upload directory
                            if (TextUtils.isEmpty(uploadDirectory))
                            {
                                // A missing upload directory aborts the whole post: nothing is
                                // queued, including items already written, and the listener is not
                                // called.
                                UploadManager.sharedInstance(getActivity()).showUploadPathUnavailableError(getActivity());
                                return;
                            }

                            long nowMillis = new Date().getTime();
                            // The file name is my_story_upload_<millis>_<index>.jpg, one per item.
                            String baseFilename = String.format(Locale.US, "my_story_upload_%d_%d.jpg", nowMillis, i);
                            String directoryPath = String.format(Locale.US, "%s/", uploadDirectory);

                            Log.i(TAG, String.format(Locale.US, "My Story Preview Photos, each Id: %s,  each Filename: %s",
                                    photo.getId(),
                                    baseFilename));

                            // Concatenate directory and filename to obtain the full path to save the cached photo to
                            String newFilePath = String.format(Locale.US, "%s/%s", directoryPath, baseFilename);
                            File newFile = new File(newFilePath);

                            // Ensure the file on disk doesn't already exist so a new one can be written in its place
                            if (newFile.exists())
                            {
                                if (!newFile.delete())
                                {
                                    Log.e(TAG, "Failed to delete file for my story upload");
                                }
                            }

                            // Do the crop if this photo has cropState information
                            if (storyPhoto.modified && storyPhoto.cropRect != null)
                            {

                                // Transform the bitmap object with the rotation and offset percent data
                                Bitmap croppedBitmap =
                                        ImageUtil.cropTransformBitmap(
                                                bitmap,
                                                storyPhoto.cropRect.left/100.f,
                                                storyPhoto.cropRect.top/100.f,
                                                (storyPhoto.cropRect.right - storyPhoto.cropRect.left)/100.f,
                                                (storyPhoto.cropRect.bottom - storyPhoto.cropRect.top)/100.f,
                                                storyPhoto.orientationSwapped,
                                                Math.round(storyPhoto.bitmapRotation));

                                // Ensure the generated bitmap is not null before we recycle the input
                                if (null != croppedBitmap)
                                {
                                    // Recycle the inputBitmap
                                    bitmap.recycle();
                                    // From here the cropped bitmap is saved. cropRect was read as
                                    // percentages, e.g. left 10 and right 60 give x 0.1 and width
                                    // 0.5. A null crop result leaves the original bitmap to be
                                    // saved.
                                    bitmap = croppedBitmap;
                                }
                            }

                            // A failed save only logs; the item stays out of the upload lists and
                            // the loop moves on.
                            if (!ImageUtil.saveImageToAbsoluteFilePath(bitmap, newFilePath))
                            {
                                // Skip the item and continue with the remaining items
                                Log.e(TAG, "Failed to save My Story image to filesystem");
                            }
                            else
                            {

                                filePathArray.add(newFilePath);
                                photoArray.add(photo);
                                storyPhotosArray.add(storyPhoto);
                            }
                        }
                        else
                        {

                            String filePath = photo.getFullVideoUrl();
                            // Trimming happens only when a bound is above 0; records built with
                            // the defaults of 0 and 0 go through moveFile instead.
                            boolean didTrimVideo = (storyPhoto.trimStart > 0 || storyPhoto.trimEnd > 0);
                            double trimStart = storyPhoto.trimStart;
                            double trimStop = storyPhoto.trimEnd;

                            // A random UUID name keeps video outputs from colliding in the upload
                            // directory.
                            String tempFilePathFileName = String.format(Locale.US, "%s%s", UUID.randomUUID().toString(),
                                    ".mp4");
                            String uploadPath = FileUtil.getUploadPath();
                            if (TextUtils.isEmpty(uploadPath))
                            {
                                UploadManager.sharedInstance(getActivity()).showUploadPathUnavailableError(getActivity());
                                return;
                            }

                            String resultFilePath = String.format("%s/%s", uploadPath, tempFilePathFileName);

                            if (didTrimVideo)
                            {

                                // One permit, taken at once, so availablePermits reads 0 until a
                                // trim callback gives it back.
                                final Semaphore trimVideoSemaphore = new Semaphore(1, true);
                                try
                                {
                                    trimVideoSemaphore.acquire();
                                }
                                catch (InterruptedException e)
                                {

                                }

                                // Single-element arrays describe one segment, from trimStart to
                                // trimEnd.
                                double photoDurationTimes[] = {trimStart};
                                double stopPhotoDurationTimes[] = {trimStop};

                                // Trim the video to the selected start and end times
                                VideoUtil.trimVideoToTimes(
                                        filePath,
                                        photoDurationTimes,
                                        stopPhotoDurationTimes,
                                        resultFilePath,
                                        false,
                                        new VideoUtil.VideoEditingCallback()
                                        {
                                            @Override
                                            public void onSuccess(String filePath)
                                            {
                                                // Success and failure both release the permit, so
                                                // the wait below ends either way.
                                                trimVideoSemaphore.release();
                                            }

                                            @Override
                                            public void onFailed(String filePath, String exceptionMessage)
                                            {
                                                trimVideoSemaphore.release();
                                            }
                                        }
                                );

                                // Wait until the trim callback releases the semaphore
                                while (trimVideoSemaphore.availablePermits() == 0)
                                {
                                    try
                                    {
                                        // Polls every 10 ms, blocking the click handler's thread
                                        // until the permit is back; interruptions are ignored and
                                        // polling continues.
                                        Thread.sleep(10);
                                    }
                                    catch (InterruptedException e)
                                    {

                                    }
                                }
                            }
                            else
                            {

                                // An untrimmed video is moved with moveFile to the upload path
                                // under its new name; a false result skips the item.
                                boolean result = FileUtil.moveFile(filePath, "", resultFilePath, false);

                                if (!result)
                                {

                                    Log.e(TAG, "Failed to copy video file to upload directory");
                                    continue;
                                }
                            }

                            // Enqueue the video and upload once all the other files are complete
                            filePathArray.add(resultFilePath);
                            photoArray.add(photo);
                            storyPhotosArray.add(storyPhoto);
                        }
                    }
                }

                // Everything saved is queued once, after the loop, so a failed item (the last one
                // included) still leaves the others uploading.
                if (filePathArray.size() > 0)
                {
                    // The three lists are passed together and must stay the same length.
                    UploadManager.sharedInstance(getContext()).addMyStoryMediaItems(filePathArray,
                            photoArray,
                            storyPhotosArray,
                            false);
                }
            }
        }

        // Reached after queueing, and also when there was nothing to queue, so the host navigates
        // away in both cases.
        if (null != m_listener)
        {
            m_listener.onStoryPosted();
        }
    }

    @OnClick(R.id.back_button)
    public void onBackClicked(final View view)
    {
        // getActivity returns null once the fragment is detached, so back is forwarded only while
        // attached.
        final Activity activity = getActivity();
        if (activity != null)
        {
            activity.onBackPressed();
        }
    }

    @OnClick(R.id.preview_pause_click_capture_view)
    public void onPauseClicked(final View view)
    {
        m_myStoryPreviewPlayer.pause();

        // INVISIBLE keeps each overlay's space, so swapping them does not shift the layout.
        m_pauseButtonLayout.setVisibility(View.INVISIBLE);
        m_playButtonLayout.setVisibility(View.VISIBLE);

        onUserPausedPlayer();
    }

    @OnClick(R.id.preview_play_click_capture_view)
    public void onPlayClicked(final View view)
    {
        m_myStoryPreviewPlayer.play();

        m_pauseButtonLayout.setVisibility(View.VISIBLE);
        m_playButtonLayout.setVisibility(View.INVISIBLE);

        onUserPlayedPlayer();
    }

    /* End OnClicks */


    /* Begin Interfaces */

    @Override
    public void onPlayerPlaying()
    {
    }

    @Override
    public void onPlayerTimeUpdated(final double playtimeSeconds)
    {
        // Keeps the progress widget in step with playback; the widget takes seconds as a float.
        m_myStoryProgressWidget.updateCurrentPlaytimeSeconds((float)playtimeSeconds);
    }

    @Override
    public void onPlayerPaused()
    {
        // A pause at the end of the story rewinds to 0 and plays again, which makes the preview
        // loop; other pauses are left alone.
        if (m_myStoryPreviewPlayer.isPlayerAtEnd())
        {
            m_myStoryPreviewPlayer.seekToTime(0);
            m_myStoryPreviewPlayer.play();
        }
    }

    @Override
    public void onUserSelectedTime(final double timeSeconds)
    {
        if (null != m_myStoryPreviewPlayer)
        {
            // The player seeks and the widget is updated at once, rather than waiting for the next
            // time update.
            m_myStoryPreviewPlayer.seekToTime(timeSeconds);
            m_myStoryProgressWidget.updateCurrentPlaytimeSeconds((float)timeSeconds);
        }
    }

    /* End Interfaces */


    public static interface Listener
    {
        /**
         * Called after the post tap has queued its uploads; MyStoryPreviewActivity implements it
         * to return home.
         */
        public void onStoryPosted();
    }
}
