/*
 * Extends the base top-bar binding so that it also binds StylishTopBarHome's controls. The
 * constructor first lets the base binding set the title, back, done and group fields and their
 * listeners. It then finds the home views and attaches debounced listeners to the drawer, search,
 * create-event, chat and notifications capture views. unbind() clears the home fields and
 * listeners first, then delegates to the base unbind(), which runs its own already-cleared check.
 */
package com.zennerix.view.new_design.top_bar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StylishTopBarHome_ViewBinding extends StylishTopBarBase_ViewBinding {
  /**
   * Separate from the base class's private target, though both refer to the same bar.
   */
  private StylishTopBarHome target;

  /**
   * Capture views held so their listeners can be removed; drawer and search are also target
   * fields, while the other three are not.
   */
  private View m_drawerClickCaptureView;
  private View m_searchClickCaptureView;
  private View m_createEventClickCaptureView;
  private View m_chatClickCaptureView;
  private View m_notificationsClickCaptureView;

  public StylishTopBarHome_ViewBinding(StylishTopBarHome target) {
    this(target, target);
  }

  public StylishTopBarHome_ViewBinding(final StylishTopBarHome target, View source) {
    // Must run first: it binds the base fields and throws on any missing base id before the home
    // lookups begin.
    super(target, source);

    this.target = target;

    View view;
    target.m_drawerButton = Utils.findRequiredViewAsType(source, R.id.drawer_button, "field 'm_drawerButton'", ImageButton.class);
    // Found once and used both as the target field and as the click source, since one id serves
    // both roles.
    view = Utils.findRequiredView(source, R.id.drawer_click_capture_view, "field 'm_drawerClickCaptureView' and method 'onDrawerClicked'");
    target.m_drawerClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerClicked(p0);
      }
    });
    m_drawerClickCaptureView = view;
    target.m_createEventButton = Utils.findRequiredViewAsType(source, R.id.create_event_button, "field 'm_createEventButton'", ImageButton.class);
    target.m_chatButton = Utils.findRequiredViewAsType(source, R.id.chat_button, "field 'm_chatButton'", ImageButton.class);
    target.m_notificationsButton = Utils.findRequiredViewAsType(source, R.id.notifications_button, "field 'm_notificationsButton'", ImageButton.class);
    target.m_searchButton = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'm_searchButton'", ImageButton.class);
    // toggleSearchMode disables this view, which stops it from delivering clicks to
    // onSearchClicked while search mode is on.
    view = Utils.findRequiredView(source, R.id.search_click_capture_view, "field 'm_searchClickCaptureView' and method 'onSearchClicked'");
    target.m_searchClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked(p0);
      }
    });
    m_searchClickCaptureView = view;
    target.m_topBarSpinner = Utils.findRequiredViewAsType(source, R.id.top_bar_home_spinner, "field 'm_topBarSpinner'", Spinner.class);
    // The create-event, chat and notifications capture views are not stored on the target; their
    // taps only reach the matching handler.
    view = Utils.findRequiredView(source, R.id.create_event_click_capture_view, "method 'onCreateEventClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateEventClicked(p0);
      }
    });
    m_createEventClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.chat_click_capture_view, "method 'onChatClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatClicked(p0);
      }
    });
    m_chatClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.notifications_click_capture_view, "method 'onNotificationsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationsClicked(p0);
      }
    });
    m_notificationsClickCaptureView = view;
  }

  @Override
  public void unbind() {
    StylishTopBarHome target = this.target;
    // Checked against this class's own target; the base class repeats the same check in
    // super.unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_drawerButton = null;
    target.m_drawerClickCaptureView = null;
    target.m_createEventButton = null;
    target.m_chatButton = null;
    target.m_notificationsButton = null;
    target.m_searchButton = null;
    target.m_searchClickCaptureView = null;
    target.m_topBarSpinner = null;

    // Detaching the listeners means the capture views no longer reference the bar through the
    // anonymous listeners.
    m_drawerClickCaptureView.setOnClickListener(null);
    m_drawerClickCaptureView = null;
    m_searchClickCaptureView.setOnClickListener(null);
    m_searchClickCaptureView = null;
    m_createEventClickCaptureView.setOnClickListener(null);
    m_createEventClickCaptureView = null;
    m_chatClickCaptureView.setOnClickListener(null);
    m_chatClickCaptureView = null;
    m_notificationsClickCaptureView.setOnClickListener(null);
    m_notificationsClickCaptureView = null;

    // Called last, so the base fields and listeners are cleared after the home ones; without this
    // call, the title, back, done and group bindings would stay in place.
    super.unbind();
  }
}
