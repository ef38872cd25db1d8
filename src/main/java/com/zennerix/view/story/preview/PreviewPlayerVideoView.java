/*
 * Plays a story video clip in a preview, respecting the clip's trim start, with an optional
 * geofilter overlay on top. init inflates and binds the views, then loadVideo picks a source and
 * configures the player. It prefers a downloaded file and falls back to a local photo's video URL.
 * It then starts streaming and progress tracking. The first progress update at or past 0.1 seconds
 * pauses the clip, reports initialization on the main thread and sets m_playStarted, so later play
 * calls resume instead of restarting. When no source is found, loadVideo returns early and no
 * callback fires.
 */
package com.zennerix.view.story.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.model.geofilter.GeofilterUploadData;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.view.geofilters.GeofilterImageOverlayView;
import com.zennerix.view.video.VideoPlayerLayoutView;

public class PreviewPlayerVideoView extends PreviewPlayerContentView implements VideoPlayerLayoutView.VideoPlayerListener {

    private static final String TAG = PreviewPlayerVideoView.class.getSimpleName();

    @BindView(R.id.video_player_view) VideoPlayerLayoutView m_videoPlayerLayoutView;
    @BindView(R.id.geofilter_overlay_view) GeofilterImageOverlayView m_geofilterOverlayView;

    /**
     * False until the first progress update at or past 0.1 seconds; play uses it to choose between
     * resuming and seeking to the start.
     */
    private boolean m_playStarted;
    private GeofilterUploadData m_geofilterUploadData;


    public PreviewPlayerVideoView( Context context ) {
        this( context, null );
    }

    public PreviewPlayerVideoView( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public PreviewPlayerVideoView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public PreviewPlayerVideoView( Context context,
                                   StoryCropPhoto storyCropPhoto,
                                   GeofilterUploadData geofilterUploadData,
                                   int photoIndexNumber,
                                   boolean muted,
                                   StoryItemDownloadManager storyItemDownloadManager,
                                   PreviewPlayerContentInitializedCallback initializedCallback ) {
        super( context, null, 0,
                storyCropPhoto, photoIndexNumber, muted,
                storyItemDownloadManager, initializedCallback );

        // updateGeofilterOverlay needs m_geofilterOverlayView, which is assigned when init binds
        // the views.
        m_geofilterUploadData = geofilterUploadData;
        updateGeofilterOverlay();
    }

    @Override
    protected void init( Context context,
                         StoryCropPhoto storyCropPhoto,
                         PreviewPlayerContentInitializedCallback initializedCallback ) {

        m_initializeCallback = initializedCallback;
        LayoutInflater.from( context ).inflate( R.layout.preview_player_video_view, this, true );
        ButterKnife.bind( this );

        // Taps on the player are turned off for the preview.
        m_videoPlayerLayoutView.setTapActionEnabled( false );

        loadVideo();
    }

    private void loadVideo() {
        String videoUrl = null;
        boolean isLocalPhoto = m_storyCropPhoto.photo instanceof LocalPhoto;
        StoryItemDownloadManager downloadManager = ( m_storyItemDownloadManager != null )
            ? m_storyItemDownloadManager
            : StoryItemDownloadManager.sharedInstance();
        StoryDownloadItem downloadItem = downloadManager.getStoryDownloadItemForId( m_storyCropPhoto.photo.photo_id );

        if ( downloadItem != null ) {
            videoUrl = downloadItem.filename;
        } else if ( isLocalPhoto ) {
            videoUrl = m_storyCropPhoto.photo.getFullVideoUrl();
        } else {
            // Returns without configuring the player or calling either callback, so the owner is
            // never told that this item finished initializing.
            Log.e( TAG, "Error initializing Preview Player Image View, No download item" );
            return;
        }

        m_videoPlayerLayoutView.setRepeats( false );
        m_videoPlayerLayoutView.setIsVideoMode( true );
        // Muted clips play at volume 0, others at 0.4.
        m_videoPlayerLayoutView.setVolume( m_muted ? 0 : 0.4f );
        m_videoPlayerLayoutView.setVideoPlayerListener( this );
        m_videoPlayerLayoutView.setDatasourceUrl( videoUrl, true );
        m_videoPlayerLayoutView.startStreamingVideoFile();
        // Tracking feeds onProgressUpdated, which is where initialization is reported.
        m_videoPlayerLayoutView.startTrackingProgress();

        // For a trimmed clip, the initial seek goes to trimStart through jumpToTime.
        if ( m_storyCropPhoto.trimEnd > 0 ) {
            jumpToTime( 0.0 );
        }
    }

    @Override
    public void jumpToTime(double time) {
        Log.i( TAG, "(STORY_DOWNLOAD_DEBUG) Player jumpToTime: " + time );
        // The time is relative to the clip. When trimmed, trimStart is added: trimStart 2.5 and
        // time 1.0 seek to 3.5. Untrimmed clips seek to the raw time.
        m_videoPlayerLayoutView.jumpToTime((m_storyCropPhoto.trimEnd > 0)
                                            ? (float) m_storyCropPhoto.trimStart + (float) time
                                            : (float) time );
    }

    @Override
    public void play() {
        super.play();

        // After initialization, playback resumes where pause left it. Before that, the clip seeks
        // to trimStart (or 0 if untrimmed) and starts streaming.
        if ( m_playStarted ) {
            m_videoPlayerLayoutView.resumeStreamingVideo();
        } else {
            m_videoPlayerLayoutView.jumpToTime( ( m_storyCropPhoto.trimEnd > 0 ) ? ( float ) m_storyCropPhoto.trimStart : 0.0f );
            m_videoPlayerLayoutView.startStreamingVideoFile();
        }
    }

    @Override
    public void pause() {
        super.pause();

        // There is no datasource when loadVideo returned early, so the pause is skipped then.
        if ( m_videoPlayerLayoutView.hasDatasource() ) {
            m_videoPlayerLayoutView.pauseStreamingVideo();
        }
    }

    @Override
    public void stop() {
        // The player may be null when the views have not been bound or the bindings were cleared.
        if ( m_videoPlayerLayoutView != null ) {
            m_videoPlayerLayoutView.stopVideo();
        }
    }

    @Override
    public void cleanUp() {
        // Cleanup only stops the player; nothing else is released here.
        stop();
    }

    private void updateGeofilterOverlay() {

        if ( m_geofilterUploadData != null ) {
            m_geofilterOverlayView.setAsLocalGeofilterOverlay(
                    m_geofilterUploadData.getGeofilterBitmapFilename(),
                    m_geofilterUploadData.getGeofilterIsLandscape() );

            m_geofilterOverlayView.setVisibility( View.VISIBLE );
        } else {
            // INVISIBLE hides the overlay but keeps its space in the layout.
            m_geofilterOverlayView.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Only progress updates matter to this view; every other player event is ignored.
     */
    @Override public void onVideoPlayingStarted() { }
    @Override public void onVideoPlayingPaused() { }
    @Override public void onVideoPlayingLoading() { }
    @Override public void onVideoFailed() { }
    @Override public void onVideoPlayerClicked() { }
    @Override public void onBufferingPercentageUpdate(int percentage) { }
    @Override public void onNotBuffering() { }
    @Override public void onPlayerAspectUpdated() { }

    @Override
    public void onProgressUpdated(float currentTime) {

        // Tracking stops at the first update at or past 0.1 seconds. The m_playStarted check below
        // makes the pause and the callback happen once.
        if (currentTime >= 0.1) {

            m_videoPlayerLayoutView.stopTrackingProgress();

            if (! m_playStarted) {
                // Holds the clip on its first frames until play is called. m_playStarted is still
                // false during this call, and is set only after the callback is posted.
                pause();

                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m_initializeCallback != null) {
                            m_initializeCallback.onItemInitialized(PreviewPlayerVideoView.this);
                        }
                    }
                });

                m_playStarted = true;
            }
        }
    }
}
