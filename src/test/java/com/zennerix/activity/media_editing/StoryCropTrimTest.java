package com.zennerix.activity.media_editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.util.GsonUtil;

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

/** The story crop screen's photo crop and video trim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryCropTrimTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void photoCroppedAndVideoTrimmedForMyStory() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File jpeg = new File(dir, "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File mp4 = new File(dir, "clip.mp4");
        writeClip(mp4, 6000);

        AppTestSupport.register("cropper1");
        AppTestSupport.signIn("cropper1");
        // the device items as the story's select screen hands them on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryCropUserItemsActivity.class);
        intent.putExtra(StoryCropUserItemsActivity.KEY_PHOTOS_LIST, GsonUtil.toJson(Arrays.asList(local("1", jpeg, "image/jpeg"), local("2", mp4, "video/mp4"))));
        StoryCropUserItemsActivity crop = Robolectric.buildActivity(StoryCropUserItemsActivity.class, intent).setup().get();
        RecyclerView list = crop.findViewById(R.id.photos_recyclerview);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        Intent cropIntent = shadowOf(crop).getNextStartedActivityForResult().intent;
        StoryLocalImageCropActivity imageCrop = Robolectric.buildActivity(StoryLocalImageCropActivity.class, cropIntent).setup().get();
        AppTestSupport.idleUntil(() -> imageCrop.findViewById(R.id.crop_cover_photo_view).getVisibility() == View.GONE);
        imageCrop.findViewById(R.id.time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        imageCrop.findViewById(R.id.number_five_click_capture_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.savePng(imageCrop.getWindow().getDecorView(), "target/story-crop.png"); // its first draw sizes the crop frame
        imageCrop.findViewById(R.id.crop_button).performClick();
        Intent cropped = shadowOf(imageCrop).getResultIntent();
        assertEquals(5.0, cropped.getDoubleExtra(StoryImageCropActivity.KEY_RESULT_DURATION_SECONDS, 0), 0);
        shadowOf(crop).receiveResult(cropIntent, shadowOf(imageCrop).getResultCode(), cropped);

        list.getChildAt(1).performClick();
        Intent trimIntent = shadowOf(crop).getNextStartedActivityForResult().intent;
        StoryVideoLocalTrimActivity trim = Robolectric.buildActivity(StoryVideoLocalTrimActivity.class, trimIntent).setup().get();
        // the player reads the clip in real time
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return trim.findViewById(R.id.bottom_bar_layout_trim_mode).getVisibility() == View.VISIBLE;
        });
        View slider = trim.findViewById(R.id.video_trim_slider_view);
        AppTestSupport.savePng(slider, "target/trim-slider.png"); // its first draw sizes it
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        assertEquals("0:03", ((TextView) trim.findViewById(R.id.start_time_text_view)).getText().toString());
        assertTrue(trim.findViewById(R.id.trim_button).isEnabled());
        trim.findViewById(R.id.trim_button).performClick();
        Intent trimmed = shadowOf(trim).getResultIntent();
        assertEquals(6.0, trimmed.getDoubleExtra(VideoTrimActivity.KEY_RESULT_TRIM_END_TIME, 0), 0.01);
        shadowOf(crop).receiveResult(trimIntent, shadowOf(trim).getResultCode(), trimmed);
        shadowOf(Looper.getMainLooper()).idle();

        // both items show their edit in orange
        assertEquals(R.drawable.small_crop_icon_orange_filled, icon(list.getChildAt(0)));
        assertEquals(R.drawable.small_triangle_icon_orange_filled, icon(list.getChildAt(1)));

        // opened again, each starts from its edit
        list.getChildAt(0).performClick();
        Intent again = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(5.0, again.getDoubleExtra(StoryImageCropActivity.KEY_CURRENT_DURATION_SECONDS, 0), 0);
        assertEquals(cropped.getStringExtra(StoryImageCropActivity.KEY_RESULT_CROP_STATE_JSON), again.getStringExtra(StoryImageCropActivity.KEY_PREVIOUS_CROP_STATE_JSON));
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        again = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(trimmed.getDoubleExtra(VideoTrimActivity.KEY_RESULT_TRIM_START_TIME, 0), again.getDoubleExtra(VideoTrimActivity.KEY_PREVIOUS_TRIM_START_TIME, 0), 0);
        assertEquals(6.0, again.getDoubleExtra(VideoTrimActivity.KEY_PREVIOUS_TRIM_END_TIME, 0), 0.01);
    }

    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.crop_state_icon)).getDrawable()).getCreatedFromResId();
    }

    private static LocalPhoto local(String id, File file, String mime) {
        LocalPhoto photo = new LocalPhoto();
        photo.photo_id = id;
        photo.photoUri = file.getAbsolutePath();
        photo.mimeType = mime;
        return photo;
    }

    /** An MP4 of that length; Robolectric decodes no video, so its one track is timed text. */
    private static void writeClip(File file, long millis) throws Exception {
        TextTrackImpl text = new TextTrackImpl();
        text.getSubs().add(new TextTrackImpl.Line(0, millis, "clip"));
        Movie movie = new Movie();
        movie.addTrack(text);
        Container mp4 = new DefaultMp4Builder().build(movie);
        try (FileChannel out = new FileOutputStream(file).getChannel()) {
            mp4.writeContainer(out);
        }
    }
}
