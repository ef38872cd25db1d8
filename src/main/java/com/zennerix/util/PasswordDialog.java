/*
 * Modal dialog with one password field and OK and Cancel buttons. OK passes the typed text to the
 * listener given at construction and closes; Cancel closes without calling the listener.
 */
package com.zennerix.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

public class PasswordDialog extends Dialog {
    public interface Listener {
        void onEnteredPassword(String password);
    }

    @BindView(R.id.password)
    EditText m_passwordEditText;

    private final Listener m_listener;

    public PasswordDialog(Context context, Listener listener) {
        super(context, R.style.ZenneRix_Dialog);
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, since Android refuses window features once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_password);
        // Binds after setContentView so the password field and the click handlers resolve against
        // the inflated layout.
        ButterKnife.bind(this);

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(m_passwordEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @OnClick(R.id.ok)
    public void onClickOk(View view) {
        // Empty input is passed on as an empty string; a null listener is allowed and the dialog
        // still closes.
        final String password = m_passwordEditText.getText().toString();
        if (m_listener != null) {
            m_listener.onEnteredPassword(password);
        }
        dismiss();
    }

    @OnClick(R.id.cancel)
    public void onClickCancel(View view) {
        dismiss();
    }

}
