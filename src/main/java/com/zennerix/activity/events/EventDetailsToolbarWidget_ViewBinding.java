/*
 * Wires EventDetailsToolbarWidget to its inflated views. The constructor looks up each bound id in
 * the source view, stores it in the widget's package-visible field, and attaches a debounced click
 * listener that calls the matching tap handler. The views that receive listeners are also kept
 * here so unbind can detach them. unbind nulls the widget's fields and listeners, and throws if
 * called a second time.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventDetailsToolbarWidget_ViewBinding implements Unbinder {
  /**
   * Widget being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private EventDetailsToolbarWidget target;

  /**
   * Views carrying click listeners, kept only so unbind can remove them.
   */
  private View view2131296972;

  private View view2131297494;

  private View view2131296950;

  private View view2131297030;

  private View view2131296563;

  /**
   * Uses the widget itself as the search root, so its layout must already be inflated, as init
   * does before binding.
   */
  public EventDetailsToolbarWidget_ViewBinding(EventDetailsToolbarWidget target) {
    this(target, target);
  }

  public EventDetailsToolbarWidget_ViewBinding(final EventDetailsToolbarWidget target,
      View source) {
    this.target = target;

    View view;
    // The info button is both a field and a click target, so one lookup serves both. The text
    // names them in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.info_button, "field 'm_infoButton' and method 'onInfoTabTapped'");
    target.m_infoButton = Utils.castView(view, R.id.info_button, "field 'm_infoButton'", ImageButton.class);
    view2131296972 = view;
    // The debounced listener forwards to the widget's handler, which in turn reports to the
    // widget's own listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoTabTapped();
      }
    });
    target.m_infoSelectedView = Utils.findRequiredView(source, R.id.info_selected_view, "field 'm_infoSelectedView'");
    view = Utils.findRequiredView(source, R.id.share_button, "field 'm_shareButton' and method 'onShareTabTapped'");
    target.m_shareButton = Utils.castView(view, R.id.share_button, "field 'm_shareButton'", ImageButton.class);
    view2131297494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareTabTapped();
      }
    });
    // These views are bound as fields only, with no click handling.
    target.m_imageButton = Utils.findRequiredViewAsType(source, R.id.image_image, "field 'm_imageButton'", ImageView.class);
    target.m_imageCountTextView = Utils.findRequiredViewAsType(source, R.id.image_count, "field 'm_imageCountTextView'", TextView.class);
    target.m_imageSelectedView = Utils.findRequiredView(source, R.id.image_selected_view, "field 'm_imageSelectedView'");
    target.m_likeButton = Utils.findRequiredViewAsType(source, R.id.like_image, "field 'm_likeButton'", ImageView.class);
    target.m_likeCountTextView = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'm_likeCountTextView'", TextView.class);
    target.m_likeSelectedView = Utils.findRequiredView(source, R.id.like_selected_view, "field 'm_likeSelectedView'");
    target.m_commentButton = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'm_commentButton'", ImageView.class);
    target.m_commentCountTextView = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'm_commentCountTextView'", TextView.class);
    target.m_commentSelectedView = Utils.findRequiredView(source, R.id.comment_selected_view, "field 'm_commentSelectedView'");
    target.m_dragPlaceholderView = Utils.findRequiredView(source, R.id.place_holder_drag_view, "field 'm_dragPlaceholderView'");
    target.m_photoSortSpinner = Utils.findRequiredViewAsType(source, R.id.photo_sort_spinner, "field 'm_photoSortSpinner'", Spinner.class);
    // The three tab layouts get click listeners but no widget field.
    view = Utils.findRequiredView(source, R.id.image_button_layout, "method 'onImageTabTapped'");
    view2131296950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageTabTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.like_button_layout, "method 'onLikeTabTapped'");
    view2131297030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeTabTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_button_layout, "method 'onCommentTabTapped'");
    view2131296563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentTabTapped();
      }
    });
  }

  /**
   * Clears the widget reference first, so a second call fails at once. It then nulls each bound
   * field and removes every click listener this binding added.
   */
  @Override
  public void unbind() {
    EventDetailsToolbarWidget target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_infoButton = null;
    target.m_infoSelectedView = null;
    target.m_shareButton = null;
    target.m_imageButton = null;
    target.m_imageCountTextView = null;
    target.m_imageSelectedView = null;
    target.m_likeButton = null;
    target.m_likeCountTextView = null;
    target.m_likeSelectedView = null;
    target.m_commentButton = null;
    target.m_commentCountTextView = null;
    target.m_commentSelectedView = null;
    target.m_dragPlaceholderView = null;
    target.m_photoSortSpinner = null;

    view2131296972.setOnClickListener(null);
    view2131296972 = null;
    view2131297494.setOnClickListener(null);
    view2131297494 = null;
    view2131296950.setOnClickListener(null);
    view2131296950 = null;
    view2131297030.setOnClickListener(null);
    view2131297030 = null;
    view2131296563.setOnClickListener(null);
    view2131296563 = null;
  }
}
