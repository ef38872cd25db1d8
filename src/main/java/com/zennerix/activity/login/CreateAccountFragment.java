/*
 * Collects sign-up details and a profile photo, and enables the sign-up button only while first
 * name, email, username and password are non-empty and a photo has been chosen. Submitting locks
 * the form, shows the spinner and sends the registration through RestAPI with a RegisterCallback.
 * On success the callback stores the returned token, fetches account permissions and posts an
 * account-changed event, then uploads the photo from the stored path; the upload's success or
 * failure both end with the listener's onCreatedAccount. A rejected or failed registration unlocks
 * the form through onTaskComplete and shows a toast. Facebook registration splits the profile name
 * into first and last names and uses the same callback class.
 */
package com.zennerix.activity.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.UserProfileManager;
import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateAccountFragment extends BaseLoginFragment {

    /**
     * These views are assigned by the view binding class and set back to null on unbind, so they
     * are only usable between binding and unbind.
     */
    @BindView(R.id.profile_pic_image_view) ImageView m_profileImageView;
    @BindView(R.id.first_name) EditText m_firstName;
    @BindView(R.id.last_name) EditText m_lastName;
    @BindView(R.id.username) EditText m_username;
    @BindView(R.id.city) EditText m_city;
    @BindView(R.id.email) EditText m_email;
    @BindView(R.id.password) EditText m_password;
    @BindView(R.id.sign_up_button) Button m_signUpButton;
    @BindView(R.id.sign_up_button_spinner) ProgressBar m_signUpButtonSpinner;

    private static final int RESULT_LOAD_IMAGE = 1;

    /**
     * Holds the pre-crop bitmap; onPhotoCropPerformed clears it again.
     */
    private Bitmap m_uploadBitmap;
    /**
     * Path uploaded after registration succeeds; a crop replaces the pre-crop path with the
     * cropped one.
     */
    private String m_uploadBitmapPath;
    /**
     * Part of the sign-up enable rule; nothing in this class sets it back to false.
     */
    private boolean m_photoWasChoosen;
    /**
     * The registration callback most recently handed to RestAPI, kept so a resubmit can cancel it.
     */
    private RegisterCallback m_registerCallback;

    public static CreateAccountFragment newInstance() {
        return new CreateAccountFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the four required fields are watched, so typing in last name or city never changes
        // whether the button is enabled.
        m_firstName.addTextChangedListener(m_signUpTextChangedListener);
        m_email.addTextChangedListener(m_signUpTextChangedListener);
        m_username.addTextChangedListener(m_signUpTextChangedListener);
        m_password.addTextChangedListener(m_signUpTextChangedListener);
        m_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action on the city field submits exactly as a tap would, but
                // only while the button is enabled; returning true consumes the action, and false
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && m_signUpButton.isEnabled()) {
                    onClickCreateAccount(m_city);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onTaskComplete() {
        super.onTaskComplete();
        // The caller shows the spinner, so it is hidden here when the task ends.
        m_signUpButtonSpinner.setVisibility(View.GONE);
        m_firstName.setEnabled(true);
        m_lastName.setEnabled(true);
        m_username.setEnabled(true);
        m_city.setEnabled(true);
        m_email.setEnabled(true);
        m_password.setEnabled(true);
        // The button state is recomputed instead of simply re-enabled, so it stays disabled if
        // required input is still missing.
        m_signUpButton.setEnabled(isNeededTextEntered());
    }

    @Override
    protected void preTaskStarted() {
        super.preTaskStarted();
        // Every input is locked while a request is running, so the values sent cannot be edited
        // mid-flight.
        m_firstName.setEnabled(false);
        m_lastName.setEnabled(false);
        m_username.setEnabled(false);
        m_city.setEnabled(false);
        m_email.setEnabled(false);
        m_password.setEnabled(false);
        m_signUpButton.setEnabled(false);
    }

    protected boolean isNeededTextEntered() {
        // For example, first name "A", email "a@b", username "u" and password "p" with no photo
        // chosen still gives false, because the photo flag is required as well.
        final boolean allFieldsEntered =
            // last name and city are optional
            (m_firstName.getText().length() > 0 && m_email.getText().length() > 0  &&
             m_username.getText().length() > 0 && m_password.getText().length() > 0);

        return allFieldsEntered && m_photoWasChoosen;
    }

    protected void checkEnableSignUpButton() {
        m_signUpButton.setEnabled(isNeededTextEntered());
    }

    public void onPhotoChosenPreCrop(final Bitmap bitmap, final String path) {
        // The image view is left unchanged here; it is only updated once the crop completes.
        m_photoWasChoosen = true;
        m_uploadBitmap = bitmap;
        m_uploadBitmapPath = path;

        checkEnableSignUpButton();
    }

    public void onPhotoCropPerformed(final Bitmap bitmap, final String path) {
        // Only the cropped path is kept for the upload, and the pre-crop bitmap is released.
        m_uploadBitmapPath = path;
        m_profileImageView.setImageBitmap(bitmap);
        m_uploadBitmap = null;

        checkEnableSignUpButton();
    }

    @OnClick(R.id.profile_pic_click_capture_view) public void onProfilePicClicked(final View v) {
        // Choosing the photo is delegated to the listener, which later calls back into
        // onPhotoChosenPreCrop and onPhotoCropPerformed.
        if (m_listener != null) {
            m_listener.onEditProfilePicClicked();
        }
    }

    private class SignUpTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs once per edit, after the text has changed, so the enable check sees the new
            // length.
            checkEnableSignUpButton();
        }
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onViewCreated
     * attaches it to the fields.
     */
    SignUpTextChangedListener m_signUpTextChangedListener = new SignUpTextChangedListener();

    @OnClick(R.id.sign_up_button) public void onClickCreateAccount(View v) {

        // Order matters: the form is locked before the values are read, and the values are read
        // before the request is sent.
        m_signUpButtonSpinner.setVisibility(View.VISIBLE);
        preTaskStarted();

        final String firstName = m_firstName.getText().toString();
        final String lastName = m_lastName.getText().toString();
        final String username = m_username.getText().toString();
        final String city = m_city.getText().toString();
        final String email = m_email.getText().toString();
        final String password = m_password.getText().toString();

        if (m_registerCallback != null) {
            // Any earlier registration callback is cancelled and dropped, so only the newest one
            // is kept in m_registerCallback.
            m_registerCallback.cancel();
            m_registerCallback = null;
        }

        // note that len(m_city) could be 0 here
        m_registerCallback = new RegisterCallback(getActivity());
        RestAPI.register(email, password, username, firstName, lastName, city, m_registerCallback);
    }

    private void uploadUserPhotoPostRegister() {
        // note that there are technically now two paths through this function (the second is failing user login)
        RestAPI.setAccountProfilePicture(m_uploadBitmapPath, new Callback<Responses.BaseResponse>() {
            @Override
            public void success(Responses.BaseResponse response, Response response2) {
                onTaskComplete();
                UserProfileManager.get().clearProfilePicCache(UserData.getLocalUserId());
                // The cropped bitmap that onPhotoCropPerformed put in the image view becomes the
                // local user's cached picture, but only when the drawable is a BitmapDrawable.
                Drawable currentDrawable = m_profileImageView.getDrawable();
                if (currentDrawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
                    UserData.updateLocalUserProfileBitmap(bitmap);
                }
                UserProfileManager.get().refreshProfile(UserData.getLocalUserId());

                if (m_listener != null) {
                    m_listener.onCreatedAccount();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onTaskComplete();
                ToastUtil.show(ZenneRixApp.getAppContext(),
                        "There was a problem uploading your profile photo, please try again from your Account");
                if (m_listener != null) {
                    m_listener.onCreatedAccount();
                }
            }
        });
    }

    @Override
    protected void registerUserWithFacebookResponse(JSONObject facebookJson, String facebookId, String email) {
        try {
            // A missing "name" key throws JSONException, which the catch below turns into a toast.
            final String facebookName = facebookJson.getString("name");

            String firstName = "";
            String lastName = "";
            // For example, "Ana Maria Souza" gives first name "Ana" and last name "Maria Souza",
            // while a single word such as "Ana" leaves the last name empty.
            String [] parts = facebookName.split(" ");
            if (parts.length >= 1) {
                firstName = parts[0];
            }
            // aggregate any last names
            for (int i = 1; i < parts.length; i++) {
                lastName += parts[i];
                if (i != parts.length - 1) {
                    lastName += " ";
                }
            }

            // The previous callback and a new RegisterCallback are passed to the base-class
            // helper, and its result becomes the tracked callback.
            m_registerCallback = registerRetrofitCallback(m_registerCallback, new RegisterCallback(getActivity()));
            RestAPI.registerWithFacebookId(facebookId, email, firstName, lastName, m_registerCallback);
        } catch (JSONException e) {
            // handle not being able to just get the name
            ToastUtil.show(getContext(), "Failed to register user via facebook");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_account;
    }

    /**
     * Turns the register response into either an error toast with the form unlocked, or the token,
     * permissions and photo-upload chain.
     */
    protected class RegisterCallback extends RetrofitCallback<Responses.Register> {

        public RegisterCallback(Context context) {
            super(context);
        }

        @Override
        public void success(final Responses.Register response) {
            // Any status other than 1 counts as a rejection. Each value of response.error is
            // appended with a trailing newline; for example, errors "taken" and "too short"
            // produce "Error registering:\ntaken\ntoo short\n".
            if (response.status != 1) {
                CreateAccountFragment.this.onTaskComplete();
                StringBuilder errors = new StringBuilder();
                for (String error : response.error.values()) {
                    errors.append(error);
                    errors.append("\n");
                }
                ToastUtil.show(m_context,"Error registering:\n" + errors);
            } else {
                // this token is used first thing for the accounttype api call
                UserData.clearLocalUserProfileBitmap();
                UserData.setAuthenticationToken(response.key);
                // The account type from the register response selects which permissions to fetch.
                RestAPI.getAccountPermissions(response.account.type, new RetrofitCallback<Responses.GetAccountPermissions>(ZenneRixApp.getAppContext()) {
                    @Override
                    public void success(Responses.GetAccountPermissions response2) {
                        Responses.AccountType accountType = (response2 != null) ? response2.account_type : null;
                        // account type can be null here
                        BusProvider.get().post(new UserAccountChangedEvent(response.account, accountType));

                        uploadUserPhotoPostRegister();

                        ToastUtil.show(m_context, "Registered successfully");
                    }

                    @Override
                    public void failure() {
                        // A failed permissions lookup still uploads the photo, so the flow still
                        // reaches onCreatedAccount.
                        ToastUtil.show(CreateAccountFragment.this.getActivity(), "Login failed");
                        uploadUserPhotoPostRegister();
                    }
                });
            }
        }

        @Override
        protected void handleErrorStatusCode (int statusCode) {

        }

        @Override
        public void failure() {
            // The form is unlocked first, and the toast falls back to an empty suffix when there
            // is no error or no localized message.
            CreateAccountFragment.this.onTaskComplete();
            ToastUtil.show(m_context, "Error registering: " +
                    ((m_error != null && m_error.getLocalizedMessage() != null)
                            ? m_error.getLocalizedMessage() : ""));
        }
    }

    @OnClick(R.id.privacy_statement) public void onClickPrivacy(View v) {
        // Like the other link handlers, this does nothing when no listener is attached.
        if (m_listener != null) {
            m_listener.onClickPrivacy();
        }
    }

    @OnClick(R.id.terms_statement)
    public void onClickTerms(View v) {
        // Only forwards the tap to the listener, when one is set.
        if (m_listener != null) {
            m_listener.onTermsOfUseClicked();
        }
    }
}
