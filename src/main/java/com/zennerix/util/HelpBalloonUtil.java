/*
 * Decides, per screen event, whether to show one help balloon, and records which balloon types
 * were shown so each is offered at most once until the record is cleared. initialize fills one
 * HelperBalloon.Builder per type from an activity's resources and screen size, and must run before
 * display calls can find any builder. displayBalloonsIfNeededForView walks a fixed order of types
 * per screen, takes the first one not yet recorded, may attach an anchor view to its builder, and
 * passes it to showBalloonHelper. That method builds the balloon, stores it as current and adds it
 * to the given layout. Help mode and the current balloon gate every call.
 */
package com.zennerix.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.view.helperballoons.HelperBalloon;
import com.zennerix.view.helperballoons.HelperBalloonLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Helper balloon manager is a singleton class to put and retrieve data about helper balloons and helper balloon tips and instructions
 * from current view. For each view context, a set of helper balloons will be created and displayed based on help status and
 * the helper balloons already shown. HelperBalloonUtil class will keep track of all helper balloons status and displays them as requested.
 *
 */
public class HelpBalloonUtil {
    private static final String TAG = "HelpBalloonUtil";

    /**
     * Read from UserData once, in the constructor. After that only setHelpModeEnabled changes it,
     * and that method writes the new value to UserData as well. Every display call checks this
     * copy, not UserData.
     */
    private boolean m_helpModeEnabled;
    /**
     * The one instance handed out by sharedInstance. It stays null until the first call to that
     * method creates it.
     */
    static HelpBalloonUtil s_HelpBalloonUtil;
    /**
     * Last balloon built by showBalloonHelper. This class replaces it on each new balloon and
     * never sets it back to null. isHelpBalloonDisplayed reads it, so a new balloon is held back
     * while this one is not yet dismissed.
     */
    private HelperBalloon m_currentHelperBalloon;
    /**
     * One builder per balloon type, filled by initAllBalloonDetails for the activity last passed
     * to initialize. Anchors are added to these same builders at display time.
     */
    private HashMap<HelperBalloonType, HelperBalloon.Builder> m_helpBalloonBuilders;
    /**
     * Activity the builders were last filled from, used only for the same-activity test in
     * initAllBalloonDetails. Through a weak reference this field does not keep the activity
     * reachable. Once the activity is collected, get() returns null, the test fails and the next
     * initialize rebuilds every builder.
     */
    private WeakReference<Activity> m_builderContext;
    /**
     * Record of balloon types already shown. Only the presence of a key is tested, and every
     * stored value is true. The record lives only in this object's memory; resetHelpBalloons
     * empties it.
     */
    private HashMap<HelperBalloonType, Boolean> m_helpBalloonsDisplayed;

    private static final String HELP_MODE_ENABLED_KEY = "help_mode_enabled";

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * constructor reads UserData at that first call, so the help-mode value in force then becomes
     * the starting state.
     */
    public static HelpBalloonUtil sharedInstance() {
        if (s_HelpBalloonUtil == null) {
            s_HelpBalloonUtil = new HelpBalloonUtil();
        }
        return s_HelpBalloonUtil;
    }

    /**
     * Private, so instances come only from sharedInstance. Both maps start empty, so until
     * initialize runs every builder lookup returns null and showBalloonHelper shows nothing.
     */
    private HelpBalloonUtil() {
        m_helpModeEnabled = UserData.isHelpModeEnabled();
        m_helpBalloonBuilders = new HashMap<>();
        m_helpBalloonsDisplayed = new HashMap<>();
    }

    /**
     * Must be called before displayBalloonsIfNeededForView, because that method only finds
     * builders stored here. Calling it again with the same activity keeps the existing builders.
     */
    public void initialize(final Activity context)
    {
        initAllBalloonDetails(context);
    }

    /**
     * Reports the cached flag set in the constructor or by setHelpModeEnabled, without reading
     * UserData again.
     */
    public boolean isHelpModeEnabled() {
        return m_helpModeEnabled;
    }

    /**
     * False before the first balloon is built, and false again once the current balloon reports it
     * was dismissed. displayBalloonsIfNeededForView returns early while this is true, so balloons
     * appear one at a time.
     */
    public boolean isHelpBalloonDisplayed() {
        return m_currentHelperBalloon != null && !m_currentHelperBalloon.wasDismissed();
    }

    /**
     * Updates help mode enabled status and also saves it in the user data
     * @param helpModeEnabled the updated status
     */
    public void setHelpModeEnabled(final boolean helpModeEnabled) {
        // The cached flag is updated before the value is persisted, so the next display call sees
        // the change at once. This method does not touch m_currentHelperBalloon. Turning help mode
        // off leaves a balloon that is already on screen in place.
        m_helpModeEnabled = helpModeEnabled;
        UserData.setHelpModeEnabled(helpModeEnabled);
    }

    /**
     * Clears the displayed helper status dictionary to reset to the default status
     */
    public void resetHelpBalloons() {
        // Only the shown-record is emptied; builders, their anchors and the current balloon are
        // kept. After this, the next HelperBalloonViewHomeListOpenned call starts again with the
        // drawer-slider balloon, as if none had ever been shown.
        m_helpBalloonsDisplayed.clear();
    }

    /**
     * Helper balloons initialization details in one place
     * @param context the activity used for resources and display metrics
     */
    private void initAllBalloonDetails(final Activity context)
    {
        // Builders are created again only when initialize is called with a different activity.
        // Later calls with the same activity return here, so strings, colors, dimensions, the
        // screen size and the wide-screen choice below stay as they were read through it.
        if (m_helpBalloonBuilders.size() > 0 && m_builderContext != null && m_builderContext.get() == context)
        { // already initialized
            // Nothing is read again on this path. Builders keep any anchors set on them by earlier
            // display calls, and the screen size and wide-screen choice stay as first measured.
            return;
        }
        // Emptying the map first means a rebuild for a new activity keeps no builder made through
        // the previous one.
        m_helpBalloonBuilders.clear();
        // Recorded before the builders are filled, so the same-activity test above matches on the
        // next call with this activity. Each builder below is created with this activity, and its
        // strings, colors and dimensions come from its resources.
        m_builderContext = new WeakReference<>(context);

        // Drawer Slider
        HelperBalloon.Builder builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .iconBitmapResource(R.drawable.ic_nav_menu)
                .text(context.getResources().getString(R.string.helper_text_drawer_slider))
                .textWidthDimensionResource(R.dimen.helper_balloon_drawer_slider_width)
                .boxOffsetX(0)
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_slide_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelOffset(R.dimen.helper_balloon_drawer_slide_pointer_offset))
                .dismissOnTouch(true);
        // Every builder here uses the same fill and border colors and dismissOnTouch(true). This
        // one starts at x 0 and carries an icon, and its type is the first one tried when the home
        // list screen is shown.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeDrawerSlider, builder);

        // Home Event Card User Name part
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_card_user_name))
                .textWidthDimensionResource(R.dimen.helper_balloon_home_event_card_username)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_card_username_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_card_username_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_card_username_pointer_offset))
                .dismissOnTouch(true);
        // Each type key is put exactly once in this method, so no builder overwrites another. A
        // second put with an existing key would silently replace the earlier builder.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventCardUserName, builder);

        // Filter in bottom bar
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_home_view_filter))
                .textWidthDimensionResource(R.dimen.helper_balloon_home_list_sort)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_view_filter_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_view_filter_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_view_filter_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeHomeViewFilter, builder);

        // Map Button
        DisplayMetrics metrics = new DisplayMetrics();
        // Read once per rebuild from the default display. screenWidth feeds the right-relative x
        // offsets and the wide-screen test below; screenHeight feeds the bottom-relative y offset
        // of the last-event balloon. Because same-activity calls return early, a size change that
        // keeps the same activity instance does not refresh these values.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // boxOffsetX is counted from the left, so a distance from the right edge is turned into
        // one by subtracting it from screenWidth. With 1080 pixels and an offset of 200, the box
        // starts at x 880. The create-event and favorite-button builders below use the same
        // subtraction.
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_home_map_button))
                .textWidthDimensionResource(R.dimen.helper_balloon_home_list_map_button)
                .boxOffsetX(screenWidth - context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_map_button_x_offset_from_right))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_map_button_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_map_button_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeHomeMapButton, builder);

        // Create Event Button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_home_create_event_button))
                .textWidthDimensionResource(R.dimen.helper_balloon_home_list_create_button)
                .boxOffsetX(screenWidth - context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_create_event_button_x_offset_from_right))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_create_event_button_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_home_create_event_button_pointer_offset))
                .dismissOnTouch(true);
        // Second balloon on the home list screen, offered only after the drawer slider has been
        // recorded.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeHomeCreateEventButton, builder);

        // Drawer Account
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_drawer_account))
                .textWidthDimensionResource(R.dimen.helper_balloon_drawer_account)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_account_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_account_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_account_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeDrawerAccount, builder);

        // Drawer Settings
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_drawer_settings))
                .textWidthDimensionResource(R.dimen.helper_balloon_drawer_settings)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_settings_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_settings_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_settings_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeDrawerSettings, builder);

        // Drawer Notifications
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_drawer_notifications))
                .textWidthDimensionResource(R.dimen.helper_balloon_drawer_notifications)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_notifications_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_notifications_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_notifications_pointer_offset))
                .dismissOnTouch(true);
        // The notifications, events, account and settings builders are shown one per call when the
        // drawer opens. The order is notifications, events, account, settings, which differs from
        // the order they are built here.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeDrawerNotifications, builder);

        // Drawer Events
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_drawer_events))
                .textWidthDimensionResource(R.dimen.helper_balloon_drawer_events)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_events_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_events_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_events_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeDrawerEvents, builder);

        // Drawer last viewed event
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.TOP)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_drawer_last_event))
                .textWidthDimensionResource(R.dimen.helper_balloon_last_event)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_last_event_x_offset))
                .boxOffsetY(screenHeight - context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_last_event_y_from_bottom))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_last_event_pointer_offset))
                .dismissOnTouch(true);
        // Its y offset is measured from the bottom: screenHeight minus the from-bottom dimension,
        // so 1920 minus 300 gives 1620. It is the only builder here that uses screenHeight, and it
        // is shown only after all four other drawer balloons.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeDrawerLastEvent, builder);

        // Map search bar
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_map_search_bar))
                .textWidthDimensionResource(R.dimen.helper_balloon_map_search_bar)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_search_bar_x_offset))
                .boxOffsetY(0)
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_search_bar_pointer_offset))
                .dismissOnTouch(true);
        // Built with a y offset of 0; when the explore map screen is shown, search_box_layout from
        // that screen is set as its anchor.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeMapSearchBar, builder);

        // Set area button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.TOP)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_map_set_area_button))
                .textWidthDimensionResource(R.dimen.helper_balloon_map_set_area)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_set_area_x_offset))
                .boxOffsetY(0)
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_set_area_pointer_offset))
                .dismissOnTouch(true);
        // Also built with a y offset of 0. It is offered second on the explore map screen,
        // anchored to set_area_button.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeMapSetAreaButton, builder);

        // Explore Sort In Bottom Bar
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_explore_sort))
                .textWidthDimensionResource(R.dimen.helper_balloon_explore_search_results)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_explore_sort_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_explore_sort_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_explore_sort_pointer_offset))
                .dismissOnTouch(true);
        // Offered on the explore results screen, anchored to sort_layout at display time.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeExploreSort, builder);

        // Settings Wait for WiFi
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_settings_wait_for_wifi))
                .textWidthDimensionResource(R.dimen.helper_balloon_settings_wifi)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_wifi_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_wifi_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_wifi_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeSettingsWaitForWifi, builder);

        // Settings Manually approve
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_settings_manually_approve))
                .textWidthDimensionResource(R.dimen.helper_balloon_settings_manually_approve)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_approve_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_approve_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_approve_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeSettingsMannuallyApprove, builder);

        // Settings Auto Check In
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_settings_auto_check_in))
                .textWidthDimensionResource(R.dimen.helper_balloon_settings_auto_check_in)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_checkin_x_offset))
                .boxOffsetY(screenWidth > 2700 ?
                    context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_checkin_y_offset) : // wide screens
                    context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_checkin_y_offset_small)) // smaller screens
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_settings_auto_checkin_pointer_offset))
                .dismissOnTouch(true);
        // The y offset depends on screenWidth: strictly above 2700 pixels the wide dimension is
        // used, otherwise the small one. So 2880 picks the first, and both 1080 and 2700 pick the
        // second. This is the first settings balloon shown, ahead of wait-for-wifi and then
        // manually-approve; none of the three gets an anchor.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeSettingsAutoCheckIn, builder);

        // Event Details Info button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_info))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_info_button)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_pointer_offset))
                .dismissOnTouch(true);
        // First balloon of the event details screen, anchored to info_button_layout when shown.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventInfo, builder);

        // Event Details Photos list part
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.TOP)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_photo))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_photo_list)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_photo_item_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_photo_item_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_photo_item_pointer_offset))
                .dismissOnTouch(true);
        // Offered first on the event photos screen, anchored to photo_sort_spinner.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventPhotoList, builder);

        // Event Details Like Tab list part
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_like_tab))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_like_tab)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_pointer_offset))
                .dismissOnTouch(true);
        // Second on the event details screen, anchored to like_button_layout.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventLike, builder);

        // Event Details Photo Sort part
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_photo_sort))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_photo_sort)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_photo_sort_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_photo_sort_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_photo_sort_pointer_offset))
                .dismissOnTouch(true);
        // Offered after the photo-list balloon, anchored to the same photo_sort_spinner view.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventPhotoSort, builder);

        // Event Details Share button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_share))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_share_button)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_share_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_share_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_share_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventShare, builder);

        // Event Details Map button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_map))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_map)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_map_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_map_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_map_pointer_offset))
                .dismissOnTouch(true);
        // Third and last on the event details screen. No anchor is set for it, so it is placed
        // from the offsets given here.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventMap, builder);

        // Event Details Fav button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_like_button))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_likes_like_button)
                .boxOffsetX(screenWidth - context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_like_button_from_right_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_like_button_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_like_button_pointer_offset))
                .iconBitmapResource(R.drawable.icon_ev_favorite)
                .anchorX(false)
                .dismissOnTouch(true);
        // Its x offset is counted back from screenWidth like the map and create-event buttons. It
        // also sets anchorX(false) and an icon, and at display time it is anchored to like_button
        // on the event likes screen.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventLikeButton, builder);

        // Event Details Guests button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.TOP)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_event_guests))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_guests)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_guests_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_guests_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_guests_pointer_offset))
                .dismissOnTouch(true);
        // Second on the event info screen, anchored to guests_icon, after the check-in balloon has
        // been recorded.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventGuests, builder);

        // Event Details Check In button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_check_in))
                .textWidthDimensionResource(R.dimen.helper_balloon_event_details_check_in)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_checkin_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_checkin_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_info_checkin_pointer_offset))
                .anchorX(false)
                .dismissOnTouch(true);
        // The other builder with anchorX(false). It is the first balloon of the event info screen,
        // anchored to check_in_bar_border.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEventCheckIn, builder);

        // Gallery Cover photo button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.TOP)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_gallery_cover_photo))
                .textWidthDimensionResource(R.dimen.helper_balloon_gallery_cover_photo)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_cover_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_cover_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_cover_pointer_offset))
                .dismissOnTouch(true);
        // Shown on the gallery cover screen, anchored to left_action_button.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeGalleryCoverPhoto, builder);

        // Gallery Delete Photo button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.TOP)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_gallery_delete_photo))
                .textWidthDimensionResource(R.dimen.helper_balloon_gallery_delete_photo)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_delete_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_delete_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_delete_pointer_offset))
                .dismissOnTouch(true);
        // Shown on the gallery delete screen, anchored to right_action_button.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeGalleryDeletePhoto, builder);

        // Gallery Share Photo button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.RIGHT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_gallery_share_photo))
                .textWidthDimensionResource(R.dimen.helper_balloon_gallery_share_photo)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_share_x_offset))
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_share_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_gallery_share_pointer_offset))
                .dismissOnTouch(true);
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeGallerySharePhoto, builder);

        // Account Edit button
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.LEFT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_account_edit))
                .textWidthDimensionResource(R.dimen.helper_balloon_edit_account)
                .boxOffsetX(0)
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_edit_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_edit_pointer_offset))
                .dismissOnTouch(true);
        // Starts at x 0 and is the first balloon on the user's own account screen, anchored to
        // edit_profile_button.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeAccountEdit, builder);

        // Edit Account Photo
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.BOTTOM)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_edit_account_photo))
                .textWidthDimensionResource(R.dimen.helper_balloon_edit_account_photo)
                .boxOffsetX(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_photo_x_offset))
                .boxOffsetY(0)
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_photo_pointer_offset))
                .dismissOnTouch(true);
        // Only balloon of the edit account screen, built with a y offset of 0 and anchored to
        // user_photo_layout.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeEditAccountPhoto, builder);

        // Block button my own account
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.LEFT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_my_account_block))
                .textWidthDimensionResource(R.dimen.helper_balloon_my_account_block)
                .boxOffsetX(0)
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_block_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_block_pointer_offset))
                .dismissOnTouch(true);
        // Both block builders share the same y and pointer dimensions and differ in text and text
        // width. Each is anchored to block_button, and they use separate keys, so seeing one does
        // not mark the other as shown.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeMyAccountBlockHelper, builder);

        // Block button for others' accounts
        builder = new HelperBalloon.Builder(context)
                .gravity(Gravity.LEFT)
                .color(ContextCompat.getColor(context, R.color.help_balloon_fill_color))
                .borderColor(ContextCompat.getColor(context, R.color.help_balloon_border_color))
                .text(context.getResources().getString(R.string.helper_text_account_block))
                .textWidthDimensionResource(R.dimen.helper_balloon_other_account_block)
                .boxOffsetX(0)
                .boxOffsetY(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_block_y_offset))
                .pointerOffset(context.getResources().getDimensionPixelSize(R.dimen.helper_balloon_account_block_pointer_offset))
                .dismissOnTouch(true);
        // After this put the map holds 32 builders, one for each key put in this method.
        m_helpBalloonBuilders.put(HelperBalloonType.HelperBalloonTypeOtherAccountBlockHelper, builder);
    }

    /**
     * Takes the displayed view context as the input and decides
     * to either display or skip any new helper balloons if needed and also marks them as shown/displayed
     * @param displayedView the context view
     * @param screenBaseView the screenBaseView to look up anchor views in
     * @param helperBalloonLayout the layout to add the newly created helper balloon to
     * @return true if a new helper balloon is shown
     */
    public boolean displayBalloonsIfNeededForView(final HelperBalloonView displayedView, final ViewGroup screenBaseView, final HelperBalloonLayout helperBalloonLayout) {
        // With help mode off nothing is shown and nothing is recorded. Every pending balloon
        // therefore stays pending until the mode is turned back on.
        if (!m_helpModeEnabled) { // Nothing to do
            return false;
        }
        // Dropped without recording anything while the current balloon is still undismissed. The
        // caller has to call again later to get the next balloon for the screen.
        if (isHelpBalloonDisplayed()) {
            return false;
        }

        // For each displayed view context, show the first helper balloon that was not displayed yet,
        // using the displayed helper balloon status to track them
        boolean result = true;
        // result stays true in every branch that shows a balloon. A view constant without a case
        // below would skip the switch and still return true. A null displayedView throws
        // NullPointerException here, as Java does when switching on a null enum.
        switch (displayedView) {
            case HelperBalloonViewHomeListOpenned: { // The Home List view with cards is opened
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerSlider)) {
                    // Trace from an empty record: the first call shows the drawer slider and
                    // returns true. Once it is dismissed, the next call shows the create-event
                    // balloon. A third call returns false.
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeDrawerSlider, screenBaseView, helperBalloonLayout);
                    // The type is recorded even when showBalloonHelper found no builder and built
                    // nothing, as happens before initialize. The call still returns true, and that
                    // type is not offered again until resetHelpBalloons.
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeDrawerSlider, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeHomeCreateEventButton)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeHomeCreateEventButton, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeHomeCreateEventButton, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewHomeListDrawerOpenned: { // The drawer is opened in Home List
                // Drawer order is notifications, events, account, settings, one per call. The
                // last-event case below depends on all four being recorded.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerNotifications)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeDrawerNotifications, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeDrawerNotifications, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerEvents)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeDrawerEvents, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeDrawerEvents, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerAccount)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeDrawerAccount, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeDrawerAccount, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerSettings)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeDrawerSettings, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeDrawerSettings, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewListDrawerLastEventShown: { // Last viewed event is shown in Drawer in Home List
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerLastEvent)) {
                    // Waits for all four drawer balloons to be recorded. With only notifications
                    // and events recorded, this returns false and records nothing, so a later call
                    // can still show the last-event balloon once account and settings have been
                    // seen.
                    if (m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerSettings) &&
                        m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerAccount) &&
                        m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerNotifications) &&
                        m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeDrawerEvents)
                    ) {
                        // display only when other items in the drawer are displayed
                        showBalloonHelper(HelperBalloonType.HelperBalloonTypeDrawerLastEvent, screenBaseView, helperBalloonLayout);
                        m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeDrawerLastEvent, true);
                    }
                    else result = false; // waiting for items to get displayed
                }
                else {
                    // The last-event balloon was already recorded, so nothing new is shown.
                    result = false;
                }
                break;
            }
            case HelperBalloonViewEventDetailsShown: { // Event details is shown
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventInfo)) {
                    // The null check covers calls made before initialize, when no builder is
                    // stored. Otherwise the anchor view is looked up in screenBaseView on this
                    // call and set on the stored builder itself. showBalloonHelper then builds
                    // from that same builder with the anchor in place.
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventInfo);
                    if (builder != null) {
                        // We have an anchor view
                        builder.anchor(screenBaseView.findViewById(R.id.info_button_layout));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventInfo, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventInfo, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventLike)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventLike);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.like_button_layout));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventLike, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventLike, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventMap)) {
                    // No anchor view for this one
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventMap, screenBaseView, helperBalloonLayout);
                    // Recorded like the others, even though no anchor was looked up for it.
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventMap, true);
                }
                else {
                    // Info, like tab and map have all been recorded for this screen.
                    result = false;
                }
                break;
            }
            case HelperBalloonViewEventInfoShown: {
                // On the event info screen check-in comes first, then guests.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventCheckIn)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventCheckIn);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.check_in_bar_border));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventCheckIn, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventCheckIn, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventGuests)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventGuests);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.guests_icon));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventGuests, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventGuests, true);
                }
                else  {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewEventPhotosShown: {
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventPhotoList)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventPhotoList);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.photo_sort_spinner));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventPhotoList, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventPhotoList, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventPhotoSort)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventPhotoSort);
                    if (builder != null) {
                        // Uses the same photo_sort_spinner view as the photo-list balloon, but
                        // sets it on a different builder.
                        builder.anchor(screenBaseView.findViewById(R.id.photo_sort_spinner));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventPhotoSort, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventPhotoSort, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewEventLikesShown: {
                // The event likes screen offers a single balloon. After it is recorded, every
                // later call for this screen returns false.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEventLikeButton)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEventLikeButton);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.like_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEventLikeButton, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEventLikeButton, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewMyAccountShown: { // my account view is shown
                // Edit comes before block on the user's own account screen. The block type here is
                // separate from the one on other users' accounts.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeAccountEdit)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeAccountEdit);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.edit_profile_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeAccountEdit, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeAccountEdit, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeMyAccountBlockHelper)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeMyAccountBlockHelper);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.block_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeMyAccountBlockHelper, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeMyAccountBlockHelper, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewOthersAccountShown: { // other's account view is shown
                // Uses the other-account block key, so it is offered even if the own-account block
                // balloon was already seen.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeOtherAccountBlockHelper)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeOtherAccountBlockHelper);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.block_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeOtherAccountBlockHelper, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeOtherAccountBlockHelper, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewExploreMapShown: { // Explore map view is shown
                // The search bar balloon comes first, then the set-area button, each anchored to
                // its own view from screenBaseView.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeMapSearchBar)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeMapSearchBar);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.search_box_layout));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeMapSearchBar, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeMapSearchBar, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeMapSetAreaButton)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeMapSetAreaButton);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.set_area_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeMapSetAreaButton, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeMapSetAreaButton, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewExploreResultsShown:  { // Explore results view is shown
                // The only balloon on the explore results screen, anchored to sort_layout.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeExploreSort)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeExploreSort);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.sort_layout));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeExploreSort, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeExploreSort, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewSettingsShown: { // Settings view is shown
                // Settings order is auto check-in, wait-for-wifi, manually approve. No anchors are
                // set, so placement comes only from the builder offsets.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeSettingsAutoCheckIn)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeSettingsAutoCheckIn, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeSettingsAutoCheckIn, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeSettingsWaitForWifi)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeSettingsWaitForWifi, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeSettingsWaitForWifi, true);
                } else if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeSettingsMannuallyApprove)) {
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeSettingsMannuallyApprove, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeSettingsMannuallyApprove, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewEditAccountShown: {
                // The only balloon for the edit account screen, anchored to user_photo_layout.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeEditAccountPhoto)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeEditAccountPhoto);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.user_photo_layout));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeEditAccountPhoto, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeEditAccountPhoto, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewGalleryShown: {
                // The gallery screen itself never shows a balloon and always returns false, even
                // when help mode is on and no balloon is current.
                result = false;
                break;
            }
            case HelperBalloonViewGalleryCoverShown: {
                // Shown on the gallery cover screen, anchored to left_action_button.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeGalleryCoverPhoto)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeGalleryCoverPhoto);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.left_action_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeGalleryCoverPhoto, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeGalleryCoverPhoto, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewGalleryDeleteShown: {
                // Shown on the gallery delete screen, anchored to right_action_button.
                if (!m_helpBalloonsDisplayed.containsKey(HelperBalloonType.HelperBalloonTypeGalleryDeletePhoto)) {
                    HelperBalloon.Builder builder = m_helpBalloonBuilders.get(HelperBalloonType.HelperBalloonTypeGalleryDeletePhoto);
                    if (builder != null) {
                        builder.anchor(screenBaseView.findViewById(R.id.right_action_button));
                    }
                    showBalloonHelper(HelperBalloonType.HelperBalloonTypeGalleryDeletePhoto, screenBaseView, helperBalloonLayout);
                    m_helpBalloonsDisplayed.put(HelperBalloonType.HelperBalloonTypeGalleryDeletePhoto, true);
                }
                else {
                    result = false;
                }
                break;
            }
            case HelperBalloonViewEventCommentsShown:  {
                // Like the gallery screen, event comments always return false without looking at
                // the record.
                result = false;
                break;
            }
        }

        // True only when a branch passed a type to showBalloonHelper and recorded it, or when no
        // case matched.
        return result;
    }

    /**
     * Builds a fresh balloon on each call, using the builder's settings and anchor as they stand
     * at that moment. The balloon is stored as current before it is added to the layout. A type
     * with no stored builder returns before m_currentHelperBalloon is touched, so the previous
     * balloon stays current.
     */
    private void showBalloonHelper(final HelpBalloonUtil.HelperBalloonType helperBalloonType, final ViewGroup baseScreenView, final HelperBalloonLayout helperBalloonLayout) {

        HelperBalloon.Builder builder = m_helpBalloonBuilders.get(helperBalloonType);
        if (builder == null) {
            return;
        }
        m_currentHelperBalloon = builder.build();
        helperBalloonLayout.addHelperBalloon(m_currentHelperBalloon);
    }

    /**
     * Helper balloon type enumeration
     */
    public enum HelperBalloonType {
        /**
         * Keys for both maps and the targets of the switch. HashMap and switch match constants by
         * identity and this class never reads ordinals, so reordering constants changes nothing
         * here. A constant with no builder put in initAllBalloonDetails makes showBalloonHelper
         * return without showing anything.
         */
        HelperBalloonTypeDrawerSlider,
        HelperBalloonTypeDrawerNotifications,
        HelperBalloonTypeDrawerEvents,
        HelperBalloonTypeDrawerAccount,
        HelperBalloonTypeDrawerSettings,
        HelperBalloonTypeDrawerLastEvent,
        HelperBalloonTypeSettingsWaitForWifi,
        HelperBalloonTypeSettingsMannuallyApprove,
        HelperBalloonTypeSettingsAutoCheckIn,
        HelperBalloonTypeHomeViewFilter,
        HelperBalloonTypeHomeMapButton,
        HelperBalloonTypeEventCardUserName,
        HelperBalloonTypeHomeCreateEventButton,
        HelperBalloonTypeMapSearchBar,
        HelperBalloonTypeMapSetAreaButton,
        HelperBalloonTypeExploreSort,
        HelperBalloonTypeEventInfo,
        HelperBalloonTypeEventPhoto,
        HelperBalloonTypeEventLike,
        HelperBalloonTypeEventComment,
        HelperBalloonTypeEventPhotoSort,
        HelperBalloonTypeEventShare,
        HelperBalloonTypeEventMap,
        HelperBalloonTypeEventPhotoList,
        HelperBalloonTypeEventLikeButton,
        HelperBalloonTypeEventCalendar,
        HelperBalloonTypeEventGuests,
        HelperBalloonTypeGalleryCoverPhoto,
        HelperBalloonTypeGalleryDeletePhoto,
        HelperBalloonTypeGallerySharePhoto,
        HelperBalloonTypeAccountEdit,
        HelperBalloonTypeEditAccountPhoto,
        HelperBalloonTypeMyAccountBlockHelper,
        HelperBalloonTypeOtherAccountBlockHelper,
        HelperBalloonTypeEventCheckIn,
    }

    /**
     * Helper balloon view enumeration
     */
    public enum HelperBalloonView {
        /**
         * Screen states passed to displayBalloonsIfNeededForView, each with its own case there.
         * The gallery and event-comments states always return false.
         */
        HelperBalloonViewHomeListOpenned,
        HelperBalloonViewHomeListDrawerOpenned,
        HelperBalloonViewListDrawerLastEventShown,
        HelperBalloonViewEventDetailsShown,
        HelperBalloonViewEventInfoShown,
        HelperBalloonViewEventPhotosShown,
        HelperBalloonViewEventLikesShown,
        HelperBalloonViewEventCommentsShown,
        HelperBalloonViewMyAccountShown,
        HelperBalloonViewOthersAccountShown,
        HelperBalloonViewEditAccountShown,
        HelperBalloonViewGalleryShown,
        HelperBalloonViewGalleryCoverShown,
        HelperBalloonViewGalleryDeleteShown,
        HelperBalloonViewExploreMapShown,
        HelperBalloonViewExploreResultsShown,
        HelperBalloonViewSettingsShown,
    }
}
