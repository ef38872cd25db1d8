/*
 * Binds a CameraEventsDialog's view fields to views found by id under a source view, and sends
 * back-button clicks to the dialog's onBackClicked through a debouncing click listener. The
 * one-argument constructor uses the dialog window's decor view as that source. unbind clears the
 * fields and removes the click listener, and it may run only once.
 */
package com.zennerix.view.camera;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.new_design.top_bar.StylishTopBarShort;

public class CameraEventsDialog_ViewBinding implements Unbinder {
  private CameraEventsDialog target;

  private View view7f090097;

  public CameraEventsDialog_ViewBinding(CameraEventsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public CameraEventsDialog_ViewBinding(final CameraEventsDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails as soon as its id is missing from source, so the layout must
    // contain all five views.
    target.m_popupContentLayout = Utils.findRequiredViewAsType(source, R.id.popup_content_layout, "field 'm_popupContentLayout'", RelativeLayout.class);
    target.m_eventsRecyclerView = Utils.findRequiredViewAsType(source, R.id.mutable_events_recycler_view, "field 'm_eventsRecyclerView'", PPRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'm_backButton' and method 'onBackClicked'");
    target.m_backButton = Utils.castView(view, R.id.back_button, "field 'm_backButton'", ImageButton.class);
    // The back button is kept here so that unbind can remove its listener later.
    view7f090097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    target.m_topTipBarLayout = Utils.findRequiredViewAsType(source, R.id.top_tip_bar_layout, "field 'm_topTipBarLayout'", RelativeLayout.class);
    target.m_stylishTopBar = Utils.findRequiredViewAsType(source, R.id.stylish_top_bar_short, "field 'm_stylishTopBar'", StylishTopBarShort.class);
  }

  @Override
  public void unbind() {
    CameraEventsDialog target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_popupContentLayout = null;
    target.m_eventsRecyclerView = null;
    target.m_backButton = null;
    target.m_topTipBarLayout = null;
    target.m_stylishTopBar = null;

    view7f090097.setOnClickListener(null);
    view7f090097 = null;
  }
}
