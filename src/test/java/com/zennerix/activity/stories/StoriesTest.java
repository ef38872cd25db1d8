/*
 * Drives the app's story features end to end under Robolectric, against a backend that is started
 * once for the whole class and shared by every test. Helpers set a user's token on UserData,
 * create accounts, follows, events, photos and stories through RestAPI, then clear the token so
 * that each test signs in through HomeActivity. Each screen is built from the intent that the
 * previous screen started, driven by clicks and touches, and polled with AppTestSupport until the
 * UI or the server shows the expected state. Shared state lives in a static name counter, the fake
 * media store's picture list and app singletons, which device() resets before each test.
 */
package com.zennerix.activity.stories;

import static com.zennerix.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.zennerix.AppTestSupport;
import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.ZenneRixApp;
import com.zennerix.activity.camera.CameraActivity;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.stories.collaborators.StoryCollaboratorEventActivity;
import com.zennerix.activity.stories.crop.StoryCropEventItemsActivity;
import com.zennerix.activity.stories.preview.StoryPreviewEventActivity;
import com.zennerix.activity.stories.select.StorySelectEventItemsActivity;
import com.zennerix.activity.media_editing.StoryLocalImageCropActivity;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.story.EventStory;
import com.zennerix.model.story.MyStoryPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryMedia;
import com.zennerix.model.story.StorySupplementalData;
import com.zennerix.util.FileUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.stories.StoryGenerationUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.util.stories.dictation.StoryMediaCache;
import com.zennerix.view.story.preview.PreviewPlayerView;
import com.zennerix.activity.new_design.stories.manage_stories.ManageTellStoriesActivity;
import com.zennerix.activity.stories.crop.StoryCropUserItemsActivity;
import com.zennerix.activity.stories.preview.MyStoryPreviewActivity;
import com.zennerix.activity.stories.preview.RemoteMyStoryPreviewActivity;
import com.zennerix.activity.stories.select.StorySelectUserItemsActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stories: the hub, My Story, event stories and "tell a story" requests, from the signed-in home screen. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    /**
     * Static because JUnit builds a new instance for each test; only unique() changes it, so names
     * stay distinct across all tests in one run.
     */
    private static int s_count;

    /**
     * Runs once before any test, so every test shares one backend and must use fresh names from
     * unique() to avoid clashing with accounts made by earlier tests.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * The device: the user has allowed what the screens ask for, and the video encoder's buffers
     * take a whole frame (Robolectric's default one has 512 bytes). The app starts anew: the upload
     * queue's timer died with the last test's main looper.
     */
    @Before
    public void device() {
        // Dropped before anything touches them, so the first sharedInstance call in this test
        // builds new instances on the current main looper.
        AppTestSupport.dropSingletons(UploadManager.class, UploadPhotoUtil.class);
        // Grants are made on the application's shadow, so permission checks against the app
        // context report these as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1 << 20 is 1,048,576 bytes for both input and output buffers, more than one 320x240
        // frame at 4 bytes per pixel (307,200 bytes). The callback copies each input buffer
        // unchanged into the output, so the "encoded" stream is the raw frame data.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /** Waits until the app's upload queue is through (the queue lives on into the next test). */
    private static void uploadsDone() {
        // The condition asks the shared UploadManager on every check, so it also counts items
        // queued by this test's screens after they have finished.
        AppTestSupport.advanceUntil(() -> UploadManager.sharedInstance(ZenneRixApp.getAppContext()).getQueueItemCount() == 0);
    }

    /** Draws the screen once, as the display would: some views set themselves up when first drawn. */
    private static void draw(Activity activity) {
        // The decor view's current size sets the bitmap size, and Bitmap.createBitmap rejects a
        // zero width or height, so the window must already be laid out, as setup() does.
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Appends the counter and then nanoTime modulo 100000 in base 36. For example, unique("hub")
     * with s_count at 0 and a remainder of 12345 gives "hub1" + "9ix" (9×1296 + 18×36 + 33), that
     * is "hub19ix".
     */
    private static String unique(String name) {
        return name + (++s_count) + Long.toString(System.nanoTime() % 100000, 36);
    }

    /**
     * Writes a 640x480 landscape picture filled with one colour as a quality-90 JPEG into the
     * app's cache directory. Calling it again with the same name overwrites the file.
     */
    private static File jpeg(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(ZenneRixApp.getAppContext().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** As the signed-in user: a public event running now. */
    private static Event event(String name) {
        // The event starts 3,600,000 ms (one hour) before now and ends one hour after, so it is
        // running while the test opens it. Only the response's event is kept.
        Date now = new Date();
        return call((retrofit.Callback<Responses.SaveEvent> cb) -> RestAPI.createEvent(name, 59.91, 10.75, 200, new Date(now.getTime() - 3600000),
                new Date(now.getTime() + 3600000), 0, null, 0, 1, new ArrayList<>(), "circle", null, cb)).event;
    }

    /** As the signed-in user: a new story of the event. */
    private static String story(String eventId) {
        // Takes the id of the first story in the response, so an empty eventstory list ends the
        // test with an IndexOutOfBoundsException.
        return call((retrofit.Callback<Responses.StoryResponse> cb) -> RestAPI.generateNewStory(eventId, cb)).eventstory.get(0).id;
    }

    /** The row of a list that shows the text, once it does. */
    private static View row(Activity activity, int listId, String text) {
        // Waits first on the whole list's texts, then looks for the first direct child whose own
        // texts contain the text. The match is a substring of the joined text list, so "Harbour x"
        // also matches a row that shows more words around it.
        ViewGroup list = activity.findViewById(listId);
        AppTestSupport.advanceUntil(() -> AppTestSupport.texts(list).toString().contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Reached when the text shows up in the list's joined texts but in no single child, for
        // example when it only appears across the boundary between two rows.
        throw new AssertionError(text + " not in " + AppTestSupport.texts(list));
    }

    /** The click area of the header tab with this title. */
    private static View tab(ViewGroup tabs, String title) {
        // Walks the tree depth first. A child counts as the tab only if it holds a
        // tab_click_capture_view and its texts are exactly the one title (list equality, not
        // contains).
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View child = tabs.getChildAt(i);
            if (child.findViewById(R.id.tab_click_capture_view) != null && AppTestSupport.texts(child).equals(List.of(title))) {
                return child.findViewById(R.id.tab_click_capture_view);
            }
            // A nested group is searched twice on a hit, once to test and once to return the view;
            // the result is the same both times.
            if (child instanceof ViewGroup && tab((ViewGroup) child, title) != null) {
                return tab((ViewGroup) child, title);
            }
        }
        // Null when no tab matches, so a caller that clicks the result fails on a missing tab.
        return null;
    }

    /** Sets up: me follows friend, who has a photo in My Story, a published story of an event, and asks me to tell another. */
    private static Responses.Register[] friendWithStories(String me, String friend) throws Exception {
        // The token order matters. The follow is made as me, then everything after it is made as
        // the friend so that the friend owns the My Story photo, the event, its photos and both
        // stories.
        Responses.Register my = AppTestSupport.register(me), fr = AppTestSupport.register(friend);
        UserData.setAuthenticationToken(my.key);
        call((retrofit.Callback<Responses.FollowUser> cb) -> RestAPI.followUser(fr.account.id, cb));
        UserData.setAuthenticationToken(fr.key);
        // The same red picture goes into the friend's My Story and into the published story.
        File photo = jpeg(friend, Color.RED);
        call((retrofit.Callback<Responses.UploadMyStoryItemResponse> cb) -> RestAPI.uploadMyStoryMedia(ZenneRixApp.getAppContext(), photo.getPath(), "a.jpg", "u1", false, false, false, null, cb));
        String eventId = event("Harbour " + friend).id;
        eventPhoto(eventId, Color.RED);
        eventPhoto(eventId, Color.BLUE);
        // The first story is filled and published; the second is only created and assigned to me
        // with the message "Tell it!" and "audio" commentary, which makes it the pending request
        // the hub lists.
        String told = story(eventId);
        call((retrofit.Callback<Responses.BaseResponse> cb) -> RestAPI.uploadEventStory(ZenneRixApp.getAppContext(), Uri.fromFile(photo), told, false, new Date(), null, cb));
        call((retrofit.Callback<Responses.PublishStoryResponse> cb) -> RestAPI.publishEventStory(told, cb));
        String asked = story(eventId);
        call((retrofit.Callback<Responses.BaseResponse> cb) -> RestAPI.assignCollaboratorToEventStory(asked, my.account.id, "Tell it!", "audio", cb));
        // Cleared so that the test signs in through the UI instead of reusing this token; callers
        // read the result as index 0 for me and index 1 for the friend.
        UserData.setAuthenticationToken(null);
        return new Responses.Register[] {my, fr};
    }

    /** Signs in and waits for the stories hub to show the friend. */
    private static HomeActivity hub(String me, String friend) {
        // texts(...) is a list here, so contains(friend) needs one text view whose whole text
        // equals the friend's name, not a substring.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(me)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(home.getWindow().getDecorView()).contains(friend));
        return home;
    }

    @Test
    public void hubShowsFriendsStoriesEventStoriesAndRequests() throws Exception {
        String me = unique("hubme"), friend = unique("hubfr");
        Responses.Register fr = friendWithStories(me, friend)[1];
        HomeActivity home = hub(me, friend);
        // The pending request appears in the collaborators list under the event's title; row()
        // fails if it never does.
        row(home, R.id.collaborators_recycler_view, "Harbour " + friend);
        assertTrue(AppTestSupport.texts(row(home, R.id.event_stories_recycler_view, friend)).contains("Harbour " + friend));

        // getNextStartedActivity removes the intent it returns, so each check reads the activity
        // started by the click just before it.
        row(home, R.id.my_friends_recycler_view, friend).findViewById(R.id.friend_story_cell_click_capture_view).performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteMyStoryPreviewActivity.class.getName(), story.getComponent().getClassName());
        // The friend's account id is what the remote My Story preview receives to load that user's
        // story.
        assertEquals(fr.account.id, story.getStringExtra("USER_ID"));

        row(home, R.id.collaborators_recycler_view, "Manage Invites").findViewById(R.id.story_cell_click_capture_view).performClick();
        assertEquals(ManageTellStoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageRequestsDeclineReceivedAndTurnSentToVideo() throws Exception {
        String me = unique("mgme"), friend = unique("mgfr");
        Responses.Register[] users = friendWithStories(me, friend);
        UserData.setAuthenticationToken(users[0].key);
        // As me: a second event and story of my own, sent to the friend with "audio" commentary,
        // so that the Sent tab has a row to change.
        String mine = story(event("Picnic " + me).id);
        call((retrofit.Callback<Responses.BaseResponse> cb) -> RestAPI.assignCollaboratorToEventStory(mine, users[1].account.id, "Your turn", "audio", cb));
        UserData.setAuthenticationToken(null);
        HomeActivity home = hub(me, friend);
        row(home, R.id.collaborators_recycler_view, "Manage Invites").findViewById(R.id.story_cell_click_capture_view).performClick();
        ManageTellStoriesActivity manage = Robolectric.buildActivity(ManageTellStoriesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The sent tab is checked first; the video icon on my Picnic row changes the request's
        // commentary on the server.
        row(manage, R.id.recycler_view, "Picnic " + me).findViewById(R.id.video_click_capture_view).performClick();
        // Reads the first sent invite only, which works because this user has sent exactly one
        // request.
        AppTestSupport.idleUntil(() -> "video".equals(call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfSentTellStoryInvites(cb)).invites.get(0).contributor.permissions.commentary));

        // tab() matches the exact title, so the Received tab is found even when other header texts
        // contain "Received".
        tab(manage.findViewById(R.id.header_tabs), "Received").performClick();
        // The cross on the friend's Harbour request declines it; the row then reads "You declined
        // <friend>" and the server's received list is empty.
        row(manage, R.id.recycler_view, "Harbour " + friend).findViewById(R.id.cross_click_capture_view).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(manage.findViewById(R.id.recycler_view)).toString().contains("You declined " + friend));
        assertTrue(call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfReceivedTellStoryInvites(cb)).invites.isEmpty());
    }

    @Test
    public void storyOfTwoDownloadedPhotosIsRenderedToAVideo() throws Exception {
        // The token is set directly and never cleared here; no screen is used, only RestAPI and
        // the story utilities.
        UserData.setAuthenticationToken(AppTestSupport.register(unique("gen")).key);
        ArrayList<Responses.CommonPhoto> photos = new ArrayList<>();
        // Two solid pictures, red then blue, each uploaded into My Story so that their CommonPhoto
        // records can be downloaded.
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            File f = jpeg("gen" + color, color);
            photos.add(call((retrofit.Callback<Responses.UploadMyStoryItemResponse> cb) -> RestAPI.uploadMyStoryMedia(ZenneRixApp.getAppContext(), f.getPath(), "g.jpg", "g", false, false, false, null, cb)).photo);
        }
        StoryItemDownloadManager downloads = StoryItemDownloadManager.sharedInstance();
        downloads.addItemsToDownload(photos);
        // Polls for the second photo's download entry before building the story; the first photo's
        // file is read later through its own entry.
        AppTestSupport.advanceUntil(() -> downloads.getStoryDownloadItemForId(photos.get(1).getId()) != null);
        List<StoryCropPhoto> items = new ArrayList<>();
        for (Responses.CommonPhoto p : photos) {
            StoryCropPhoto item = new StoryCropPhoto();
            item.photo = p;
            // One second per photo, so the two-photo story is about two seconds long.
            item.imageDisplaySeconds = 1;
            items.add(item);
        }
        // A one-element array lets the anonymous listener hand back the finished story path to the
        // polling lambda.
        String[] done = new String[1];
        StoryGenerationUtil.sharedInstance().setListener(new StoryGenerationUtil.StoryGenerationUtilListener() {
            @Override public void onProgressUpdate(float progress) { }
            @Override public void onStoryComplete(String storyPath) { done[0] = storyPath; }
        });
        // True means generation started; the empty list at the end returns false, so nothing is
        // generated from no items.
        assertTrue(StoryGenerationUtil.sharedInstance().generateStoryFromStoryItems(320, 240, "ev1", "local1", null, items));
        AppTestSupport.idleUntil(() -> done[0] != null);
        // The rendered file must be larger than 76,800 bytes (240 × 320), far more than an empty
        // container.
        assertTrue(new File(done[0]).length() > 240 * 320);
        // each photo is shrunk to cover the story's 320x240 frame, not a 240x320 one
        Bitmap shrunk = BitmapFactory.decodeFile(downloads.getStoryDownloadItemForId(photos.get(0).getId()).filename);
        // The source is 640x480, and halving it gives exactly 320x240. Covering 240x320 instead
        // would need a height of 320 and a width of 640 × 320 / 480 ≈ 427, so these checks tell
        // the two apart.
        assertEquals(320, shrunk.getWidth());
        assertEquals(240, shrunk.getHeight());
        assertFalse(StoryGenerationUtil.sharedInstance().generateStoryFromStoryItems(320, 240, "ev2", "local2", null, new ArrayList<>()));
    }

    @Test
    public void dictationCacheDropsTheOldestRecordingOverItsLimitAndCountsOnlyWhatItKeeps() throws Exception {
        StoryMediaCache cache = StoryMediaCache.sharedInstance(ZenneRixApp.getAppContext());
        // Cleared first so that recordings and counts left by other tests don't take part in the
        // limit.
        cache.clearCache();
        // Reads the cache's bookkeeping straight from SharedPreferences; mode 0 is MODE_PRIVATE.
        SharedPreferences session = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", 0);
        // two recordings of 60 MB each go over the 100 MB limit
        File older = new File(FileUtil.getFullTempCachePathForFilename("DICT_older.m4a"));
        File newer = new File(FileUtil.getFullTempCachePathForFilename("DICT_newer.m4a"));
        for (File f : new File[] {older, newer}) {
            // setLength makes each file 60L << 20 = 62,914,560 bytes without writing data, so the
            // test stays fast while the cache sees the full size.
            try (RandomAccessFile sparse = new RandomAccessFile(f, "rw")) {
                sparse.setLength(60L << 20);
            }
            cache.addItemToCache("https://media.test/" + f.getName(), f.getName());
            // Keeps the two additions apart in time, so that "older" was added earlier than
            // "newer".
            Thread.sleep(5);
        }
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertTrue(session.getString("story_media_cached_items_map", "").contains(newer.getName()));
        // Only the kept file is counted: 62,914,560 bytes, not the 125,829,120 bytes of both.
        assertEquals(60L << 20, session.getLong("current_cache_size", -1));
        // a recording that the system cleared away stops being counted when it is dropped
        assertTrue(newer.delete());
        cache.removeCachedItemForMediaUrl("https://media.test/" + newer.getName());
        assertEquals(0, session.getLong("current_cache_size", -1));
    }

    @Test
    public void watchFriendsMyStory() throws Exception {
        String me = unique("wme"), friend = unique("wfr");
        // Only the friend's My Story photo matters here; the rest of the setup just makes the
        // friend show up in the hub.
        friendWithStories(me, friend);
        HomeActivity home = hub(me, friend);
        row(home, R.id.my_friends_recycler_view, friend).findViewById(R.id.friend_story_cell_click_capture_view).performClick();
        RemoteMyStoryPreviewActivity watch = Robolectric.buildActivity(RemoteMyStoryPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        PreviewPlayerView player = watch.findViewById(R.id.preview_player);
        // Waits until the player has run past half a second, which shows that the friend's photo
        // was loaded and is playing.
        AppTestSupport.advanceUntil(() -> player.getCurrentPlaytimeSeconds() > 0.5);
        assertEquals(View.GONE, watch.findViewById(R.id.full_loading_view).getVisibility());
        // The image view holds a drawable, so the My Story item was actually shown and not only
        // timed.
        assertNotNull(((ImageView) player.findViewById(R.id.player_content_image)).getDrawable());
    }

    /** The device's media store: the given pictures in the "ZenneRix" album, no videos. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Read by query() on every call. Tests add to it and nothing here removes entries, so a
         * picture stays listed for later queries in the same run.
         */
        static final List<File> s_pictures = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort are ignored, so every image query returns all pictures in
         * list order. Any URI whose path lacks "images", such as a video query, gets an empty
         * cursor with the requested columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; uri.getPath().contains("images") && i < s_pictures.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Each requested column is looked up in a fixed map, so unknown columns get
                    // null. _ID is the string "9" + index, giving "90", "91" and "92" for three
                    // pictures, and DATE_MODIFIED is the current time in seconds.
                    row[c] = Map.of(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "ZenneRix", MediaStore.MediaColumns.DATA, s_pictures.get(i).getPath(),
                            MediaStore.MediaColumns._ID, "9" + i, MediaStore.MediaColumns.MIME_TYPE, "image/jpeg",
                            MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        /**
         * The app only reads from this provider; inserts, deletes and updates change nothing and
         * report no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The colour in the middle of the JPEG at the URL: red, green or blue (else its hex value). */
    private static String color(String url) throws Exception {
        // The whole JPEG is read over the URL with ImageIO and only the centre pixel is sampled.
        try (InputStream in = new URL(url).openStream()) {
            BufferedImage image = ImageIO.read(in);
            // >> binds tighter than &, so each channel is shifted down and then masked to 0–255.
            int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
            // The 128 thresholds absorb JPEG drift: 0xFFFE0100 gives r=254, g=1, b=0, so "red". A
            // mixed pixel such as 0xFF808080 returns "ff808080".
            return r > 128 && g < 128 && b < 128 ? "red" : g > 128 && r < 128 && b < 128 ? "green" : b > 128 && r < 128 && g < 128 ? "blue" : Integer.toHexString(rgb);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop screen turns a landscape photo upright, which legacy bitmaps leave black
    public void addPhotoToMyStorySelectCropPreviewPost() throws Exception {
        String me = unique("addme");
        // Registered through the API only. Unlike the hub tests, no friend is set up, so the home
        // screen starts with an empty My Story.
        Responses.Register my = AppTestSupport.register(me);
        Map<String, String> colors = new HashMap<>();
        // Each colour's picture path is mapped to its name, so the story order can later be read
        // back as colours from whatever paths the app sends.
        for (String color : new String[] {"red", "blue", "green"}) {
            File picture = jpeg(me + color, Color.parseColor(color));
            MediaStoreProvider.s_pictures.add(picture);
            colors.put(picture.getPath(), color);
        }
        // Registered under the media store's authority, so the app's image queries reach
        // MediaStoreProvider and list exactly the three pictures.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(me)).setup().get();
        row(home, R.id.my_friends_recycler_view, "Add to My Story").findViewById(R.id.add_button).performClick();
        StorySelectUserItemsActivity select = Robolectric.buildActivity(StorySelectUserItemsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup pictures = select.findViewById(R.id.photos_recyclerview);
        // Exactly three cells, because only this test adds pictures to the provider.
        AppTestSupport.advanceUntil(() -> pictures.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            pictures.getChildAt(i).performClick();
        }
        shadowOf(select).clickMenuItem(R.id.crop);

        StoryCropUserItemsActivity crop = Robolectric.buildActivity(StoryCropUserItemsActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        ViewGroup items = crop.findViewById(R.id.photos_recyclerview);
        AppTestSupport.advanceUntil(() -> items.getChildCount() == 3);
        // Tapping the first item opens the single-image cropper; its intent is kept so the result
        // can later be delivered against the same request.
        items.getChildAt(0).performClick();
        Intent cropImage = shadowOf(crop).getNextStartedActivity();
        StoryLocalImageCropActivity cropper = Robolectric.buildActivity(StoryLocalImageCropActivity.class, cropImage).setup().get();
        // The cover view hides once the picture has loaded, and the crop frame can only be drawn
        // after that.
        AppTestSupport.advanceUntil(() -> cropper.findViewById(R.id.crop_cover_photo_view).getVisibility() == View.GONE);
        draw(cropper); // the crop frame is set up when it is first drawn
        cropper.findViewById(R.id.crop_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Robolectric matches the result to the intent that started the cropper, so the crop
        // screen takes it as the answer to its own request.
        shadowOf(crop).receiveResult(cropImage, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(crop).clickMenuItem(R.id.preview);

        Intent previewIntent = shadowOf(crop).getNextStartedActivity();
        List<String> built = new ArrayList<>(); // the story as the user built it
        // The preview intent carries the chosen photos as JSON; each photoUri is turned back into
        // its colour through the path map.
        for (LocalPhoto photo : GsonUtil.<List<LocalPhoto>>fromJson(previewIntent.getStringExtra(MyStoryPreviewActivity.KEY_PHOTOS_LIST), new TypeToken<List<LocalPhoto>>() { }.getType())) {
            built.add(colors.get(photo.photoUri));
        }
        MyStoryPreviewActivity preview = Robolectric.buildActivity(MyStoryPreviewActivity.class, previewIntent).setup().get();
        ImageView shown = preview.findViewById(R.id.player_content_image);
        // Checks the bitmap that the preview is showing right now, before posting.
        assertFalse("the preview shows a recycled bitmap", ((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
        preview.findViewById(R.id.post_button).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Polls the server until all three items exist, because posting returns to home before the
        // uploads finish.
        AppTestSupport.advanceUntil(() -> call((retrofit.Callback<Responses.MyStoryResponse> cb) -> RestAPI.getMyStoryForAccount(my.account.id, cb)).mystory.size() == 3);
        List<String> played = new ArrayList<>(); // what a friend plays, in the server's order
        for (MyStoryPhoto item : call((retrofit.Callback<Responses.MyStoryResponse> cb) -> RestAPI.getMyStoryForAccount(my.account.id, cb)).mystory) {
            played.add(color(item.base_url + "/" + item.filename));
        }
        // The server's order, read by colour from each stored image, must match the order the user
        // built.
        assertEquals(built, played);
        // Lets the queue empty before the next test, which would otherwise inherit pending
        // uploads.
        uploadsDone();
    }

    /** As the signed-in user: a photo of the event. */
    private static void eventPhoto(String eventId, int color) throws Exception {
        // The colour enters the file name as its int value: Color.RED is -65536, so the file is
        // "ev<id>-65536.jpg" and the upload name "<id>_-65536.jpg".
        File f = jpeg("ev" + eventId + color, color);
        // The JSON metadata with event_id ties the upload to the event, which is what puts it in
        // the event's photos.
        call((retrofit.Callback<Responses.UploadResponse> cb) -> RestAPI.uploadMedia(ZenneRixApp.getAppContext(), Uri.fromFile(f), "e" + color, eventId + "_" + color + ".jpg",
                RestAPI.FileUploadService.FileUploadType.FileUploadTypePhoto, "{\"event_id\":\"" + eventId + "\"}", null, cb));
    }

    /**
     * From an event's screen: the photos tab, the stories button, both photos selected, the crop
     * screen, the preview (the story video is made), an audio narration, post. Ends on the event.
     */
    private static void buildNarrateAndPost(EventDetailActivity detail) {
        // The photos tab appears only after the event has loaded, and the stories button only
        // exists once that tab is shown, hence the null check.
        AppTestSupport.advanceUntil(() -> detail.findViewById(R.id.image_button_layout).isShown());
        detail.findViewById(R.id.image_button_layout).performClick();
        AppTestSupport.advanceUntil(() -> detail.findViewById(R.id.stories_button) != null && detail.findViewById(R.id.stories_button).isShown());
        detail.findViewById(R.id.stories_button).performClick();
        StorySelectEventItemsActivity select = Robolectric.buildActivity(StorySelectEventItemsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewGroup pictures = select.findViewById(R.id.photos_recyclerview);
        // Exactly two cells, the red and blue photos, both of which go into the story.
        AppTestSupport.advanceUntil(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).performClick();
        pictures.getChildAt(1).performClick();
        shadowOf(select).clickMenuItem(R.id.crop);
        StoryCropEventItemsActivity crop = Robolectric.buildActivity(StoryCropEventItemsActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        ViewGroup items = crop.findViewById(R.id.photos_recyclerview);
        AppTestSupport.advanceUntil(() -> items.getChildCount() == 2);
        shadowOf(crop).clickMenuItem(R.id.preview);
        // the preview opens once the items are downloaded
        AppTestSupport.advanceUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        StoryPreviewEventActivity preview = Robolectric.buildActivity(StoryPreviewEventActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        draw(preview); // the thumbnail slider is set up when it is first drawn
        // the thumbnails start at the slider's centre; a tap on the second plays from the second item
        View slider = preview.findViewById(R.id.thumb_slider_widget);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // If the slider sits at window x 0 with width 1080 and height 100, then x = 540 + 150 =
        // 690, the middle of a height-wide cell that starts one cell right of centre. That is the
        // second thumbnail.
        float x = at[0] + slider.getWidth() / 2f + slider.getHeight() * 1.5f, y = at[1] + slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap; idling afterwards runs
        // whatever the tap posted.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Playback should jump to about 3 seconds, the expected start of the second item, within
        // 0.3 s.
        assertEquals(3.0, ((PreviewPlayerView) preview.findViewById(R.id.preview_player)).getCurrentPlaytimeSeconds(), 0.3);
        // narrate: after the countdown the story plays once while the microphone records
        View mic = preview.findViewById(R.id.preview_mic_button_layout);
        preview.findViewById(R.id.preview_mic_click_capture_view).performClick();
        // The mic control hides while narration runs, and it returns only when the recording is
        // over, which is what the wait below polls for.
        assertFalse(mic.isShown());
        AppTestSupport.advanceUntil(() -> mic.isShown());
        // Posting returns to the event screen; the uploads themselves are checked by the callers.
        preview.findViewById(R.id.post_button).performClick();
        assertEquals(EventDetailActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void answerARequestToTellAStory() throws Exception {
        String me = unique("tellme"), friend = unique("tellfr");
        friendWithStories(me, friend);
        HomeActivity home = hub(me, friend);
        // The friend's unpublished story request opens the event's detail screen in request mode.
        row(home, R.id.collaborators_recycler_view, "Harbour " + friend).findViewById(R.id.story_cell_click_capture_view).performClick();
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppTestSupport.advanceUntil(() -> detail.findViewById(R.id.story_instruction_button).isShown());
        detail.findViewById(R.id.story_instruction_button).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(message.getWindow().getDecorView()).toString().contains("Tell it!"));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click once its posted runnable ran
        // Tapping the dialog's outer layout dismisses it, and only then does the story flow start.
        message.findViewById(R.id.outer_layout).performClick();
        assertFalse(message.isShowing());

        buildNarrateAndPost(detail);
        // Polls the completed requests until this one shows up; the received list is checked only
        // after the queue empties.
        AppTestSupport.advanceUntil(() -> call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfCompleteTellStoryInvites(cb)).invites.size() == 1);
        uploadsDone();
        assertTrue(call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfReceivedTellStoryInvites(cb)).invites.isEmpty());
    }

    @Test
    public void askAFriendToTellAnEventsStory() throws Exception {
        String me = unique("askme"), friend = unique("askfr");
        // Both accounts are registered and followed through the API, so the friend appears in the
        // collaborator list before any search.
        Responses.Register my = AppTestSupport.register(me), fr = AppTestSupport.register(friend);
        UserData.setAuthenticationToken(my.key);
        call((retrofit.Callback<Responses.FollowUser> cb) -> RestAPI.followUser(fr.account.id, cb));
        Event fair = event("Fair " + me);
        UserData.setAuthenticationToken(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(me)).setup().get();
        // Called directly instead of tapping a home list row, with the event returned by the
        // server.
        home.onClickEvent(fair); // as a tap on the event in the home list
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppTestSupport.advanceUntil(() -> detail.findViewById(R.id.image_button_layout).isShown());
        detail.findViewById(R.id.image_button_layout).performClick();
        AppTestSupport.advanceUntil(() -> detail.findViewById(R.id.collaborator_button).isShown());
        detail.findViewById(R.id.collaborator_button).performClick();

        StoryCollaboratorEventActivity ask = Robolectric.buildActivity(StoryCollaboratorEventActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Chosen before the friend is picked, so the request is sent with "video" commentary,
        // which the final check reads.
        ask.findViewById(R.id.video_button).performClick();
        row(ask, R.id.recycler_view, friend); // before any search the list shows whom I follow
        ((EditText) ask.findViewById(R.id.search_text)).setText("zz" + friend); // a search that finds no one empties it
        // A child count of zero means the search that finds no one cleared the rows.
        AppTestSupport.advanceUntil(() -> ((ViewGroup) ask.findViewById(R.id.recycler_view)).getChildCount() == 0);
        ask.findViewById(R.id.clear_search_icon).performClick();
        row(ask, R.id.recycler_view, friend); // clearing the search shows them again
        ((EditText) ask.findViewById(R.id.search_text)).setText(friend); // the list shows whom the search finds
        View friendRow = row(ask, R.id.recycler_view, friend);
        ((EditText) ask.findViewById(R.id.message_text)).setText("Film it!");
        // Sends the request to the friend in that row; the video icon then appears on the row.
        friendRow.findViewById(R.id.post_button).performClick();
        AppTestSupport.advanceUntil(() -> friendRow.findViewById(R.id.video_icon).isShown());

        // Switches to the friend's token so that the received list is read as the friend sees it.
        UserData.setAuthenticationToken(fr.key);
        Responses.TellStoryRequestRaw asked = call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfReceivedTellStoryInvites(cb)).invites.get(0);
        // Event, message and commentary are compared as one list, so a failure shows all three
        // values together.
        assertEquals(List.of(fair.id, "Film it!", "video"), List.of(asked.event.id, asked.contributor.data.message, asked.contributor.permissions.commentary));
    }

    @Test
    public void shootStraightIntoMyStory() throws Exception {
        String me = unique("camme");
        Responses.Register my = AppTestSupport.register(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(me)).setup().get();
        row(home, R.id.my_friends_recycler_view, "Add to My Story").findViewById(R.id.add_button).performClick();
        StorySelectUserItemsActivity select = Robolectric.buildActivity(StorySelectUserItemsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The camera button only starts CameraActivity, so the camera can still be added before
        // that activity is built.
        select.findViewById(R.id.camera_button).performClick();

        // the device has a camera, and the preview's surface comes up
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" with default characteristics; without it the camera manager would list no
        // cameras for the activity to open.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        TextureView viewfinder = camera.findViewById(R.id.camera_texture_view);
        // Texture name 0; the surface is only needed as a target for the camera preview.
        SurfaceTexture surface = new SurfaceTexture(0);
        viewfinder.setSurfaceTexture(surface);
        // The listener is called by hand with the view's size, as when a surface becomes
        // available, so the activity starts its preview.
        viewfinder.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, viewfinder.getWidth(), viewfinder.getHeight());
        camera.findViewById(R.id.camera_button).performClick();
        // The keep control exists and is shown only after a capture, so both are checked.
        AppTestSupport.advanceUntil(() -> camera.findViewById(R.id.keep_button_layout) != null && camera.findViewById(R.id.keep_button_layout).isShown());
        camera.findViewById(R.id.keep_button_layout).performClick();
        // The kept shot goes straight into My Story; the server must then list exactly one item.
        AppTestSupport.advanceUntil(() -> call((retrofit.Callback<Responses.MyStoryResponse> cb) -> RestAPI.getMyStoryForAccount(my.account.id, cb)).mystory.size() == 1);
        uploadsDone();
    }

    /** The microphone: a recording writes its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * super.start() keeps the shadow's recorder state in step before the file is written.
         */
        @Implementation
        protected void start() {
            super.start();
            // Writes a short fixed header to the recorder's output path, so the recording exists
            // and is not empty when the app uploads it.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
            } catch (java.io.IOException e) {
                // start() cannot throw IOException, so a write failure is rethrown unchecked to
                // fail the test.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void buildNarrateAndPublishEventStory() throws Exception {
        String me = unique("evme");
        Responses.Register my = AppTestSupport.register(me);
        UserData.setAuthenticationToken(my.key);
        // The event and its two photos are created as this user through the API, before the token
        // is cleared for UI sign-in.
        Event regatta = event("Regatta " + me);
        String eventId = regatta.id;
        eventPhoto(eventId, Color.RED);
        eventPhoto(eventId, Color.BLUE);
        UserData.setAuthenticationToken(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(me)).setup().get();
        home.onClickEvent(regatta); // as a tap on the event in the home list
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        buildNarrateAndPost(detail);
        EventStory[] told = new EventStory[1];
        // Assigning inside the condition keeps the matched story for the checks below; null means
        // it is not listed yet.
        AppTestSupport.advanceUntil(() -> (told[0] = call((retrofit.Callback<Responses.GetEventStoriesResponse> cb) -> RestAPI.getEventStories(cb)).eventstories.stream()
                .filter(s -> eventId.equals(s.event.id)).findFirst().orElse(null)) != null);
        uploadsDone();
        // The story was narrated with the microphone, so its dictation type is AUDIO.
        assertEquals(Constants.StoryDictationType.AUDIO, told[0].getStoryDictationType());
        // the narration as the server keeps it: each sync segment spans part of the recording
        StoryMedia narration = call((retrofit.Callback<Responses.StoryResponse> cb) -> RestAPI.getStoryForStoryId(told[0].getId(), cb)).eventstory.get(0).media.stream()
                .filter(m -> "commentary".equals(m.sub_type)).findFirst().get();
        assertFalse(narration.supplemental_data.sync_segments.isEmpty());
        for (StorySupplementalData.SyncSegment segment : narration.supplemental_data.sync_segments) {
            // The message names both ends, so a failure shows the bad segment's span.
            assertTrue(segment.sync_start_point + " to " + segment.sync_end_point, segment.sync_end_point > segment.sync_start_point);
        }
    }
}
