/*
 * Looks up each of the dialog's bound views by id in a root view, assigns them into the dialog's
 * fields and attaches click listeners that forward to onCancelClicked and onDoneClicked. unbind
 * reverses this: it nulls the dialog's view fields and detaches both listeners, and may run only
 * once.
 */
package com.zennerix.view.new_design.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

public class AddToGroupDialog_ViewBinding implements Unbinder {
  private AddToGroupDialog target;

  /**
   * The button views are held here as well so unbind can detach their listeners after the target's
   * fields are cleared.
   */
  private View m_cancelButtonView;
  private View m_doneButtonView;

  @UiThread
  public AddToGroupDialog_ViewBinding(AddToGroupDialog target) {
    // Uses the window's decor view as the lookup root, so it works only after the dialog has set
    // its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddToGroupDialog_ViewBinding(final AddToGroupDialog target, View source) {
    this.target = target;

    target.m_groupNameEditText = Utils.findRequiredViewAsType(source, R.id.group_name_edit_text, "field 'm_groupNameEditText'", EditText.class);
    target.m_currentInviteesWidget = Utils.findRequiredViewAsType(source, R.id.current_group_invitees_list_widget, "field 'm_currentInviteesWidget'", InviteeAvatarHorizontalListView.class);
    target.m_updateTitleTextView = Utils.findRequiredViewAsType(source, R.id.update_group_label, "field 'm_updateTitleTextView'", TextView.class);
    target.m_groupsRecyclerView = Utils.findRequiredViewAsType(source, R.id.update_group_recycler_view, "field 'm_groupsRecyclerView'", PPRecyclerView.class);
    // The description string goes into the error raised when the id is not found; a required view
    // must exist in the layout.
    View cancelButtonView = Utils.findRequiredView(source, R.id.add_group_cancel_button, "field 'm_cancelButton' and method 'onCancelClicked'");
    target.m_cancelButton = Utils.castView(cancelButtonView, R.id.add_group_cancel_button, "field 'm_cancelButton'", Button.class);
    m_cancelButtonView = cancelButtonView;
    // A debouncing listener drops repeated clicks that arrive in quick succession, so a double tap
    // does not fire Cancel twice.
    cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked(clickedView);
      }
    });

    View doneButtonView = Utils.findRequiredView(source, R.id.add_group_done_button, "field 'm_doneButton' and method 'onDoneClicked'");
    target.m_doneButton = Utils.castView(doneButtonView, R.id.add_group_done_button, "field 'm_doneButton'", Button.class);
    m_doneButtonView = doneButtonView;
    doneButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoneClicked(clickedView);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    AddToGroupDialog target = this.target;
    // Nulling target first turns a second unbind into an IllegalStateException rather than a
    // silent repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_groupNameEditText = null;
    target.m_currentInviteesWidget = null;
    target.m_updateTitleTextView = null;
    target.m_groupsRecyclerView = null;
    target.m_cancelButton = null;
    target.m_doneButton = null;

    m_cancelButtonView.setOnClickListener(null);
    m_cancelButtonView = null;
    m_doneButtonView.setOnClickListener(null);
    m_doneButtonView = null;
  }
}
