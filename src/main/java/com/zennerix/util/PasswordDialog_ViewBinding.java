/*
 * Wires PasswordDialog to its views. The constructor finds the password field and the OK and
 * Cancel buttons, stores the field on the dialog, and sends button taps to onClickOk and
 * onClickCancel. unbind detaches the listeners and clears every stored reference.
 */
package com.zennerix.util;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class PasswordDialog_ViewBinding implements Unbinder {

    private PasswordDialog target;
    private View okView;
    private View cancelView;

    public PasswordDialog_ViewBinding(PasswordDialog target) {
        // Uses the dialog window's decor view as the root, so the content must already be set or
        // the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public PasswordDialog_ViewBinding(final PasswordDialog target, View source) {
        this.target = target;

        target.m_passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'm_passwordEditText'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ok, "method 'onClickOk'");
        okView = view;
        // The debouncing listener drops repeat taps that arrive before the previous one is
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel, "method 'onClickCancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel(p0);
            }
        });
    }

    @Override
    public void unbind() {
        final PasswordDialog target = this.target;
        // A second unbind throws instead of silently succeeding.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_passwordEditText = null;

        okView.setOnClickListener(null);
        okView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
