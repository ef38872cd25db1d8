/*
 * A home-screen top bar that inflates its own layout into the base bar and binds drawer,
 * create-event, chat, notifications and search controls plus a spinner. It reports taps on their
 * click-capture views to a HomeBarListener, which is separate from the base Listener.
 * toggleSearchMode switches the bar between a normal state, with drawer and search buttons, and a
 * search state, with back button and title. The notification and chat icons switch between alert
 * and plain images according to the flags passed in.
 */
package com.zennerix.view.new_design.top_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

public class StylishTopBarHome extends StylishTopBarBase {
  private static final String TAG = StylishTopBarShort.class.getSimpleName();

  @BindView(R.id.drawer_button)
  ImageButton m_drawerButton;
  @BindView(R.id.drawer_click_capture_view)
  View m_drawerClickCaptureView;
  @BindView(R.id.create_event_button)
  ImageButton m_createEventButton;
  @BindView(R.id.chat_button)
  ImageButton m_chatButton;
  @BindView(R.id.notifications_button)
  ImageButton m_notificationsButton;
  @BindView(R.id.search_button)
  ImageButton m_searchButton;
  @BindView(R.id.search_click_capture_view)
  View m_searchClickCaptureView;

  @BindView(R.id.top_bar_home_spinner)
  Spinner m_topBarSpinner;

  /**
   * Receives the home-specific taps; when it is null, those taps are ignored.
   */
  private HomeBarListener m_homeBarListener;

  public interface HomeBarListener {
    void onDrawerClicked(final StylishTopBarHome homeBar);

    void onCreateEventClicked(final StylishTopBarHome homeBar);

    void onChatClicked(final StylishTopBarHome homeBar);

    void onNotificationsClicked(final StylishTopBarHome homeBar);

    void onSearchClicked(final StylishTopBarHome homeBar);
  }

  public StylishTopBarHome(Context context) {
    this(context, null);
  }

  public StylishTopBarHome(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StylishTopBarHome(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void init(final Context context) {
    // Inflating with attachToRoot true adds the layout's views as children of this bar, so
    // ButterKnife.bind(this) can find both the base ids and the home ids among them. Binding
    // before inflation would fail on the missing ids.
    LayoutInflater.from(context).inflate(R.layout.stylish_top_bar_home, this, true);
    ButterKnife.bind(this);
  }

  public void setHomeBarListener(final HomeBarListener listener) {
    m_homeBarListener = listener;
  }

  /**
   * Search mode hides the drawer and search controls and shows the back button and title.
   * Disabling the search capture view stops another tap on the search area from calling
   * onSearchClicked while search is active. Leaving search mode reverses each of these changes.
   * Create-event, chat and notifications stay unchanged in both modes.
   */
  public void toggleSearchMode(final boolean searchMode) {
    if (searchMode) {
      m_searchButton.setVisibility(INVISIBLE);
      m_drawerButton.setVisibility(INVISIBLE);
      m_drawerClickCaptureView.setVisibility(INVISIBLE);
      m_backButton.setVisibility(VISIBLE);
      m_titleLabel.setVisibility(VISIBLE);
      m_searchClickCaptureView.setEnabled(false);
    } else {
      m_searchButton.setVisibility(VISIBLE);
      m_drawerButton.setVisibility(VISIBLE);
      m_drawerClickCaptureView.setVisibility(VISIBLE);
      m_backButton.setVisibility(INVISIBLE);
      m_titleLabel.setVisibility(INVISIBLE);
      m_searchClickCaptureView.setEnabled(true);
    }
  }

  /**
   * Returned directly, so the caller fills the spinner and listens to it; the bar does not set it
   * up itself.
   */
  public Spinner getTopBarSpinner() {
    return m_topBarSpinner;
  }

  /**
   * Only the icon image changes; taps are still handled by the notifications capture view.
   */
  public void updateHasNotifications(final boolean hasNotifications) {
    if (hasNotifications) {
      m_notificationsButton.setImageResource(R.drawable.icon_notification_alert);
    } else {
      m_notificationsButton.setImageResource(R.drawable.icon_nav_notifications_white);
    }
  }

  /**
   * Same pattern for chat: the image shows the alert variant while there are unread messages.
   */
  public void updateHasUnreadChatMessages(final boolean hasUnreadChats) {
    if (hasUnreadChats) {
      m_chatButton.setImageResource(R.drawable.chat_icon_nav_alert);
    } else {
      m_chatButton.setImageResource(R.drawable.chat_icon_nav);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  /******* Events *******/
  @OnClick(R.id.drawer_click_capture_view)
  public void onDrawerClicked(final View view) {
    // The tap is dropped when no HomeBarListener is set.
    if (m_homeBarListener != null) {
      m_homeBarListener.onDrawerClicked(this);
    }
  }

  @OnClick(R.id.create_event_click_capture_view)
  public void onCreateEventClicked(final View view) {
    if (m_homeBarListener != null) {
      m_homeBarListener.onCreateEventClicked(this);
    }
  }

  @OnClick(R.id.chat_click_capture_view)
  public void onChatClicked(final View view) {
    if (m_homeBarListener != null) {
      m_homeBarListener.onChatClicked(this);
    }
  }

  @OnClick(R.id.notifications_click_capture_view)
  public void onNotificationsClicked(final View view) {
    if (m_homeBarListener != null) {
      m_homeBarListener.onNotificationsClicked(this);
    }
  }

  @OnClick(R.id.search_click_capture_view)
  public void onSearchClicked(final View view) {
    if (m_homeBarListener != null) {
      m_homeBarListener.onSearchClicked(this);
    }
  }
}
