/*
 * Connects BioAuthPasswordDialog's four annotated view fields and two click handlers to views in
 * the dialog's layout. The constructor finds each view by id under the given root, failing if one
 * is missing or of the wrong type. It routes clicks on the cancel and enable buttons to
 * onCancelClicked and onEnableClicked through debouncing listeners. unbind nulls the fields,
 * detaches both click listeners, and throws if called a second time.
 */
package com.zennerix.view.authentication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class BioAuthPasswordDialog_ViewBinding implements Unbinder {
    private BioAuthPasswordDialog target;

    private View m_cancelButtonView;
    private View m_enableButtonView;

    public BioAuthPasswordDialog_ViewBinding(BioAuthPasswordDialog target) {
        // The dialog's decor view is the root that is searched, so the content view must be set
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    public BioAuthPasswordDialog_ViewBinding(final BioAuthPasswordDialog target, View source) {
        this.target = target;

        target.m_descriptionTextView = Utils.findRequiredViewAsType(source, R.id.bio_pass_description_text_view, "field 'm_descriptionTextView'", TextView.class);
        target.m_passwordEditText = Utils.findRequiredViewAsType(source, R.id.bio_pass_edit_text, "field 'm_passwordEditText'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.bio_auth_pass_cancel_button, "field 'm_cancelButton' and method 'onCancelClicked'");
        target.m_cancelButton = Utils.castView(view, R.id.bio_auth_pass_cancel_button, "field 'm_cancelButton'", Button.class);
        m_cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) { target.onCancelClicked(view); }
        });
        // The local view is reused for the second button; the first one is already saved in
        // m_cancelButtonView.
        view = Utils.findRequiredView(source, R.id.bio_auth_pass_enable_button, "field 'm_enableButton' and method 'onEnableClicked'");
        target.m_enableButton = Utils.castView(view, R.id.bio_auth_pass_enable_button, "field 'm_enableButton'", Button.class);
        m_enableButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) { target.onEnableClicked(view); }
        });
    }

    @Override
    public void unbind() {
        BioAuthPasswordDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a repeated unbind hits the check above instead of touching
        // views that are already null.
        this.target = null;

        target.m_descriptionTextView = null;
        target.m_passwordEditText = null;
        target.m_cancelButton = null;
        target.m_enableButton = null;

        m_cancelButtonView.setOnClickListener(null);
        m_cancelButtonView = null;
        m_enableButtonView.setOnClickListener(null);
        m_enableButtonView = null;
    }
}
