/*
 * Connects LoginFragment to its inflated layout. It finds the logo, the two layouts, the buttons
 * and the environment spinner by id into the fragment's fields, and routes each button's clicks
 * through a debouncing listener to onSignIn or onClickNewUser. unbind nulls every field, removes
 * both listeners and then unbinds the base binding.
 */
package com.zennerix.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class LoginFragment_ViewBinding extends BaseLoginFragment_ViewBinding
{
    private LoginFragment target;

    /**
     * Keep the sign-in and sign-up buttons so that unbind can detach their listeners after the
     * fragment fields are cleared.
     */
    private View view7f0904ef;
    private View view7f0904f0;

    public LoginFragment_ViewBinding(final LoginFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        // The logo is bound as a plain View because the fragment only moves it and needs no
        // subclass.
        target.m_animatedLogoV = Utils.findRequiredView(source, R.id.animated_logo, "field 'm_animatedLogoV'");
        target.m_signInWithLayout = Utils.findRequiredViewAsType(source, R.id.sign_in_with_layout, "field 'm_signInWithLayout'", LinearLayout.class);
        target.m_bottomButtonsLayout = Utils.findRequiredViewAsType(source, R.id.bottom_buttons_layout, "field 'm_bottomButtonsLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.signin_button, "field 'm_signInButton' and method 'onSignIn'");
        target.m_signInButton = Utils.castView(view, R.id.signin_button, "field 'm_signInButton'", Button.class);
        view7f0904ef = view;
        // Passes the clicked view on to onSignIn. The debouncing listener ignores clicks that come
        // too soon after the last one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignIn(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.signup_button, "field 'm_signUpButton' and method 'onClickNewUser'");
        target.m_signUpButton = Utils.castView(view, R.id.signup_button, "field 'm_signUpButton'", Button.class);
        view7f0904f0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNewUser(p0);
            }
        });
        target.m_environmentSpinner = Utils.findRequiredViewAsType(source, R.id.environment_spinner, "field 'm_environmentSpinner'", Spinner.class);
    }

    @Override
    public void unbind()
    {
        // A second unbind finds the target already null and throws rather than clearing the fields
        // twice.
        LoginFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_animatedLogoV = null;
        target.m_signInWithLayout = null;
        target.m_bottomButtonsLayout = null;
        target.m_signInButton = null;
        target.m_signUpButton = null;
        target.m_environmentSpinner = null;

        view7f0904ef.setOnClickListener(null);
        view7f0904ef = null;
        view7f0904f0.setOnClickListener(null);
        view7f0904f0 = null;

        super.unbind();
    }
}
