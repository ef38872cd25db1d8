/*
 * Full-screen dialog that shows one photo or video with the events it is linked to, and lets the
 * user mute or unlink events, preview the media by pressing and holding, and delete a photo.
 * onCreate inflates and binds the views, hides the status bar and posts postScreenAdjustedSetup.
 * That setup builds the list rows from the photo's event ids, loads the thumbnail and preview
 * media, wires the hold-to-preview handler, schedules the tip bar to slide away and fetches link
 * details from the server. The adapter reports taps, mutes and unlinks back through listener
 * methods here. m_isVideo, m_showingPreview and m_dismissed are shared between the touch handler,
 * the video player callbacks and dismiss so that playback only runs while a preview is held.
 */
package com.zennerix.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.adapter.MutableEventsAdapter;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.model.event.PhotoLinkEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCache;
import com.zennerix.util.ViewUtil;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.GlowingCircularView;
import com.zennerix.view.video.VideoPlayerLayoutView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;

public class PhotoLinksDialog extends Dialog implements MutableEventsAdapter.EventMuteListener, UnlinkEventsAdapter.UnlinkEventsListener, VideoPlayerLayoutView.VideoPlayerListener {
    private static final String TAG = "PhotoLinksDialog";

    /**
     * Delay before animateOutTipAfterTime slides the tip bar away: 2000 ms, that is 2 seconds
     * after setup.
     */
    private static final long ANIMATE_TOP_TIP_OUT_MILLIS = 2000;

    /**
     * Receives the event the user tapped in the list; onEventClicked forwards to it only when
     * setListener has set one.
     */
    public interface PhotoLinksDialogListener {
        void onEventClicked(final BaseEvent event);
    }

    /**
     * These views are filled by ButterKnife.bind(this) in onCreate and are null until then, so
     * methods that touch them must run after onCreate.
     */
    @BindView(R.id.popup_content_layout)
    RelativeLayout m_popupContentLayout;
    @BindView(R.id.photo_view)
    ImageView m_photoImageView;
    @BindView(R.id.back_button)
    ImageButton m_backButton;
    @BindView(R.id.trash_button)
    ImageButton m_trashButton;
    @BindView(R.id.photo_click_capture_view)
    FrameLayout m_photoClickCaptureView;
    @BindView(R.id.fullscreen_image_layout)
    RelativeLayout m_fullscreenImageLayout;
    @BindView(R.id.fullscreen_image_view)
    ImageView m_fullscreenImageView;
    @BindView(R.id.glowing_circular_view)
    GlowingCircularView m_glowingCircularView;
    @BindView(R.id.my_gallery_recycler_view)
    PPRecyclerView m_galleryRecyclerView;
    @BindView(R.id.top_tip_bar_layout)
    RelativeLayout m_topTipBarLayout;
    @BindView(R.id.top_tip_bar_text)
    TextView m_topTipText;
    @BindView(R.id.play_button_image)
    ImageView m_playButtonImage;
    @BindView(R.id.video_player_view)
    VideoPlayerLayoutView m_videoPlayerLayoutView;

    /**
     * Both parent references are used only by the delete flow; onDeleteClicked logs and returns if
     * either is null.
     */
    private PPActivity m_parentActivity;
    private PPFragment m_parentFragment;

    /**
     * Held while m_photoLinkedEvents is replaced and filled in the link-events success callback.
     */
    final Object m_photoLinkedEventsLock = new Object();

    Callback<Responses.GetPhotoLinkEvents> m_photoLinkEventsCallback;
    /**
     * Maps event id to its link details, rebuilt from scratch on each successful fetch; if the
     * response repeats an id, the last entry wins.
     */
    HashMap<String, PhotoLinkEvent> m_photoLinkedEvents;
    /**
     * Replaced by the result of registerRetrofitCallback each time a delete is confirmed, with the
     * previous value passed in.
     */
    DeletePhotoCallback m_deletePhotoCallback;
    /**
     * Non-null once the slide-out has started, which turns any further back presses into no-ops.
     */
    Animation m_slideOutAni;
    PhotoLinksDialogListener m_listener;
    Responses.BasePhoto m_photo;
    UnlinkEventsAdapter m_photoLinksAdapter;
    Target m_loadFullscreenBitmapTarget;
    /**
     * Ids the user muted in the list; this same set object is handed to the adapter after every
     * change.
     */
    Set<String> m_unlinkedEvents;
    /**
     * One row per id in m_photo.event_ids, each with an empty name and muted false.
     */
    List<Responses.GetAutoCheckedInEventIds.AutoIdEvent> m_eventIds;

    /**
     * Set by dismiss so that a video-cache callback arriving later does not set up playback on a
     * closed dialog.
     */
    private boolean m_dismissed;
    /**
     * Set by loadPreview; the touch handler resumes or pauses the player only when it is true.
     */
    private boolean m_isVideo;
    /**
     * True from the press on the photo until the fade-out ends; onVideoPlayingStarted pauses
     * playback while it is false.
     */
    private boolean m_showingPreview;

    /**
     * On a successful delete, posts a PhotoDeletedEvent for this photo on the bus and then closes
     * the dialog directly, without the slide-out animation that onBackClicked plays.
     */
    protected class DeletePhotoCallback extends RetrofitCallback<Responses.BaseResponse> {
        public DeletePhotoCallback(Context context) { super(context); }
        @Override
        protected void success(Responses.BaseResponse baseResponse) {
            BusProvider.get().post(new PhotoDeletedEvent(null, m_photo));
            PhotoLinksDialog.this.dismiss();
        }
    }

    /**
     * Stores references only; views are created later in onCreate. The dialog uses the
     * ZenneRix_Dialog theme.
     */
    public PhotoLinksDialog(PPActivity parentActivity, Responses.BasePhoto photo, PPFragment ppFragment) {
        super(parentActivity, R.style.ZenneRix_Dialog);
        m_photo = photo;
        m_parentActivity = parentActivity;
        m_parentFragment = ppFragment;
    }

    public void setListener(final PhotoLinksDialogListener listener) {
        m_listener = listener;
    }

    /**
     * Marks the dialog as dismissed and stops video; the null check covers a dismiss before
     * onCreate has bound the views.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        m_dismissed = true;
        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.stopVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_linked_events);
        ButterKnife.bind(this);

        // Hides the status bar, then defers the remaining setup to a later pass of the main
        // thread's queue, after onCreate has returned.
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.post(new Runnable() {
            @Override
            public void run() {
                postScreenAdjustedSetup();
            }
        });
    }

    /**
     * Performs all per-show setup and replaces every object it creates, so a second call (from
     * onParentResumed) clears muted selections, rebuilds the rows, reloads the media and requests
     * link details again.
     */
    private void postScreenAdjustedSetup() {
        m_unlinkedEvents = new HashSet<String>();
        Animation slideInAni = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_anim);
        m_popupContentLayout.startAnimation(slideInAni);

        // Set up recycler view
        m_photoLinksAdapter = new UnlinkEventsAdapter(getContext(), new InfinitelyScrollable() {
            @Override
            public boolean canLoadMore() {
                return false;
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public boolean showSpinnerOnLoading() {
                return false;
            }
        }, null, m_galleryRecyclerView);

        m_eventIds = new ArrayList<Responses.GetAutoCheckedInEventIds.AutoIdEvent>();

        // Each id becomes a placeholder row; for example, event_ids [a, b] gives two unmuted rows
        // with ids a and b. The fetched link details reach the adapter separately in
        // retrieveLinkedEvents.
        if (m_photo.event_ids != null) {
            for (int i = 0; i < m_photo.event_ids.size(); i++) {
                String eventId = m_photo.event_ids.get(i);

                Responses.GetAutoCheckedInEventIds.AutoIdEvent autoIdEvent = new Responses.GetAutoCheckedInEventIds.AutoIdEvent();
                autoIdEvent.id = eventId;
                autoIdEvent.name = "";
                autoIdEvent.muted = false;

                m_eventIds.add(autoIdEvent);
            }
        }

        // With no rows, the tip text says so and the trash button is shown; otherwise the trash
        // button keeps its layout visibility.
        if (m_eventIds == null || m_eventIds.size() == 0) {
            // Photo not linked to any events at all
            m_topTipText.setText(R.string.photo_links_no_events_message);
            m_trashButton.setVisibility(View.VISIBLE);
        }

        m_photoLinksAdapter.setEventsIds(m_eventIds);
        m_photoLinksAdapter.setMutedEvents(m_unlinkedEvents);
        m_photoLinksAdapter.setEventMuteListener(this);
        m_photoLinksAdapter.setUnlinkListener(this);

        // 1 = vertical orientation
        m_galleryRecyclerView.setLinearLayoutManager(1);
        m_galleryRecyclerView.setHasFixedSize(true);
        m_galleryRecyclerView.setAdapter(m_photoLinksAdapter);
        m_photoLinksAdapter.notifyDataSetChanged();

        // The thumbnail uses the Small size, while loadPreview loads the Large image or the video
        // for the hold-to-preview layer.
        final String smallPhotoUrl = m_photo.getFullUrl(Responses.PhotoSize.Small);
        Picasso.with(getContext()).load(smallPhotoUrl)
                .into(m_photoImageView);

        loadPreview();
        m_playButtonImage.setVisibility(m_photo.isVideo() ? View.VISIBLE : View.GONE);

        Rect visibleFrame = new Rect();
        final Window window = getWindow();
        if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int startingVisibleOffset = visibleFrame.top;
        }

        int systemUiVis = getWindow().getDecorView().getSystemUiVisibility();

        int screenWidth = ViewUtil.getScreenWidth(getOwnerActivity());
        int screenHeight = ViewUtil.getScreenHeight(getOwnerActivity());

        // Press and hold to preview: ACTION_DOWN fades the full-screen layer in and resumes video,
        // while ACTION_UP or ACTION_CANCEL starts a fade-out. Only when that fade ends is the
        // layer hidden, m_showingPreview cleared and video paused. Returning false leaves the
        // event unconsumed.
        m_photoClickCaptureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Set before resuming, so onVideoPlayingStarted, which pauses when no preview
                    // is showing, lets playback go on.
                    m_showingPreview = true;
                    m_fullscreenImageLayout.setVisibility(View.VISIBLE);
                    Animation fadeInAni = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    m_fullscreenImageLayout.startAnimation(fadeInAni);
                    if (m_isVideo) {
                        m_videoPlayerLayoutView.resumeStreamingVideo();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                        Animation fadeOutAni = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
                        fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                m_fullscreenImageLayout.setVisibility(View.GONE);
                                m_showingPreview = false;
                                if (m_isVideo) {
                                    m_videoPlayerLayoutView.pauseStreamingVideo();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        m_fullscreenImageLayout.startAnimation(fadeOutAni);
                }
                return false;
            }
        });

        // Schedules the tip bar to slide away after ANIMATE_TOP_TIP_OUT_MILLIS.
        animateOutTipAfterTime();

        retrieveLinkedEvents();
    }

    /**
     * Re-hides the status bar and reruns the full setup after a queue pass, which restarts the
     * slide-in and rebuilds all list and media state.
     */
    public void onParentResumed() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.post(new Runnable() {
            @Override
            public void run() {
                postScreenAdjustedSetup();
            }
        });
    }

    /**
     * Chooses the preview path by media type and records the choice in m_isVideo: videos get a
     * playable URL from VideoCache, and images load the Large size into a Picasso Target.
     */
    private void loadPreview() {
        if (m_photo.isVideo()) {
            m_isVideo = true;
            // The image view is hidden for videos; the player view is made visible later, in
            // onVideoPlayingStarted.
            m_fullscreenImageView.setVisibility(View.INVISIBLE);

            String fullUrl = m_photo.getFullVideoUrl();
            // With an empty video URL, no player source is set up at all.
            if (!TextUtils.isEmpty(fullUrl)) {

                VideoCache.sharedInstance().retrievePlayableUrl(m_photo.photo_id, fullUrl, false, new VideoCache.VideoCacheListener() {
                    @Override
                    public void onVideoReady(String playableUrl, String playableLocalUrl) {
                        // The cache may answer after the dialog has closed; m_dismissed stops the
                        // player from being configured then.
                        if (!m_dismissed) {
                            m_videoPlayerLayoutView.setIsVideoMode(true);
                            m_videoPlayerLayoutView.setFullscreen(true);
                            m_videoPlayerLayoutView.setVideoPlayerListener(PhotoLinksDialog.this);
                            // A local cached copy is preferred over the remote URL; the second
                            // argument is true only for the local copy.
                            if (!TextUtils.isEmpty(playableLocalUrl)) {
                                m_videoPlayerLayoutView.setDatasourceUrl(playableLocalUrl, true);
                            } else {
                                m_videoPlayerLayoutView.setDatasourceUrl(playableUrl, false);
                            }
                            // Starts the stream at once; onVideoPlayingStarted pauses it again
                            // unless the user is already holding the preview.
                            m_videoPlayerLayoutView.startStreamingVideoUrl();
                        }
                    }

                    @Override
                    public void onVideoDownloadProgressUpdated(float progressRatio) {

                    }
                });
            }
        } else {
            m_isVideo = false;
            m_videoPlayerLayoutView.setVisibility(View.GONE);
            m_fullscreenImageView.setVisibility(View.VISIBLE);
            String fullUrl = m_photo.getFullUrl(Responses.PhotoSize.Large);
            // Kept in a field because Picasso holds Targets weakly, so a Target referenced only
            // locally could be collected before the bitmap arrives.
            m_loadFullscreenBitmapTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Bitmap useBitmap = bitmap;
                    int actualWidth = bitmap.getWidth();
                    int actualHeight = bitmap.getHeight();

                    // Landscape bitmaps are rotated 90 degrees clockwise so the long side runs
                    // vertically, for example 1600x900 becomes 900x1600; square and portrait
                    // bitmaps are used as they are.
                    if (actualWidth > actualHeight) {
                        Matrix m = new Matrix();
                        m.postRotate(90);
                        useBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    }

                    m_fullscreenImageView.setImageBitmap(useBitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }
            };

            Picasso.with(getContext()).load(fullUrl).into(m_loadFullscreenBitmapTarget);
        }
    }

    /**
     * Fetches link details for this photo with the app context. On success the map is rebuilt
     * under the lock and given to the adapter; on failure the dialog closes through the same
     * animated path as the back button.
     */
    private void retrieveLinkedEvents() {
        m_photoLinkEventsCallback = new RetrofitCallback<Responses.GetPhotoLinkEvents>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.GetPhotoLinkEvents getPhotoLinkEventsResponse) {
                synchronized (m_photoLinkedEventsLock) {
                    m_photoLinkedEvents = new HashMap<String, PhotoLinkEvent>();
                    for (PhotoLinkEvent event : getPhotoLinkEventsResponse.events) {
                        m_photoLinkedEvents.put(event.id, event);
                    }
                }
                // The adapter receives the same map object that was just filled, followed by a
                // full redraw.
                m_photoLinksAdapter.setPhotoLinkEvents(m_photoLinkedEvents);
                m_photoLinksAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure() {
                onBackClicked();
            }
        };
        RestAPI.getPhotoLinkEvents(m_photo.photo_id, m_photoLinkEventsCallback);
    }

    /**
     * After 2 seconds, and only if the dialog is still showing, slides the tip bar up and hides it
     * when the slide ends; the check is repeated at the end because the dialog may have closed
     * during the animation.
     */
    private void animateOutTipAfterTime() {
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (PhotoLinksDialog.this.isShowing() && getContext() != null) {
                    Animation slideAni = AnimationUtils.loadAnimation(getContext(), R.anim.top_bar_slide_up_anim);
                    slideAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (PhotoLinksDialog.this.isShowing() && getContext() != null) {
                                m_topTipBarLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    m_topTipBarLayout.startAnimation(slideAni);
                }
            }
        }, ANIMATE_TOP_TIP_OUT_MILLIS);
    }

    /**
     * The null check lets callers use this before postScreenAdjustedSetup has created the adapter.
     */
    public void refreshAdapter() {
        if (m_photoLinksAdapter != null) {
            m_photoLinksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The system back key takes the same animated close path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    /**
     * The first call stops the glow, starts the slide-out and dismisses when it ends; later calls
     * find m_slideOutAni set and return, so the animation starts only once.
     */
    @OnClick(R.id.back_button)
    public void onBackClicked() {
        if (m_slideOutAni == null) {
            m_glowingCircularView.stopGlowAnimation();
            m_slideOutAni = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_ani);
            m_slideOutAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_popupContentLayout.startAnimation(m_slideOutAni);
        }
    }

    /**
     * The delete request is sent only after the user confirms; choosing no just closes the alert.
     * The callback is built with the activity and registered with the fragment, so both must be
     * set.
     */
    @OnClick(R.id.trash_button)
    public void onDeleteClicked(final View view) {
        if (m_parentActivity == null) {
            Log.e(TAG, "Delete clicked but PP Activity not set");
            return;
        }
        if (m_parentFragment == null) {
            Log.e(TAG, "Delete clicked but PP Fragment not set");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.photos_multiple_delete_title);
        builder.setMessage(R.string.photo_delete_single_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                m_deletePhotoCallback = m_parentFragment.registerRetrofitCallback(m_deletePhotoCallback, new DeletePhotoCallback(m_parentActivity));
                m_deletePhotoCallback.disableViewsWhileActive(true, m_trashButton);
                RestAPI.deletePhoto(m_photo.photo_id, m_deletePhotoCallback);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    @Override
    public void onEventClicked(final BaseEvent selectedEvent) {
        if (m_listener != null) {
            m_listener.onEventClicked(selectedEvent);
        }
    }

    /**
     * Muting only edits the local set and passes it back to the adapter; no request is sent, and
     * adding an id already in the set changes nothing.
     */
    @Override
    public void onEventMuted(final String eventId, final int eventPosition) {
        m_unlinkedEvents.add(eventId);
        m_photoLinksAdapter.setMutedEvents(m_unlinkedEvents);
    }

    /**
     * Removing an id that is not in the set leaves it unchanged, but the set is still handed to
     * the adapter again.
     */
    @Override
    public void onEventUnmuted(final String eventId, final int eventPosition) {
        m_unlinkedEvents.remove(eventId);
        m_photoLinksAdapter.setMutedEvents(m_unlinkedEvents);
    }

    /**
     * Unlinking goes to the server. On success, a PhotoRemovedFromEventBusEvent is posted with a
     * one-element list holding this photo's id; on failure, while the dialog is still showing, the
     * adapter is told the unlink failed for that id and the list is redrawn.
     */
    @Override
    public void onEventUnlinked(final String eventId, final int eventPosition) {
        RestAPI.unlinkEventFromPhoto(m_photo.photo_id, eventId, new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.BaseResponse baseResponse) {
                List<String> photoIds = new ArrayList<String>();
                photoIds.add(m_photo.photo_id);

                if (m_eventIds == null || m_eventIds.size() == 0) {
                    m_trashButton.setVisibility(View.VISIBLE);
                }

                BusProvider.get().post(new PhotoRemovedFromEventBusEvent(photoIds, eventId));
            }

            @Override
            public void failure() {
                if (PhotoLinksDialog.this.isShowing()) {
                    m_photoLinksAdapter.eventUnlinkFailed(eventId);
                    m_photoLinksAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called once the source starts; playback is paused at once unless a preview is being held,
     * and the player view is made visible either way.
     */
    @Override
    public void onVideoPlayingStarted() {
        Log.i(TAG, "(VID_DEBUG) VIDEO PLAYER STARTED");
        if (!m_showingPreview) {
            m_videoPlayerLayoutView.pauseStreamingVideo();
        }
        m_videoPlayerLayoutView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPlayingLoading() {

    }

    /**
     * Retries after a failure by stopping the video and restarting the stream 100 ms later, but
     * only while the dialog is still showing; each further failure schedules another attempt.
     */
    @Override
    public void onVideoFailed() {
        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.stopVideo();

            ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        m_videoPlayerLayoutView.startStreamingVideoUrl();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onVideoPlayingPaused() {

    }

    /**
     * The progress and buffering callbacks only log; the other player callbacks below do nothing.
     */
    @Override
    public void onProgressUpdated(final float progressInMillis) {
        Log.i(TAG, "(VID_DEBUG) progress update: " + progressInMillis);
    }

    @Override
    public void onBufferingPercentageUpdate(final int percentCompleted) {
        Log.i(TAG, "(VID_DEBUG) Buffer percent update: " + percentCompleted);
    }

    @Override
    public void onNotBuffering() {

    }

    @Override
    public void onPlayerAspectUpdated() {

    }

    @Override
    public void onVideoPlayerClicked() {

    }
}
