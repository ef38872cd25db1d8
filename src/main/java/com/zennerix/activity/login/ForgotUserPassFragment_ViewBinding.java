/*
 * Connects ForgotUserPassFragment to its inflated layout. It finds each annotated view by id into
 * the fragment's fields and routes send-button clicks to onSendPasswordClicked through a
 * debouncing listener. unbind reverses this: it nulls those fields, detaches the click listener,
 * then lets the base binding clear its own part.
 */
package com.zennerix.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.CodeLayout;

public class ForgotUserPassFragment_ViewBinding extends BaseLoginFragment_ViewBinding
{
    private ForgotUserPassFragment target;

    /**
     * Keeps the send button so that unbind can remove its click listener after the fragment's
     * field has been nulled.
     */
    private View view7f0904c7;

    public ForgotUserPassFragment_ViewBinding(final ForgotUserPassFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        target.m_sendPasswordButtonSpinner = Utils.findRequiredViewAsType(source, R.id.send_user_pass_button_spinner, "field 'm_sendPasswordButtonSpinner'", ProgressBar.class);
        // Looked up as a plain view first because the same view serves both the field and the
        // click binding. The description names both in any lookup error.
        view = Utils.findRequiredView(source, R.id.send_user_pass_button, "field 'm_sendPasswordButton' and method 'onSendPasswordClicked'");
        target.m_sendPasswordButton = Utils.castView(view, R.id.send_user_pass_button, "field 'm_sendPasswordButton'", Button.class);
        view7f0904c7 = view;
        // The debouncing listener from ButterKnife drops clicks that arrive too quickly after a
        // previous one, so a double tap starts at most one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendPasswordClicked();
            }
        });
        target.m_emailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'm_emailEditText'", EditText.class);
        target.m_newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.new_password_edit_text, "field 'm_newPasswordEditText'", EditText.class);
        target.m_codeText = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'm_codeText'", TextView.class);
        target.m_newPasswordCode = Utils.findRequiredViewAsType(source, R.id.new_password_code, "field 'm_newPasswordCode'", CodeLayout.class);
    }

    @Override
    public void unbind()
    {
        // The target is copied and cleared first. A second unbind finds null and throws instead of
        // clearing the fields twice.
        ForgotUserPassFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_sendPasswordButtonSpinner = null;
        target.m_sendPasswordButton = null;
        target.m_emailEditText = null;
        target.m_newPasswordEditText = null;
        target.m_codeText = null;
        target.m_newPasswordCode = null;

        view7f0904c7.setOnClickListener(null);
        view7f0904c7 = null;

        // The base binding is unbound last, after this class has released everything it set.
        super.unbind();
    }
}
