/*
 * Runs a two-step password reset: the user enters an email and the server is asked to send a code,
 * then that code and a new password are submitted together with the same email. m_currentState
 * decides which request the send button, or Enter or Done in either text field, starts. It is
 * reset to the email step whenever the view is created, and moves to the submit step only after
 * the email reply carries no error and its dialog is left. Each request runs preTaskStarted, which
 * disables every input, and each callback runs onTaskComplete, which re-enables the current step's
 * inputs and hides the spinner. A successful submit finishes the hosting activity.
 */
package com.zennerix.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.ChangePassword;
import com.zennerix.model.ForgotPassword;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.view.CodeLayout;

import timber.log.Timber;

public class ForgotUserPassFragment extends BaseLoginFragment
{
    /**
     * The two steps of the flow, in order. Only onCodeEmailSent moves from the first to the
     * second, and nothing moves back except recreating the view.
     */
    private enum ForgotUserPassState
    {
        ForgotUserPassStateSendEmail,
        ForgotUserPassStateSubmitPassword
    }

    /**
     * Read by onSendPasswordClicked to pick the request, and by onTaskComplete to pick which
     * inputs to re-enable.
     */
    ForgotUserPassState m_currentState;

    @BindView(R.id.email)
    EditText m_emailEditText;

    @BindView(R.id.new_password_code)
    CodeLayout m_newPasswordCode;

    @BindView(R.id.code_text)
    TextView m_codeText;

    @BindView(R.id.new_password_edit_text)
    EditText m_newPasswordEditText;

    @BindView(R.id.send_user_pass_button)
    Button m_sendPasswordButton;

    @BindView(R.id.send_user_pass_button_spinner)
    ProgressBar m_sendPasswordButtonSpinner;

    ForgotPasswordTextChangedListener m_forgotPasswordTextChangedListener = new ForgotPasswordTextChangedListener();
    /**
     * Each holds the callback of the request now in flight, or null. A callback clears its own
     * field on success or failure, so a non-null value here means a reply is still pending.
     */
    ForgotPasswordCallback m_forgotPasswordCallback;
    SubmitPasswordCallback m_submitPasswordCallback;

    public static ForgotUserPassFragment newInstance()
    {
        ForgotUserPassFragment ret = new ForgotUserPassFragment();
        return ret;
    }

//region Lifecycle methods
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_forgot_user_pass;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Set here rather than at the field so that a recreated view always starts again at the
        // email step.
        m_currentState = ForgotUserPassState.ForgotUserPassStateSendEmail;

        // Prefills the saved login email when there is one. The watcher is attached only after
        // this, so the prefill does not run it, and the explicit check at the end of the method
        // covers that case.
        String email = UserData.getPPLoginEmail();
        if ( email != null )
        {
            m_emailEditText.setText(email);
        }

        m_emailEditText.addTextChangedListener(m_forgotPasswordTextChangedListener);

        // Enter or Done in the password field submits just as the button does. Returning false
        // leaves the event unconsumed, so the keyboard's default handling still runs.
        m_newPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    onSendPasswordClicked();
                }
                return false;
            }
        });

        // Same shortcut for the email field, so in the first step Enter or Done sends the code
        // request.
        m_emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    onSendPasswordClicked();
                }
                return false;
            }
        });

        // The code boxes stay locked until the server confirms that the email was sent.
        m_newPasswordCode.setEnabled(false);

        // Posted so that focus, selection and the keypad are requested only after the field is
        // attached and laid out. selectAll lets a prefilled email be overwritten by typing.
        m_emailEditText.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_emailEditText.requestFocus();
                m_emailEditText.selectAll();

                ViewUtil.showKeypad(getContext());
            }
        });

        // Enables the button only when an email is present, for example the prefilled one.
        checkEnableSendPasswordButton();
    }
//endregion

//region Helper methods
    protected boolean isNeededTextEntered()
    {
        // Only the email length is checked, in both steps. An empty field gives 0 and disables the
        // button.
        int textLength = m_emailEditText.getText().length();
        return (textLength > 0);
    }

    protected void checkEnableSendPasswordButton()
    {
        m_sendPasswordButton.setEnabled(isNeededTextEntered());
    }

    @Override
    public void onTaskComplete()
    {
        super.onTaskComplete();

        // In the email step only the email field comes back. In the submit step the email stays
        // locked and the code and password inputs return.
        if ( m_currentState == ForgotUserPassState.ForgotUserPassStateSendEmail )
        {
            m_emailEditText.setEnabled(true);
        }
        else
        {
            m_newPasswordEditText.setEnabled(true);
            m_newPasswordCode.setEnabled(true);
        }

        m_sendPasswordButton.setEnabled(isNeededTextEntered());
        m_sendPasswordButtonSpinner.setVisibility(View.GONE);
    }


    @Override
    protected void preTaskStarted()
    {
        super.preTaskStarted();

        // Locks every input and the button so that no second request can start while one is
        // pending.
        m_emailEditText.setEnabled(false);
        m_sendPasswordButton.setEnabled(false);
        m_newPasswordCode.setEnabled(false);
        m_newPasswordEditText.setEnabled(false);
    }


    private void onCodeEmailSent()
    {
        // From here on, the button and the keyboard shortcuts call submitPassword instead of
        // sendForgotPasswordEmail.
        m_currentState = ForgotUserPassState.ForgotUserPassStateSubmitPassword;

        // The email is frozen because submitPassword sends the same text along with the code. The
        // button label switches to the submit wording.
        m_emailEditText.setEnabled(false);
        m_sendPasswordButton.setText(getString(R.string.forgot_password_submit));
        m_codeText.setEnabled(true);
        m_newPasswordCode.setEnabled(true);
        m_newPasswordEditText.setEnabled(true);

        m_newPasswordCode.selectLastEmptyBox();
        ViewUtil.showKeypad(getContext());
    }


    private void sendForgotPasswordEmail()
    {
        // An earlier callback still held is cancelled before the new one replaces it, so only the
        // latest request updates the screen.
        if ( m_forgotPasswordCallback != null )
        {
            m_forgotPasswordCallback.cancel();
        }

        m_forgotPasswordCallback = new ForgotPasswordCallback(getActivity());

        String email = m_emailEditText.getText().toString();
        // The spinner is shown before preTaskStarted disables the button. Both are undone by
        // onTaskComplete in the callback.
        m_sendPasswordButtonSpinner.setVisibility(View.VISIBLE);
        preTaskStarted();
        RestAPI.forgotPassword(ForgotPassword.createInstance(email), m_forgotPasswordCallback);
    }


    private void submitPassword()
    {
        if ( m_submitPasswordCallback != null )
        {
            m_submitPasswordCallback.cancel();
        }

        m_submitPasswordCallback = new SubmitPasswordCallback(getActivity());

        // The email, the code gathered from the code boxes and the new password go in one request.
        String email    = m_emailEditText.getText().toString();
        String code     = m_newPasswordCode.getCode();
        String newPass  = m_newPasswordEditText.getText().toString();

        m_sendPasswordButtonSpinner.setVisibility(View.VISIBLE);
        preTaskStarted();
        RestAPI.submitPassword(ChangePassword.createInstance(email, code, newPass), m_submitPasswordCallback);
    }
//endregion

//region Responses to user interaction methods
    @OnClick(R.id.send_user_pass_button)
    public void onSendPasswordClicked()
    {
        // Dispatches on the step. The default branch does nothing because the enum has only the
        // two cases handled.
        switch (m_currentState)
        {
            case ForgotUserPassStateSendEmail:
            {
                sendForgotPasswordEmail();
                break;
            }

            case ForgotUserPassStateSubmitPassword:
            {
                submitPassword();
                break;
            }

            default:
            {
                break;
            }
        }
    }
//endregion

//region retrofit callbacks
    protected class ForgotPasswordCallback extends RetrofitCallback<Responses.BaseResponse>
    {
        public ForgotPasswordCallback(Context context)
        {
            super(context);
        }

        @Override
        public void success(Responses.BaseResponse baseResponse)
        {
            // The field is cleared and the inputs are re-enabled before the dialog shows, so the
            // screen is usable behind it.
            m_forgotPasswordCallback = null;
            onTaskComplete();

            // A reply that arrives but has a non-null error is shown as an unknown email, and the
            // flow stays at the email step.
            if ( baseResponse.error != null )
            {
                new AlertDialog.Builder(getActivity())
                    .setMessage(getActivity().getString(R.string.forgot_password_email_not_found))
                    .setPositiveButton("OK", null)
                    .show();
            }
            else
            {
                // OK, cancel and dismiss all lead to onCodeEmailSent, so leaving the dialog by any
                // route moves the screen to the code step.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.forgot_password_success))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                onCodeEmailSent();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                onCodeEmailSent();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                onCodeEmailSent();
                            }
                        })
                        .show();
            }
        }

        @Override
        public void failure()
        {
            // A transport failure keeps the current step. The user can press send again once
            // onTaskComplete has re-enabled the inputs.
            m_forgotPasswordCallback = null;
            onTaskComplete();
            Timber.e("Error Resending password");
            ToastUtil.show(getActivity(), "Error sending Password");
        }
    }
//endregion

//region retrofit callbacks
    protected class SubmitPasswordCallback extends RetrofitCallback<Responses.BaseResponse>
    {
        public SubmitPasswordCallback(Context context)
        {
            super(context);
        }

        @Override
        public void success(Responses.BaseResponse baseResponse)
        {
            m_submitPasswordCallback = null;
            onTaskComplete();

            // A server error keeps the user on the code step with the inputs re-enabled, so the
            // code or password can be corrected and resent.
            if ( baseResponse.error != null )
            {
                new AlertDialog.Builder(getActivity())
                    .setMessage(getActivity().getString(R.string.forgot_password_submit_password_error))
                    .setPositiveButton("OK", null)
                    .show();
            }
            else
            {
                // Every way of leaving the success dialog finishes the activity, ending the reset
                // flow.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.forgot_password_submit_password_success))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getActivity().finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                getActivity().finish();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        }

        @Override
        public void failure()
        {
            // As with the email request, a failure only logs, shows a toast and leaves the step
            // unchanged.
            m_submitPasswordCallback = null;
            onTaskComplete();
            Timber.e("Error Submitting new password");
            ToastUtil.show(getActivity(), "Error submitting new Password");
        }
    }
//endregion

//region Private classes
    private class ForgotPasswordTextChangedListener implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Re-evaluated after every edit to the email, so clearing the field disables the
            // button at once.
            checkEnableSendPasswordButton();
        }
    }
//endregion
}
