/*
 * Base activity for the app's single-pane screens: onCreate lays out the content view, sends an
 * analytics screen hit, binds a custom action bar, creates a LocationHelper and the optional
 * drawer controller, and puts the subclass's default fragment into the pane. Extra fragments are
 * stacked with pushNewFragment and unwound by onBackPressed, which keeps m_currentFragment in step
 * with the fragment back stack through the m_previousFragments list. An Otto subscriber registered
 * between onResume and onPause turns upload, story and busy events into flags that
 * updateProgressBarsVisibility maps to three progress bars. Permission requests all share one
 * request code; their results are posted on the bus and forwarded to the current fragment.
 */
package com.zennerix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.home.HomeFragment;
import com.zennerix.activity.new_design.notifications.NotificationsActivity;
import com.zennerix.busevents.AppUpdateRequiredEvent;
import com.zennerix.busevents.busy_events.BusyStatusChangedEvent;
import com.zennerix.busevents.count_changed_events.NewNotificationCountUpdateEvent;
import com.zennerix.busevents.permission_events.PermissionsAcceptedEvent;
import com.zennerix.busevents.photo_events.PhotoUploadProgressEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.UploadStoppedEvent;
import com.zennerix.busevents.story_events.StoryProcessProgressEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.model.event.Event;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.LocationHelper;
import com.zennerix.util.NetworkUtil;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply getDefaultFragment; the many boolean and resource-id methods below are
 * hooks with defaults that subclasses override to change layout, menu, drawer, keyboard and
 * location behaviour.
 */
public abstract class PPActivity extends AppCompatActivity implements PPDrawerController.PPDrawerListener {
    /**
     * Starting an activity with these flags clears the existing task, so the started activity
     * becomes the only one in it.
     */
    public static final int BASE_ACTIVITY_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private static final long LAST_LOCATION_ACCURACY_MILLIS = 10 * 60 * 1000;
    /**
     * Permission groups passed as a whole to hasPermissions and requestPermissions; a group counts
     * as held only when every entry in it is granted.
     */
    protected static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    protected static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    protected static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    protected static final String[] WALGREEN_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};
    protected static final String[] READ_CONTACTS_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
    protected static final String[] CALENDAR_PERMISSIONS = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /**
     * When an activity started with this request code returns RESULT_OK, onActivityResult hands
     * control to the LocationHelper.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Every permission request made through requestPermissions uses this code;
     * onRequestPermissionsResult matches it as the literal 1, and onActivityResult skips request
     * code 1.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1;

    /**
     * These three views are bound from the custom action bar view, not from the content layout,
     * and are bound only when a support action bar exists.
     */
    @BindView(R.id.action_bar_notification_number)
    TextView m_actionBarBadgeNumber;

    @BindView(R.id.action_bar_notification_layout)
    View m_actionBarBadgeView;

    @BindView(R.id.action_bar_title_view)
    TextView m_actionBarTitle;
    protected boolean m_actionBarHidden;
    /**
     * Looked up in onCreateInitialization; updateProgressBarsVisibility dereferences all three, so
     * the content layout must contain these ids.
     */
    protected ProgressBar m_generateStoryIndicator;
    protected ProgressBar m_uploadIndicator;
    protected ProgressBar m_busyIndicator;

    /**
     * Set in onPause and cleared in onResume; the keyboard listener ignores layout passes while it
     * is true.
     */
    protected boolean m_paused;
    protected boolean m_keyboardShown;

    /**
     * Fragment whose refresh, back, permission and activity-result hooks this activity calls; null
     * when no PPFragment is on top.
     */
    protected PPFragment m_currentFragment;
    protected boolean m_busy;
    protected boolean m_uploadInProgress;
    protected HelperBalloonLayout m_baseHelperLayout;
    protected PPDrawerController m_drawerController;

    /**
     * Each handler switches to the UI thread with runOnUiThread before touching fields and views,
     * so the updates run on the main thread whichever thread posted the event.
     */
    private class ProgressSubscriber {
        @Subscribe
        public void onBusyStatusChanged(final BusyStatusChangedEvent busEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_busy = busEvent.m_isActive;
                    updateProgressBarsVisibility();
                }
            });
        }

        @Subscribe
        public void onStoryProgressUpdated(final StoryProcessProgressEvent storyProcessProgressEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar stays shown until an event reports completion; a progress value such
                    // as 42.7 is truncated to 42 by the cast.
                    m_storyGenerationInProgress = !storyProcessProgressEvent.getCompleted();
                    // Max of 100 makes the progress value read as a percentage.
                    m_generateStoryIndicator.setMax(100);
                    m_generateStoryIndicator.setProgress((int) storyProcessProgressEvent.getStoryProgress());
                    updateProgressBarsVisibility();
                }
            });
        }

        @Subscribe
        public void onUploadProgressChanged(final PhotoUploadProgressEvent uploadProgressEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any progress event marks an upload as active; only the stopped, finished and
                    // story-finished events below, or onPause, clear the flag again.
                    m_uploadInProgress = true;
                    m_uploadIndicator.setMax(100);
                    m_uploadIndicator.setProgress(uploadProgressEvent.m_progressPercentage);
                    updateProgressBarsVisibility();
                }
            });
        }

        @Subscribe
        public void onUploadFailed(UploadStoppedEvent busEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is reset to 0 so the next upload starts from an empty bar.
                    m_uploadInProgress = false;
                    m_uploadIndicator.setProgress(0);
                    updateProgressBarsVisibility();
                }
            });
        }

        @Subscribe
        public void onUploadFinished(UploadFinishedEvent busEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uploadInProgress = false;
                    m_uploadIndicator.setProgress(0);
                    updateProgressBarsVisibility();
                }
            });
        }

        @Subscribe
        public void onStoryUploadFinishedEvent(StoryUploadFinishedEvent busEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uploadInProgress = false;
                    m_uploadIndicator.setProgress(0);
                    updateProgressBarsVisibility();
                }
            });
        }

        @Subscribe
        public void onNewNotificationCountUpdated(final NewNotificationCountUpdateEvent newNotificationCountUpdateEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Subscribe
        public void onAppUpdateRequired(final AppUpdateRequiredEvent appUpdateRequiredEvent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog has only an update button, which sends the user to the app's
                    // store listing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PPActivity.this);
                    builder.setTitle(R.string.update_required_title);
                    builder.setMessage(R.string.update_required_message);
                    builder.setPositiveButton(R.string.update_required_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                // The market scheme is handled by the Play Store app; when no
                                // installed activity handles it, ActivityNotFoundException sends
                                // the same package id to the web store page instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * One instance for the life of the activity, so the object unregistered in onPause is the one
     * registered in onResume.
     */
    protected ProgressSubscriber m_progressSubscriber = new ProgressSubscriber();
    protected boolean m_locationClientConnected;
    protected LocationHelper m_locationHelper;
    protected View m_singlePane;
    protected boolean m_isStarted;
    /**
     * Has the highest priority in updateProgressBarsVisibility: while set, the other two bars are
     * hidden.
     */
    protected boolean m_storyGenerationInProgress;

    /**
     * Last chance for a subclass to consume back before the back stack is popped; lastFragment is
     * true when exactly one back-stack entry remains. Return true to stop further handling.
     */
    public boolean handleBackPress(boolean lastFragment) {
        return false;
    }

    /**
     * Returns the root of the whole view hierarchy that holds the content frame, so views added
     * here overlay the entire window.
     */
    public ViewGroup getBaseView() {
        return (ViewGroup) findViewById(android.R.id.content).getRootView();
    }

    public int getActionBarBackButtonResId() {
        return R.drawable.ic_nav_arrow_back;
    }

    public boolean canBeNavDrawerActivity() {
        return true;
    }

    public boolean isActionBarHidden() {
        return false;
    }

    public boolean hasNavDrawer() {
        return true;
    }

    /**
     * Created lazily on the first call, sized to fill its parent and added to the base view once;
     * later calls return the same overlay.
     */
    public HelperBalloonLayout getHelperBalloonLayout() {
        if (m_baseHelperLayout == null) {
            m_baseHelperLayout = new HelperBalloonLayout(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_baseHelperLayout.setLayoutParams(params);
            getBaseView().addView(m_baseHelperLayout);
        }

        return m_baseHelperLayout;
    }

    /**
     * Animation is switched off only for this call so the bar hides at once, then switched back on
     * so later show or hide calls still animate.
     */
    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setShowHideAnimationEnabled(false);
            getSupportActionBar().hide();
            getSupportActionBar().setShowHideAnimationEnabled(true);
        }
    }

    /**
     * Same instant-change pattern as hideActionBar, for showing.
     */
    public void showActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setShowHideAnimationEnabled(false);
            getSupportActionBar().show();
            getSupportActionBar().setShowHideAnimationEnabled(true);
        }
    }

    /**
     * Menus are combined in order: the subclass menu when getOptionsMenuId is non-zero, then the
     * refresh item when refreshAvailable, then setupOptionsMenu can adjust the result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        int menuId = getOptionsMenuId();
        if (menuId != 0) {
            getMenuInflater().inflate(menuId, menu);
        }

        if (refreshAvailable())
            getMenuInflater().inflate(R.menu.refresh, menu);

        setupOptionsMenu(menu);

        return true;
    }

    protected void setupOptionsMenu(Menu menu) {

    }

    protected boolean refreshAvailable() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is consumed only when a current fragment exists; without a connection a dialog
        // is shown instead of refreshing, and true is returned either way. Other items, or refresh
        // with no fragment, go to the superclass.
        if (item.getItemId() == R.id.refresh && m_currentFragment != null) {
            if (NetworkUtil.hasInternetConnection(this))
                m_currentFragment.onRefresh();
            else
                NetworkUtil.showNoInternetDialog(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Zero means the subclass adds no menu of its own.
     */
    protected int getOptionsMenuId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateInitialization(savedInstanceState);
    }
    /**
     * Stack of fragments that were current before each pushNewFragment; its size follows the back
     * stack built by pushNewFragment.
     */
    List<PPFragment> m_previousFragments;
    /**
     * setContentView must run before the findViewById calls and the pane lookup below. The
     * analytics screen name is the runtime subclass's simple name, so each subclass is tracked
     * separately.
     */
    protected void onCreateInitialization(Bundle savedInstanceState) {
        m_previousFragments = new ArrayList<>();
        setContentView(getContentViewResource());

        Tracker tracker = ((ZenneRixApp) getApplication()).getTracker();
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.AppViewBuilder().build());

        m_generateStoryIndicator = (ProgressBar) findViewById(R.id.story_generation_indicator);
        m_uploadIndicator = (ProgressBar) findViewById(R.id.upload_indicator);
        m_busyIndicator = (ProgressBar) findViewById(R.id.busy_indicator);

        m_singlePane = findViewById(getBasePaneResource());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.abs_layout);
            actionBar.setDisplayShowCustomEnabled(true);
            // ButterKnife binds the @BindView fields and the @OnClick handler against the custom
            // action bar view; if there is no support action bar they stay unbound.
            ButterKnife.bind(this, actionBar.getCustomView());

            if (isActionBarHidden())
                actionBar.hide();
            else
                actionBar.show();
        }

        // The helper is told whether the subclass needs high precision; it is started and stopped
        // from onStart and onStop.
        m_locationHelper = new LocationHelper(this, needsHighPrecisionLocation());

        Intent data = getIntent();
        Bundle extras = data != null ? data.getExtras() : null;
        // Only on a fresh start: on recreation the FragmentManager restores its fragments itself,
        // and adding the default again would put a second copy in the pane.
        if (savedInstanceState == null) {
            Fragment fragment = getDefaultFragment(extras);
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Added without a back-stack entry, so pressing back on the default fragment
                // reaches the finish path in onBackPressed.
                transaction.add(m_singlePane.getId(), fragment);
                transaction.commit();
                // A default fragment that is not a PPFragment leaves m_currentFragment null, so
                // refresh, back, permission and activity-result forwarding skip it.
                m_currentFragment = fragment instanceof PPFragment ? (PPFragment)fragment : null;
            }
        }

        if (supportsDrawer()) {
            m_drawerController = new PPDrawerController(this);
        }

        m_keyboardShown = false;

        boolean detectKeyboardEvents = detectKeyboardEvents();
        if (detectKeyboardEvents)
            setupKeyboardListener();

        // Badge starts from the count stored in UserData; it is hidden when the count is not
        // positive.
        updateNewNotificationCountLabel(UserData.getNewNotificationCount());
    }

    protected boolean detectKeyboardEvents() {
        return false;
    }

    /**
     * Treats the soft keyboard as open when the visible frame's bottom sits more than 15% of the
     * root height above the bottom. Example: root 2000 px, visible bottom 1200 gives a difference
     * of 800, above the 300 threshold, so the keyboard counts as open. The m_keyboardShown flag
     * makes each callback fire once per transition, not on every layout pass.
     */
    protected void setupKeyboardListener() {
        final View contentView = findViewById(android.R.id.content).getRootView();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                // While paused, layout changes are ignored and m_keyboardShown keeps its last
                // value.
                if (contentView.getRootView() == null || m_paused)
                    return;

                contentView.getWindowVisibleDisplayFrame(r);
                int heightDiff = contentView.getRootView().getHeight() - r.bottom;
                if (heightDiff > contentView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    if (!m_keyboardShown) {
                        m_keyboardShown = true;
                        onKeyboardOpened();
                    }
                }
                else {
                    if (m_keyboardShown) {
                        m_keyboardShown = false;
                        onKeyboardClosed();
                    }
                }
            }
        });
    }

    protected boolean supportsDrawer() {
        return true;
    }

    protected void onKeyboardOpened() {
    }

    protected void onKeyboardClosed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // m_isStarted mirrors the started state; the LocationHelper is started and stopped in step
        // with the activity.
        m_isStarted = true;
        if (m_locationHelper != null) {
            m_locationHelper.onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        if (m_locationHelper != null) {
            m_locationHelper.onActivityStopped();
        }

        m_isStarted = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Registration happens here and unregistration in onPause, so bus events reach this
        // activity only while it is in the foreground.
        super.onResume();
        m_paused = false;

        if (m_drawerController != null)
            m_drawerController.onResume();
        BusProvider.get().register(m_progressSubscriber);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_paused = true;

        if (m_drawerController != null)
            m_drawerController.onPause();
        BusProvider.get().unregister(m_progressSubscriber);
        // Events arriving while unregistered are missed, so the upload and story flags are cleared
        // and the bars hidden instead of showing stale progress; they reappear only when new
        // events arrive after resume.
        m_uploadInProgress = false;
        m_storyGenerationInProgress = false;
        updateProgressBarsVisibility();
    }

    public View getSinglePane() {
        return m_singlePane;
    }

    /**
     * Hides the keyboard, then adds the fragment on top of the current one in the pane; add keeps
     * the earlier fragment underneath rather than replacing it. The back-stack name is "frag" plus
     * the entry count before the push, e.g. "frag2" when two entries exist. The old current
     * fragment is pushed onto m_previousFragments so onBackPressed can restore it.
     */
    public void pushNewFragment(PPFragment fragment) {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(m_singlePane.getId(), fragment);
        transaction.addToBackStack("frag" + fm.getBackStackEntryCount());
        transaction.commit();
        m_previousFragments.add(m_currentFragment);
        m_currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        if (m_drawerController != null && m_drawerController.onBackPressedDrawerCheck())
            return;

        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        if (m_currentFragment != null && m_currentFragment.handleBackPress())
            return;

        if (m_drawerController != null && m_drawerController.onBackPressed())
            return;

        FragmentManager fm = getSupportFragmentManager();
        if (handleBackPress(fm.getBackStackEntryCount() == 1))
            return;

        // popBackStackImmediate returns false when there is nothing to pop, in which case the
        // activity finishes. After a pop, the last entry of m_previousFragments becomes current
        // again and is removed, keeping the list one entry per pushed fragment.
        if (!fm.popBackStackImmediate()) {
            finish();
        } else {
            if(m_previousFragments .size() > 0){
                m_currentFragment = m_previousFragments .get(m_previousFragments.size() - 1);
                m_previousFragments .remove(m_previousFragments.size() - 1);
            }
        }
    }

    /**
     * Returns false at the first permission not granted; a null or empty array counts as all
     * granted.
     */
    public boolean hasPermissions(String... permissionStrings) {
        if (permissionStrings != null) {
            for (String permissionString : permissionStrings) {
                if (ActivityCompat.checkSelfPermission(this, permissionString) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The result arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS_CODE.
     */
    public void requestPermissions(String... permissionStrings) {
        ActivityCompat.requestPermissions(this, permissionStrings, REQUEST_PERMISSIONS_CODE);
    }

    public boolean hasLocationPermissions() {
        return hasPermissions(LOCATION_PERMISSIONS);
    }

    public boolean hasCameraPermissions() {
        return hasPermissions(CAMERA_PERMISSIONS);
    }

    public boolean hasWalgreenPermissions() {
        return hasPermissions(WALGREEN_PERMISSIONS);
    }

    public boolean hasReadContactsPermissions() {
        return hasPermissions(READ_CONTACTS_PERMISSIONS);
    }

    public boolean hasCalendarPermissions() {
        return hasPermissions(CALENDAR_PERMISSIONS);
    }

    /**
     * Retry has no handler of its own; the dismiss listener runs however the dialog closes and
     * asks again for any camera permission still missing. The settings button opens this app's
     * system details page and finishes the activity.
     */
    public void showNeedsCameraPermissionsDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.camera_permission_denied_title).setMessage(R.string.camera_permission_denied_message)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("Exit To Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!hasPermissions(CAMERA_PERMISSIONS))
                    requestPermissions(CAMERA_PERMISSIONS);
            }
        }).show();
    }

    public void requestCalberelPermissions() {
        requestPermissions(WALGREEN_PERMISSIONS);
    }

    public void requestContactsPermissions() {
        requestPermissions(READ_CONTACTS_PERMISSIONS);
    }

    public void requestCalendarPermissions() {
        requestPermissions(CALENDAR_PERMISSIONS);
    }

    /**
     * The permission request is sent without waiting for its result; the helper is asked for the
     * last location straight away.
     */
    public void getLastLocation(final GetLocationCallback callback) {
        if (!hasPermissions(LOCATION_PERMISSIONS))
            requestPermissions(LOCATION_PERMISSIONS);
        if (m_locationHelper != null)
            m_locationHelper.getLastLocation(callback);
    }

    /**
     * False whenever there is no LocationHelper.
     */
    public boolean isLocationClientConnected() {
        return m_locationHelper != null && m_locationHelper.isLocationClientConnected();
    }
    
    void addLocationClientListener(LocationClientListener l) {
        if (m_locationHelper != null)
            m_locationHelper.addLocationClientListener(l);
    }

    void removeLocationClientListener(LocationClientListener l) {
        if (m_locationHelper != null)
            m_locationHelper.removeLocationClientListener(l);
    }

    protected boolean needsHighPrecisionLocation() {
        return false;
    }

    protected boolean usesLocationServices() {
        return false;
    }

    /**
     * Also makes the title visible.
     */
    public void setActionBarTitle(final String newTitle) {
        m_actionBarTitle.setText(newTitle);
        m_actionBarTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The size is taken in raw pixels, not scaled units.
     */
    public void setActionBarTextSize(final float size) {
        m_actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    /**
     * Requests with code 1 build the list of granted permissions and post it as
     * PermissionsAcceptedEvent; when the result arrays are empty, as on a cancelled request, no
     * event is posted. Example: permissions {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED}
     * post {CAMERA} and show no dialog. A storage dialog appears only when WRITE_EXTERNAL_STORAGE
     * is denied, and the current fragment is told of every result with this code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                boolean storageDenied = false;
                List<String> permittedList = new ArrayList<>();
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED)
                            storageDenied = true;
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            permittedList.add(permissions[i]);
                    }
                    BusProvider.get().post(new PermissionsAcceptedEvent(permittedList.toArray(new String[]{})));
                }
                if (storageDenied) {
                    new AlertDialog.Builder(this).setTitle(R.string.storage_permission_denied_title).setMessage(R.string.storage_permission_denied_message)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setNegativeButton("Exit To Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs however the storage dialog closes, so a missing storage
                            // permission is asked for again.
                            if (!hasPermissions(STORAGE_PERMISSIONS))
                                requestPermissions(STORAGE_PERMISSIONS);
                        }
                    }).show();
                }
                if (m_currentFragment != null)
                    m_currentFragment.onPermissionResultReceived();
        }
    }

    /**
     * Request code 1 is not handled or forwarded here. For other codes, a successful
     * connection-resolution result goes to the LocationHelper, and the result, whatever its code,
     * is passed on to the current fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 1) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                        m_locationHelper.onGoogleApiConnectFailed();
                        break;
                }
            }

            if (m_currentFragment != null)
                m_currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected int getBasePaneResource() {
        return R.id.single_pane;
    }

    protected int getContentViewResource() {
        return R.layout.activity_base_single_pane;
    }

    /**
     * Placed in the single pane on a fresh start; returning null leaves the pane empty and
     * m_currentFragment null.
     */
    protected abstract Fragment getDefaultFragment(Bundle args);

    /**
     * Does nothing when already on the notifications screen, so that screen is not stacked on
     * itself.
     */
    @OnClick(R.id.action_bar_notification_layout)
    public void onClickNotificationBadge() {
        if (this instanceof NotificationsActivity)
            return;

        startActivity(new Intent(this, NotificationsActivity.class));
    }

    @Override
    public void onDrawerEventClicked(final Event event) {
        // The event travels as JSON made by GsonUtil, with a flag set to true that asks the detail
        // screen to refresh it.
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("EVENT_NEEDS_REFRESH", true);
        startActivity(intent);
    }

    /**
     * Re-tapping the Events entry while a HomeFragment is current is forwarded to that fragment;
     * other entries and fragments are ignored.
     */
    @Override
    public void onCurrentlyOpennedDrawerItemTapped(final PPDrawerController.NavEntry navEntry) {
        if (navEntry == PPDrawerController.NavEntry.Events) {
            if (m_currentFragment instanceof HomeFragment) {
                ((HomeFragment)m_currentFragment).onDrawerHomeTapped();
            }
        }
    }

    /**
     * Shows at most one bar, with priority story over upload over busy. Example: busy and upload
     * both true with no story shows only the upload bar; all three true shows only the story bar.
     */
    private void updateProgressBarsVisibility() {
        m_busyIndicator.setVisibility(m_busy && !m_uploadInProgress && !m_storyGenerationInProgress ? View.VISIBLE : View.GONE);
        m_uploadIndicator.setVisibility(m_uploadInProgress && !m_storyGenerationInProgress ? View.VISIBLE : View.GONE);
        m_generateStoryIndicator.setVisibility(m_storyGenerationInProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * The badge is hidden for a count of zero or less, though its text is still set.
     */
    private void updateNewNotificationCountLabel(final int newNotificationCount) {
        m_actionBarBadgeView.setVisibility(newNotificationCount > 0 ? View.VISIBLE : View.GONE);
        m_actionBarBadgeNumber.setText(String.valueOf(newNotificationCount));
    }
}
