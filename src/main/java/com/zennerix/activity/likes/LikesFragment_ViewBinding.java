/*
 * Binds LikesFragment's swipe layout, list, like button and empty-results label from source, and
 * wires the button to onLikeButtonClicked through a click listener that ignores rapid repeat taps.
 * The button view is kept separately in view7f090305 so that unbind can remove its listener.
 * unbind() nulls every bound field, detaches that listener and throws IllegalStateException if it
 * is called twice.
 */
package com.zennerix.activity.likes;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class LikesFragment_ViewBinding implements Unbinder {
  private LikesFragment target;

  private View view7f090305;

  public LikesFragment_ViewBinding(final LikesFragment target, View source) {
    this.target = target;

    View view;
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.likes_recyclerview, "field 'm_recyclerView'", PPRecyclerView.class);
    // The button is found first and cast afterwards because the same view also gets the click
    // listener.
    view = Utils.findRequiredView(source, R.id.like_button, "field 'm_likeButton' and method 'onLikeButtonClicked'");
    target.m_likeButton = Utils.castView(view, R.id.like_button, "field 'm_likeButton'", ImageButton.class);
    view7f090305 = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not send two vote
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeButtonClicked();
      }
    });
    target.m_noResultsTextView = Utils.findRequiredViewAsType(source, R.id.no_results_text_view, "field 'm_noResultsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LikesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_swipeRefreshLayout = null;
    target.m_recyclerView = null;
    target.m_likeButton = null;
    target.m_noResultsTextView = null;

    // Removing the listener stops a click from reaching the fragment after its views are released.
    view7f090305.setOnClickListener(null);
    view7f090305 = null;
  }
}
