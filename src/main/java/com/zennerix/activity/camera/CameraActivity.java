/*
 * Hosts the camera screen as a full-screen activity with no action bar or nav drawer, asking for
 * high-precision location. Its default fragment is a CameraFragment built from the my-story-mode
 * intent extra, which defaults to false. The activity serves as that fragment's listener. It opens
 * the event detail screen with the event passed as JSON, returns to HomeActivity after gallery or
 * story actions, and pins or releases the screen orientation on request.
 */
package com.zennerix.activity.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;
import com.zennerix.UserData;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.model.event.Event;
import com.zennerix.util.GsonUtil;

public class CameraActivity extends PPActivity implements CameraFragment.Listener {

    public static final String ARG_MY_STORY_MODE = "my_story_mode";

    // True if we've told the system to lock the orientation of the device
    private boolean m_lockOrientation;

    /**
     * Sets fullscreen and stable layout flags on the decor view before the base class builds the
     * screen, so content is laid out behind the system bars.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean usesLocationServices() {
        return true;
    }

    @Override
    protected boolean needsHighPrecisionLocation() {
        return true;
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    protected Fragment getDefaultFragment(@NonNull final Bundle intentExtras) {
        return CameraFragment.newInstance(intentExtras.getBoolean(ARG_MY_STORY_MODE, false));
    }

    /**
     * Returns false in every case. Before that, when the camera fragment is current and is not
     * showing a photo or video preview, it requests a fixed orientation so the lock set by
     * updateShouldLockOrientation no longer applies.
     */
    @Override
    public boolean handleBackPress(final boolean currentFragmentIsRoot) {
        if (m_currentFragment instanceof CameraFragment) {
            CameraFragment cameraFragment = (CameraFragment) m_currentFragment;
            if (!cameraFragment.isDisplayingPhotoOrVideoFragment()) {
                setRequestedOrientation(1);
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////
    /////// CameraFragment.Listener Interface /////////
    ///////////////////////////////////////////////////

    @Override
    public void openLastCheckedInEvent() {
        // Does nothing when no checked-in event is stored. Otherwise the event travels as a JSON
        // extra, along with a flag asking the detail screen to refresh it.
        Event event = UserData.getCheckinEvent();

        if (event == null) {
            return;
        }

        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("EVENT_NEEDS_REFRESH", true);

        startActivity(intent);
    }

    /**
     * Same launch as openLastCheckedInEvent, but for the given event and with no null check on it.
     */
    @Override
    public void openEvent(final Event event) {
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("EVENT_NEEDS_REFRESH", true);

        startActivity(intent);
    }

    @Override
    public void openMyGallery() {
        // Records the home event view setting first, then launches HomeActivity. CLEAR_TOP
        // finishes any activities stacked above an existing HomeActivity in the task.
        UserData.setHomeEventView(8);

        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivity(homeIntent);
    }

    /**
     * Fixes the orientation to match how the display is turned right now. Rotation 0 gives
     * portrait, 90 gives landscape, 180 gives reverse portrait and 270 gives reverse landscape.
     * For example, a phone held sideways at ROTATION_270 stays in reverse landscape until
     * unlocked.
     */
    @Override
    public void updateShouldLockOrientation(final boolean shouldLock) {
        m_lockOrientation = shouldLock;
        if (shouldLock) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            if (rotation == Surface.ROTATION_90) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_270) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_180) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }

            setRequestedOrientation(orientation);
        } else {
            // Unlocking hands the orientation back to the device sensor rather than to any
            // specific orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
            int orientation = newConfig.orientation;
        }
    }

    /**
     * Returns to HomeActivity with the same flags as openMyGallery, but leaves the home event view
     * setting unchanged.
     */
    @Override
    public void onMyStoryMediaSaved() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }
}
