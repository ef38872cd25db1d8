package com.zennerix.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.zennerix.util.VideoUtil;

import java.io.File;

/**
 * Reads a video's frames one by one at its frame rate. MediaMetadataRetriever hands frames turned
 * upright, so each is turned back by the video's rotation: frames come in the stored orientation,
 * which the rotation tag of the file describes. Decoding runs on the calling thread.
 */
public class JCVideoFramesDecoder {

    /**
     * A frame the retriever can't give arrives as null. After the last frame either
     * onDecodeComplete or, when the file can't be read, onDecodeFailed is called.
     */
    public interface JCVideoFramesDecoderListener {
        void onNextFrameBitmap(Bitmap frame, final long frameTimeMillis, final long frameDurationMillis);
        void onDecodeComplete();
        void onDecodeFailed(final String errorMessage);
    }

    private final Context m_context;
    private final String m_videoPath;

    public JCVideoFramesDecoder(final Context context, final String videoPath) {
        m_context = context;
        m_videoPath = videoPath;
    }

    public void startDecodingWithListener(final JCVideoFramesDecoderListener listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(m_context, Uri.fromFile(new File(m_videoPath)));
            long durationMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Matrix unrotate = new Matrix();
            unrotate.postRotate(rotation == null ? 0 : -Float.parseFloat(rotation));
            long frameDurationMillis = 1000 / Math.max(1, VideoUtil.getVideoFrameRate(m_context, m_videoPath));

            for (long time = 0; time < durationMillis; time += frameDurationMillis) {
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null && !unrotate.isIdentity()) {
                    frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), unrotate, true);
                }
                listener.onNextFrameBitmap(frame, time, frameDurationMillis);
            }
        } catch (RuntimeException e) {
            listener.onDecodeFailed("Could not read video frames: " + e.getLocalizedMessage());
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) { }
        }
        listener.onDecodeComplete();
    }
}
