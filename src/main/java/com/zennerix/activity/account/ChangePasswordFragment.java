/*
 * Collects the old password and a new one typed twice, and refuses the click locally when the two
 * new entries differ. Otherwise it sends the old and new passwords to the server through one
 * retained callback. On success that callback shows a toast and tells the host activity, which is
 * bound in onAttach only if it implements Listener, so a host without it just sees the toast.
 */
package com.zennerix.activity.account;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.ToastUtil;

/**
 * Changes the password: the old one and the new one typed twice. The two new entries must match
 * before anything is sent, since the server takes the new password as its own confirmation.
 */
public class ChangePasswordFragment extends PPFragment {

    /**
     * Implemented by the host activity.
     */
    public interface Listener {
        /**
         * Called only after the server has accepted the change.
         */
        void onPasswordChangeSuccessful();
    }

    @BindView(R.id.old_password) EditText m_oldPasswordEditText;
    @BindView(R.id.new_password) EditText m_newPasswordEditText;
    @BindView(R.id.new_password_confirm) EditText m_newPasswordConfirmEditText;
    @BindView(R.id.change_password_button) Button m_changePasswordButton;

    /**
     * Null unless the host implements Listener, and cleared again in onDetach, so every use checks
     * it first.
     */
    private Listener m_listener;
    /**
     * Kept across clicks so each new request is registered together with the previous callback.
     */
    private ChangePasswordCallback m_changePasswordCallback;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            m_listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_listener = null;
    }

    @OnClick(R.id.change_password_button)
    public void onChangePasswordClicked() {
        // Compared as exact strings with no trimming, so "abc" and "abc " count as different and
        // stop the request here.
        final String newPassword = m_newPasswordEditText.getText().toString();
        if (!newPassword.equals(m_newPasswordConfirmEditText.getText().toString())) {
            ToastUtil.show(getContext(), "The new passwords don't match");
            return;
        }

        // The previous callback (null on the first click) is passed with the fresh one, and the
        // returned callback is stored for the next click.
        m_changePasswordCallback = registerRetrofitCallback(m_changePasswordCallback, new ChangePasswordCallback(getActivity()));
        // All four inputs, the button included, are handed to the callback to be disabled while it
        // is active.
        m_changePasswordCallback.disableViewsWhileActive(false, m_oldPasswordEditText, m_newPasswordEditText, m_newPasswordConfirmEditText, m_changePasswordButton);
        // The old password is read only now, after the match check; the confirm entry itself is
        // never sent.
        RestAPI.changePassword(m_oldPasswordEditText.getText().toString(), newPassword, m_changePasswordCallback);
    }

    private class ChangePasswordCallback extends RetrofitCallback<Responses.BaseResponse> {

        ChangePasswordCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.BaseResponse response) {
            ToastUtil.show(m_context, "Password changed");
            // The host may have detached while the request ran, hence the null check.
            if (m_listener != null) {
                m_listener.onPasswordChangeSuccessful();
            }
        }
    }
}
