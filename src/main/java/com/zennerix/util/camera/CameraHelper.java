/*
 * Drives a camera through open, session, capture and close, and keeps the device, session, preview
 * request and image reader as shared state that must be set in that order. openCamera picks the
 * camera and sizes, the open callback starts the preview session, and that session's configured
 * callback sends the repeating preview request. A still goes from takeSnapshot through
 * onImageAvailable or snapshotFromPreview to processPicture, which overlays and saves it; both
 * paths are guarded by m_snapshotPending, so only the first result is processed. A finished
 * recording comes back through onCameraVideoRecordFinished and ends in onVideoReady, either
 * directly, after a fix-up pass, or after writeCompassVideo redraws its frames. Size and rotation
 * helpers turn sensor-oriented sizes into display-oriented ones.
 */
package com.zennerix.util.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zennerix.Constants;
import com.zennerix.UserData;
import com.zennerix.model.geofilter.GeofilterApplyData;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoUtil;
import com.zennerix.util.media.CompassVideoEncoder;
import com.zennerix.util.media.JCVideoFramesDecoder;
import com.zennerix.view.AutoFitTextureView;
import com.zennerix.view.camera.CompassView;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The camera2 side of the camera screens: opens the back or front camera, shows its preview on an
 * AutoFitTextureView, takes a still to a file and records video through CameraVideoHelper. Flash
 * mode and facing are kept in the preferences. Camera callbacks run on the main thread, pictures
 * are decoded and saved on new threads. When a still capture yields no image within
 * SNAPSHOT_TIMEOUT_MILLIS, the preview frame on the TextureView is taken instead.
 */
public class CameraHelper implements CameraVideoHelper.CameraVideoRecordCallback {
    private static final String TAG = "CameraHelper";

    /**
     * Posted in takeSnapshot and removed by whichever of onImageAvailable or snapshotFromPreview
     * handles the picture first.
     */
    private static final long SNAPSHOT_TIMEOUT_MILLIS = 3000;
    /**
     * Bounds used by chooseSize: preview and video sizes with a larger width or height are
     * skipped, with width compared in sensor orientation.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private static final int COMPASS_VIDEO_BIT_RATE = 4000000;
    /** Frames waiting in the encoder before decoding waits for it. */
    private static final int MAX_QUEUED_FRAMES = 2;

    /**
     * Order matters, because nextFlashMode cycles by ordinal. The names are stored in the
     * preferences, so renaming a constant makes valueOf in the constructor throw for an old saved
     * name.
     */
    public enum FlashMode {
        FlashModeSlashOff,
        FlashModeFlashOn,
        FlashModeFlashAuto
    }

    /**
     * All calls come on the main thread. A photo reports preview and upload with the same file
     * name; a null file name means the picture could not be saved.
     */
    public interface CameraSessionListener {
        /**
         * Receives a CameraDevice.StateCallback error code: the camera's own code,
         * ERROR_CAMERA_DEVICE when opening throws, or ERROR_CAMERA_SERVICE when the preview
         * session cannot be configured.
         */
        void onCameraError(final int error);
        void onCameraDisconnected();
        void onSnapshotSucceeded();
        void onSnapshotFailed();
        /**
         * previewBitmap is the photo with the compass drawn but without any geofilter.
         */
        void onPhotoReadyForPreview(final String imageFilename, final Bitmap previewBitmap);
        /**
         * localPhotoId is the last path segment of the media store row, or an empty string when
         * the file was not saved or not registered.
         */
        void onPhotoReadyForUpload(final String imageFilename, final String localPhotoId);
        void cameraRecordVideoStarted();
        /**
         * Reports progress of the compass re-encode as frame time over recording length, capped at
         * 1.
         */
        void onVideoProcessingProgress(final float progress);
        /**
         * A null filename with length 0 reports a failed recording outside story mode.
         */
        void onVideoReadyForPreview(final String videoFilename, final long videoLengthMillis);
        void onVideoReadyForUpload(final String videoFilename, final long videoLengthMillis, final GeofilterApplyData geofilterApplyData);
    }

    /**
     * Main-looper handler on which camera, session, capture and image callbacks arrive and on
     * which the snapshot timeout is posted.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so removeCallbacks can cancel the timeout posted in
     * takeSnapshot; a new lambda each time would not match the posted one.
     */
    private final Runnable m_snapshotFromPreview = this::snapshotFromPreview;
    private final CameraVideoHelper m_cameraVideoHelper;
    private final SharedPreferences m_prefs;
    /** The story's camera: always the front one, facing not kept, videos handed over as recorded. */
    private final boolean m_storyMode;

    private FragmentActivity m_activity;
    private CameraSessionListener m_listener;
    private View m_cameraBaseView;
    private CompassView m_compassView;
    private GeofilterOverlaySwipeView m_geofilterOverlayView;
    /**
     * Loaded from the preferences in the constructor and written back on every change.
     */
    private FlashMode m_flashMode;
    private boolean m_frontFacing;

    private CameraManager m_cameraManager;
    private CameraCharacteristics m_characteristics;
    private CameraDevice m_cameraDevice;
    private CameraCaptureSession m_captureSession;
    /**
     * Kept so updatePreview can send the preview request again with a new flash mode or zoom,
     * without recreating the session.
     */
    private CaptureRequest.Builder m_previewRequestBuilder;
    /**
     * Null when the camera was opened with videoOnly or after closeCamera; takeSnapshot then falls
     * back to the preview frame.
     */
    private ImageReader m_imageReader;
    private AutoFitTextureView m_textureView;
    /** In the sensor's orientation. */
    private Size m_previewSize;
    /**
     * Crop region on the sensor's active array, set by onZoomUpdated; while it is null, requests
     * carry no crop region of their own.
     */
    private Rect m_zoomRect;
    /**
     * True from the openCamera call until onOpened, and cleared by closeCamera or a failed open;
     * it blocks a second open meanwhile.
     */
    private boolean m_opening;
    /**
     * Set by takeSnapshot and cleared by whichever of onImageAvailable or snapshotFromPreview
     * takes the picture, so one snapshot yields at most one processPicture.
     */
    private boolean m_snapshotPending;
    /**
     * Both values are captured when recording starts, so the finish callback uses the settings of
     * that recording even if the display turned meanwhile.
     */
    private boolean m_recordingForCompass;
    private int m_recordingRotation;

    public CameraHelper(final FragmentActivity activity) {
        this(activity, false);
    }

    /**
     * Story mode forces the front camera for this helper only; the saved facing preference is left
     * untouched.
     */
    public CameraHelper(final FragmentActivity activity, final boolean storyMode) {
        m_activity = activity;
        m_storyMode = storyMode;
        m_cameraVideoHelper = new CameraVideoHelper(this);
        m_prefs = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing preference falls back to the name of FlashModeSlashOff.
        m_flashMode = FlashMode.valueOf(m_prefs.getString(Constants.PREF_CAMERA_FLASH, FlashMode.FlashModeSlashOff.name()));
        m_frontFacing = storyMode || m_prefs.getBoolean(Constants.PREF_CAMERA_FACING, false);
    }

    public void setCameraSessionListener(final CameraSessionListener listener) {
        m_listener = listener;
    }

    /** The view the preview fills; overlays are placed by their position on it. */
    public void setCameraBaseView(final View cameraBaseView) {
        m_cameraBaseView = cameraBaseView;
    }

    /** A compass view is drawn into photos and videos; null draws none. */
    public void setCompassView(final CompassView compassView) {
        m_compassView = compassView;
    }

    /** Its current geofilter is drawn into photos that are uploaded without approval. */
    public void setGeofilterOverlayView(final GeofilterOverlaySwipeView geofilterOverlayView) {
        m_geofilterOverlayView = geofilterOverlayView;
    }

    public FlashMode getFlashMode() {
        return m_flashMode;
    }

    /** Off, on, auto, and round again. */
    public void nextFlashMode() {
        // Example: FlashModeFlashAuto has ordinal 2, so (2 + 1) % 3 = 0 gives FlashModeSlashOff.
        m_flashMode = FlashMode.values()[(m_flashMode.ordinal() + 1) % FlashMode.values().length];
        m_prefs.edit().putString(Constants.PREF_CAMERA_FLASH, m_flashMode.name()).apply();
        // Resends the preview at once; a still capture reads the mode again through
        // setRequestOptions.
        updatePreview();
    }

    /** Takes effect at the next openCamera. */
    public void nextCameraFacing() {
        // Story mode stays on the front camera and does not write the preference.
        if (m_storyMode) {
            return;
        }
        m_frontFacing = !m_frontFacing;
        m_prefs.edit().putBoolean(Constants.PREF_CAMERA_FACING, m_frontFacing).apply();
    }

    /**
     * Opens the camera of the current facing for a preview on textureView, whose surface texture
     * must be available. With videoOnly no still capture is prepared. Does nothing while a
     * camera is open or opening.
     */
    public void openCamera(final int width, final int height, final FragmentActivity activity,
                           final AutoFitTextureView textureView, final boolean videoOnly) {
        // While a device is open or still opening the call does nothing, so callers must call
        // closeCamera before a new facing can take effect.
        if (activity == null || m_cameraDevice != null || m_opening) {
            return;
        }
        m_activity = activity;
        m_textureView = textureView;
        m_cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            for (String id : m_cameraManager.getCameraIdList()) {
                Integer facing = m_cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first id becomes the fallback, and any later id whose facing matches
                // m_frontFacing replaces it, so the last matching camera wins. With no match, the
                // first camera is used. Example: with ids A (back) then B (front) and front
                // wanted, A is taken first and B replaces it.
                if (cameraId == null || (facing != null && (facing == CameraCharacteristics.LENS_FACING_FRONT) == m_frontFacing)) {
                    cameraId = id;
                }
            }
            // Only an empty id list leads here; the catch below handles the thrown exception like
            // any other open failure.
            if (cameraId == null) {
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No camera");
            }
            m_characteristics = m_cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = m_characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The view size is turned into sensor orientation so it can be compared with output
            // sizes. Example: a 1080x1920 portrait view with a 90-degree sensor at ROTATION_0
            // becomes 1920x1080.
            Size viewSize = previewSwapped() ? new Size(height, width) : new Size(width, height);
            // Without a stream configuration map the view size itself is used as the preview size.
            m_previewSize = map == null ? viewSize : chooseSize(map.getOutputSizes(SurfaceTexture.class), viewSize);
            if (!videoOnly) {
                // The still size starts at the preview size and is replaced by any JPEG size with
                // more pixels, so the largest JPEG area wins and shape is ignored. The long casts
                // keep the products out of int arithmetic.
                Size stillSize = m_previewSize;
                if (map != null) {
                    for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                        if ((long) size.getWidth() * size.getHeight() > (long) stillSize.getWidth() * stillSize.getHeight()) {
                            stillSize = size;
                        }
                    }
                }
                // At most 2 images can be held at once; onImageAvailable closes each one right
                // after copying its bytes.
                m_imageReader = ImageReader.newInstance(stillSize.getWidth(), stillSize.getHeight(), ImageFormat.JPEG, 2);
                m_imageReader.setOnImageAvailableListener(this::onImageAvailable, m_handler);
            }
            // The view gets the display-oriented aspect ratio and then the transform for the
            // current rotation; both depend on m_previewSize being set above.
            Size displaySize = displayPreviewSize();
            textureView.setAspectRatio(displaySize.getWidth(), displaySize.getHeight());
            configureTransform(width, height);

            m_opening = true;
            m_cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(final CameraDevice camera) {
                    // closeCamera while opening clears m_opening; the camera is then not kept.
                    if (!m_opening) {
                        camera.close();
                        return;
                    }
                    m_opening = false;
                    m_cameraDevice = camera;
                    // Starts the preview; the session's configured callback then sends the first
                    // repeating request.
                    startClosedCameraSession();
                }

                @Override
                public void onDisconnected(final CameraDevice camera) {
                    // closeCamera only closes the stored device, which is still null while
                    // opening, so the callback's own camera is closed as well.
                    closeCamera();
                    camera.close();
                    if (m_listener != null) {
                        m_listener.onCameraDisconnected();
                    }
                }

                @Override
                public void onError(final CameraDevice camera, final int error) {
                    closeCamera();
                    camera.close();
                    if (m_listener != null) {
                        m_listener.onCameraError(error);
                    }
                }
            }, m_handler);
        } catch (CameraAccessException | SecurityException e) {
            // Failures, including a missing camera permission raised as SecurityException, are
            // reported as ERROR_CAMERA_DEVICE, and m_opening is cleared so a later openCamera can
            // try again.
            Log.e(TAG, "ERROR: could not open the camera: " + e.getLocalizedMessage());
            m_opening = false;
            if (m_listener != null) {
                m_listener.onCameraError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
            }
        }
    }

    /**
     * Clearing m_opening first makes a pending onOpened close its camera. The session is closed
     * before the device and the image reader last. Fields that are already null are skipped, so
     * closing with nothing open does nothing.
     */
    public void closeCamera() {
        m_opening = false;
        closePreviewSession();
        if (m_cameraDevice != null) {
            m_cameraDevice.close();
            m_cameraDevice = null;
        }
        if (m_imageReader != null) {
            m_imageReader.close();
            m_imageReader = null;
        }
    }

    /**
     * Leaves the device open, so startClosedCameraSession can build a new session on it.
     */
    public void closePreviewSession() {
        if (m_captureSession != null) {
            m_captureSession.close();
            m_captureSession = null;
        }
    }

    /**
     * Starts the preview session of the open camera, with the still capture output unless the
     * camera was opened for video only. Recording calls it again once it has closed its session.
     */
    public void startClosedCameraSession() {
        // Without an open device and an available surface texture nothing happens, and no error is
        // reported.
        if (m_cameraDevice == null || m_textureView == null || !m_textureView.isAvailable()) {
            return;
        }
        try {
            SurfaceTexture texture = m_textureView.getSurfaceTexture();
            // Sizes the texture's buffer to the chosen preview size, which the aspect ratio and
            // configureTransform were computed from.
            texture.setDefaultBufferSize(m_previewSize.getWidth(), m_previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            m_previewRequestBuilder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            m_previewRequestBuilder.addTarget(previewSurface);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(previewSurface);
            // The still output must be one of the session's outputs, or takeSnapshot's capture
            // request could not target it.
            if (m_imageReader != null) {
                outputs.add(m_imageReader.getSurface());
            }
            m_cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(final CameraCaptureSession session) {
                    // The camera was closed while the session was being configured, so the late
                    // session is discarded.
                    if (m_cameraDevice == null) {
                        session.close();
                        return;
                    }
                    m_captureSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(final CameraCaptureSession session) {
                    Log.e(TAG, "ERROR: the camera preview session could not be configured");
                    if (m_listener != null) {
                        m_listener.onCameraError(CameraDevice.StateCallback.ERROR_CAMERA_SERVICE);
                    }
                }
            }, m_handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "ERROR: could not start the camera preview: " + e.getLocalizedMessage());
        }
    }

    /** Runs the preview request again with the current flash mode and zoom. */
    private void updatePreview() {
        if (m_captureSession == null) {
            return;
        }
        try {
            m_previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setRequestOptions(m_previewRequestBuilder);
            // No capture callback is given, so preview frames are not observed here.
            m_captureSession.setRepeatingRequest(m_previewRequestBuilder.build(), null, m_handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "ERROR: could not update the camera preview: " + e.getLocalizedMessage());
        }
    }

    private void setRequestOptions(final CaptureRequest.Builder builder) {
        // Flash modes apply only when the camera reports a flash. A null or false
        // FLASH_INFO_AVAILABLE leaves plain auto-exposure whatever m_flashMode says, and
        // FlashModeSlashOff also maps to CONTROL_AE_MODE_ON.
        Boolean hasFlash = m_characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        int aeMode = CameraMetadata.CONTROL_AE_MODE_ON;
        if (Boolean.TRUE.equals(hasFlash) && m_flashMode == FlashMode.FlashModeFlashOn) {
            aeMode = CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
        } else if (Boolean.TRUE.equals(hasFlash) && m_flashMode == FlashMode.FlashModeFlashAuto) {
            aeMode = CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        // Without a zoom rect, the crop region keeps the request template's value.
        if (m_zoomRect != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, m_zoomRect);
        }
    }

    /**
     * Fits the preview buffer to the view: turned with the display in landscape, scaled to fill
     * it.
     */
    public void configureTransform(final int viewWidth, final int viewHeight) {
        // Skipped until openCamera has set the view and the preview size.
        if (m_textureView == null || m_previewSize == null || m_activity == null) {
            return;
        }
        int rotation = m_activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // In landscape, the buffer (preview width and height swapped) is centred on the view and
        // mapped to fill it. It is then scaled up by the larger ratio so the view is covered, e.g.
        // a 1280x720 preview in a 1920x1080 view gives max(1080/720, 1920/1280) = 1.5.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF bufferRect = new RectF(0, 0, m_previewSize.getHeight(), m_previewSize.getWidth());
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / m_previewSize.getHeight(), (float) viewWidth / m_previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // 90 * (rotation - 2) gives -90 degrees for ROTATION_90 and +90 for ROTATION_270.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            // Upside-down portrait needs only a half turn; ROTATION_0 keeps the identity matrix.
            matrix.postRotate(180, centerX, centerY);
        }
        m_textureView.setTransform(matrix);
    }

    /** zoom runs from 1 up to maxZoom, and no further than the camera's digital zoom. */
    public void onZoomUpdated(final float zoom, final float maxZoom) {
        // Needs characteristics from an earlier openCamera; before that, zoom is ignored.
        Rect activeArray = m_characteristics == null ? null : m_characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeArray == null) {
            return;
        }
        Float cameraMaxZoom = m_characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // The level is clamped to the range 1 to min(maxZoom, camera maximum), and a camera that
        // reports no maximum allows no zoom. Example: zoom 3, maxZoom 4 and camera maximum 2 give
        // level 2.
        float level = Math.max(1, Math.min(zoom, Math.min(maxZoom, cameraMaxZoom == null ? 1 : cameraMaxZoom)));
        // Example: a 4000x3000 active array at level 2 gives a 2000x1500 crop from (1000, 750) to
        // (3000, 2250), centred on the sensor.
        int cropWidth = (int) (activeArray.width() / level);
        int cropHeight = (int) (activeArray.height() / level);
        m_zoomRect = new Rect((activeArray.width() - cropWidth) / 2, (activeArray.height() - cropHeight) / 2,
                (activeArray.width() + cropWidth) / 2, (activeArray.height() + cropHeight) / 2);
        updatePreview();
        // The same crop is passed to the video helper for recording.
        m_cameraVideoHelper.onZoomUpdated(m_zoomRect);
    }

    /*
     * Photos
     */

    /**
     * Captures a still. The listener hears onSnapshotSucceeded or onSnapshotFailed, then, for a
     * picture, onPhotoReadyForPreview and onPhotoReadyForUpload.
     */
    public void takeSnapshot() {
        // A second request while a picture is pending is ignored until the first one is processed
        // or has failed.
        if (m_snapshotPending) {
            return;
        }
        m_snapshotPending = true;
        // Without an open session or a still output, as after a videoOnly open, the preview frame
        // is taken at once.
        if (m_cameraDevice == null || m_captureSession == null || m_imageReader == null) {
            snapshotFromPreview();
            return;
        }
        try {
            CaptureRequest.Builder builder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(m_imageReader.getSurface());
            setRequestOptions(builder);
            // Only capture failure is watched here; the picture itself arrives through the image
            // reader's listener.
            m_captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(final CameraCaptureSession session, final CaptureRequest request, final CaptureFailure failure) {
                    snapshotFromPreview();
                }
            }, m_handler);
            // When creating or queuing the capture throws, this timeout is never posted; the catch
            // takes the preview frame at once instead.
            m_handler.postDelayed(m_snapshotFromPreview, SNAPSHOT_TIMEOUT_MILLIS);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "ERROR: still capture failed: " + e.getLocalizedMessage());
            snapshotFromPreview();
        }
    }

    private void onImageAvailable(final ImageReader reader) {
        // acquireLatestImage drops older queued images, so only the newest one is read.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // The JPEG data sits in the single plane. It is copied out so the image can be closed
        // before the check below, which frees the reader slot even for a picture that arrives
        // after the timeout.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        image.close();
        // An image that arrives after the preview fallback has already run is dropped.
        if (!m_snapshotPending) {
            return;
        }
        m_snapshotPending = false;
        m_handler.removeCallbacks(m_snapshotFromPreview);

        // The rotation is read now on the main thread, so turning the display during decoding does
        // not change it.
        final Matrix rotation = new Matrix();
        rotation.postRotate(captureRotationDegrees());
        ThreadUtil.executeOnNewThread(() -> {
            // JPEG data that cannot be decoded gives a null picture, which processPicture reports
            // as onSnapshotFailed.
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            final Bitmap picture = decoded == null ? null
                    : Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
            // The picture goes back to the main thread for processing, where the views and the
            // listener are used.
            ThreadUtil.executeOnMainThread(() -> processPicture(picture));
        });
    }

    /** The frame the preview shows, already upright, stands in for a still that did not come. */
    private void snapshotFromPreview() {
        if (!m_snapshotPending) {
            return;
        }
        m_snapshotPending = false;
        m_handler.removeCallbacks(m_snapshotFromPreview);
        // With no view or no available surface texture, the snapshot fails through a null picture.
        processPicture(m_textureView != null && m_textureView.isAvailable() ? m_textureView.getBitmap() : null);
    }

    /**
     * Draws the compass, and for uploads without approval the geofilter, into the picture, then
     * saves it and registers it in the media store on a new thread.
     */
    private void processPicture(final Bitmap picture) {
        // A failed picture gets only onSnapshotFailed: no file, no preview and no upload callback.
        if (picture == null) {
            if (m_listener != null) {
                m_listener.onSnapshotFailed();
            }
            return;
        }
        // The overlays need a mutable bitmap; the copy gives one whatever the source bitmap was.
        final Bitmap photo = picture.copy(Bitmap.Config.ARGB_8888, true);
        if (m_compassView != null && m_cameraBaseView != null) {
            // The compass is drawn using the display-oriented preview size and the base view's
            // current size; without a base view, none is drawn.
            m_compassView.overlayInBitmap(photo, displayPreviewSize(), new Size(m_cameraBaseView.getWidth(), m_cameraBaseView.getHeight()));
        }
        // When approval is required, when no geofilter view is set, or when the geofilter call
        // returns null, the photo with only the compass is saved.
        Bitmap geofiltered = m_geofilterOverlayView != null && !UserData.getApprovePhotos()
                ? m_geofilterOverlayView.applyGeofilterToBitmapBlocking(photo) : null;
        final Bitmap saved = geofiltered != null ? geofiltered : photo;
        // Success is reported before saving, so the listener hears it while the file is still
        // being written.
        if (m_listener != null) {
            m_listener.onSnapshotSucceeded();
        }

        // The application context is used on the background thread in place of the activity.
        final Context context = m_activity.getApplicationContext();
        ThreadUtil.executeOnNewThread(() -> {
            final String filename = ImageUtil.saveBitmapToFileSystem(saved);
            // A file that was not saved gets an empty id and no media store row.
            final String localPhotoId = filename == null ? "" : addPhotoToContentResolver(context, filename);
            ThreadUtil.executeOnMainThread(() -> {
                if (m_listener != null) {
                    // The preview gets the photo with only the compass, while the saved file may
                    // also carry the geofilter.
                    m_listener.onPhotoReadyForPreview(filename, photo);
                    m_listener.onPhotoReadyForUpload(filename, localPhotoId);
                }
            });
        });
    }

    /** The last segment of the new media store row, or "" when the store takes no row. */
    private static String addPhotoToContentResolver(final Context context, final String filename) {
        // The row points at the saved file through its path in the DATA column.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri != null ? uri.getLastPathSegment() : "";
        } catch (RuntimeException e) {
            Log.e(TAG, "ERROR: photo not added to the media store: " + e.getLocalizedMessage());
            return "";
        }
    }

    /*
     * Video
     */

    /** Full quality, or compass quality while a compass view is set. */
    public void startRecordingVideo() {
        startRecordingVideo(false, m_compassView != null);
    }

    /**
     * Records to a new private file. With forCompass the compass is drawn into the video once it
     * stops; otherwise the recording is fixed up and moved to the public videos, except in story
     * mode, where it is handed over as recorded.
     */
    public void startRecordingVideo(final boolean lowQuality, final boolean forCompass) {
        // Without an open camera nothing starts, and no record callback comes.
        if (m_cameraDevice == null || m_activity == null) {
            return;
        }
        m_recordingForCompass = forCompass;
        // Read at start so the later compass pass turns frames the way they were recorded.
        m_recordingRotation = captureRotationDegrees();
        StreamConfigurationMap map = m_characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // The recorder size is picked like the preview size: closest in shape to the preview size,
        // within the same bounds.
        Size videoSize = map == null ? m_previewSize : chooseSize(map.getOutputSizes(MediaRecorder.class), m_previewSize);
        // forCompass takes precedence over lowQuality.
        CameraVideoHelper.MediaRecordQuality quality = forCompass ? CameraVideoHelper.MediaRecordQuality.MediaRecordQualityForCompass
                : lowQuality ? CameraVideoHelper.MediaRecordQuality.MediaRecordQualityLow
                : CameraVideoHelper.MediaRecordQuality.MediaRecordQualityFull;
        try {
            // This helper passes itself as the record callback, so the results come back through
            // onCameraVideoRecordStarted and onCameraVideoRecordFinished.
            m_cameraVideoHelper.startRecordingVideo(m_activity, FileUtil.generateNewPrivateVideoFile().getAbsolutePath(), map,
                    videoSize, m_recordingRotation, m_zoomRect, m_textureView, m_cameraDevice, m_cameraManager, quality, this);
        } catch (IOException e) {
            // Only logged; the listener hears nothing of this failure.
            Log.e(TAG, "ERROR: could not start recording: " + e.getLocalizedMessage());
        }
    }

    public void stopRecordingVideo() {
        m_cameraVideoHelper.stopRecordingVideo(true);
    }

    public void pauseRecordingVideo() {
        m_cameraVideoHelper.pauseRecordingVideo();
    }

    public void resumeRecordingVideo() {
        m_cameraVideoHelper.resumeRecordingVideo();
    }

    public long getCurrentRecordingDurationMillis() {
        return m_cameraVideoHelper.getCurrentRecordingDurationMillis();
    }

    @Override
    public void onCameraVideoRecordStarted(final boolean succeeded) {
        // A failed start is not reported to the listener.
        if (succeeded && m_listener != null) {
            m_listener.cameraRecordVideoStarted();
        }
    }

    @Override
    public void onCameraVideoRecordFinished(final boolean succeeded, final String videoOutputPath, final long recordingDurationMillis) {
        // In story mode a failed recording gives no callback at all; elsewhere the listener gets a
        // null filename.
        if (!succeeded || videoOutputPath == null) {
            if (!m_storyMode) {
                onVideoReady(null, 0);
            }
        } else if (m_storyMode) {
            onVideoReady(videoOutputPath, recordingDurationMillis);
        } else if (m_recordingForCompass && m_compassView != null && m_cameraBaseView != null) {
            writeCompassVideo(videoOutputPath, recordingDurationMillis);
        } else {
            VideoUtil.fixSuperLongSampleDurationS7EdgeBug(videoOutputPath, true, new VideoUtil.VideoEditingCallback() {
                @Override
                public void onSuccess(final String outVideoFilename) {
                    onVideoReady(outVideoFilename, recordingDurationMillis);
                }

                @Override
                public void onFailed(final String outVideoFilename, final String errorMessage) {
                    // A failed fix-up still hands over the original recording, so only the
                    // filename differs from the success path.
                    onVideoReady(videoOutputPath, recordingDurationMillis);
                }
            });
        }
    }

    /**
     * Posts to the main thread, so callers on any thread reach the listener there.
     */
    private void onVideoReady(final String videoFilename, final long videoLengthMillis) {
        ThreadUtil.executeOnMainThread(() -> {
            if (m_listener != null) {
                m_listener.onVideoReadyForPreview(videoFilename, videoLengthMillis);
            }
        });
    }

    /**
     * Turns each recorded frame upright, draws the compass as it pointed at that time, encodes the
     * frames and puts the recording's sound back. Where that fails the recording is handed over
     * without the compass.
     */
    private void writeCompassVideo(final String videoPath, final long durationMillis) {
        // Views, sizes and the context are read here on the main thread, before the work moves to
        // new threads.
        final CompassView compassView = m_compassView;
        final Size previewSize = displayPreviewSize();
        final Size screenSize = new Size(m_cameraBaseView.getWidth(), m_cameraBaseView.getHeight());
        final Context context = m_activity.getApplicationContext();
        final File outputFile = FileUtil.generateNewPrivateVideoFile();
        final Matrix upright = new Matrix();
        upright.postRotate(m_recordingRotation);
        // Set by the decoder's failure callback and read in the sound callback, so it is an
        // AtomicBoolean.
        final AtomicBoolean decodeFailed = new AtomicBoolean();

        // The encoder's silent output gets the sound of the original recording, and the temporary
        // silent file is deleted once that succeeds.
        final CompassVideoEncoder encoder = new CompassVideoEncoder(noSoundFile ->
                VideoUtil.addSoundToVideo(context, noSoundFile.getAbsolutePath(), videoPath, new VideoUtil.VideoEditingCallback() {
                    @Override
                    public void onSuccess(final String outVideoFilename) {
                        noSoundFile.delete();
                        // A decode failure after encoding started leaves a partial video, so that
                        // file is deleted and the untouched recording is handed over.
                        if (decodeFailed.get()) {
                            new File(outVideoFilename).delete();
                            onVideoReady(videoPath, durationMillis);
                            return;
                        }
                        // The original recording is deleted only when the compass version replaces
                        // it.
                        new File(videoPath).delete();
                        onVideoReady(outVideoFilename, durationMillis);
                    }

                    @Override
                    public void onFailed(final String outVideoFilename, final String errorMessage) {
                        Log.e(TAG, "ERROR: compass video not written: " + errorMessage);
                        onVideoReady(videoPath, durationMillis);
                    }
                }));

        ThreadUtil.executeOnNewThread(() -> new JCVideoFramesDecoder(context, videoPath).startDecodingWithListener(new JCVideoFramesDecoder.JCVideoFramesDecoderListener() {
            // The encoder is started with the first decoded frame, because frame rate and size are
            // known only then.
            private boolean m_encoding;

            @Override
            public void onNextFrameBitmap(final Bitmap frame, final long frameTimeMillis, final long frameDurationMillis) {
                // Null frames are skipped and count for neither encoding nor progress.
                if (frame == null) {
                    return;
                }
                // Each frame is turned by the rotation saved at record start, then copied into a
                // mutable ARGB_8888 bitmap for the overlay.
                Bitmap uprightFrame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), upright, true)
                        .copy(Bitmap.Config.ARGB_8888, true);
                compassView.overlayInVideoBitmapFrame(uprightFrame, previewSize, screenSize, frameTimeMillis);
                if (!m_encoding) {
                    m_encoding = true;
                    // The frame rate comes from the first frame's duration: 33 ms gives 1000 / 33
                    // = 30 fps, and Math.max avoids dividing by zero for a 0 ms frame.
                    encoder.startEncoding((int) (1000 / Math.max(1, frameDurationMillis)), COMPASS_VIDEO_BIT_RATE,
                            uprightFrame.getWidth(), uprightFrame.getHeight(), 0, outputFile);
                }
                encoder.queueFrame(uprightFrame, frameTimeMillis);
                // Decoding waits while more than MAX_QUEUED_FRAMES bitmaps are still active in the
                // encoder, which bounds how many frames are held at once.
                waitForEncoder(encoder, MAX_QUEUED_FRAMES);

                // Example: a frame at 1500 ms of a 3000 ms recording gives 0.5; Math.max guards
                // against a zero duration.
                final float progress = Math.min(1f, (float) frameTimeMillis / Math.max(1, durationMillis));
                ThreadUtil.executeOnMainThread(() -> {
                    if (m_listener != null) {
                        m_listener.onVideoProcessingProgress(progress);
                    }
                });
            }

            @Override
            public void onDecodeComplete() {
                // Waits until the encoder holds no active bitmaps, so every queued frame is
                // encoded before stopping.
                waitForEncoder(encoder, 0);
                finish();
            }

            @Override
            public void onDecodeFailed(final String errorMessage) {
                Log.e(TAG, "ERROR: " + errorMessage);
                decodeFailed.set(true);
                finish();
            }

            // If no frame was ever encoded there is no output, so the recording goes out
            // unchanged. Otherwise onVideoReady is left to the callback given to the encoder.
            private void finish() {
                if (m_encoding) {
                    encoder.stopEncoding();
                } else {
                    onVideoReady(videoPath, durationMillis);
                }
            }
        }));
    }

    private static void waitForEncoder(final CompassVideoEncoder encoder, final int maxQueuedFrames) {
        // Polls every 10 ms; an interrupt ends the wait early instead of failing.
        while (encoder.getActiveBitmaps() > maxQueuedFrames) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Closes the camera; the helper can open it again for the next screen. */
    public void onActivityFinished() {
        // The pending timeout is removed and the flag cleared, so an abandoned snapshot neither
        // falls back to the preview nor processes a late image.
        m_handler.removeCallbacks(m_snapshotFromPreview);
        m_snapshotPending = false;
        closeCamera();
    }

    /*
     * Sizes and orientation
     */

    private int sensorOrientation() {
        // A camera that reports no orientation is treated as 0 degrees.
        Integer orientation = m_characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    private int displayRotationDegrees() {
        // The Surface.ROTATION_* values run from 0 to 3, so this gives 0, 90, 180 or 270.
        return 90 * m_activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** Whether the sensor's width runs along the display's height. */
    private boolean previewSwapped() {
        // Example: a 90-degree sensor at ROTATION_0 gives 90 % 180 != 0, so swapped; at
        // ROTATION_90 it gives 0, not swapped. A negative difference such as -90 also counts as
        // swapped.
        return (sensorOrientation() - displayRotationDegrees()) % 180 != 0;
    }

    private Size displayPreviewSize() {
        // Needs m_previewSize from openCamera.
        return previewSwapped() ? new Size(m_previewSize.getHeight(), m_previewSize.getWidth()) : m_previewSize;
    }

    /** Degrees clockwise that turn a sensor picture upright on the display as it is now. */
    private int captureRotationDegrees() {
        // Example: a back sensor at 90 degrees gives 90 at ROTATION_0 and (90 - 270 + 360) % 360 =
        // 180 at ROTATION_270. The front camera adds the display rotation instead, so 270 at
        // ROTATION_90 gives 0.
        return m_frontFacing ? (sensorOrientation() + displayRotationDegrees()) % 360
                : (sensorOrientation() - displayRotationDegrees() + 360) % 360;
    }

    /**
     * The size within MAX_PREVIEW_WIDTH x MAX_PREVIEW_HEIGHT closest in shape to target, the
     * largest of those; target itself when there is none.
     */
    private static Size chooseSize(final Size[] choices, final Size target) {
        float targetRatio = (float) target.getWidth() / target.getHeight();
        Size best = null;
        float bestDifference = Float.MAX_VALUE;
        for (Size size : choices) {
            // Sizes over either bound are never chosen, whatever their shape.
            if (size.getWidth() > MAX_PREVIEW_WIDTH || size.getHeight() > MAX_PREVIEW_HEIGHT) {
                continue;
            }
            float difference = Math.abs((float) size.getWidth() / size.getHeight() - targetRatio);
            // A size wins if it is closer in shape by more than 0.01, or within 0.01 and larger in
            // area. best cannot be null in the second test, because the first fitting size already
            // passes the first test against Float.MAX_VALUE. Example for a 1920x1080 target:
            // 1280x720 is taken, then replaced by 1920x1080, while 1440x1080 loses.
            if (difference < bestDifference - 0.01f
                    || (difference < bestDifference + 0.01f && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
                bestDifference = difference;
            }
        }
        // With no choices, or with every choice over the bounds, target is returned as it is.
        return best != null ? best : target;
    }
}
