/*
 * Runs the full-screen gallery in Robolectric against a stub backend started once for the class.
 * Most tests register an account and make events, photos or videos through direct RestAPI calls,
 * then start Home from the signed-in intent and walk from screen to screen: each next activity is
 * built by hand from the intent the previous one started. Results are checked on screen (texts,
 * visibility, dialogs, toasts) and again through the API or the stub server's records. The helpers
 * pass conditions to AppTestSupport.idleUntil, and lambdas that also store what they saw let the
 * caller read the found value afterward (await, nextIntent, eventScreen).
 */
package com.zennerix.activity.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.activity.comments.CommentActivity;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.media_editing.ImageCropActivity;
import com.zennerix.activity.new_design.account.AccountActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.share.walgreenscheckout.CalberelCheckoutActivity;
import com.zennerix.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Photos and videos full screen: like, comment, report, delete, cover with its crop, move into an event, share, print, event stories. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class GalleryTest {
    /** Home's top-bar views: my events, events I'm invited to, My Gallery. */
    private static final int MY_EVENTS = 4, INVITED = 6, MY_GALLERY = 9;

    /**
     * The backend is started once for the whole class, and this class never removes accounts
     * between tests, so each test signs up under a user name no other test uses.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Before
    public void userGrantsWhatTheAppAsks() throws ReflectiveOperationException {
        // Permissions are granted on the application's shadow before any screen starts, so the
        // screens' permission checks find them already given.
        AppTestSupport.clicksTaken();
        // FileProvider keeps the folders it shares from for the process; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The private static field is reached by reflection and read with get(null) because it is
        // static; if the field were not there, getDeclaredField would throw and every test would
        // fail in this setup method.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void myGalleryPhotoFullScreenIsLikedCommentedAndDeleted() {
        // The event and both photos exist before Home starts, so Home's first load already has
        // them; a null event id uploads a photo into no event.
        Intent home = signUp("galann");
        event("Ann party");
        String older = photo("a.jpg", 40, 60, null);
        // As the later upload, newer is the photo the gallery opens on ("1 of 2"), so the like and
        // the comment go to it and the delete leaves older.
        String newer = photo("b.jpg", 40, 60, null);
        HomeActivity hub = start(home);
        // An open event screen hears of the deletion too; My Gallery's photos have no event.
        eventScreen(hub, MY_EVENTS, "Ann party");
        FullscreenGalleryActivity gallery = myGallery(hub);
        showControls(gallery);
        View screen = gallery.getWindow().getDecorView();
        // The texts are passed as the failure message, so a failing check prints everything that
        // was on screen.
        assertTrue(AppTestSupport.texts(screen).toString(), AppTestSupport.texts(screen).containsAll(List.of("1 of 2", "galann")));

        gallery.findViewById(R.id.like_count_click_capture_view).performClick();
        TextView likes = gallery.findViewById(R.id.like_count_text);
        AppTestSupport.idleUntil(() -> likes.getText().toString().equals("1"));
        // The API is asked again so the like is proven stored on newer on the server, not only
        // drawn on the count.
        assertEquals(1, AppTestSupport.<Responses.RefreshPhoto>call(cb -> RestAPI.refreshPhotoWithIdentifier(newer, cb)).photo.like_aggr);

        gallery.findViewById(R.id.comment_count_click_capture_view).performClick();
        // The local next helper waits for a CommentActivity intent and builds it; the gallery
        // stays alive behind it, so its comment count can still be watched after posting.
        CommentActivity comments = next(gallery, CommentActivity.class);
        AppTestSupport.idleUntil(() -> comments.findViewById(R.id.swipe_refresh_layout) != null);
        ((EditText) comments.findViewById(R.id.comment_text)).setText("Nice one");
        comments.findViewById(R.id.post).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(comments.getWindow().getDecorView()).contains("Nice one"));
        TextView commentCount = gallery.findViewById(R.id.comment_count_text);
        AppTestSupport.idleUntil(() -> commentCount.getText().toString().equals("1"));

        gallery.findViewById(R.id.right_action_button).performClick();
        // On my own photo the right button deletes; the positive button of the confirm dialog
        // carries the deletion out.
        dialogSaying("Delete this photo?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(screen).contains("1 of 1"));
        // Page 0 of My Gallery must then hold older alone.
        List<Responses.MyGalleryPhoto> left = AppTestSupport.<Responses.GetMyGalleryPhotos>call(cb -> RestAPI.downloadMyGalleryPhotos(0, cb)).photos;
        assertEquals(1, left.size());
        assertEquals(older, left.get(0).photo_id);
    }

    @Test
    public void anotherUsersPhotoIsReportedWithAReason() {
        // The owner's key is kept for later calls and the guest's account id is used for the
        // invite; signIn then leaves the guest as the app's current user.
        Responses.Register owner = AppTestSupport.register("galowner");
        String guest = AppTestSupport.register("galguest").account.id;
        Intent home = AppTestSupport.signIn("galguest");
        // as swaps in the owner's token, so the event and the owner's photo are made by the owner;
        // the photo on the next line is made with the guest's restored token.
        String event = as(owner.key, () -> event("Harbour party", guest));
        String photo = as(owner.key, () -> photo("h.jpg", 40, 60, event));
        String mine = photo("g.jpg", 40, 60, event);
        FullscreenGalleryActivity gallery = eventGallery(start(home), INVITED, "Harbour party");
        showControls(gallery);
        // The guest's own photo, newest, shows first with its remove button, which paging on to the owner's photo hides.
        assertEquals(mine, gallery.getActiveGalleryFragment().m_currentPhoto.photo_id);
        // hidden treats a view as gone if it is not shown or fully transparent, since the controls
        // can stay laid out at alpha 0.
        assertFalse(hidden(gallery.findViewById(R.id.right_action_button)));
        ((ViewPager) gallery.findViewById(R.id.fullscreen_gallery_view_pager)).setCurrentItem(1, false);
        // A second of main-looper time lets the page change settle before the current photo and
        // the buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(photo, gallery.getActiveGalleryFragment().m_currentPhoto.photo_id);
        // Not the creator of the photo or the event: neither delete nor cover, but the report flag.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.flag_button_layout).getVisibility());
        assertTrue(hidden(gallery.findViewById(R.id.left_action_button)) && hidden(gallery.findViewById(R.id.right_action_button)));

        gallery.findViewById(R.id.flag_click_capture_view).performClick();
        // The report flag opens the reason list as the latest dialog; its adapter items are read
        // in order to check the exact reasons and their order.
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(reasons.getWindow().getDecorView()).contains("Report Photo"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < reasons.getListView().getAdapter().getCount(); i++) {
            shown.add(reasons.getListView().getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("Nudity or sexual content", "Violence", "Harassment or hate", "Spam", "Other"), shown);
        // Tapping position 1 ("Violence") must be recorded by the stub server as 2, which the
        // assertion below pins as the reason sent for that entry.
        shadowOf(reasons.getListView()).performItemClick(1);
        // The report is sent after the tap, so the wait lasts until the stub server has any report
        // for this photo before its list is compared.
        AppTestSupport.idleUntil(() -> !StubServer.photoReports(photo).isEmpty());
        assertEquals(List.of(2), StubServer.photoReports(photo));
    }

    @Test
    public void eventCreatorSetsTheCoverWithItsCropOrWholeForALandscapePhoto() {
        Intent home = signUp("galcover");
        String event = event("Cover party");
        // The portrait is 60 wide by 90 tall and the landscape 90 by 60; uploaded last, the
        // landscape is newest and sits at position 0, so item 1 is the portrait.
        String portrait = photo("p.jpg", 60, 90, event);
        String landscape = photo("l.jpg", 90, 60, event);
        FullscreenGalleryActivity gallery = eventGallery(start(home), MY_EVENTS, "Cover party");
        ViewPager pager = gallery.findViewById(R.id.fullscreen_gallery_view_pager);
        pager.setCurrentItem(1, false);
        showControls(gallery);
        assertEquals(portrait, gallery.getActiveGalleryFragment().m_currentPhoto.photo_id);

        // On the portrait the left (cover) button starts the crop screen; its intent is captured
        // rather than followed, so the crop activity can be built here and its result fed back by
        // hand.
        gallery.findViewById(R.id.left_action_button).performClick();
        Intent cropRequest = nextIntent(gallery, ImageCropActivity.class);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest).setup().get();
        ViewGroup overlay = crop.findViewById(R.id.crop_overlay_layout);
        // The wait ends only once the overlay has a child with a real width, that is, once layout
        // has given the crop frame a size.
        AppTestSupport.advanceUntil(() -> overlay.getChildCount() > 0 && overlay.getChildAt(0).getWidth() > 0);
        // The crop frame takes its place when the screen is first drawn.
        View cropScreen = crop.getWindow().getDecorView();
        // The whole window is drawn once onto a scratch bitmap of its own size, so whatever runs
        // on the first draw has run before the crop button is tapped.
        cropScreen.draw(new android.graphics.Canvas(Bitmap.createBitmap(cropScreen.getWidth(), cropScreen.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.crop_button).performClick();
        // Tapping crop must finish the crop screen; its result intent is then delivered to the
        // gallery with RESULT_OK, as the system would on return.
        assertTrue(crop.isFinishing());
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(gallery).receiveResult(cropRequest, Activity.RESULT_OK, cropped);
        // await keeps asking coverOf until the server's cover is the portrait with a crop, then
        // returns it.
        Responses.CoverPhoto cover = await(() -> coverOf(event, portrait));
        // The stored crop must equal the percentages the crop screen returned, within 0.01; the -1
        // defaults make a missing extra fail the comparison.
        assertArrayEquals(new double[] {cropped.getFloatExtra("crop_percentage_left", -1), cropped.getFloatExtra("crop_percentage_top", -1),
                cropped.getFloatExtra("crop_percentage_right", -1), cropped.getFloatExtra("crop_percentage_bottom", -1)},
                new double[] {cover.crop.x1, cover.crop.y1, cover.crop.x2, cover.crop.y2}, 0.01);
        // Untouched, the crop frame takes nearly the whole width of a portrait photo and the middle of its height.
        assertTrue(cover.crop.x1 < 10 && cover.crop.x2 > 90 && cover.crop.y1 > 10 && cover.crop.y2 < 90);
        // Top and bottom summing to 100 puts the frame at the middle of the height: for example y1
        // = 20 and y2 = 80 leave 20 above and 20 below.
        assertEquals(100, cover.crop.y1 + cover.crop.y2, 0.1);

        // A landscape photo needs no crop screen: the whole photo becomes the cover.
        pager.setCurrentItem(0, false);
        assertEquals(landscape, gallery.getActiveGalleryFragment().m_currentPhoto.photo_id);
        // The cover button is tapped only once the landscape page's image view holds a bitmap.
        AppTestSupport.idleUntil(() -> gallery.getActiveGalleryFragment().m_currentGalleryPhotoFragment.m_photoLoadingView.getImageBitmap() != null);
        gallery.findViewById(R.id.left_action_button).performClick();
        Responses.CoverPhoto whole = await(() -> coverOf(event, landscape));
        // Zero tolerance: the whole photo means exactly 0, 0, 100, 100.
        assertArrayEquals(new double[] {0, 0, 100, 100}, new double[] {whole.crop.x1, whole.crop.y1, whole.crop.x2, whole.crop.y2}, 0);
        // Drains every intent the gallery has started since the crop request was taken; none may
        // open the crop screen, which shows the landscape cover went through without it.
        for (Intent i = shadowOf(gallery).getNextStartedActivity(); i != null; i = shadowOf(gallery).getNextStartedActivity()) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(ImageCropActivity.class.getName()));
        }
    }

    @Test
    public void myPhotoMovesFromMyProfileIntoTheCheckedInEventOnlyWhenCheckedIn() {
        // The first sign-in happens before any check-in, so the stored sign-in data has no
        // checked-in event.
        Intent notCheckedIn = signUp("galmover");
        String photo = photo("m.jpg", 40, 60, null);
        String event = event("Checked in party");
        // The controller is kept so this first Home can be torn down after the toast check, before
        // a second Home starts.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, notCheckedIn).setup();
        profileGallery(home.get()).findViewById(R.id.left_action_button).performClick();
        // Running the main looper's pending work lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Must be checked into an event to transfer photos", ShadowToast.getTextOfLatestToast());
        home.pause().stop().destroy();

        // Checks in through the API only after the first sign-in, so the second sign-in is the one
        // that sees it.
        AppTestSupport.<Responses.EventActivity>call(cb -> RestAPI.checkInToEvent(event, cb));
        // The sign-in stores the event the account is checked in to.
        FullscreenGalleryActivity gallery = profileGallery(start(AppTestSupport.signIn("galmover")));
        gallery.findViewById(R.id.left_action_button).performClick();
        // With a checked-in event the move goes ahead and the gallery finishes; the event's photos
        // must then be this photo alone.
        AppTestSupport.idleUntil(gallery::isFinishing);
        assertEquals(List.of(photo), photoIds(event));
    }

    @Test
    public void photoIsSharedToAnotherAppOrPrintedThroughTheCheckout() throws Exception {
        Intent home = signUp("galprinter");
        String photo = photo("s.jpg", 40, 60, null);
        // ResolveShareApp registers another package's activity as taking image sends, so the share
        // dialog can list it by its label.
        ResolveShareApp.install("com.whatsapp", "WhatsApp");
        FullscreenGalleryActivity gallery = myGallery(start(home));
        showControls(gallery);

        // The heading is the dialog's title; in its list position 0 is print and position 1 the
        // installed app.
        AlertDialog share = share(gallery);
        assertEquals(List.of("Share Photo", "Print Photos", "WhatsApp"), AppTestSupport.texts(share.getWindow().getDecorView()));
        shadowOf(share.getListView()).performItemClick(0);
        // The print entry starts the checkout; checkoutFrom asserts the intent's class before
        // building it.
        ActivityController<CalberelCheckoutActivity> checkout = checkoutFrom(shadowOf(gallery).getNextStartedActivity());
        WebView page = checkout.get().findViewById(R.id.calberel_checkout_webview);
        AppTestSupport.advanceUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://localhost/print/checkout/"));
        // The checkout must load a cart page from the local backend and set a cart session cookie
        // for that URL.
        assertTrue(CookieManager.getInstance().getCookie(url).startsWith("cart_session="));
        // read fetches the same URL so the page body can be checked; it must name the photo's
        // high-resolution URL, built from its id as p<id>.jpg.
        assertTrue(read(url).contains("https://localhost/media/p/_hi/p" + photo + ".jpg"));
        // The checkout is taken down before the share dialog is opened again.
        checkout.pause().stop().destroy();

        shadowOf(share(gallery).getListView()).performItemClick(1);
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared stream is read back through the content resolver; a width of 40 shows it is
        // the uploaded 40 by 60 photo.
        try (InputStream in = gallery.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(40, shared.getWidth());
        }
    }

    @Test
    public void printCheckoutKeepsTheFirstHundredPhotosAndGivesUpWithNonePrintable() throws Exception {
        signUp("galbulk");
        ArrayList<String> urls = new ArrayList<>();
        // 101 URLs, one over the hundred the dialog text says will be printed.
        for (int i = 0; i < 101; i++) {
            urls.add("https://localhost/media/p/_hi/p" + i + ".jpg");
        }
        // The intent is built directly as the print entry would send it, so this test needs no
        // gallery or Home at all.
        ActivityController<CalberelCheckoutActivity> checkout = checkoutFrom(printIntent(urls));
        dialogSaying("You have selected 101 photos. Only the first 100 will be printed in this Walgreen's order.")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WebView page = checkout.get().findViewById(R.id.calberel_checkout_webview);
        AppTestSupport.advanceUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String listed = read(shadowOf(page).getLastLoadedUrl());
        // Indexes 0 to 99 are the first hundred, so p99 must be listed and p100, the 101st,
        // dropped.
        assertTrue(listed, listed.contains("/p99.jpg") && !listed.contains("/p100.jpg"));
        checkout.pause().stop().destroy();

        // Only http(s) images can go to the print service; with none left there is no cart.
        ActivityController<CalberelCheckoutActivity> none = checkoutFrom(printIntent(new ArrayList<>(List.of("file:///sdcard/p.jpg"))));
        // With only a file URL the checkout finishes itself and shows the unavailable toast.
        AppTestSupport.idleUntil(() -> none.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Calberel Printing Service is currently unavailable."));
    }

    @Test
    public void videoIsDownloadedThenSharedToOtherApps() {
        Intent home = signUp("galvideo");
        // The clip's bytes are kept so the shared file can be compared with them byte for byte.
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        upload("v.mp4", clip, RestAPI.FileUploadService.FileUploadType.FileUploadTypeVideo, null);
        FullscreenGalleryActivity gallery = myGallery(start(home));
        showControls(gallery);
        // For a video the share tap leads to a chooser; getNextStartedActivity takes each intent
        // off the queue, so the wait keeps the first ACTION_CHOOSER seen and skips the others.
        gallery.findViewById(R.id.share_click_capture_view).performClick();
        AtomicReference<Intent> chooser = new AtomicReference<>();
        AppTestSupport.idleUntil(() -> {
            Intent i = shadowOf(gallery).getNextStartedActivity();
            chooser.set(i != null && Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : chooser.get());
            return chooser.get() != null;
        });
        // The send intent travels inside the chooser's EXTRA_INTENT.
        Intent send = chooser.get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared through the app's file provider, and reading it must give back
        // exactly the uploaded bytes.
        assertEquals("com.zennerix.fileprovider", video.getAuthority());
        try (InputStream in = gallery.getContentResolver().openInputStream(video)) {
            assertArrayEquals(clip, in.readAllBytes());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eventStoryOpensFromTheStoriesHubAndItsVideoIsLoaded() {
        Intent home = signUp("galstory");
        String event = event("Story trip");
        // The server makes a story for the event; its first story's id is then used to upload the
        // clip and to publish, in that order.
        String story = AppTestSupport.<Responses.StoryResponse>call(cb -> RestAPI.generateNewStory(event, cb)).eventstory.get(0).id;
        File clip = file("story.mp4", new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        AppTestSupport.<Responses.BaseResponse>call(cb -> RestAPI.uploadEventStory(RuntimeEnvironment.getApplication(), Uri.fromFile(clip), story, false, new Date(), null, cb));
        AppTestSupport.<Responses.PublishStoryResponse>call(cb -> RestAPI.publishEventStory(story, cb));

        HomeActivity hub = start(home);
        // Home's stories hub shows a story cell only once the published story has loaded.
        AppTestSupport.idleUntil(() -> hub.findViewById(R.id.story_cell_click_capture_view) != null);
        assertTrue(AppTestSupport.texts(hub.getWindow().getDecorView()).contains("Story trip"));
        hub.findViewById(R.id.story_cell_click_capture_view).performClick();
        FullscreenGalleryActivity gallery = next(hub, FullscreenGalleryActivity.class);
        // The wait lasts until the gallery's current page is a story fragment before it is cast.
        AppTestSupport.idleUntil(() -> gallery.getActiveGalleryFragment().m_currentGalleryPhotoFragment instanceof GalleryPhotoStoryFragment);
        GalleryPhotoStoryFragment page = (GalleryPhotoStoryFragment) gallery.getActiveGalleryFragment().m_currentGalleryPhotoFragment;
        // Both the story and the player's data source must be set before the story id is compared.
        AppTestSupport.idleUntil(() -> page.m_story != null && page.m_videoPlayerLayoutView.hasDatasource());
        assertEquals(story, page.m_story.id);
    }

    // ---- helpers

    private static boolean hidden(View button) {
        // A view still laid out but faded to alpha 0 counts as hidden, as well as one that is not
        // shown.
        return !button.isShown() || button.getAlpha() == 0;
    }

    private static <T> T await(java.util.function.Supplier<T> value) {
        AtomicReference<T> out = new AtomicReference<>();
        // The supplier is called on each check and its latest value stored; the first non-null
        // value ends the wait and is returned.
        AppTestSupport.idleUntil(() -> {
            out.set(value.get());
            return out.get() != null;
        });
        return out.get();
    }

    /** Registers the account and signs in through the sign-in screen; returns the intent that opens Home. */
    private static Intent signUp(String name) {
        // register makes the account through the API; signIn then goes through the sign-in screen.
        AppTestSupport.register(name);
        return AppTestSupport.signIn(name);
    }

    private static HomeActivity start(Intent home) {
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** Runs a call as the account with this token. */
    private static <T> T as(String token, java.util.function.Supplier<T> calls) {
        // The current token is saved and put back in finally, so even a failing call leaves later
        // calls running as the signed-in account.
        String mine = com.zennerix.UserData.getAuthenticationToken();
        com.zennerix.UserData.setAuthenticationToken(token);
        try {
            return calls.get();
        } finally {
            com.zennerix.UserData.setAuthenticationToken(mine);
        }
    }

    /** A public event going on now, with these accounts invited; returns its id. */
    private static String event(String name, String... invited) {
        List<Responses.Person> guests = new ArrayList<>();
        // Each invited id becomes a Person of the app's own user type.
        for (String id : invited) {
            Responses.Person p = new Responses.Person();
            p.id = id;
            p.type = Responses.Person.TYPE_ZENNERIX_USER;
            guests.add(p);
        }
        // The window runs from one hour (3600000 ms) before now to one hour after, so the event is
        // going on whenever the test runs.
        return AppTestSupport.<Responses.SaveEvent>call(cb -> RestAPI.createEvent(name, 59.9, 10.7, 500, new Date(System.currentTimeMillis() - 3600000),
                new Date(System.currentTimeMillis() + 3600000), 1, null, 0, 1, guests, "radius", null, cb)).event.id;
    }

    /** Uploads a w x h JPEG, into the event if one is given; returns the photo's id. */
    private static String photo(String name, int w, int h, String eventId) {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // The bitmap is blank, so its width and height are the only things that set portrait or
        // landscape apart.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return upload(name, jpeg.toByteArray(), RestAPI.FileUploadService.FileUploadType.FileUploadTypePhoto, eventId);
    }

    private static String upload(String name, byte[] bytes, RestAPI.FileUploadService.FileUploadType type, String eventId) {
        File f = file(name, bytes);
        // Without an event the metadata is the empty JSON object; with one it is an event_id array
        // holding that id.
        return AppTestSupport.<Responses.UploadResponse>call(cb -> RestAPI.uploadMedia(RuntimeEnvironment.getApplication(), Uri.fromFile(f), name, name, type,
                eventId == null ? "{}" : "{\"event_id\":[\"" + eventId + "\"]}", null, cb)).photo.photo_id;
    }

    private static File file(String name, byte[] bytes) {
        // Files go into the app's cache directory under the given name; the names used in this
        // class all differ, so no test's file overwrites another's.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    private static List<String> photoIds(String eventId) {
        List<String> ids = new ArrayList<>();
        // Asks for the first page of up to 25 of the event's photos, newest first.
        for (Responses.EventPhoto p : AppTestSupport.<Responses.GetEventPhotos>call(cb -> RestAPI.getPhotos(RestAPI.GetPhotosView.event,
                RestAPI.PhotoSort.created, RestAPI.SortDir.desc, eventId, "0", 25, 0, cb)).photos) {
            ids.add(p.photo_id);
        }
        return ids;
    }

    /** The event's cover once it is this photo with a crop, else null. */
    private static Responses.CoverPhoto coverOf(String eventId, String photoId) {
        Responses.CoverPhoto cover = AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPublicEvent(eventId, RestAPI.PhotoSort.created, RestAPI.SortDir.desc, cb)).event.cover;
        // The cover is matched by filename, built from the id: photo id 17 gives "p17.jpg"; a
        // cover with no crop also gives null, so await keeps waiting.
        return cover != null && cover.filename.equals("p" + photoId + ".jpg") && cover.crop != null ? cover : null;
    }

    /** The next activity of this class that {@code from} starts (passing over permission requests), set up. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Builds and sets up the activity from the first matching intent, so callers get it fully
        // created and resumed.
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    private static Intent nextIntent(Activity from, Class<?> cls) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        AppTestSupport.idleUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Each check takes one started intent off the queue and keeps it only if it opens cls;
            // others, such as permission requests, are thrown away.
            intent.set(i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : intent.get());
            return intent.get() != null;
        });
        return intent.get();
    }

    /** Taps the first item of the list, once it shows one. */
    private static void tapFirst(java.util.function.Supplier<RecyclerView> list) {
        View item = null;
        // list.get() is called afresh on each pass, so a list rebuilt between the wait and the
        // read is looked up again; the loop repeats until a first item is found.
        while (item == null) {
            AppTestSupport.idleUntil(() -> list.get() != null && list.get().getChildCount() > 0);
            item = list.get().getChildAt(0);
        }
        item.performClick();
    }

    /** Picks a view in Home's top-bar spinner. */
    private static void show(HomeActivity home, int view) {
        ((Spinner) find(home.getStylishTopBar(), Spinner.class)).setSelection(view, false);
    }

    /** Home, My Gallery, then its first (newest) photo. */
    private static FullscreenGalleryActivity myGallery(HomeActivity home) {
        // Selects My Gallery in the top-bar spinner without animation.
        show(home, MY_GALLERY);
        View frame = home.findViewById(R.id.my_gallery_frame_layout);
        // find returns the first shown RecyclerView inside the frame, which may not exist until My
        // Gallery has loaded; tapFirst waits for it.
        tapFirst(() -> (RecyclerView) find(frame, RecyclerView.class));
        return next(home, FullscreenGalleryActivity.class);
    }

    /** Home's view, then the event's card: its event screen, loaded. */
    private static EventDetailActivity eventScreen(HomeActivity home, int view, String eventName) {
        show(home, view);
        RecyclerView events = home.findViewById(R.id.recycler_view);
        AtomicReference<View> card = new AtomicReference<>();
        AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < events.getChildCount(); i++) {
                TextView name = events.getChildAt(i).findViewById(R.id.event_name_text_view);
                // The card is picked by exact name among the rows laid out; the earlier match is
                // kept when a row doesn't match.
                card.set(name != null && name.getText().toString().equals(eventName) ? events.getChildAt(i) : card.get());
            }
            return card.get() != null;
        });
        card.get().findViewById(R.id.event_photo_click_capture_view).performClick();
        EventDetailActivity detail = next(home, EventDetailActivity.class);
        ViewPager tabs = detail.findViewById(R.id.viewpager);
        // Waits until the tabs have more than one page, which eventGallery needs to switch to page
        // 1.
        AppTestSupport.idleUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() > 1);
        return detail;
    }

    /** The event's screen, its Photos tab, then its first photo. */
    private static FullscreenGalleryActivity eventGallery(HomeActivity home, int view, String eventName) {
        EventDetailActivity detail = eventScreen(home, view, eventName);
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After switching to page 1 the photo list is taken from the detail screen and its first
        // item tapped.
        tapFirst(() -> detail.findViewById(R.id.photos_recyclerview));
        return next(detail, FullscreenGalleryActivity.class);
    }

    /** My Gallery's photo, its creator (me), my profile's Photos tab, then its first photo, with its controls shown. */
    private static FullscreenGalleryActivity profileGallery(HomeActivity home) {
        FullscreenGalleryActivity mine = myGallery(home);
        showControls(mine);
        mine.findViewById(R.id.photo_creator_username).performClick();
        AccountActivity account = next(mine, AccountActivity.class);
        AppTestSupport.idleUntil(() -> account.findViewById(R.id.tab_click_capture_view) != null);
        List<View> tabs = new ArrayList<>();
        // Only visible tab views are gathered, in view-tree order; index 1 is taken as the Photos
        // tab.
        collect(account.getWindow().getDecorView(), R.id.tab_click_capture_view, tabs);
        tabs.get(1).performClick();
        tapFirst(() -> account.findViewById(R.id.photos_recyclerview));
        FullscreenGalleryActivity gallery = next(account, FullscreenGalleryActivity.class);
        showControls(gallery);
        return gallery;
    }

    /** Taps the photo (or the video), which fades the gallery's controls in. */
    private static void showControls(FullscreenGalleryActivity gallery) {
        AppTestSupport.idleUntil(() -> gallery.getActiveGalleryFragment().m_currentGalleryPhotoFragment != null);
        // Controls must start hidden, so the tap below turns them on rather than off.
        assertTrue(!gallery.getActiveGalleryFragment().isUIControlsVisible());
        GalleryPhotoFragment page = gallery.getActiveGalleryFragment().m_currentGalleryPhotoFragment;
        if (page instanceof GalleryPhotoVideoFragment) {
            ViewGroup player = ((GalleryPhotoVideoFragment) page).m_videoPlayerLayoutView;
            // For a video the tap goes to the player's last child, for a photo to its image view;
            // the second of idle time lets the fade finish.
            player.getChildAt(player.getChildCount() - 1).performClick();
        } else {
            page.m_photoImageView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps share and waits for the share dialog (the photo is saved first). */
    private static AlertDialog share(FullscreenGalleryActivity gallery) {
        gallery.findViewById(R.id.share_click_capture_view).performClick();
        // The wait lasts until the latest dialog is a showing AlertDialog with a list, since the
        // photo is saved before the dialog appears.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown dialog with this text. */
    private static AlertDialog dialogSaying(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches a shown dialog whose texts contain the given text as one whole element, not
            // as a part of one.
            if (d.isShowing() && AppTestSupport.texts(d.getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog saying " + text);
    }

    /** The intent a share dialog's print entry sends for these photos. */
    private static Intent printIntent(ArrayList<String> urls) {
        // The URL list is passed as JSON under ARG_PHOTO_URLS, the extra the checkout reads.
        return new Intent(RuntimeEnvironment.getApplication(), CalberelCheckoutActivity.class)
                .putExtra(CalberelCheckoutActivity.ARG_PHOTO_URLS, com.zennerix.util.GsonUtil.toJson(urls));
    }

    private static ActivityController<CalberelCheckoutActivity> checkoutFrom(Intent intent) {
        assertEquals(CalberelCheckoutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CalberelCheckoutActivity.class, intent).setup();
    }

    /** The page as the checkout web view would get it. */
    private static String read(String url) throws Exception {
        // Opens the URL directly and reads the whole body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View find(View v, Class<?> c) {
        // Depth first in child order; isShown also checks ancestors, so nothing inside a hidden
        // parent can match, though its children are still visited.
        if (c.isInstance(v) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View v, int id, List<View> found) {
        // Only views that are VISIBLE themselves are matched or descended into, so whole invisible
        // or gone subtrees are skipped.
        if (v.getVisibility() == View.VISIBLE) {
            if (v.getId() == id) {
                found.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** Another app on the device that takes shared photos. */
    private static final class ResolveShareApp {
        static void install(String packageName, String label) {
            org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            android.content.ComponentName share = new android.content.ComponentName(packageName, packageName + ".ShareActivity");
            // The activity is added with the label the share dialog shows for it.
            pm.addActivityIfNotPresent(share).nonLocalizedLabel = label;
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
            // The DEFAULT category is needed for an implicit send intent to resolve to this
            // activity.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                // addDataType throws a checked exception for a malformed type, so it is turned
                // into an assertion failure.
                throw new AssertionError(e);
            }
            pm.addIntentFilterForActivity(share, filter);
        }
    }
}
