/*
 * Drives the left navigation drawer of a PPActivity: the constructor binds the drawer views,
 * builds one row per NavEntry, wires the top-left action bar button, and fills in the account
 * header and the event panel. Row taps go through onClick to a handler for that entry. The handler
 * either tells the hosting activity through PPDrawerListener or queues an Intent, which
 * DrawerListener starts once the drawer has finished closing. Bus events for account changes and
 * event check-in or check-out refresh the header and event panel, but only while the controller is
 * registered between onResume and onPause.
 */
package com.zennerix;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.activity.account.AccountSettingsActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.new_design.account.AccountActivity;
import com.zennerix.activity.new_design.notifications.NotificationsActivity;
import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.event.EventUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.account.ScoreBarView;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Controller class for controlling the left navigation drawer of a PPActivity
 */
public class PPDrawerController implements View.OnClickListener, HelperBalloonLayout.DismissListener
{
    /**
     * Enum containing the list of entries that appear in the navigation drawer
     */
    public enum NavEntry
    {
        /**
         * Declaration order sets the row order in the drawer and the ordinal keys of the click
         * handler map. A null activity class means the entry launches nothing, so the default
         * launcher reports the tap to the hosting activity instead.
         */
        Events(R.drawable.icon_nav_home, R.drawable.icon_nav_home_selected, R.string.drawer_events_title, null),
        Notifications(R.drawable.icon_nav_notifications, R.drawable.icon_nav_notifications_selected, R.string.drawer_notifications_title, NotificationsActivity.class),
        MyAccount(R.drawable.icon_nav_account, R.drawable.icon_nav_account_selected, R.string.drawer_my_account_title, AccountActivity.class),
        Settings(R.drawable.icon_nav_settings, R.drawable.icon_nav_settings_selected, R.string.drawer_settings_title, AccountSettingsActivity.class),        
        /**
         * Help is recognised in initDrawerLayout by its icon resource. Any entry declared with
         * icon_help_drawer as its normal icon gets the check box row layout rather than the plain
         * row.
         */
        Help(R.drawable.icon_help_drawer, R.drawable.icon_help_drawer, R.string.drawer_help_mode, null),
        Logout(R.drawable.icon_nav_logout, R.drawable.icon_nav_logout, R.string.drawer_logout_title, null);
        
        public final int m_iconResId;
        public final int m_iconSelectedResId;
        public final int m_nameResId;
        /**
         * Class started when the row is tapped. It is also tested with isInstance against the
         * hosting activity to find the row that represents the current screen.
         */
        public final Class<? extends PPActivity> m_activityClass;
        
        NavEntry(int iconResId, int iconSelectedResId, int nameResId, Class<? extends PPActivity> activityClass) 
        {
            m_iconResId = iconResId;
            m_iconSelectedResId = iconSelectedResId;
            m_nameResId = nameResId;
            m_activityClass = activityClass;
        }
    }    
    
    /**
     * The hosting activity must implement this. The constructor throws a RuntimeException
     * otherwise, so each PPActivity that builds this controller needs both callbacks.
     */
    public interface PPDrawerListener
    {
        /**
         * Called for entries with no activity class, and for the row of the screen already
         * showing, so the activity can react in place, for example by scrolling or resetting.
         */
        void onCurrentlyOpennedDrawerItemTapped(final NavEntry navEntry);
        void onDrawerEventClicked(final Event event);
    }
    
    private static final String TAG = PPDrawerController.class.getSimpleName();
    
    @BindView(R.id.drawer_layout)
    DrawerLayout m_drawerLayout;
    
    @BindView(R.id.left_drawer_layout)
    RelativeLayout m_drawerView;
    
    @BindView(R.id.drawer_items_layout)
    LinearLayout m_navEntriesLayout;
    
    @BindView(R.id.user_photo_image_view)
    ImageView m_userImageView;
    
    @BindView(R.id.name_text_view)
    TextView m_nameTextView;
    
    @BindView(R.id.username_text_view)
    TextView m_usernameTextView;
    
    @BindView(R.id.likes_score_bar)
    ScoreBarView m_likesScoreBarView;
    
    @BindView(R.id.shares_score_bar)
    ScoreBarView m_sharesScoreBarView;    
    
    @BindView(R.id.views_score_bar)
    ScoreBarView m_viewsScoreBarView;
    
    @BindView(R.id.friends_score_bar)
    ScoreBarView m_friendsScoreBarView;
    
    @BindView(R.id.drawer_event_layout)
    RelativeLayout m_eventLayout;
    
    @BindView(R.id.drawer_event_text_view)
    TextView m_eventTextView;
    
    /**
     * Not bound by ButterKnife. It is looked up from the MyAccount row inside initDrawerLayout, so
     * it stays null when the activity has no nav drawer.
     */
    ImageView m_accountLockImageView;
    
    private final PPActivity m_ppActivity;
    /**
     * Default handler for entries that have no entry in m_customNavEntryClickHandlers, and the
     * handler onBackPressed uses to jump to the first entry.
     */
    private ActivityLauncher m_activityLauncher; // class for launching any activity normally
    /**
     * Keyed by NavEntry ordinal. onClick looks up the tapped entry here and falls back to
     * m_activityLauncher when the lookup returns null.
     */
    private SparseArray<NavEntryClickHandler> m_customNavEntryClickHandlers;
    private DrawerListener m_drawerListener;
    /**
     * Set by a click handler and consumed by DrawerListener.onDrawerClosed. The launch waits until
     * the close finishes, and the field is cleared afterwards so a later close does not start it
     * again.
     */
    private Intent m_intentToLaunchOnDrawerClose;
    private PPDrawerListener m_ppDrawerListener;
    /**
     * True only when one of the rows matched the hosting activity in initDrawerLayout. It decides
     * whether the top-left button shows the menu icon or a back icon.
     */
    private boolean m_ppActivityIsListedInDrawer;
    /**
     * Can be flipped by switchToBackButton and switchToDrawerButton. The top-left click toggles
     * the drawer only while both this and m_ppActivityIsListedInDrawer are true.
     */
    private boolean m_showingDrawerButton;
    /**
     * Guards the balloon callbacks so help balloons are not shown while the activity is paused.
     */
    private boolean m_paused;
    /**
     * The event shown in the drawer's event panel, or null when the panel is hidden. onClickEvent
     * forwards it to the listener.
     */
    private Event m_displayedEvent;
    
    public PPDrawerController(final PPActivity activity)
    {
        m_ppActivity = activity;
        // Binds the annotated views and the @OnClick methods from the activity's content view.
        // This must run before any field below is used, so the activity layout has to contain all
        // of these ids.
        ButterKnife.bind(this, m_ppActivity);
        m_activityLauncher = new ActivityLauncher();
        
        // Setup custom nav entry click handling callbacks
        if (activity instanceof PPDrawerListener)
        {
            m_ppDrawerListener = (PPDrawerListener)activity;
        }
        else
        {
            throw new RuntimeException("PPDrawerControllers parent activity must implement PPDrawerListener");
        }
        
        // Only MyAccount, Logout and Notifications get custom handlers. Events, Settings and Help
        // fall back to the default ActivityLauncher: Events and Help have no class, so they notify
        // the listener, while Settings queues its activity.
        m_customNavEntryClickHandlers = new SparseArray<>(NavEntry.values().length);
        m_customNavEntryClickHandlers.put(NavEntry.MyAccount.ordinal(), new MyAccountLauncher());
        m_customNavEntryClickHandlers.put(NavEntry.Logout.ordinal(), new LogoutNavHandler());
        m_customNavEntryClickHandlers.put(NavEntry.Notifications.ordinal(), new NotificationsLauncher());
        
        // If the activity that uses this drawer supports the drawer
        if (activity.hasNavDrawer())
        {
            // Initialize the drawer
            initDrawerLayout();
        }
        else
        {
            // Lock the drawer closed so it cannot be dragged open
            m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        
        // Create the listener
        m_drawerListener = new DrawerListener();
        // The listener is set even when the drawer is locked, because onBackPressed and
        // programmatic closes still rely on onDrawerClosed to launch queued intents.
        m_drawerLayout.setDrawerListener(m_drawerListener);
        
        // Must run after initDrawerLayout, because the button icon and its click behaviour depend
        // on m_ppActivityIsListedInDrawer, which that method sets.
        initActionBar();
        
        // TODO: Get this information from the user
        m_likesScoreBarView.setScoreValue(64);
        m_sharesScoreBarView.setScoreValue(100);  
        m_viewsScoreBarView.setScoreValue(82);
        m_friendsScoreBarView.setScoreValue(48);
        
        // Set checked in event to null initially
        updateCheckedInEvent(null, false);
        
        // Update the lock visibility
        updateMyAccountLockVisibility();
    }
    
    public void onResume()
    {
        m_paused = false;
        
        // A locked-closed drawer means the activity has no nav drawer, so the bus subscriptions
        // are skipped. onPause tests the same condition so that each unregister mirrors a
        // register.
        if (m_drawerLayout.getDrawerLockMode(m_drawerView) == DrawerLayout.LOCK_MODE_UNLOCKED)
        {
            BusProvider.get().register(this);
        }
    }
    
    public void onPause()
    {
        m_paused = true;
        
        if (m_drawerLayout.getDrawerLockMode(m_drawerView) == DrawerLayout.LOCK_MODE_UNLOCKED)
        {
            BusProvider.get().unregister(this);
        }
    }
    
    public void closeDrawerIfOpen()
    {
        m_drawerLayout.closeDrawer(m_drawerView);
    }    
    
    /**
     * Check if the back button should trigger the closing of the left nav drawer
     * 
     * @return false if back press needs to still be sent to the activity, true if back press has been consumed.
     */
    public boolean onBackPressedDrawerCheck()
    {
        // Gives the drawer priority over the activity: an open drawer swallows the first back
        // press, and only a second press reaches the activity.
        if (m_drawerLayout.isDrawerOpen(m_drawerView))
        {
            // back pressed closes drawer
            m_drawerLayout.closeDrawer(m_drawerView);
            
            // back press consumed
            return true;
        }
        
        // back press needs to be sent to the activity for further processing
        return false;
    }
    
    /**
     * Override the back button to move to the Events screen from any other nav drawer screen
     * 
     * @return true if the back press has been consumed, false otherwise
     */
    public boolean onBackPressed()
    {
        // Jumps to the first entry whenever the current screen is a drawer screen other than that
        // one. The first declared entry is Events, whose class is null, so with the current table
        // this returns false and the back press goes to the activity.
        if ( m_ppActivityIsListedInDrawer && NavEntry.values()[0].m_activityClass != null && !NavEntry.values()[0].m_activityClass.isInstance(m_ppActivity) )
        {
            m_activityLauncher.onClickNavEntry( NavEntry.values()[0] );
            // Called directly because the drawer may already be closed, in which case closeDrawer
            // fires no close callback and the queued intent would never start.
            m_drawerListener.onDrawerClosed(m_drawerView);
            
            // back press consumed
            return true;
        }
        
        // back press needs to be sent to the activity for further processing
        return false;
    }
    
    
    /**
     * Chooses what the event panel shows. On check-in it shows the given event, or the stored
     * check-in event when none is given, on the checked-in background. Otherwise, or when no
     * check-in event is found, it falls back to the given event or the last checked-in one.
     * Example: a check-out bus event carrying event E takes the else branch and shows E with a
     * background from EventUtil.
     */
    private void updateCheckedInEvent( final Event eventToDisplay, final boolean eventCheckIn )
    {
        Event checkedInEvent = null;
        
        if (eventCheckIn)
        {
            if (eventToDisplay != null)
            {
                checkedInEvent = eventToDisplay;
            }
            else
            {
                checkedInEvent = UserData.getCheckinEvent();
            }
        }
        
        // If eventCheckIn is true but both the argument and UserData.getCheckinEvent() are null,
        // this fails and the last checked-in event is used instead.
        if ( eventCheckIn && checkedInEvent != null )
        {
            m_displayedEvent = checkedInEvent;
            m_eventTextView.setText(PPTextUtils.decodeUTF8EncodedString(m_displayedEvent.name));
            
            m_eventLayout.setVisibility(View.VISIBLE);
            
            // Event checked in color background
            m_eventTextView.setBackgroundResource(R.drawable.drawer_event_checked_in_background);            
        }
        else
        {
            // Fall back to the last checked in event
            Event lastCheckedInEvent = eventToDisplay;
            
            if (lastCheckedInEvent == null)
            {
                lastCheckedInEvent = UserData.getLastCheckedInEvent();
            }
                        
            if ( lastCheckedInEvent != null )
            {
                final Event shownEvent = lastCheckedInEvent;
                m_displayedEvent = lastCheckedInEvent;
                m_eventTextView.setText(PPTextUtils.decodeUTF8EncodedString(m_displayedEvent.name));
                
                // The background and visibility for a non-checked-in event are set only in the
                // location callback. If retrieval fails, the text changes but the panel keeps its
                // previous background and visibility.
                m_ppActivity.getLastLocation(new GetLocationCallback()
                {
                    @Override
                    public void onLocationRetrieved(Location location)
                    {
                        if (location != null)
                        {
                            final LatLng currentUserLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                        
                        // shownEvent is captured as a final local so the callback colours the
                        // event chosen here, even if m_displayedEvent changes before the callback
                        // runs.
                        int drawerEventBackColorResource = EventUtil.getDrawerEventBackColorResource(shownEvent);
                        
                        m_eventTextView.setBackgroundResource(drawerEventBackColorResource);                        
                        m_eventLayout.setVisibility(View.VISIBLE);                      
                    }
                    
                    @Override
                    public void onLocationRetrieveFailed()
                    {
                    }
                });                
            }
            else
            {
                // Event is null and was never checked in
                m_displayedEvent = null;
                m_eventLayout.setVisibility(View.INVISIBLE);
                m_eventTextView.setText("");
            }
        }            
    }

    
    @Subscribe
    public void onUserAccountChanged( final UserAccountChangedEvent busEvent )
    {
        // A change event without account data leaves the header as it was.
        if (busEvent.m_account == null)
        {
            return; // No account data
        }
        
        final String fullName = FormattingUtil.getFullName( m_ppActivity, busEvent.m_account.first_name, busEvent.m_account.last_name );
        m_nameTextView.setText( PPTextUtils.decodeUTF8EncodedString( fullName ) );
        m_usernameTextView.setText(PPTextUtils.decodeUTF8EncodedString(busEvent.m_account.username));
        final String imageUrl = ImageUtil.compatibleImageUrl( busEvent.m_account.profile_pic );
        // The profile picture is replaced only for a non-empty URL. Otherwise the image view keeps
        // whatever it showed before.
        if (imageUrl != null && imageUrl.length() > 0)
        {
            ImageUtil.setProfilePic(busEvent.m_account.id, m_userImageView, imageUrl, R.drawable.camera_image_white_back );
        }
    }
    
    @Subscribe
    public void onEventCheckIn(EventCheckInEvent busEvent)
    {
        // Passing true makes updateCheckedInEvent prefer the check-in branch; a null m_event there
        // falls back to UserData's stored check-in event.
        updateCheckedInEvent(busEvent.m_event, true);
    }
    
    @Subscribe
    public void onEventCheckOut(EventCheckOutEvent busEvent)
    {
        updateCheckedInEvent(busEvent.m_event, false);
    }    
    
    /**
     * The header goes straight to the MyAccount handler, bypassing onClick. The profile extras are
     * therefore added exactly as for a row tap, but balloons are not dismissed here.
     */
    @OnClick( R.id.user_drawer_layout )
    public void onClickHeader( View view )
    {
        // On click the header layout, just go to my account
        m_customNavEntryClickHandlers.get( NavEntry.MyAccount.ordinal() ).onClickNavEntry( NavEntry.MyAccount );        
    }
    
    @OnClick( R.id.drawer_event_layout )
    public void onClickEvent( View view )
    {
        // On click the event layout, notify the listener about the displayed event
        if (m_displayedEvent != null)
        {
            m_ppDrawerListener.onDrawerEventClicked(m_displayedEvent);
        }
    }
    
    private void updateMyAccountLockVisibility()
    {
        // Update the lock visibility
        if (m_accountLockImageView != null)
        {
            UserData.getUserAccount();
            
            // TODO: Show lock if private account
        }
    }
    
    /**
     * Inflates one row per NavEntry in declaration order. Each row is inflated with attachToRoot
     * false so that the returned view is the row itself, which then gets its tag and listener. The
     * tag is the NavEntry, which is how onClick maps a row back to its entry.
     */
    private void initDrawerLayout()
    {
        final LayoutInflater inflater = LayoutInflater.from( m_ppActivity );
        
        // Add the nav entries to the LinearLayout
        for ( final NavEntry navEntry : NavEntry.values() ) 
        {
            if (navEntry.m_iconResId == R.drawable.icon_help_drawer)
            {
                // Help
                View view = inflater.inflate(R.layout.drawer_list_item_help, m_navEntriesLayout, false);
                m_navEntriesLayout.addView(view);
                TextView nameTextView = view.findViewById(R.id.drawer_list_item_text);
                CheckBox helpCheckBox = view.findViewById(R.id.drawer_help_mode_check_box);
                nameTextView.setTextColor( m_ppActivity.getResources().getColor( android.R.color.black ) );
                nameTextView.setText( m_ppActivity.getString(navEntry.m_nameResId) );
                
                view.setTag(navEntry);
                view.setOnClickListener(this);
                
                // update the check boxes state    
                helpCheckBox.setChecked(HelpBalloonUtil.sharedInstance().isHelpModeEnabled());
                // Toggling the check box stores help mode and resets the balloons, so turning it
                // back on shows balloons that were already dismissed. Tapping the row outside the
                // box goes through onClick instead, and Help's null class only notifies the
                // listener.
                helpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        HelpBalloonUtil.sharedInstance().setHelpModeEnabled(isChecked);
                        HelpBalloonUtil.sharedInstance().resetHelpBalloons();
                    }
                });                
            }
            else
            {
                // Normal drawer entry
                View view = inflater.inflate(R.layout.drawer_list_item, m_navEntriesLayout, false);            
                m_navEntriesLayout.addView(view);
                ImageView iconImageView = view.findViewById(R.id.drawer_list_item_icon);
                TextView nameTextView = view.findViewById(R.id.drawer_list_item_text);                
                
                if (navEntry == NavEntry.MyAccount)
                {
                    m_accountLockImageView = view.findViewById(R.id.drawer_item_lock_icon);
                }
                
                // The activity behind this drawer will also be listed in this drawer, needs special treatment.
                if ( navEntry.m_activityClass != null && m_ppActivity.canBeNavDrawerActivity() && navEntry.m_activityClass.isInstance( m_ppActivity ) )
                {                
                    iconImageView.setImageResource( navEntry.m_iconSelectedResId );
                    
                    view.setBackgroundResource(R.drawable.drawer_item_selectable_background);
                    nameTextView.setTextColor( m_ppActivity.getResources().getColor( R.color.drawer_text_color ) );
                    
                    // Indicate that we need to show the open drawer button and not go back
                    m_ppActivityIsListedInDrawer = true;
                    m_showingDrawerButton = true;
                }
                else
                {
                    iconImageView.setImageResource( navEntry.m_iconResId );
                    
                    view.setBackgroundResource(R.drawable.drawer_item_selectable_background);
                    nameTextView.setTextColor( m_ppActivity.getResources().getColor( android.R.color.black ) );
                }
    
                nameTextView.setText( m_ppActivity.getString(navEntry.m_nameResId) );
    
                view.setTag(navEntry);
                view.setOnClickListener(this);
            }
        }
    }
    
    /**
     * Re-applies the top-left button setup, for callers whose action bar custom view has changed.
     * The icon is picked from m_ppActivityIsListedInDrawer alone.
     */
    public void update()
    {
        initActionBar();
    }
    
    private void initActionBar()
    {
        // initialize the drawer button if the action bar is not hidden
        if ( !m_ppActivity.isActionBarHidden() )
        {
            ActionBar actionBar = m_ppActivity.getSupportActionBar();
            if (actionBar != null)
            {
                // Get the top left button, we will be changing its event depending on the state of the drawer being open
                final ImageButton topLeftImageButton = (ImageButton)actionBar.getCustomView().findViewById( R.id.top_left_nav_button );
                
                if (m_ppActivityIsListedInDrawer)
                {
                    // This activity is listed in the drawer
                    topLeftImageButton.setImageResource( R.drawable.ic_nav_menu );
                }
                else
                {
                    // This activity is not listed in the drawer, we need to show a custom back button which returns to the previous screen
                    topLeftImageButton.setImageResource(m_ppActivity.getActionBarBackButtonResId());
                }
                
                topLeftImageButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Both flags are read at click time, so switchToBackButton and
                        // switchToDrawerButton change what the button does without replacing this
                        // listener.
                        if ( m_ppActivityIsListedInDrawer && m_showingDrawerButton )
                        {
                            // We are supposed to show a drawer button
                            
                            // On click, open or close the drawer depending on the state
                            if (m_drawerLayout.isDrawerOpen(m_drawerView))
                            {
                                // The drawer is currently openned, close it
                                m_drawerLayout.closeDrawer(m_drawerView);
                            }                    
                            else
                            {
                                // The drawer is currently closed, open it
                                m_drawerLayout.openDrawer(m_drawerView);
                            }
                        }
                        else
                        {
                            m_ppActivity.onBackPressed();
                        }
                    }         
                });
            }
        }
    }
    
    public void toggleDrawerOpen()
    {
        if (m_drawerLayout.isDrawerOpen(m_drawerView))
        {
            m_drawerLayout.closeDrawer(m_drawerView);
        }
        else
        {
            m_drawerLayout.openDrawer(m_drawerView);
        }
    }
    
    
    /**
     * Only when the action bar is shown and present is the flag cleared and the icon swapped.
     * After that, the top-left click calls the activity's onBackPressed instead of toggling the
     * drawer.
     */
    public void switchToBackButton()
    {
        // initialize the drawer button if the action bar is not hidden
        if ( !m_ppActivity.isActionBarHidden() )
        {
            ActionBar actionBar = m_ppActivity.getSupportActionBar();
            if (actionBar != null)
            {
                // Set the drawer icon to a regular back button, to replace the drawer icon
                m_showingDrawerButton = false;
                final ImageButton topLeftImageButton = (ImageButton)actionBar.getCustomView().findViewById( R.id.top_left_nav_button );
                topLeftImageButton.setImageResource(m_ppActivity.getActionBarBackButtonResId());
            }
        }        
    }
    
    /**
     * Restores the menu icon. The click toggles the drawer only if m_ppActivityIsListedInDrawer is
     * also true; otherwise it still acts as back.
     */
    public void switchToDrawerButton()
    {
        // initialize the drawer button if the action bar is not hidden
        if ( !m_ppActivity.isActionBarHidden() )
        {
            ActionBar actionBar = m_ppActivity.getSupportActionBar();
            if (actionBar != null)
            {
                m_showingDrawerButton = true;
                
                // Set the back button to be the drawer icon, so we default back to the drawer button.
                final ImageButton topLeftImageButton = (ImageButton)actionBar.getCustomView().findViewById( R.id.top_left_nav_button );
                topLeftImageButton.setImageResource( R.drawable.ic_nav_menu );   
            }
        }            
    }    
    
    private static interface NavEntryClickHandler
    {
        void onClickNavEntry(NavEntry navEntry);
    }
    
    /**
     * Default handler. Entries with no class, or the row of the screen already showing, are
     * reported to the listener. Any other entry queues an Intent for its activity. Either way the
     * drawer is closed, and DrawerListener starts the queued Intent once the close completes.
     */
    private class ActivityLauncher implements NavEntryClickHandler
    {
        @Override
        public void onClickNavEntry(NavEntry navEntry)
        {
            // The isInstance check applies only when this activity is listed in the drawer. From
            // an unlisted screen, tapping an entry of the same class still queues a new instance.
            if (navEntry.m_activityClass == null ||
               ( m_ppActivityIsListedInDrawer && navEntry.m_activityClass.isInstance(m_ppActivity) ) )
            {
                // No activity to launch for this entry, notify the listener and just close the drawer
                if (m_drawerListener != null)
                {
                    m_ppDrawerListener.onCurrentlyOpennedDrawerItemTapped(navEntry);
                }
            }
            else
            {
                // Activity to be launched when the drawer closes
                m_intentToLaunchOnDrawerClose = new Intent( m_ppActivity, navEntry.m_activityClass );
            }
            
            // Close the drawer
            m_drawerLayout.closeDrawer(m_drawerView);   
        }        
    }
    
    private class MyAccountLauncher extends ActivityLauncher
    {
        @Override
        public void onClickNavEntry(NavEntry navEntry)
        {
            // The base class queues the Intent and starts closing the drawer. closeDrawer
            // animates, so the extras added below are in place before onDrawerClosed starts the
            // activity.
            super.onClickNavEntry(navEntry);
            
            // add the local user's profile to the intent
            if (m_intentToLaunchOnDrawerClose != null)
            {
                final Person user = UserData.getLocalUserPerson();      // Always go to my own account
                if (user != null)
                {
                    m_intentToLaunchOnDrawerClose.putExtra( "profile_id", user.userId );
                    m_intentToLaunchOnDrawerClose.putExtra( "profile_name", user.fullName() );
                }
                else
                {
                    Log.e( TAG, "ERROR: Account drawer item clicked but local user is null" );
                }
            }                      
        }
    }
    
    private class NotificationsLauncher extends ActivityLauncher
    {
        @Override
        public void onClickNavEntry(NavEntry navEntry)
        {
            // Behaves exactly like the default ActivityLauncher.
            super.onClickNavEntry(navEntry);
        }
    }    
    
    /**
     * Custom listener that gets notified about this nav controller's drawer open/close.
     *
     */
    private class DrawerListener extends DrawerLayout.SimpleDrawerListener
    {
        @Override
        public void onDrawerOpened(View drawerView)
        {
            // While paused, opening the drawer shows no balloons and does not take over the
            // balloon dismiss listener.
            if (m_paused)
            {
                return;
            }
            
            // Registers this controller so that, each time a balloon is dismissed,
            // onHelperDismissed can show the next balloon for the open drawer.
            m_ppActivity.getHelperBalloonLayout().setDismissListener(PPDrawerController.this);            
            
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewHomeListDrawerOpenned, m_ppActivity.getBaseView(), m_ppActivity.getHelperBalloonLayout());
            
            if ( m_eventLayout.getVisibility() == View.VISIBLE )
            {
                HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewListDrawerLastEventShown, m_ppActivity.getBaseView(), m_ppActivity.getHelperBalloonLayout());
            }            
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {            
            // Was an activity queued by clicking an item in the list?
            if (m_intentToLaunchOnDrawerClose != null)
            {
                // The scene-transition options bundle is passed to startActivity, and
                // overridePendingTransition then replaces the transition with a right-to-left
                // slide.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(m_ppActivity);
                m_ppActivity.startActivity(m_intentToLaunchOnDrawerClose, options.toBundle());
                
                // slide left animation of all other screens.
                m_ppActivity.overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
                
                m_intentToLaunchOnDrawerClose = null;
            }
                        
            // Runs on every close, including closes with nothing to launch, so no drawer balloon
            // is left over the screen.
            m_ppActivity.getHelperBalloonLayout().dismiss();
        }
    };
    
    private class LogoutNavHandler implements NavEntryClickHandler
    {        
        @Override
        public void onClickNavEntry(NavEntry navEntry)
        {
            // check internet to see if we are online before we confirm that we want to log out
            if (!NetworkUtil.hasInternetConnection(m_ppActivity))
            {
                NetworkUtil.showNoInternetOnLogoutDialog( m_ppActivity );
            }
            else
            {
                // check for pending or failed uploads, prompt the user before logging out
                final int pendingUploadsCount = UploadManager.sharedInstance( m_ppActivity ).getQueueItemCount();
                final int failedUploadsCount = UploadManager.sharedInstance( m_ppActivity ).getFailedQueueItemCount();
                
                // Choosing the dialog: with failed uploads present, the failed-uploads message
                // plus a retry button is used. Example: 2 pending and 3 failed gives the failed
                // message with 5 and a retry button; 4 pending and 0 failed gives the pending
                // message with 4 and no retry button.
                if ( pendingUploadsCount > 0 || failedUploadsCount > 0 )
                {
                    // uploads still queued, the user must confirm
                    
                    boolean showRetryButton = false;
                    String dialogMessage = "";
                    String buttonRetryText = "";
                    
                    if (pendingUploadsCount == 0)
                    {
                        // failed uploads only
                        dialogMessage = String.format( Locale.US, m_ppActivity.getString(R.string.drawer_logout_with_failed_uploads_message), failedUploadsCount );
                        buttonRetryText = m_ppActivity.getString(R.string.drawer_logout_button_retry_failed);
                        showRetryButton = true;
                    }
                    else if (failedUploadsCount == 0)
                    {
                        // pending uploads only
                        dialogMessage = String.format( Locale.US, m_ppActivity.getString(R.string.drawer_logout_with_uploads_message), pendingUploadsCount );
                        buttonRetryText = m_ppActivity.getString(R.string.drawer_logout_button_retry);  
                        showRetryButton = false;
                    }
                    else
                    {
                        // failed and pending uploads
                        dialogMessage = String.format( Locale.US, m_ppActivity.getString(R.string.drawer_logout_with_failed_uploads_message), pendingUploadsCount + failedUploadsCount );
                        buttonRetryText = m_ppActivity.getString(R.string.drawer_logout_button_retry_failed);
                        showRetryButton = true;
                    }
                    
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(m_ppActivity);
                    alertBuilder.setTitle( R.string.drawer_logout_title );
                    alertBuilder.setMessage(dialogMessage);
                    // In this dialog confirmation sits on the negative button and cancel on the
                    // neutral one, which leaves the positive slot for retry.
                    alertBuilder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // call application logout
                            final ZenneRixApp zenneRixApp = (ZenneRixApp)m_ppActivity.getApplicationContext();
                            if (zenneRixApp != null)
                            {                                        
                                zenneRixApp.logout();
                            }
                        }
                    });
                    
                    alertBuilder.setNeutralButton(R.string.cancel, null);
                    
                    if (showRetryButton)
                    {
                        alertBuilder.setPositiveButton(buttonRetryText, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // retry failed uploads
                                UploadManager.sharedInstance(m_ppActivity).retryAllFailedUploads();
                                
                                // close the drawer
                                m_drawerLayout.closeDrawer(m_drawerView);
                                
                                // switch the home screen view and go to the home screen
                                if ( UserData.getHomeEventView() != 8 )
                                {
                                    // CLEAR_TOP brings an existing HomeActivity to the front and
                                    // finishes the screens above it, rather than stacking a new
                                    // copy.
                                    UserData.setHomeEventView( 8 );                                                                                
                                    
                                    Intent eventsIntent = new Intent( m_ppActivity, HomeActivity.class );
                                    eventsIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                                    m_ppActivity.startActivity(eventsIntent);
                                }
                            }
                        });                                
                    }
                    
                    alertBuilder.show();                            
                }
                else
                {
                    // prompt with regular alert
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(m_ppActivity);
                    alertBuilder.setTitle( R.string.drawer_logout_title );
                    alertBuilder.setMessage( R.string.drawer_logout_message );
                    // With no queued or failed uploads, a plain yes or no confirmation is shown,
                    // and yes logs out straight away.
                    alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // call application logout
                            final ZenneRixApp zenneRixApp = (ZenneRixApp)m_ppActivity.getApplicationContext();
                            if (zenneRixApp != null)
                            {                                        
                                zenneRixApp.logout();
                            }
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.no, null);
                    alertBuilder.show();                            
                }                        
            }
        }        
    }

    @Override
    public void onClick(View v)
    {
        // Rows with a NavEntry tag are dispatched. Any other view wired to this listener only
        // dismisses the balloons.
        final Object tag = v.getTag();
        if (tag instanceof NavEntry)
        {
            final NavEntry navEntry = (NavEntry)tag;
            
            // SparseArray.get returns null for ordinals with no custom handler, which selects the
            // default launcher below.
            NavEntryClickHandler navEntryClickHandler = m_customNavEntryClickHandlers.get(navEntry.ordinal());
            
            if (navEntryClickHandler == null)
            {
                // Nav entry uses the default click handler, which is a regular activity launcher
                navEntryClickHandler = m_activityLauncher;
            }
            
            navEntryClickHandler.onClickNavEntry(navEntry);
        }
        
        // Dismiss any helper balloons that may be being shown
        m_ppActivity.getHelperBalloonLayout().dismiss();
    }

    @Override
    public void onHelperDismissed()
    {
        // Paired with onDrawerOpened: after each dismissal, the drawer balloons are offered again
        // while the drawer stays open. displayBalloonsIfNeededForView decides whether any are
        // still due, so a chain of balloons can be shown one after another.
        if (m_paused)
        {
            return;
        }
        
        // check if the drawer is openned, and if so, trigger the helper balloons for this view
        if (m_drawerLayout.isDrawerOpen(m_drawerView))
        {
            // drawer openned
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewHomeListDrawerOpenned, m_ppActivity.getBaseView(), m_ppActivity.getHelperBalloonLayout());
            
            if ( m_eventLayout.getVisibility() == View.VISIBLE )
            {
                HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewListDrawerLastEventShown, m_ppActivity.getBaseView(), m_ppActivity.getHelperBalloonLayout());
            }            
        }
    }    
}
