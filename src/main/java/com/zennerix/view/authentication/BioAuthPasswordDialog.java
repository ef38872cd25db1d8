/*
 * Asks for a password in a title-less dialog and returns it to a listener. onCreate binds the
 * views and registers the dialog as a text watcher on the password field. After each edit,
 * afterTextChanged enables the enable button only if the field holds text. Enable passes the typed
 * text to onEnableBioAuthClicked and cancel calls onCancelBioAuthClicked. Either way the dialog is
 * then dismissed; with no listener set, it only closes.
 */
package com.zennerix.view.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

public class BioAuthPasswordDialog extends Dialog implements TextWatcher {
    private static final String TAG = BioAuthPasswordDialog.class.getSimpleName();

    public interface BioAuthPasswordDialogListener {
        public void onCancelBioAuthClicked();
        public void onEnableBioAuthClicked(final String password);
    }

    @BindView(R.id.bio_pass_description_text_view)
    TextView m_descriptionTextView;

    @BindView(R.id.bio_pass_edit_text)
    EditText m_passwordEditText;

    @BindView(R.id.bio_auth_pass_cancel_button)
    Button m_cancelButton;

    @BindView(R.id.bio_auth_pass_enable_button)
    Button m_enableButton;

    /**
     * Read at click time, so it may be set or replaced any time before a button is pressed.
     */
    private BioAuthPasswordDialogListener m_listener;


    public BioAuthPasswordDialog(final Context context) {
        super(context, R.style.ZenneRix_Dialog);
    }

    public void setListener(final BioAuthPasswordDialogListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bio_auth_password);
        ButterKnife.bind(this);
        // Registered after binding, because m_passwordEditText is null until ButterKnife.bind has
        // run.
        m_passwordEditText.addTextChangedListener(this);
        updateUI();
    }

    private void updateUI() {

    }

    private void hideKeyboard() {
        // Hides the soft keyboard through the password field's window token, so the field must be
        // attached to a window for this to act.
        final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(m_passwordEditText.getWindowToken(), 0);

    }

    @OnClick(R.id.bio_auth_pass_cancel_button)
    public void onCancelClicked(final View button) {
        if (m_listener != null) {
            m_listener.onCancelBioAuthClicked();
        }
        dismiss();
    }

    @OnClick(R.id.bio_auth_pass_enable_button)
    public void onEnableClicked(final View button) {
        if (m_listener != null) {
            // The password is passed as a String copied from the field at the moment the button is
            // pressed.
            m_listener.onEnableBioAuthClicked(m_passwordEditText.getText().toString());
        }
        dismiss();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // TextWatcher
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the field rather than the editable argument; both hold the field's current text
        // here, so the button state follows every insertion or deletion.
        m_enableButton.setEnabled(! TextUtils.isEmpty(m_passwordEditText.getText().toString()));
    }
}
