/*
 * Generated ButterKnife binding that copies views from an inflated layout into PhotosFragment's
 * bound fields, then nulls them all again on unbind.
 */
package com.zennerix.activity.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.TouchCaptureRelativeLayout;

public class PhotosFragment_ViewBinding implements Unbinder {
  private PhotosFragment target;

  @UiThread
  public PhotosFragment_ViewBinding(PhotosFragment target, View source) {
    this.target = target;

    // Each required lookup throws when the id is missing or the view has the wrong type, and the
    // quoted field name appears in that error.
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.photo_swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_photoSortSpinner = Utils.findRequiredViewAsType(source, R.id.sort_spinner, "field 'm_photoSortSpinner'", Spinner.class);
    target.m_sponsorBanner = Utils.findRequiredViewAsType(source, R.id.sponsor_banner, "field 'm_sponsorBanner'", ImageView.class);
    target.m_sponsorBannerLayout = Utils.findRequiredViewAsType(source, R.id.sponsor_banner_layout, "field 'm_sponsorBannerLayout'", RelativeLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.photos_recyclerview, "field 'm_recyclerView'", PPRecyclerView.class);
    target.m_photosContentLayout = Utils.findRequiredViewAsType(source, R.id.photos_content_layout, "field 'm_photosContentLayout'", TouchCaptureRelativeLayout.class);
    // The optional lookup yields null instead of throwing when the layout has no trash area.
    target.m_bottomTrashLayout = Utils.findOptionalViewAsType(source, R.id.bottom_trash_layout, "field 'm_bottomTrashLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotosFragment target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of running
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_swipeRefreshLayout = null;
    target.m_photoSortSpinner = null;
    target.m_sponsorBanner = null;
    target.m_sponsorBannerLayout = null;
    target.m_recyclerView = null;
    target.m_photosContentLayout = null;
    target.m_bottomTrashLayout = null;
  }
}
