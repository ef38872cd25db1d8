package com.zennerix.util.media.geofilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import com.zennerix.model.common.Counter;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoUtil;
import com.zennerix.util.media.CompassVideoEncoder;
import com.zennerix.util.media.JCVideoFramesDecoder;
import com.zennerix.util.media.VideoWritingUtil;

import java.io.File;
import java.util.Date;

public class GeofilterVideoWriter {

    private static final String TAG = "GeofilterVideoWriter";

    private boolean m_cancelProcessingVideo = false;
    private boolean m_processingVideo = false;

    /**
     * Returns immediately; all decoding and encoding runs on a new thread, and results arrive only
     * through videoWritingCallback.
     */
    public void overlayGeofilterInVideo(final Context context, final String videoInputPath, final String videoOutputPath,
                                        final Size parentViewSize, final Bitmap geofilterBitmap, final Rect geofilterInParentRect,
                                        final VideoWritingUtil.VideoWritingUtilCallback videoWritingCallback) {

        // Flags are reset on every call, so one instance shares them across overlapping calls.
        m_cancelProcessingVideo = false;
        m_processingVideo = true;

        final long startTime = new Date().getTime();

        // scale the output so its longest side is MAX_VIDEO_CROP_SIZE, keeping the parent view's aspect ratio
        final int MAX_VIDEO_CROP_SIZE = 1280;
        final int parentLargestSize = Math.max(parentViewSize.getHeight(), parentViewSize.getWidth());
        final int parentSmallestSize = Math.min(parentViewSize.getHeight(), parentViewSize.getWidth());

        // Example: a 1080x1920 parent gives videoScale 1280 / 1920 = 0.6667 and an output of
        // 1280x720. Width always holds the longest side here; frames swap it later for portrait.
        final float videoScale = (float)MAX_VIDEO_CROP_SIZE / (float)parentLargestSize;
        final int scale_OutWidth = MAX_VIDEO_CROP_SIZE;
        final int scale_OutHeight = Math.round((float)parentSmallestSize * videoScale);
        final Size outputVideoSize = new Size(scale_OutWidth, scale_OutHeight);

        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                final GeofilterVideoEncoder geofilterVideoEncoder = new GeofilterVideoEncoder(
                        new CompassVideoEncoder.ICompassVideoEncoderCallback() {
                            @Override
                            public void onEncodingComplete(final File noSoundOutputFile) {
                                Log.i(TAG, "(DECODE_DEBUG) Total Geofilter Processing time in ms: " + (new Date().getTime() - startTime));

                                // add the sound track of the input video to the new video
                                VideoUtil.addSoundToVideo(context, noSoundOutputFile.getAbsolutePath(), videoInputPath,
                                        new VideoUtil.VideoEditingCallback() {
                                    @Override
                                    public void onSuccess(final String finalOutputPath) {
                                        // The input video is deleted only after the sound merge
                                        // succeeds; on failure both the input and the silent
                                        // intermediate file remain. Deletion also happens when
                                        // cancelled.
                                        new File(videoInputPath).delete(); //delete the original video file
                                        noSoundOutputFile.delete(); //delete the intermediate video without sound
                                        // Cancellation suppresses the callback but not the file
                                        // work above it.
                                        if (videoWritingCallback != null && !m_cancelProcessingVideo) {
                                            videoWritingCallback.onSuccess(finalOutputPath);
                                        }
                                    }
                                    @Override
                                    public void onFailed(final String processingOutputFilePath, final String failedMessage) {
                                        if (videoWritingCallback != null && !m_cancelProcessingVideo) {
                                            videoWritingCallback.onFailure(processingOutputFilePath, failedMessage);
                                        }
                                    }
                                });
                            }
                        });

                final Counter frameCounter = new Counter();

                //frame rate
                final int frameRate = (int)VideoUtil.getVideoFrameRate(context, videoInputPath);

                // duration
                final long videoFileDurationMilliseconds = VideoUtil.getVideoFileDurationMilliseconds(context, videoInputPath);

                //rotation: This is rotation required to correctly display the camera image frame (ie: 90 for vertical people)
                final float videoRotation = VideoUtil.getVideoFileRotation(context, videoInputPath);

                //calculate how many frames total..
                int frame_totalFrames = (int)((double)videoFileDurationMilliseconds/1000.0 * frameRate);

                // geofilter will respect the same rotation as the camera frame...
                Bitmap rotatedGeofilterBitmap = ImageUtil.rotateBitmap(geofilterBitmap, -videoRotation);

                final JCVideoFramesDecoder framesDecoder = new JCVideoFramesDecoder(context, videoInputPath);
                framesDecoder.startDecodingWithListener(new JCVideoFramesDecoder.JCVideoFramesDecoderListener() {
                    @Override
                    public void onNextFrameBitmap(Bitmap video_frame, final long frameTimeMillis, final long frameDurationMillis) {
                        // Null frames are skipped entirely. They are not counted and cannot start
                        // the encoder, so count == 0 stays true until the first real frame.
                        if (video_frame == null) {
                            return;
                        }

                        // resize the bitmap to the output dimensions, swapping them for portrait frames
                        final int outWidth = video_frame.getWidth()>video_frame.getHeight()?
                                outputVideoSize.getWidth() : outputVideoSize.getHeight();
                        // Example: a 1920x1080 frame gets 1280x720 and a 1080x1920 frame gets
                        // 720x1280. A square frame takes the portrait branch because width is not
                        // greater than height.
                        final int outHeight = video_frame.getWidth()>video_frame.getHeight()?
                                outputVideoSize.getHeight() : outputVideoSize.getWidth();

                        // bitmap will be portrait or landscape dimentions
                        video_frame = ImageUtil.scaleAspectFillBitmap(video_frame, outWidth, outHeight);
                        Log.i(TAG, "(DECODE_DEBUG) video_frame outWidth:" + outWidth + "  outHeight:" + outHeight);

                        // The encoder is started lazily on the first non-null frame because its
                        // size comes from that frame's scaled dimensions. Later frames reach the
                        // same size only if they share its orientation.
                        if (frameCounter.count == 0) {

                            // Rotation is rounded to whole degrees for the encoder, the same value
                            // the overlay uses.
                            geofilterVideoEncoder.startEncoding(frameRate, 1000000 * 5, outWidth, outHeight,
                                    Math.round(videoRotation), new File(videoOutputPath));
                        }

                        frameCounter.count++;

                        // draw the geofilter at the correct position/size in the frame.
                        overlayGeofilterBitmapInVideoFrame(rotatedGeofilterBitmap, video_frame,
                                parentViewSize, geofilterInParentRect, Math.round(videoRotation));
                        Log.i(TAG, "(DECODE_DEBUG) video_frame final bitmap width:" + video_frame.getWidth()+ "   final bitmap height:" + video_frame.getHeight());
                        // send final frame bitmap to geofilterVideoEncoder
                        geofilterVideoEncoder.queueFrame(video_frame, frameTimeMillis);

                        // Back-pressure: the decoder thread blocks until the encoder holds at most
                        // two bitmaps. Without it, every decoded frame would stay in memory while
                        // the encoder lags. An interrupt is swallowed, so the loop keeps polling.
                        while (geofilterVideoEncoder.getActiveBitmaps() > 2) {
                            //wait until a bitmap finishes encoding before processing the next
                            //this stops the # of bitmaps in the encoder buffer from growing out of control
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {}
                        }

                        // If frame_totalFrames is 0, the float division gives Infinity and
                        // Math.min clamps progress to 1. Progress is capped at 1 when the
                        // duration-based estimate undercounts frames.
                        final float progress = Math.min((float)frameCounter.count / (float)frame_totalFrames, 1);
                        // Progress is posted to the main thread, and cancellation is checked there
                        // at delivery time, not when it is queued.
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (videoWritingCallback != null && !m_cancelProcessingVideo) {
                                    videoWritingCallback.onProgressUpdate(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDecodeComplete() {
                        // Cleared when decoding ends, while the encoder may still be draining
                        // frames.
                        m_processingVideo = false;

                        // when decoding is complete we still may have frames waiting to encode, wait before closing the encoder!
                        while (geofilterVideoEncoder.getActiveBitmaps() > 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "GeofilterVideoWriter: Error when encoding last frames: " + e.getLocalizedMessage());
                                // An interrupt ends the wait early, and stopEncoding then runs
                                // regardless of the bitmaps still pending.
                                break;
                            }
                        }
                        geofilterVideoEncoder.stopEncoding();
                    }

                    @Override
                    public void onDecodeFailed(String errorMessage) {
                        // The encoder is left unstopped: stopping it would merge the sound and
                        // delete the input video as on success.
                        m_processingVideo = false;
                        if (videoWritingCallback != null && !m_cancelProcessingVideo) {
                            videoWritingCallback.onFailure(videoInputPath, errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Overlays a Geofilter Bitmap into a Camera Video Frame at the correct postion and scaled relative.
     * It figures out scaling and positioning of the geofilter based on the geofilterInParentRect, parentViewSize arguments.
     * Draws the bitmap on the videoFrame argument (which is our output!)
     */
    private void overlayGeofilterBitmapInVideoFrame(final Bitmap rotatedGeofilterBitmap, final Bitmap videoFrame,
                                                    final Size parentViewSize, final Rect geofilterInParentRect,
                                                    final int videoRotation) {

        // Only exactly 90, -90 or 270 takes the swapped path; 0 and 180 use the layout below
        // unchanged.
        if (videoFrame == null) {
            return;
        }
        // geofilterInParentRect - geofilter position and size relative to the parentViewSize


        // support for portrait/landscape video is done here. geofilterInParentRect(W,H) is based on P/L parentViewSize(W,H)
        // we scale it to the actual scaled frame size.
        if (videoRotation == 90 || videoRotation == -90 || videoRotation == 270) {
            // if the video is vertical then flip the parent size
            overlayRotatedGeofilterBitmapInVideoFrame(rotatedGeofilterBitmap, videoFrame, parentViewSize, geofilterInParentRect, videoRotation);
            return;
        }

        //frame-size: size of our scaled video frame
        final SizeF frameSize = new SizeF(videoFrame.getWidth(), videoFrame.getHeight());

        //parent-size: size of the view that geofilterInParentRect is relative to
        SizeF parentSize = new SizeF(parentViewSize.getWidth(), parentViewSize.getHeight());

        //parentSizeForAdjusting: parent size used to normalize the geofilter position
        SizeF parentSizeForAdjusting = new SizeF(parentViewSize.getWidth(), parentViewSize.getHeight());

        float scaleFrameToParent = 1;
        float frameOffsetX = 0;
        float frameOffsetY = 0;
        float scaleCorrection_yDifferentAspectY = 1;

        // Example: a 1280x720 frame over a 1600x1080 parent gives y 0.6667 and x 0.8, so scale
        // 0.6667. frameOffsetX is (1280 - 1066.67) / 2 = 106.67 and the correction is 1066.67 /
        // 1280 = 0.8333. A left of 800 then maps to 106.67 + 0.5 * 0.8333 * 1280 = 640, the frame
        // centre.
        float yAspectDiff = frameSize.getHeight()/parentSize.getHeight();
        float xAspectDiff = frameSize.getWidth()/parentSize.getWidth();
        // scale by the smaller ratio and center the parent area inside the frame
        if (yAspectDiff > xAspectDiff) {
            scaleFrameToParent = xAspectDiff;
            frameOffsetY = (frameSize.getHeight() - parentSize.getHeight() * scaleFrameToParent) / 2;

        } else {
            scaleFrameToParent = yAspectDiff;
            frameOffsetX = (frameSize.getWidth() - parentSize.getWidth() * scaleFrameToParent) / 2;

            // shrink the X position to the part of the frame not taken by the horizontal offsets
            scaleCorrection_yDifferentAspectY = (frameSize.getWidth() - frameOffsetX*2) / frameSize.getWidth();
        }

        // convert X/Y values found in geofilterInParentRect into locations of a frameSize rectangle.
        float screenPercentageX = 0;
        float screenPercentageY = 0;
        screenPercentageX = (geofilterInParentRect.left/ parentSizeForAdjusting.getWidth()) * scaleCorrection_yDifferentAspectY;
        screenPercentageY = (geofilterInParentRect.top/ parentSizeForAdjusting.getHeight());

        final float frameRect_X = frameOffsetX+screenPercentageX*(frameSize.getWidth());
        final float frameRect_Y = frameOffsetY+screenPercentageY*(frameSize.getHeight());

        // Size is scaled by scaleFrameToParent directly, not through the percentage and correction
        // used for the position.
        final float frameRect_Width = geofilterInParentRect.width() * scaleFrameToParent;
        final float frameRect_Height = geofilterInParentRect.height() * scaleFrameToParent;

        // draw the bitmap into Frame at the same relative position
        Canvas canvas = new Canvas(videoFrame);

        // The Canvas draws straight into videoFrame, so the frame is modified in place. Android's
        // Canvas requires that bitmap to be mutable.
        Paint paint = new Paint();

        // The whole geofilter bitmap is stretched into the destination rect, so the drawn aspect
        // ratio follows geofilterInParentRect, not the bitmap.
        Rect srcRect = new Rect(0, 0, rotatedGeofilterBitmap.getWidth(), rotatedGeofilterBitmap.getHeight());
        RectF frame_geofilterInFrameRect= new RectF(frameRect_X, frameRect_Y,
                frameRect_X+frameRect_Width, frameRect_Y+frameRect_Height);

        canvas.drawBitmap(rotatedGeofilterBitmap, srcRect, frame_geofilterInFrameRect, paint);
    }

    /**
     * Turns the parent and the rect back by the video's rotation so portrait video reuses the
     * landscape maths. Example: in a 1080x1920 parent, which becomes 1920x1080, left 100, top 300,
     * right 400, bottom 500 becomes left 300, top 680, right 500, bottom 980 at rotation 90, and
     * left 1420, top 100, right 1620, bottom 400 at rotation 270.
     */
    private void overlayRotatedGeofilterBitmapInVideoFrame(final Bitmap rotatedGeofilterBitmap, final Bitmap videoFrame,
                                                           final Size parentViewSize, final Rect geofilterInParentRect,
                                                           final int videoRotation) {

        if (videoFrame == null) {
            return;
        }
        // same as overlayGeofilterBitmapInVideoFrame except the parentViewSize is swapped W/H and geofilterInParentRect rotated so we can
        // use the same layout/calculations

        // create a new L parent with swapped values
        final Size rotatedParentViewSize = new Size(parentViewSize.getHeight(), parentViewSize.getWidth());

        // rotate X/Y/W/H of geofilterInParentRect from actual portrait video view to our swapped-landscape dimensions, against the video's rotation
        final Rect geofilterInRotatedParentRect = (videoRotation == 90)
                ? new Rect(geofilterInParentRect.top, parentViewSize.getWidth() - geofilterInParentRect.right,
                        geofilterInParentRect.bottom, parentViewSize.getWidth() - geofilterInParentRect.left)
                : new Rect(parentViewSize.getHeight() - geofilterInParentRect.bottom, geofilterInParentRect.left,
                        parentViewSize.getHeight() - geofilterInParentRect.top, geofilterInParentRect.right);


        //frame-size: size of our scaled video frame
        final SizeF frameSize = new SizeF(videoFrame.getWidth(), videoFrame.getHeight());


        //parent-size: size of the view that geofilterInParentRect is relative to (swapped W/H)
        SizeF parentSize = new SizeF(rotatedParentViewSize.getWidth(), rotatedParentViewSize.getHeight());
        //parentSizeForAdjusting: parent size used to normalize the geofilter position
        SizeF parentSizeForAdjusting = new SizeF(rotatedParentViewSize.getWidth(), rotatedParentViewSize.getHeight());

        float scaleFrameToParent = 1;
        float frameOffsetX = 0;
        float frameOffsetY = 0;
        float scaleCorrection_yDifferentAspectY = 1;

        float yAspectDiff = frameSize.getHeight()/parentSize.getHeight();
        float xAspectDiff = frameSize.getWidth()/parentSize.getWidth();
        // scale by the smaller ratio and center the parent area inside the frame
        if (yAspectDiff > xAspectDiff) {
            // In this swapped layout the correction applies to Y, where the offset lies; X is left
            // uncorrected.
            scaleFrameToParent = xAspectDiff;
            frameOffsetY = (frameSize.getHeight() - parentSize.getHeight() * scaleFrameToParent) / 2;

            // fix positioning and scale due to the differently-scaled X/Y.
            scaleCorrection_yDifferentAspectY = (frameSize.getHeight() - frameOffsetY*2) / frameSize.getHeight();

        } else {
            scaleFrameToParent = yAspectDiff;
            frameOffsetX = (frameSize.getWidth() - parentSize.getWidth() * scaleFrameToParent) / 2;
        }

        // convert X/Y values found in geofilterInParentRect into locations of a frameSize rectangle.
        float screenPercentageX = 0;
        float screenPercentageY = 0;
        screenPercentageX = (geofilterInRotatedParentRect.left/ parentSizeForAdjusting.getWidth());
        screenPercentageY = (geofilterInRotatedParentRect.top/ parentSizeForAdjusting.getHeight()) * scaleCorrection_yDifferentAspectY;

        final float frameRect_X = frameOffsetX+screenPercentageX*(frameSize.getWidth());
        final float frameRect_Y = frameOffsetY+screenPercentageY*(frameSize.getHeight());

        final float frameRect_Width = geofilterInRotatedParentRect.width() * scaleFrameToParent; //use the actual width value (not normalized)
        final float frameRect_Height = geofilterInRotatedParentRect.height() * scaleFrameToParent;

        // draw the bitmap into Frame at the same relative position
        Canvas canvas = new Canvas(videoFrame);

        Paint paint = new Paint();

        Rect srcRect = new Rect(0, 0, rotatedGeofilterBitmap.getWidth(), rotatedGeofilterBitmap.getHeight());
        RectF frame_geofilterInFrameRect= new RectF(frameRect_X, frameRect_Y,
                frameRect_X+frameRect_Width, frameRect_Y+frameRect_Height);

        canvas.drawBitmap(rotatedGeofilterBitmap, srcRect, frame_geofilterInFrameRect, paint);
    }

    /**
     * Cancelling only sets a flag that suppresses callbacks. Decoding, encoding, the sound merge
     * and file deletion all still run to completion.
     */
    public void cancelWrittingGeofilter() {
        m_cancelProcessingVideo = true;
    }
}
