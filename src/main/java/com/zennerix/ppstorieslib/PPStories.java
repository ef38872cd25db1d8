/*
 * createStoryVideo sums the item lengths, starts the encoder and walks the items in order. Photos
 * and clips each turn every source picture into a frame-sized bitmap through coverFrame. addFrame
 * fades that bitmap, stamps it with a time from the story-wide frame count, waits for the encoder
 * to catch up and reports progress. The story, callback, encoder and counters are fields reset at
 * each call, so a second story must not start before the first has stopped.
 */
package com.zennerix.ppstorieslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.zennerix.Constants;
import com.zennerix.ZenneRixApp;
import com.zennerix.ppstorieslib.model.PPStoriesCallback;
import com.zennerix.ppstorieslib.model.PPStoriesStory;
import com.zennerix.ppstorieslib.model.PPStoriesStoryItem;
import com.zennerix.util.VideoUtil;
import com.zennerix.util.media.CompassVideoEncoder;
import com.zennerix.util.media.JCVideoFramesDecoder;

import java.io.File;

/**
 * Renders a story into one video: every photo is cropped, turned and scaled to cover the frame
 * and held for its duration, every clip plays its trimmed part, and items with a fade effect fade
 * in from and out to black. Frames go to a CompassVideoEncoder; the story's callback hears of the
 * progress and of the finished file. One story is made at a time.
 */
public class PPStories {
    private static final String TAG = "PPStories";
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_ENCODING_FAILED = 2;
    private static final int BIT_RATE = 5000000;
    /** Frames waiting in the encoder before rendering waits for it. */
    private static final int MAX_QUEUED_FRAMES = 2;
    /**
     * A float, so the divisions in addFrame give fractions such as 0.5 rather than whole numbers.
     */
    private static final float FADE_MILLIS = (float) (Constants.STORY_FADE_TRANSITION_DURATION_SECONDS * 1000.0);

    private static PPStories s_ppStories;

    /**
     * Volatile because it is set from whichever thread cancels and read by the render loops and
     * the encoder's callback.
     */
    private volatile boolean m_cancelled;
    private CompassVideoEncoder m_encoder;
    private PPStoriesStory m_story;
    private PPStoriesCallback m_callback;
    /**
     * Frames queued so far across the whole story; it gives each frame's timestamp and the
     * progress.
     */
    private long m_frameCount;
    private long m_storyDurationMillis;

    public static PPStories sharedInstance() {
        if (s_ppStories == null) {
            s_ppStories = new PPStories();
        }
        return s_ppStories;
    }

    public PPStoriesStory newStoryInstance(final String outputPath, final int width, final int height, final int framesPerSecond) {
        return new PPStoriesStory(outputPath, width, height, framesPerSecond);
    }

    /**
     * The running story stops at its next frame and reports ERROR_CANCELLED.
     */
    public void cancelCreatingCurrentStory() {
        m_cancelled = true;
    }

    /**
     * Renders on the calling thread; the encoder finishes on its own thread and calls back there.
     */
    public void createStoryVideo(final PPStoriesStory story, final PPStoriesCallback callback) {
        // Reset here because every field belongs to the one shared instance and still holds the
        // last story's values.
        m_cancelled = false;
        m_story = story;
        m_callback = callback;
        m_frameCount = 0;
        m_storyDurationMillis = 0;
        for (PPStoriesStoryItem item : story.items) {
            if (item.isVideo) {
                try {
                    // A trim end of 0 runs to the file's end: with a 2000 ms trim start and a
                    // 10000 ms file, the clip lasts 8000 ms.
                    long endMillis = item.trimEndMillis > 0 ? item.trimEndMillis
                            : VideoUtil.getVideoFileDurationMilliseconds(ZenneRixApp.getAppContext(), item.filePath);
                    item.durationMillis = endMillis - item.trimStartMillis;
                } catch (RuntimeException e) {
                    Log.e(TAG, "ERROR: clip can't be read, left out: " + item.filePath);
                    // A zero length makes the render loop skip the clip and keeps it out of the
                    // total.
                    item.durationMillis = 0;
                }
            }
            m_storyDurationMillis += item.durationMillis;
        }

        m_encoder = new CompassVideoEncoder(new CompassVideoEncoder.ICompassVideoEncoderCallback() {
            @Override
            public void onEncodingComplete(final File outputFile) {
                // Cancel is checked first, so a partly written file is deleted even when it holds
                // data.
                if (m_cancelled) {
                    outputFile.delete();
                    callback.onFailure(story.outputPath, "Story creation cancelled", ERROR_CANCELLED);
                } else if (outputFile.length() > 0) {
                    callback.onSuccess(story.outputPath);
                } else {
                    callback.onFailure(story.outputPath, "Story video could not be encoded", ERROR_ENCODING_FAILED);
                }
            }
        });
        m_encoder.startEncoding(story.framesPerSecond, BIT_RATE, story.width, story.height, 0, new File(story.outputPath));

        for (PPStoriesStoryItem item : story.items) {
            if (m_cancelled) {
                break;
            }
            if (item.durationMillis <= 0) {
                continue;
            }
            if (item.isVideo) {
                addVideoFrames(item);
            } else {
                addImageFrames(item);
            }
        }
        // Called after a cancel too, so the encoder finishes and its callback can delete the file
        // and report the cancel.
        m_encoder.stopEncoding();
    }

    private void addImageFrames(final PPStoriesStoryItem item) {
        Bitmap image = BitmapFactory.decodeFile(item.filePath);
        if (image == null) {
            Log.e(TAG, "ERROR: photo can't be read, left out: " + item.filePath);
            return;
        }
        // The frame is built once and queued again for every frame the photo is held.
        Bitmap frame = coverFrame(image, item);
        // Integer arithmetic: 3000 ms at 30 fps gives 90 frames, and 1010 ms at 30 fps gives 30.
        long frames = item.durationMillis * m_story.framesPerSecond / 1000;
        for (long i = 0; i < frames && !m_cancelled; i++) {
            addFrame(frame, item, i);
        }
    }

    /**
     * Each decoded frame in the trimmed part is repeated until the story's frame clock reaches
     * the next one, so the clip keeps its speed at the story's frame rate.
     */
    private void addVideoFrames(final PPStoriesStoryItem item) {
        final long[] itemFrames = {0};
        new JCVideoFramesDecoder(ZenneRixApp.getAppContext(), item.filePath).startDecodingWithListener(new JCVideoFramesDecoder.JCVideoFramesDecoderListener() {
            @Override
            public void onNextFrameBitmap(final Bitmap videoFrame, final long frameTimeMillis, final long frameDurationMillis) {
                // End of this decoded frame, measured from the trim start: with a 1000 ms trim
                // start, a frame at 966 ms lasting 33 ms ends at -1 and is skipped, while one at
                // 999 ms ends at 32.
                long itemMillis = frameTimeMillis + frameDurationMillis - item.trimStartMillis;
                if (videoFrame == null || m_cancelled || itemMillis <= 0) {
                    return;
                }
                Bitmap frame = coverFrame(videoFrame, item);
                // Queues story frames that start before that end, capped at the clip length so
                // frames past the trim end add nothing; at 30 fps the frame ending at 32 fills
                // story frame 0 (0 ms), and the loop stops at frame 1 (33 ms).
                while (itemFrames[0] * 1000 / m_story.framesPerSecond < Math.min(itemMillis, item.durationMillis)) {
                    addFrame(frame, item, itemFrames[0]++);
                }
            }

            @Override
            public void onDecodeComplete() {
            }

            @Override
            public void onDecodeFailed(final String errorMessage) {
                Log.e(TAG, "ERROR: " + errorMessage);
            }
        });
    }

    /** Queues the item's frame number itemFrame, faded where the item fades. */
    private void addFrame(final Bitmap frame, final PPStoriesStoryItem item, final long itemFrame) {
        long itemMillis = itemFrame * 1000 / m_story.framesPerSecond;
        float alpha = 1;
        if (item.transitionIn == PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect.PPStoriesStoryItemTransitionEffectFade) {
            // Fade in: alpha climbs from 0 at the item's start to 1 once a full fade length has
            // passed.
            alpha = Math.min(alpha, itemMillis / FADE_MILLIS);
        }
        if (item.transitionOut == PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect.PPStoriesStoryItemTransitionEffectFade) {
            // Fade out: alpha is the time left divided by the fade length, so it falls toward 0 on
            // the item's last frames.
            alpha = Math.min(alpha, (item.durationMillis - itemMillis) / FADE_MILLIS);
        }
        Bitmap faded = frame;
        if (alpha < 1) {
            faded = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(faded);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint();
            paint.setAlpha(Math.max(0, Math.round(alpha * 255)));
            canvas.drawBitmap(frame, 0, 0, paint);
        }

        // Timestamps come from the story-wide count, so items follow one another: frame 45 at 30
        // fps is stamped 1500 ms.
        m_encoder.queueFrame(faded, m_frameCount * 1000 / m_story.framesPerSecond);
        m_frameCount++;
        // Polls every 10 ms, so only a few full-size frame bitmaps are held at once.
        while (m_encoder.getActiveBitmaps() > MAX_QUEUED_FRAMES) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) { }
        }
        // About once a second of story time.
        if (m_frameCount % m_story.framesPerSecond == 0) {
            // Rendered story time over the total, as a percentage: 300 frames at 30 fps are 10000
            // ms, a quarter of 40000 ms, giving 25.
            m_callback.onProgressUpdate(Math.min(100f, 100f * m_frameCount * 1000 / m_story.framesPerSecond / m_storyDurationMillis));
        }
    }

    /** The item's crop of the source, turned by its rotation and scaled to cover the story frame. */
    private Bitmap coverFrame(final Bitmap source, final PPStoriesStoryItem item) {
        Bitmap turned = source;
        if (item.rotation % 360 != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(item.rotation);
            turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
        }
        // Crop fractions become pixels of the turned picture: 0.25 to 0.75 of an 800 px width is
        // 200 to 600.
        Rect crop = new Rect(Math.round(item.crop.left * turned.getWidth()), Math.round(item.crop.top * turned.getHeight()),
                Math.round(item.crop.right * turned.getWidth()), Math.round(item.crop.bottom * turned.getHeight()));
        // The larger scale makes the crop cover the whole frame; a 400 by 400 crop in a 1080 by
        // 1920 frame scales by 4.8 to 1920 by 1920, centred with 420 px cut from each side.
        float scale = Math.max((float) m_story.width / crop.width(), (float) m_story.height / crop.height());
        float width = crop.width() * scale;
        float height = crop.height() * scale;

        Bitmap frame = Bitmap.createBitmap(m_story.width, m_story.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(turned, crop, new RectF((m_story.width - width) / 2, (m_story.height - height) / 2,
                (m_story.width + width) / 2, (m_story.height + height) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return frame;
    }
}
