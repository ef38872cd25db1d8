/*
 * Tests the story crop and trim screens with a 480x640 red JPEG and a 6 s MP4 written to the app's
 * external files dir. The first test hands both files as JSON to the My Story crop list, opens
 * each item's editor through its for-result intent, runs it with crop or trim and feeds the result
 * back by hand, then checks the icons and that reopening carries the previous edit. The second
 * test uploads both files to a new event and opens the editors directly with the server's photo
 * JSON. crop and trim build an editor from its intent, wait for loading by moving the looper
 * clock, act, assert, and return the result intent.
 */
package com.zennerix.activity.media_editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.activity.stories.crop.StoryCropUserItemsActivity;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.GsonUtil;
import com.zennerix.view.crop.CropView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.Arrays;

/** Cropping photos and trimming clips for stories: device items from the My Story crop screen, event items as the event story opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryCropTrimTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Runs before each test, unlike the backend start, which runs once.
     */
    @Before
    public void clicksTaken() {
        AppTestSupport.clicksTaken();
    }

    @Test
    public void photoCroppedAndVideoTrimmedForMyStory() throws Exception {
        // Both tests write the same file names, so each overwrites the other's files.
        File jpeg = photoFile(), mp4 = clipFile();
        AppTestSupport.register("cropper1");
        AppTestSupport.signIn("cropper1");
        // the device items as the story's select screen hands them on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryCropUserItemsActivity.class);
        // The list is passed as one JSON string; item order sets the rows, so row 0 is the photo
        // and row 1 the clip.
        intent.putExtra(StoryCropUserItemsActivity.KEY_PHOTOS_LIST, GsonUtil.toJson(Arrays.asList(local("1", jpeg, "image/jpeg"), local("2", mp4, "video/mp4"))));
        StoryCropUserItemsActivity crop = Robolectric.buildActivity(StoryCropUserItemsActivity.class, intent).setup().get();
        RecyclerView list = crop.findViewById(R.id.photos_recyclerview);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        // Tapping a row only records a for-result intent; the helper runs that screen and the
        // result is handed back on the next lines.
        Intent cropIntent = shadowOf(crop).getNextStartedActivityForResult().intent;
        Intent cropped = crop(cropIntent, StoryLocalImageCropActivity.class);
        shadowOf(crop).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        // Lets the list rebind after the result, so the rows show the new state before the next
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        Intent trimIntent = shadowOf(crop).getNextStartedActivityForResult().intent;
        Intent trimmed = trim(trimIntent, StoryVideoLocalTrimActivity.class);
        shadowOf(crop).receiveResult(trimIntent, Activity.RESULT_OK, trimmed);
        shadowOf(Looper.getMainLooper()).idle();
        // both items show their edit in orange
        assertEquals(R.drawable.small_crop_icon_orange_filled, icon(list.getChildAt(0)));
        assertEquals(R.drawable.small_triangle_icon_orange_filled, icon(list.getChildAt(1)));

        // opened again, each starts from its edit
        list.getChildAt(0).performClick();
        Intent again = shadowOf(crop).getNextStartedActivityForResult().intent;
        // Reopening carries the 5 s chosen in crop and, as the previous state, exactly the crop
        // state JSON that crop returned.
        assertEquals(5.0, again.getDoubleExtra(StoryImageCropActivity.KEY_CURRENT_DURATION_SECONDS, 0), 0);
        assertEquals(cropped.getStringExtra(StoryImageCropActivity.KEY_RESULT_CROP_STATE_JSON), again.getStringExtra(StoryImageCropActivity.KEY_PREVIOUS_CROP_STATE_JSON));
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        again = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(trimmed.getDoubleExtra(VideoTrimActivity.KEY_RESULT_TRIM_START_TIME, 0), again.getDoubleExtra(VideoTrimActivity.KEY_PREVIOUS_TRIM_START_TIME, 0), 0);
        // The trim left the end at the clip's 6 s length; the 0.01 tolerance absorbs rounding of
        // the clip's timing.
        assertEquals(6.0, again.getDoubleExtra(VideoTrimActivity.KEY_PREVIOUS_TRIM_END_TIME, 0), 0.01);
    }

    @Test
    public void eventPhotoCroppedAndEventVideoTrimmedForAnEventStory() throws Exception {
        File jpeg = photoFile(), mp4 = clipFile();
        AppTestSupport.register("cropper2");
        AppTestSupport.signIn("cropper2");
        Event event = AppTestSupport.<Responses.SaveEvent>call(cb -> RestAPI.createQuickstartEvent(69.65, 18.96, cb)).event;
        // Built by concatenation; it ties both uploads to the new event's id.
        String supplemental = "{\"event_id\":[\"" + event.id + "\"]}";
        Responses.EventPhoto photo = AppTestSupport.<Responses.UploadResponse>call(cb -> RestAPI.uploadMedia(RuntimeEnvironment.getApplication(), Uri.fromFile(jpeg),
                "p", "p.jpg", RestAPI.FileUploadService.FileUploadType.FileUploadTypePhoto, supplemental, null, cb)).photo;
        Responses.EventPhoto video = AppTestSupport.<Responses.UploadResponse>call(cb -> RestAPI.uploadMedia(RuntimeEnvironment.getApplication(), Uri.fromFile(mp4),
                "v", "v.mp4", RestAPI.FileUploadService.FileUploadType.FileUploadTypeVideo, supplemental, null, cb)).photo;
        // opened as the event story's crop screen opens them
        Intent cropIntent = new Intent(RuntimeEnvironment.getApplication(), StoryImageCropActivity.class);
        cropIntent.putExtra(StoryImageCropActivity.KEY_PHOTO_JSON, GsonUtil.toJson(photo));
        // The crop type goes as its ordinal int.
        cropIntent.putExtra(StoryImageCropActivity.KEY_CROP_TYPE, CropView.CropType.CropTypeRectangularStoryMode.ordinal());
        // The returned intent is unused here; the helper's own asserts are the check, and likewise
        // for trim below.
        crop(cropIntent, StoryImageCropActivity.class);
        Intent trimIntent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimActivity.class);
        trimIntent.putExtra(VideoTrimActivity.KEY_PHOTO_JSON, GsonUtil.toJson(video));
        trimIntent.putExtra(VideoTrimActivity.KEY_PHOTO_ID, video.getId());
        trim(trimIntent, VideoTrimActivity.class);
    }

    /** On the crop screen: chooses 5 s and crops; its result. */
    private static Intent crop(Intent intent, Class<? extends Activity> cropScreen) throws Exception {
        Activity crop = Robolectric.buildActivity(cropScreen, intent).setup().get();
        // Picasso hands its images on in batches (the clock must move)
        AppTestSupport.idleUntil(() -> {
            // Each poll moves the main looper 100 ms so delayed posts run; loading is done once
            // the cover view is GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return crop.findViewById(R.id.crop_cover_photo_view).getVisibility() == View.GONE;
        });
        crop.findViewById(R.id.time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the five-second choice from the duration options the time button opened.
        crop.findViewById(R.id.number_five_click_capture_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.savePng(crop.getWindow().getDecorView(), "target/story-crop.png"); // its first draw sizes the crop frame
        crop.findViewById(R.id.crop_button).performClick();
        // The result must be OK, last 5 s and span a non-empty width: right greater than left.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(5.0, cropped.getDoubleExtra(StoryImageCropActivity.KEY_RESULT_DURATION_SECONDS, 0), 0);
        assertTrue(cropped.getFloatExtra(ImageCropActivity.KEY_RESULT_CROP_RIGHT, 0) > cropped.getFloatExtra(ImageCropActivity.KEY_RESULT_CROP_LEFT, 0));
        return cropped;
    }

    /** On the trim screen: drags the start to the middle (3 s of 6) and trims; its result. */
    private static Intent trim(Intent intent, Class<? extends Activity> trimScreen) throws Exception {
        Activity trim = Robolectric.buildActivity(trimScreen, intent).setup().get();
        // the player reads the clip in real time
        AppTestSupport.idleUntil(() -> {
            // Polls the same way until the trim-mode bottom bar is shown, that is, once the clip
            // has been read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return trim.findViewById(R.id.bottom_bar_layout_trim_mode).getVisibility() == View.VISIBLE;
        });
        View slider = trim.findViewById(R.id.video_trim_slider_view);
        AppTestSupport.savePng(slider, "target/trim-slider.png"); // its first draw sizes it
        // All three events share one timestamp; only their positions matter to the slider.
        long t = SystemClock.uptimeMillis();
        // Pressing 2 px from the left edge and releasing at half the width moves the start to the
        // middle: half of the 6 s clip is 3 s, shown as 0:03.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        assertEquals("0:03", ((TextView) trim.findViewById(R.id.start_time_text_view)).getText().toString());
        assertTrue(trim.findViewById(R.id.trim_button).isEnabled());
        trim.findViewById(R.id.trim_button).performClick();
        Intent trimmed = shadowOf(trim).getResultIntent();
        // Only the start moved, so the end stays at the clip's full 6 s.
        assertEquals(6.0, trimmed.getDoubleExtra(VideoTrimActivity.KEY_RESULT_TRIM_END_TIME, 0), 0.01);
        return trimmed;
    }

    private static File photoFile() throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Quality 90 JPEG; the stream is closed by try-with-resources before the file is used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return jpeg;
    }

    private static int icon(View item) {
        // Compares by the resource id the icon's drawable was created from, so callers test it
        // against R.drawable constants.
        return shadowOf(((ImageView) item.findViewById(R.id.crop_state_icon)).getDrawable()).getCreatedFromResId();
    }

    private static LocalPhoto local(String id, File file, String mime) {
        LocalPhoto photo = new LocalPhoto();
        photo.photo_id = id;
        photo.photoUri = file.getAbsolutePath();
        photo.mimeType = mime;
        return photo;
    }

    /** A 6 s MP4; Robolectric decodes no video, so its one track is timed text. */
    private static File clipFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        TextTrackImpl text = new TextTrackImpl();
        // One subtitle line from 0 to 6000 ms gives the track, and so the movie, its 6 s length.
        text.getSubs().add(new TextTrackImpl.Line(0, 6000, "clip"));
        Movie movie = new Movie();
        movie.addTrack(text);
        Container mp4 = new DefaultMp4Builder().build(movie);
        try (FileChannel out = new FileOutputStream(file).getChannel()) {
            mp4.writeContainer(out);
        }
        return file;
    }
}
