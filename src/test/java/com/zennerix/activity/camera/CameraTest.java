/*
 * Drives the camera end to end under Robolectric against a stub backend. Each test signs a user in
 * with home, opens the camera with camera, makes an event at the device's place with quickEvent,
 * shoots with tap or a held touch, then polls the backend with awaitPhotos and checks what
 * arrived. home sets the location, permissions and a back camera before any activity starts, so it
 * must run first, and camera needs the Home it returns. RecorderShadow replaces the recorder for
 * every test in the class, and its static flag is what the video test waits on.
 */
package com.zennerix.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.ppdrawing.view.PPDrawingImageView;
import com.zennerix.ppdrawing.view.TextToolWidget;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.stubserver.StubServer;
import com.zennerix.util.event.EventUtil;
import com.zennerix.util.event.MutedEventsUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.AutoFitTextureView;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The camera from Home's camera button: photos and videos up to the event where they are taken, drawing, geofilters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.RecorderShadow.class)
public class CameraTest {
    // a place no other test puts events
    static final double LAT = 69.65, LNG = 18.96;

    /** Robolectric's recorder writes nothing: this one leaves the start of an MP4 (its ftyp box) on stop. */
    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        /**
         * Volatile, so the test's polling reads the latest value whichever thread set it; being
         * static, it is one flag for every recorder in the run.
         */
        static volatile boolean recording;

        @Implementation
        protected void start() {
            // The superclass start runs first, so if it throws, the flag never turns true and the
            // video test's wait on it cannot pass.
            super.start();
            recording = true;
        }

        @Implementation
        protected void stop() {
            // Cleared before the file is written, so the flag already reads false even if the
            // write below fails.
            recording = false;
            // Writes to the output path the app gave the recorder, truncating anything there, so
            // after stop the app finds a file with content rather than nothing.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            } catch (IOException e) {
                // An I/O failure fails the test at once instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    @BeforeClass
    public static void backend() {
        // Runs once before any test in this class; the server is shared by all of them, so each
        // test signs in as its own user.
        AppTestSupport.startBackend();
    }

    @Before
    public void newProcess() {
        AppTestSupport.clicksTaken();
        // Before every test the shared instances of these four classes are dropped, so each test
        // builds them anew as a freshly started app would.
        AppTestSupport.dropSingletons(EventUtil.class, UploadManager.class, UploadPhotoUtil.class, MutedEventsUtil.class);
    }

    @Test
    public void photoTakenWithoutApprovalIsUploadedToTheEventWhereItIsTaken() throws Exception {
        // With false, camera turns photo approval off, so the shot goes up without an accept step.
        CameraActivity camera = camera(home("camphoto1"), false);
        // The event is made after the camera is open, yet the photo is expected to land in it.
        String event = quickEvent();
        tap(camera.findViewById(R.id.camera_button));
        // Polls until the backend lists one photo under the event; a tapped still arrives with
        // type photo.
        List<Responses.EventPhoto> photos = awaitPhotos(event, 1);
        assertEquals("photo", photos.get(0).type);
        // The latitude stored with the photo must match the location home simulated, to within
        // 1e-6 degrees.
        assertEquals(LAT, photos.get(0).latitude, 1e-6);
    }

    @Test
    public void videoRecordedAndKeptInItsPreviewIsUploaded() throws Exception {
        CameraActivity camera = camera(home("camvideo1"), true);
        String event = quickEvent();
        View button = camera.findViewById(R.id.camera_button);
        // frames don't move the clock on while the button is held: the recording ring (30 s) would end the recording at once
        ShadowChoreographer.setPaused(true);
        // a touch the system takes back (ACTION_CANCEL) before the hold time starts no recording
        long c = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(c, c, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both events carry down time c; the cancel comes 50 ms after the down.
        button.dispatchTouchEvent(MotionEvent.obtain(c, c + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Advances the main looper by a second, so any delayed hold handling has had its chance to
        // run before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("recording time shown after a cancelled touch", View.GONE, camera.findViewById(R.id.video_recording_time_text_view).getVisibility());
        assertFalse("recording after a cancelled touch", RecorderShadow.recording);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // held past a tap: recording starts once the camera's session for it is made; its length is real time
        AppTestSupport.advanceUntil(() -> RecorderShadow.recording);
        // About 2.2 s of wall-clock time, because the recording's length is measured in real time,
        // not by the looper clock.
        Thread.sleep(2200);
        // The up carries down time and event time t, but it reaches the view only after the real
        // sleep, which ends the hold and the recording.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // Waits until the accept button of the clip's preview appears.
        AppTestSupport.advanceUntil(() -> camera.findViewById(R.id.accept_button) != null);
        ShadowChoreographer.setPaused(false);
        camera.findViewById(R.id.accept_button).performClick();
        List<Responses.EventPhoto> photos = awaitPhotos(event, 1);
        // A held recording arrives with type event-video, unlike a tapped still.
        assertEquals("event-video", photos.get(0).type);
    }

    @Test
    public void photoSkipsAnEventMutedInTheCamerasEventList() {
        CameraActivity camera = camera(home("cammute1"), false);
        // Both events sit at LAT, LNG, where the device is, so both count as nearby.
        String first = quickEvent(), second = quickEvent();
        // two events here: the label counts them and opens their list
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return camera.findViewById(R.id.event_aic_count_layout).getVisibility() == View.VISIBLE;
        });
        camera.findViewById(R.id.event_name_text_view).performClick();
        // The list is in the dialog the label opened, the latest one shown.
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.mutable_events_recycler_view);
        AppTestSupport.idleUntil(() -> rows.getChildCount() == 2);
        // Mutes whichever event is in the first row; the order is not fixed by the test, so the
        // result is read back below rather than assumed.
        rows.getChildAt(0).findViewById(R.id.mute_speaker_click_capture_view).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        Set<String> muted = MutedEventsUtil.getSharedInstance(camera).getMutedEvents();
        assertEquals(1, muted.size());
        // Exactly one event is muted, so kept is the other one: if first is muted, kept is second,
        // and the reverse.
        String kept = muted.contains(first) ? second : first;

        tap(camera.findViewById(R.id.camera_button));
        // The photo's event_ids must be exactly the unmuted event, so the muted one got nothing.
        assertEquals(Collections.singletonList(kept), awaitPhotos(kept, 1).get(0).event_ids);
    }

    @Test
    public void lineAndTextDrawnOnThePreviewAreInTheUploadedPhoto() throws Exception {
        // With true, approval stays on, so after the shot the preview waits with a keep button and
        // drawing happens before keeping.
        CameraActivity camera = camera(home("camdraw1"), true);
        String event = quickEvent();
        tap(camera.findViewById(R.id.camera_button));
        AppTestSupport.idleUntil(() -> camera.findViewById(R.id.keep_button_layout) != null);
        camera.findViewById(R.id.draw_button).performClick();
        PPDrawingImageView drawing = find(camera.findViewById(R.id.draw_view_container), PPDrawingImageView.class);
        View canvas = drawing.findViewById(R.id.draw_canvasm);
        // Lets the drawing view lay out before its size is read.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.savePng(canvas.getRootView(), "target/camera-draw.png"); // draws the canvas once: it sizes itself then
        // The stroke runs along the canvas's middle row from x = 10 in steps of 10 up to 10 pixels
        // short of the right edge; on a 1080-pixel canvas the moves go 20, 30, up to 1060, and the
        // up lands at 1070.
        float y = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x < canvas.getWidth() - 10; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, canvas.getWidth() - 10, y, 0));
        drawing.findViewById(R.id.text_button).performClick();
        TextToolWidget text = find(drawing, TextToolWidget.class);
        ((EditText) text.findViewById(R.id.text_tool_text)).setText("Hello Oslo");
        // A second of looper time lets the text tool take the text before its tick is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text.findViewById(R.id.tick_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawing's own tick ends drawing after the text tool's tick has placed the text; keep
        // then sends the photo up with both on it.
        drawing.findViewById(R.id.tick_button).performClick();
        camera.findViewById(R.id.keep_button_layout).performClick();

        // the preview frame is black: the line is in the brush colour, the text in white
        Bitmap uploaded = download(awaitPhotos(event, 1).get(0).url);
        // line counts pixels on the middle row whose green channel is above 150; white counts
        // pixels anywhere with all three channels above 180.
        int line = 0, white = 0;
        for (int x = 0; x < uploaded.getWidth(); x++) {
            for (int row = 0; row < uploaded.getHeight(); row++) {
                int c = uploaded.getPixel(x, row);
                // Only row == height / 2 counts for the line, so the stroke must land on the exact
                // middle row of the uploaded photo.
                line += row == uploaded.getHeight() / 2 && Color.green(c) > 150 ? 1 : 0;
                white += Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) > 180 ? 1 : 0;
            }
        }
        // The stroke must cover more than three quarters of the width: on a 1080-pixel photo, over
        // 810 pixels of the middle row.
        assertTrue("the line across the photo", line > uploaded.getWidth() * 3 / 4);
        // Over 50 near-white pixels count as the text being present.
        assertTrue("the text", white > 50);
    }

    @Test
    public void geofilterSwipedToIsDrawnIntoThePhoto() throws Exception {
        // A 200 by 100 filter image of pure blue, sent to the stub server as a lossless PNG.
        Bitmap blue = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The filter is placed at the device's location, so the camera can offer it there.
        StubServer.addGeofilter("Oslo", "standard", LAT, LNG, 1, png.toByteArray());
        CameraActivity camera = camera(home("camgeo1"), false);
        String event = quickEvent();
        ViewPager2 pager = camera.findViewById(R.id.geofilterPager);
        // More than one page means the filter's page exists beside the first.
        AppTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > 1);
        // With false, the pager jumps without the smooth-scroll animation, so no frames are needed
        // to land on the page.
        pager.setCurrentItem(1, false);
        // Waits both for the back button the filter page shows and for the filter image to load,
        // so the shot is taken with the filter on screen.
        AppTestSupport.idleUntil(() -> camera.findViewById(R.id.geofilter_back_button).getVisibility() == View.VISIBLE
                && find(pager, ImageView.class, R.id.geofilterImageView).getDrawable() != null);
        tap(camera.findViewById(R.id.camera_button));

        Bitmap uploaded = download(awaitPhotos(event, 1).get(0).url);
        // Samples the bottom middle of the photo, 5 pixels above the edge, where the filter is
        // expected over the black frame.
        int c = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() - 5);
        // The pixel's hex value is the failure message; blue over 200 with red under 60 is close
        // to pure blue.
        assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.red(c) < 60);
    }

    /** A device here with a back camera and Play services; signs in through the sign-in screen and opens Home. */
    static HomeActivity home(String user) {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so no permission prompt comes up during a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.playServicesInstalled();
        // A GPS fix at LAT, LNG, stamped with the current time and fed to the location shadow.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // A single back-facing camera with id 0 is the only camera the app can find.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(back)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ((ShadowCameraManager) Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE))).addCamera("0", back);

        // The user is registered on the stub backend first; signIn then gives the intent Home is
        // started with.
        AppTestSupport.register(user);
        // setup takes Home through create, start and resume, so it is visible and clickable when
        // returned.
        return Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(user)).setup().get();
    }

    /** Opens the camera from Home's camera button, with its preview running. */
    static CameraActivity camera(HomeActivity home, boolean approvePhotos) {
        // Robolectric records the started intent instead of starting the activity, so the camera
        // is built from that intent by hand.
        home.findViewById(R.id.camera_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        if (!approvePhotos) {
            // Clicking the auto-upload row switches approval off; with approvePhotos true it stays
            // as the camera opened.
            camera.findViewById(R.id.camera_auto_upload_layout).performClick();
        }
        // Robolectric's TextureView never makes its surface: hand it one as the system would
        AutoFitTextureView texture = camera.findViewById(R.id.camera_texture_view);
        // false asks for a surface texture that is not in single-buffer mode.
        SurfaceTexture surface = new SurfaceTexture(false);
        texture.setSurfaceTexture(surface);
        // The texture's listener is called directly with the view's current size; without this
        // call the camera would never start its preview.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        // Runs the work that callback queued on the main looper, so the preview is running on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** A quick-start event of the signed-in user, here and now; its id. */
    static String quickEvent() {
        // call waits for the REST callback and returns its response; the event sits where the
        // device is, so the camera counts it as nearby.
        return AppTestSupport.<Responses.SaveEvent>call(cb -> RestAPI.createQuickstartEvent(LAT, LNG, cb)).event.id;
    }

    static void tap(View view) {
        // Down and up share one timestamp, so the press lasts no time and reads as a tap, not a
        // hold.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // the camera's still capture times out into the preview frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The event's photos (with no event: the user's photos in none) once there are count of them, asking the backend as the app does. */
    static List<Responses.EventPhoto> awaitPhotos(String event, int count) {
        // Holds the latest answer, so the lambda can set it and the method can return it.
        AtomicReference<List<Responses.EventPhoto>> photos = new AtomicReference<>();
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A null event asks for the orphans view; only the 20 newest by creation time are
            // fetched, so a count above 20 could never be met.
            photos.set(AppTestSupport.<Responses.GetEventPhotos>call(cb -> RestAPI.getPhotos(event != null ? RestAPI.GetPhotosView.event
                    : RestAPI.GetPhotosView.orphans, RestAPI.PhotoSort.created, RestAPI.SortDir.desc, event, null, 20, 0, cb)).photos);
            // Uses >= count, so finding more photos than asked for also ends the wait.
            return photos.get().size() >= count;
        });
        return photos.get();
    }

    /** The first view of that class (and id, if given) under root. */
    static <T extends View> T find(View root, Class<T> type, int... id) {
        // Depth-first, a parent before its children; root itself can match, and when several ids
        // are given, only id[0] is looked at.
        if (type.isInstance(root) && (id.length == 0 || root.getId() == id[0])) {
            return type.cast(root);
        }
        // A view that is not a group skips the loop, because the instanceof test fails before any
        // cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, id);
            if (found != null) {
                return found;
            }
        }
        // Returns null when nothing under root matches; the callers then fail on their next use of
        // the result.
        return null;
    }

    static Bitmap download(String url) throws IOException {
        // Reads the image from its backend URL; decodeStream gives null if the bytes are not an
        // image, and the stream is closed either way.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
