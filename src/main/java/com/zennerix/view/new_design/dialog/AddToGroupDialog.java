/*
 * Shows a dialog where the user types a group name for the given invitees or picks an existing
 * group to reuse its name, and hands that name to a listener when Done is pressed. onCreate
 * inflates the layout, binds the views with ButterKnife and then calls updateUI, which wires the
 * widgets, so view fields stay null until onCreate has run. The dialog itself watches the text
 * field and keeps Done enabled only while the field holds text. Tapping a group row arrives
 * through onGroupClicked, which writes that group's name into the field; the watcher then enables
 * Done.
 */
package com.zennerix.view.new_design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.invitees.InviteeGroupMapped;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own TextWatcher to gate the Done button and as the adapter's GroupClickedListener to
 * receive row taps.
 */
public class AddToGroupDialog extends Dialog implements TextWatcher, UpdateGroupItemAdapter.GroupClickedListener {
    private static final String TAG = AddToGroupDialog.class.getSimpleName();

    /**
     * Caps the list's height in rows; with more groups than this, the rest scroll inside the
     * fixed-height list.
     */
    private static final int MAX_VISIBLE_UPDATE_GROUPS = 3;

    @BindView(R.id.group_name_edit_text) EditText m_groupNameEditText;
    @BindView(R.id.current_group_invitees_list_widget) InviteeAvatarHorizontalListView m_currentInviteesWidget;
    @BindView(R.id.update_group_label) TextView m_updateTitleTextView;
    @BindView(R.id.update_group_recycler_view) PPRecyclerView m_groupsRecyclerView;
    @BindView(R.id.add_group_cancel_button) Button m_cancelButton;
    @BindView(R.id.add_group_done_button) Button m_doneButton;

    /**
     * Kept as the references passed in and first read in onCreate, so invitees must be non-null by
     * then because updateUI copies it into a HashSet.
     */
    private List<Person> m_invitees;
    private List<InviteeGroupMapped> m_groups;

    /**
     * Receives the text of the name field exactly as typed, untrimmed.
     */
    public interface AddToGroupDialogListener {
        void onAddToGroupSelected(final String groupName);
    }

    /**
     * May stay null; Done then only hides the keyboard and dismisses.
     */
    private AddToGroupDialogListener m_listener;

    private UpdateGroupItemAdapter m_groupsAdapter;

    public AddToGroupDialog(@NonNull Context context, final List<Person> invitees, final List<InviteeGroupMapped> groups) {
        super(context, R.style.ZenneRix_Dialog);
        m_invitees = invitees;
        m_groups = groups;
    }

    public void setListener(final AddToGroupDialogListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_to_group);

        // Must run after setContentView and before updateUI, because binding looks the views up in
        // the inflated layout and updateUI uses the bound fields.
        ButterKnife.bind(this);

        updateUI();
    }

    private void updateUI() {
        // Copying into a HashSet drops invitees that are equal by Person.equals, so each one shows
        // once.
        m_currentInviteesWidget.setInvitees(getContext(), new HashSet<>(m_invitees));

        m_groupNameEditText.addTextChangedListener(this);
        // The watcher fires only on later edits, so Done's starting state is set here from the
        // current text.
        m_doneButton.setEnabled(!TextUtils.isEmpty(m_groupNameEditText.getText().toString()));

        m_groupNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done key only closes the keyboard and consumes the event; any other
                // action returns false so the field's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        if (m_groups != null && m_groups.size() > 0) {
            // Size the list to show at most MAX_VISIBLE_UPDATE_GROUPS rows
            final int numVisibleGroups = Math.min(MAX_VISIBLE_UPDATE_GROUPS, m_groups != null ? m_groups.size() : 0);
            ViewGroup.LayoutParams layoutParams = m_groupsRecyclerView.getLayoutParams();
            // Height is one row height per visible group, e.g. 5 groups give min(3, 5) = 3 rows,
            // and 2 groups give 2 rows.
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.invitee_group_height) * numVisibleGroups;
            m_groupsRecyclerView.setLayoutParams(layoutParams);
            m_groupsRecyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
            m_groupsAdapter = new UpdateGroupItemAdapter(getContext(), m_groups, this);
            m_groupsRecyclerView.setAdapter(m_groupsAdapter);
        } else {
            // With a null or empty group list there is nothing to reuse, so the label and the list
            // are both removed from the layout.
            m_updateTitleTextView.setVisibility(View.GONE);
            m_groupsRecyclerView.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Uses the name field's window token, so it works whichever view holds focus in the
        // dialog's window.
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                m_groupNameEditText.getWindowToken(),0);
    }


    /**
     * Done can only be clicked while the field is non-empty; TextUtils.isEmpty checks length only,
     * so a name made of spaces still counts.
     */
    @OnClick(R.id.add_group_done_button)
    public void onDoneClicked(final View view) {
        hideKeyboard();
        if (m_listener != null) {
            m_listener.onAddToGroupSelected(m_groupNameEditText.getText().toString());
        }
        // Dismisses after the callback, so the listener runs while the dialog is still showing.
        dismiss();
    }

    @OnClick(R.id.add_group_cancel_button)
    public void onCancelClicked(final View view) {
        hideKeyboard();
        dismiss();
    }

    /**
     * Replaces whatever was typed; setText triggers afterTextChanged, which enables Done.
     */
    @Override
    public void onGroupClicked(InviteeGroupMapped group) {
        m_groupNameEditText.setText(group.inviteeGroup.name);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; both hold the same text after the edit.
        m_doneButton.setEnabled(!TextUtils.isEmpty(m_groupNameEditText.getText().toString()));
    }

}
