package com.zennerix.util.media;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encodes queued bitmaps, each with its time, into an H.264 MP4 file without sound. Frames are
 * encoded in order on the encoder's own thread; getActiveBitmaps counts those queued and not yet
 * encoded, so a producer can wait for it to drop. After stopEncoding the callback gets the output
 * file, which does not exist when encoding failed or no frame came, and is null when encoding was
 * never started.
 */
public class CompassVideoEncoder {
    private static final String TAG = "CompassVideoEncoder";
    private static final long TIMEOUT_US = 10000;
    /** How often draining at the end waits TIMEOUT_US for the end of stream: 3 seconds. */
    private static final int END_OF_STREAM_TRIES = 300;

    public interface ICompassVideoEncoderCallback {
        void onEncodingComplete(final File outputFile);
    }

    private final ICompassVideoEncoderCallback m_callback;
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
    private final AtomicInteger m_activeBitmaps = new AtomicInteger();

    private MediaCodec m_codec;
    private MediaMuxer m_muxer;
    private int m_trackIndex = -1;
    private File m_outputFile;
    private int m_width;
    private int m_height;
    private long m_lastPresentationTimeUs;
    private boolean m_failed;

    public CompassVideoEncoder(final ICompassVideoEncoderCallback callback) {
        m_callback = callback;
    }

    /**
     * Rotation only tags the file; the frames are stored as given. Odd sizes are cut down by one,
     * as the encoder needs even ones.
     */
    public void startEncoding(final int frameRate, final int bitRate, final int width, final int height,
                              final int rotation, final File outputFile) {
        m_outputFile = outputFile;
        m_width = width & ~1;
        m_height = height & ~1;
        m_executor.execute(() -> {
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.max(1, frameRate));
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height * 3 / 2);
                m_codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                m_codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                m_codec.start();
                m_muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                m_muxer.setOrientationHint(rotation);
            } catch (Exception e) {
                fail(e);
            }
        });
    }

    /**
     * The bitmap is scaled to the encoding size when it differs. Frames queued before
     * startEncoding or after a failure are dropped.
     */
    public void queueFrame(final Bitmap frame, final long frameTimeMillis) {
        m_activeBitmaps.incrementAndGet();
        m_executor.execute(() -> {
            try {
                if (m_codec != null && !m_failed) {
                    m_lastPresentationTimeUs = frameTimeMillis * 1000;
                    encode(frame, false);
                }
            } catch (Exception e) {
                fail(e);
            }
            m_activeBitmaps.decrementAndGet();
        });
    }

    public int getActiveBitmaps() {
        return m_activeBitmaps.get();
    }

    /**
     * Encodes what is still queued, closes the file and calls back on the encoder's thread.
     */
    public void stopEncoding() {
        m_executor.execute(() -> {
            try {
                if (m_codec != null && !m_failed) {
                    encode(null, true);
                }
            } catch (Exception e) {
                fail(e);
            }
            release();
            if (m_outputFile != null && (m_failed || m_trackIndex < 0)) {
                m_outputFile.delete();
            }
            m_callback.onEncodingComplete(m_outputFile);
        });
        m_executor.shutdown();
    }

    private void fail(final Exception e) {
        Log.e(TAG, "ERROR: video encoding failed: " + e);
        m_failed = true;
    }

    /** Queues one frame, or the end of stream when frame is null, and takes the output so far. */
    private void encode(final Bitmap frame, final boolean endOfStream) {
        int inputIndex;
        while ((inputIndex = m_codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        int size = frame == null ? 0 : fillInput(inputIndex, frame);
        m_codec.queueInputBuffer(inputIndex, 0, size, m_lastPresentationTimeUs,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        drain(endOfStream);
    }

    private void drain(final boolean untilEndOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int tries = 0;
        while (tries < END_OF_STREAM_TRIES) {
            int outputIndex = m_codec.dequeueOutputBuffer(info, untilEndOfStream ? TIMEOUT_US : 0);
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                m_trackIndex = m_muxer.addTrack(m_codec.getOutputFormat());
                m_muxer.start();
            } else if (outputIndex >= 0) {
                ByteBuffer data = m_codec.getOutputBuffer(outputIndex);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && m_trackIndex >= 0) {
                    m_muxer.writeSampleData(m_trackIndex, data, info);
                }
                m_codec.releaseOutputBuffer(outputIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEndOfStream) {
                return;
            } else {
                tries++;
            }
        }
    }

    /**
     * Writes the frame as YUV 4:2:0 (BT.601) into the input image, or as planar YUV into the input
     * buffer where the codec gives no image. Returns the byte count.
     */
    private int fillInput(final int inputIndex, final Bitmap frame) {
        Bitmap scaled = frame.getWidth() == m_width && frame.getHeight() == m_height ? frame
                : Bitmap.createScaledBitmap(frame, m_width, m_height, true);
        int[] argb = new int[m_width * m_height];
        scaled.getPixels(argb, 0, m_width, 0, 0, m_width, m_height);

        Image image = m_codec.getInputImage(inputIndex);
        ByteBuffer buffer = image == null ? m_codec.getInputBuffer(inputIndex) : null;
        int planeOffset = 0;
        for (int plane = 0; plane < 3; plane++) {
            int shift = plane == 0 ? 0 : 1;
            int planeWidth = m_width >> shift;
            int planeHeight = m_height >> shift;
            int rowStride = image == null ? planeWidth : image.getPlanes()[plane].getRowStride();
            int pixelStride = image == null ? 1 : image.getPlanes()[plane].getPixelStride();
            ByteBuffer out = image == null ? buffer : image.getPlanes()[plane].getBuffer();
            for (int y = 0; y < planeHeight; y++) {
                for (int x = 0; x < planeWidth; x++) {
                    int color = argb[(y << shift) * m_width + (x << shift)];
                    int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
                    int value = plane == 0 ? ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16
                            : plane == 1 ? ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128
                            : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    out.put(planeOffset + y * rowStride + x * pixelStride, (byte) value);
                }
            }
            if (image == null) {
                planeOffset += planeWidth * planeHeight;
            }
        }
        return m_width * m_height * 3 / 2;
    }

    private void release() {
        try {
            if (m_codec != null) {
                try {
                    m_codec.stop();
                } finally {
                    m_codec.release();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: releasing video encoder: " + e);
        }
        try {
            if (m_muxer != null) {
                try {
                    if (m_trackIndex >= 0) {
                        m_muxer.stop();
                    }
                } finally {
                    m_muxer.release();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: closing video file: " + e);
            m_failed = true;
        }
    }
}
