/*
 * Records camera video by sending camera2 frames to both a TextureView viewfinder and a
 * MediaRecorder surface. Starting closes the parent CameraHelper's preview session, prepares the
 * recorder, and requests a capture session that targets both surfaces. When that session is
 * configured, a repeating request starts on the handler, and the recorder is then started on the
 * main thread, with the outcome reported through the callback. MediaRecorderState tracks the
 * recorder's life: Idle, then Prepared, then Playing, which can switch with Paused, and back to
 * Idle when stop runs. Stopping runs on the main thread at least one second after the last start
 * or resume. It releases the recorder, closes the session, asks CameraHelper to restart its own
 * session, and reports the output path and the elapsed time.
 */
package com.zennerix.util.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zennerix.ZenneRixApp;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraVideoHelper
{
    private static final String TAG = CameraVideoHelper.class.getSimpleName();
    private boolean m_isVideoRecording;
    /**
     * Guards every recorder call; methods check it before touching m_mediaRecorder, and stop
     * always returns it to Idle.
     */
    private MediaRecorderState m_mediaRecorderState;
    private MediaRecorder m_mediaRecorder;
    private CameraCaptureSession m_previewSession;
    /**
     * Kept until stop runs so the finished callback can report where the file was written; cleared
     * after that report.
     */
    private String m_nextVideoOutputPath;
    private HandlerThread m_backgroundThread;
    /**
     * Created on the thread that constructs this helper, so camera session callbacks and repeating
     * requests are delivered on that thread's looper.
     */
    private Handler m_backgroundHandler;
    private CaptureRequest.Builder m_previewBuilder;
    private CameraHelper m_cameraHelper;
    private CameraManager m_cameraManager;
    private CameraDevice m_cameraDevice;
    private CameraVideoRecordCallback m_cameraVideoRecordCallback;
    /**
     * Wall-clock time of the latest start or resume; together with
     * m_currentRecordingDurationMillis it gives the recorded time without counting pauses.
     */
    private long m_lastVideoRecordStartTime;
    /**
     * Time recorded in earlier Playing stretches, added to when the recording is paused.
     */
    private long m_currentRecordingDurationMillis;

    public CameraVideoHelper( final CameraHelper parentCameraHelper )
    {
        m_cameraHelper = parentCameraHelper;
        m_backgroundHandler = new Handler();
        m_mediaRecorderState = MediaRecorderState.MediaRecordStateIdle;
    }

    private Size getOptimalSizeForVideo( Activity activity, StreamConfigurationMap map )
    {
        // Candidates are the sizes the camera can output to a SurfaceTexture.
        android.util.Size videoDimensions[] = map.getOutputSizes( SurfaceTexture.class );
        int screenWidth = ViewUtil.getScreenWidth( activity );
        int screenHeight = ViewUtil.getScreenHeight( activity );
        float optimalRatio;
        // The screen ratio is taken as short side over long side, so it is below 1 in either
        // orientation; for example, 1080x2340 gives about 0.4615.
        if ( screenWidth < screenHeight )
        {
            optimalRatio = (float)screenWidth / (float)screenHeight;
        }
        else
        {
            optimalRatio = (float)screenHeight / (float)screenWidth;
        }

        // Starts far from any real ratio, so the first qualifying size is always taken before
        // later ones compete.
        float closestRatio = 10;
        int closestRatioIndex = 0;
        for ( int n = 0; n < videoDimensions.length; n++ )
        {
            // Find the dimension that is closest to the ratio of the device so we get one that
            // is completely full screen with no black bars (sides or top/bottom)
            if ( videoDimensions[n].getWidth() <= screenWidth
                     || videoDimensions[n].getWidth() <= screenHeight )
            {
                float ratio;
                if ( videoDimensions[n].getWidth() < videoDimensions[n].getHeight() )
                {
                    ratio = (float)videoDimensions[n].getWidth() / (float)videoDimensions[n].getHeight();
                }
                else
                {
                    ratio = (float)videoDimensions[n].getHeight() / (float)videoDimensions[n].getWidth();
                }

                if ( Math.abs( ratio - optimalRatio ) < Math.abs( closestRatio - optimalRatio ) )
                {
                    closestRatio = ratio;
                    closestRatioIndex = n;
                }
            }
        }

        // If no size qualifies, index 0 is returned.
        Log.i( TAG, "getOptimalSizeForVideo, Size choosen: " + videoDimensions[closestRatioIndex].getWidth() + ":" + videoDimensions[closestRatioIndex].getHeight() );
        return videoDimensions[closestRatioIndex];
    }

    /**
     * Starts the video recording process by creating a [CameraCaptureSession] and configuring the camera recorder.
     */
    public boolean startRecordingVideo(final Activity activity,
                                       final String outputFilePath,
                                       final StreamConfigurationMap map,
                                       final android.util.Size previewSize,
                                       final int rotation,
                                       final Rect zoomRect,
                                       final TextureView viewfinder,
                                       final CameraDevice cameraDevice,
                                       final CameraManager cameraManager,
                                       final CameraVideoRecordCallback callback ) throws IOException
    {
        // Defaults to full quality: 6 Mbps at 24 fps at the preview size.
        return startRecordingVideo( activity, outputFilePath, map, previewSize, rotation,
                zoomRect, viewfinder, cameraDevice, cameraManager, MediaRecordQuality.MediaRecordQualityFull,
                callback );
    }

    /**
     * Starts the video recording process by creating a [CameraCaptureSession] and configuring the camera recorder.
     */
    public boolean startRecordingVideo(final Activity activity,
                                       final String outputFilePath,
                                       final StreamConfigurationMap map,
                                       final android.util.Size previewSize,
                                       final int rotation,
                                       final Rect zoomRect,
                                       final TextureView viewfinder,
                                       final CameraDevice cameraDevice,
                                       final CameraManager cameraManager,
                                       final MediaRecordQuality mediaRecordQuality,
                                       final CameraVideoRecordCallback callback ) throws IOException
    {
        // A true return only means the capture session was requested; whether recording actually
        // began is reported later through onCameraVideoRecordStarted.
        Log.i( TAG, "(RECORD_DEBUG) Start Recording Video: " + outputFilePath + "  previewSizeWidth:" + previewSize.getWidth() + "  previewSizeHeight:" + previewSize.getHeight() + "  rotation:" + rotation + "  zoomRect is:" + ( zoomRect == null ? "NULL" : "NOT NULL" ) + "." );

        // Kept in fields so stopRecordingVideo and onZoomUpdated can reach the device and callback
        // after this call returns.
        m_cameraManager = cameraManager;
        m_cameraDevice = cameraDevice;
        m_cameraVideoRecordCallback = callback;

        // The helper's own preview session is closed first so the camera can be given a new
        // session that includes the recorder surface.
        m_cameraHelper.closePreviewSession();
        setupMediaRecorder(activity, outputFilePath, previewSize, rotation, mediaRecordQuality );

        // setupMediaRecorder leaves the recorder null when preparing fails or when it was not
        // Idle; stop then resets the state to Idle and reports a failed finish.
        if ( m_mediaRecorder == null )
        {
            stopRecordingVideo(false);
            Log.e( TAG, "Exception when trying to start recording: mediaRecorder null" );
            return false;
        }

        SurfaceTexture surface = viewfinder.getSurfaceTexture();
        // The viewfinder buffer is sized to the preview size, so the preview keeps that size even
        // when compass quality records at 720x480.
        surface.setDefaultBufferSize( previewSize.getWidth(), previewSize.getHeight() );
        try
        {
            // Set up Surface for camera preview
            m_previewBuilder = cameraDevice.createCaptureRequest( CameraDevice.TEMPLATE_PREVIEW );

            // With no zoom rect, the template's default crop region applies.
            if ( zoomRect != null )
            {
                m_previewBuilder.set( CaptureRequest.SCALER_CROP_REGION, zoomRect );
            }

            // Compass quality asks auto-exposure for 10 to 15 fps, matching the 12 fps set on the
            // recorder.
            if ( mediaRecordQuality == MediaRecordQuality.MediaRecordQualityForCompass )
            {
                // Set camera to 10-15 fps for compass output.
                Range<Integer> fpsRanges[] = new Range[1];
                fpsRanges[0] = Range.create( 10,15 );
                m_previewBuilder.set( CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRanges[0] );
            }

            List<Surface> cameraSurfaces = new ArrayList<>();
            Surface cameraSurface = new Surface(surface);
            cameraSurfaces.add(cameraSurface);
            // Both surfaces are added to the session list and as request targets, so each
            // repeating frame goes to the viewfinder and to the recorder.
            m_previewBuilder.addTarget(cameraSurface);

            // Set up Surface for the MediaRecorder
            Surface recorderSurface = m_mediaRecorder.getSurface();
            cameraSurfaces.add(recorderSurface);
            m_previewBuilder.addTarget(recorderSurface);

            Log.i( TAG, "(RECORD_DEBUG) Will create capture session." );
            // Start a capture session
            // Once the session starts, we can update the UI and start recording
            cameraDevice.createCaptureSession( cameraSurfaces, new CameraCaptureSession.StateCallback()
            {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession)
                {
                    // The session must be stored before updatePreview runs, since updatePreview
                    // issues the repeating request on m_previewSession.
                    m_previewSession = cameraCaptureSession;
                    final boolean updatePreviewSuccess = updatePreview( cameraDevice );

                    // Starting the recorder and calling the callback are moved to the main thread,
                    // where stop also runs, so these state fields are not changed from the handler
                    // thread.
                    ThreadUtil.executeOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if ( !updatePreviewSuccess )
                            {
                                Log.e( TAG, "Failed to update camera Preview before recording" );
                                callback.onCameraVideoRecordStarted(false);
                                stopRecordingVideo(false);
                                return;
                            }

                            // The recorder may have been stopped or replaced between preparing and
                            // this callback; starting is allowed only from Prepared.
                            if (m_mediaRecorderState != MediaRecorderState.MediaRecordStatePrepared)
                            {
                                Log.i( TAG, "(RECORD_DEBUG) MediaRecordedState is incorrect." );
                                Log.e( TAG, "MediaRecorderState is incorrect");
                                callback.onCameraVideoRecordStarted(false);
                                stopRecordingVideo(false);
                                return;
                            }

                            m_isVideoRecording = true;
                            // The start time is set before start(), and it is what stop uses to
                            // enforce its one-second minimum.
                            m_lastVideoRecordStartTime = new Date().getTime();
                            m_currentRecordingDurationMillis = 0;
                            m_mediaRecorderState = MediaRecorderState.MediaRecordStatePlaying;
                            try
                            {
                                // The repeating request is already feeding the recorder surface
                                // before start() is called.
                                m_mediaRecorder.start();
                            }
                            catch ( final IllegalStateException e )
                            {
                                // Failed to start the video recording, stop and show a warning
                                stopRecordingVideo(false);
                                Log.e( TAG, "ERROR: IllegalStateException occurred when trying to record: " + e.getLocalizedMessage());
                                ToastUtil.show( ZenneRixApp.getAppContext(), "Failed to record video: " + e.getLocalizedMessage() );
                                callback.onCameraVideoRecordStarted(false);
                                return;
                            }
                            Log.i( TAG, "(RECORD_DEBUG) Called mediaRecorder.Start.");

                            callback.onCameraVideoRecordStarted(true);
                        }
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession)
                {
                    Log.e( TAG, "Failed to create capture session for recording" );
                    ToastUtil.show( ZenneRixApp.getAppContext(), "Failed to create recording capture session" );
                    stopRecordingVideo(false);
                    callback.onCameraVideoRecordStarted(false);
                }
            }, m_backgroundHandler);
            // Success here means only that the session request was accepted; failures that come
            // later arrive in onConfigureFailed or the main-thread checks.
            return true;
        }
        catch ( final CameraAccessException e )
        {
            ToastUtil.show( ZenneRixApp.getAppContext(), "Unable to access camera for recording");
            Log.e( TAG, "Exception when trying to start recording: " + e.getLocalizedMessage() );
            stopRecordingVideo(false);
            return false;
        }
    }

    public void pauseRecordingVideo()
    {
        // Pausing only has an effect while Playing; it adds the current stretch to the total so
        // paused time is not counted.
        if ( m_mediaRecorder != null && m_mediaRecorderState == MediaRecorderState.MediaRecordStatePlaying )
        {
            long currentVideoRecordSessionDuration = new Date().getTime() - m_lastVideoRecordStartTime;
            m_currentRecordingDurationMillis += currentVideoRecordSessionDuration;
            m_mediaRecorderState = MediaRecorderState.MediaRecordStatePaused;
            m_mediaRecorder.pause();
        }
    }

    public void resumeRecordingVideo()
    {
        // Resuming only has an effect while Paused; it restarts the stretch clock without changing
        // the accumulated total.
        if ( m_mediaRecorder != null && m_mediaRecorderState == MediaRecorderState.MediaRecordStatePaused  )
        {
            m_lastVideoRecordStartTime = new Date().getTime();
            m_mediaRecorderState = MediaRecorderState.MediaRecordStatePlaying;
            m_mediaRecorder.resume();
        }
    }

    public long getCurrentRecordingDurationMillis()
    {
        // Gives 0 unless Playing or Paused, so it also gives 0 after stop has reset the state.
        if ( m_mediaRecorder == null || (
                m_mediaRecorderState != MediaRecorderState.MediaRecordStatePlaying &&
                m_mediaRecorderState != MediaRecorderState.MediaRecordStatePaused
                ) )
        {
            return 0;
        }
        else
        {
            long lastRecordDirecationMillis = new Date().getTime() - m_lastVideoRecordStartTime;
            // While Paused only the total is returned; otherwise the current stretch is added. For
            // example, 5000 ms recorded, paused, resumed, and 3000 ms later gives 8000, while
            // during the pause it gives 5000.
            return m_currentRecordingDurationMillis + (m_mediaRecorderState != MediaRecorderState.MediaRecordStatePaused ? lastRecordDirecationMillis : 0);
        }
    }

    public void stopRecordingVideo(final boolean succeeded)
    {
        Runnable stopRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The duration is read before the state is reset to Idle, because after that it
                // would read 0.
                long videoDurationMillis = getCurrentRecordingDurationMillis();
                Log.i(TAG, "(RECORD_DEBUG) Stopping Recording video, length:" + videoDurationMillis);

                m_isVideoRecording = false;
                // stop() is called only from Playing or Paused. Every other state goes straight to
                // reset and release.
                if ( m_mediaRecorderState == MediaRecorderState.MediaRecordStatePlaying
                         || m_mediaRecorderState == MediaRecorderState.MediaRecordStatePaused )
                {
                    Log.i(TAG, "(RECORD_DEBUG) Calling stop on media recorder.");
                    try {
                        if (m_mediaRecorder != null) {
                            m_mediaRecorder.stop();
                        }
                    }
                    catch ( IllegalStateException e )
                    {
                        Log.e( TAG, "ERROR: Illegal state when stopping media recorder: " + e.getLocalizedMessage() );
                    }

                } else {
                    Log.i( TAG, "(RECORD_DEBUG) Media recorder state is not Playing so not calling stop." );

                }

                if ( m_mediaRecorder != null )
                {
                    // Reset comes before release so the recorder is returned to its initial state
                    // before its resources are freed.
                    m_mediaRecorder.reset();
                    m_mediaRecorder.release();
                }

                m_mediaRecorder = null;
                m_mediaRecorderState = MediaRecorderState.MediaRecordStateIdle;
                if ( m_previewSession != null )
                {
                    m_previewSession.close();
                    m_previewSession = null;
                }
                // Hands the camera back to CameraHelper, which closed its own session when
                // recording started.
                m_cameraHelper.startClosedCameraSession();

                if ( m_cameraVideoRecordCallback != null )
                {
                    Log.i(TAG, "(RECORD_DEBUG) Finished stopping video");
                    // Reported with the succeeded flag the caller passed in, even if stop() threw;
                    // failure paths during start pass false.
                    m_cameraVideoRecordCallback.onCameraVideoRecordFinished( succeeded, m_nextVideoOutputPath, videoDurationMillis );
                }
                m_nextVideoOutputPath = null;
            }
        };

        // The wait is measured from the last start or resume; for example, stopping 400 ms after
        // start delays the work by 600 ms, while a start time of 0 runs it at once.
        long millisSinceVideoRecordStarted = new Date().getTime() - m_lastVideoRecordStartTime;
        if ( millisSinceVideoRecordStarted > 1000 ) {
            ThreadUtil.executeOnMainThread( stopRunnable );
        } else {
            // Let the recording run for at least one second before stopping.
            ThreadUtil.executeOnMainThreadDelayed( stopRunnable, 1000 - millisSinceVideoRecordStarted );
        }
    }

    private void setupMediaRecorder( final Activity activity,
                                     final String outputFilePath,
                                     final android.util.Size videoSize,
                                     final int rotation ) throws IOException
    {
        setupMediaRecorder( activity, outputFilePath, videoSize, rotation, MediaRecordQuality.MediaRecordQualityFull );
    }

    private void setupMediaRecorder( final Activity activity,
                                     final String outputFilePath,
                                     android.util.Size videoSize,
                                     final int rotation,
                                     final MediaRecordQuality mediaRecordQuality ) throws IOException
    {
        // With no activity nothing is configured; if the recorder was null it stays null, and the
        // caller treats that as a failure.
        if ( activity == null )return;

        if ( m_mediaRecorder == null )
        {
            m_mediaRecorder = new MediaRecorder();
        }

        // A recorder that is not Idle is released and the state marked PrepareFailed; the null
        // recorder makes startRecordingVideo call stop, which puts the state back to Idle.
        if ( m_mediaRecorderState != MediaRecorderState.MediaRecordStateIdle )
        {
            // Check if media recorder is in the correct state
            ToastUtil.show( ZenneRixApp.getAppContext(), "Failed to prepare video recorder, recorder is already active" );
            m_mediaRecorder.release();
            m_mediaRecorder = null;
            m_mediaRecorderState = MediaRecorderState.MediaRecordStatePrepareFailed;
            return;
        }

        Log.i( TAG, "(RECORD_DEBUG) Setting media recorder variables." );
        // MediaRecorder needs the sources set before the output format, and the encoders, size,
        // rate and bitrate set after it; prepare comes last.
        m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        m_nextVideoOutputPath = outputFilePath;
        m_mediaRecorder.setOutputFile(m_nextVideoOutputPath);

        int videoEncodingBitRate = 6000000;
        int videoFrameRate = 24;

        // Low quality only lowers the bitrate to 2 Mbps and keeps 24 fps and the given size;
        // compass quality replaces the size with 720x480 at 4 Mbps and 12 fps.
        if ( mediaRecordQuality == MediaRecordQuality.MediaRecordQualityLow )
        {
            videoEncodingBitRate = 2000000;
        }
        else if ( mediaRecordQuality == MediaRecordQuality.MediaRecordQualityForCompass )
        {
            videoEncodingBitRate = 4000000;
            videoSize = new Size(720, 480);
            videoFrameRate = 12; // 10-15 fps ideal
        }

        m_mediaRecorder.setVideoEncodingBitRate( videoEncodingBitRate );
        m_mediaRecorder.setVideoFrameRate( videoFrameRate );
        m_mediaRecorder.setVideoSize( videoSize.getWidth(), videoSize.getHeight() );
        m_mediaRecorder.setVideoEncoder( MediaRecorder.VideoEncoder.H264 );
        m_mediaRecorder.setAudioEncoder( MediaRecorder.AudioEncoder.AAC );
        // The rotation in degrees is written as a hint in the output file, not applied to the
        // frames.
        m_mediaRecorder.setOrientationHint( rotation );
        try
        {
            m_mediaRecorder.prepare();
            m_mediaRecorderState = MediaRecorderState.MediaRecordStatePrepared;
            Log.i( TAG, "(RECORD_DEBUG) Prepared media recorder.");
        }
        catch (Exception e)
        {
            Log.i( TAG, "(RECORD_DEBUG) Failed to prepare media recorder.");
            ToastUtil.show( ZenneRixApp.getAppContext(), "Failed to prepare video recorder, in use" );
            FirebaseCrashlytics.getInstance().recordException( new Exception("Video Record Media Prepare Exception: " + e.getLocalizedMessage() ) );
            m_mediaRecorder.reset();
            m_mediaRecorder.release();
            m_mediaRecorder = null;
            m_mediaRecorderState = MediaRecorderState.MediaRecordStatePrepareFailed;
        }
    }

    /**
     * Updates or restarts the repeating request on the preview session
     */
    private boolean updatePreview( final CameraDevice cameraDevice )
    {
        // Needs m_previewSession and m_previewBuilder to be set already; it is reached only from
        // onConfigured and from onZoomUpdated after its session check.
        if ( cameraDevice == null) return false;

        try
        {
            Log.i( TAG, "(RECORD_DEBUG) Start preview repeating session." );
            m_previewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // Replaces any earlier repeating request, so each call rebuilds it with the builder's
            // current crop region and fps settings.
            m_previewSession.setRepeatingRequest(m_previewBuilder.build(), null, m_backgroundHandler);

            return true;
        }
        catch ( CameraAccessException e )
        {
            Log.e( TAG, "ERROR: updatePreview: CameraAccessException: " + e.getLocalizedMessage() );
            e.printStackTrace();
            return false;
        }
        catch ( IllegalStateException e )
        {
            Log.e( TAG, "ERROR: updatePreview: IllegalStateExcpetion: " + e.getLocalizedMessage() );
            return false;
        }
    }

    /** Called when camera zoom value changes so we can update the scalar crop region.
     */
    public void onZoomUpdated( final Rect newZoomRect )
    {
        // Outside a recording session there is no builder to update, so the call does nothing.
        if ( m_previewSession == null ) return;
        m_previewBuilder.set( CaptureRequest.SCALER_CROP_REGION, newZoomRect );
        updatePreview( m_cameraDevice );
    }

    /**
     * Chosen by the caller and read by setupMediaRecorder for bitrate, frame rate and size, and by
     * startRecordingVideo for the camera's fps range.
     */
    public enum MediaRecordQuality
    {
        MediaRecordQualityFull,
        MediaRecordQualityForCompass,
        MediaRecordQualityLow
    }

    /**
     * PrepareFailed lasts only until stop runs; start accepts only Prepared, and stop calls stop()
     * only from Playing or Paused.
     */
    enum MediaRecorderState
    {
        MediaRecordStateIdle,
        MediaRecordStatePrepared,
        MediaRecordStatePrepareFailed,
        MediaRecordStatePlaying,
        MediaRecordStatePaused,
    }

    /**
     * onCameraVideoRecordStarted reports the result of a start attempt.
     * onCameraVideoRecordFinished comes from the stop runnable with the output path and the
     * duration measured just before cleanup.
     */
    public interface CameraVideoRecordCallback
    {
        void onCameraVideoRecordStarted( final boolean succeeded );
        void onCameraVideoRecordFinished( final boolean succeeded, final String videoOutputPath, final long recordingDurationMillis );
    }

}
