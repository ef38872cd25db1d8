/*
 * Fills the form from the stored account, and the photo from the locally stored bitmap or else the
 * remote image. While resumed, it listens on the bus for the local user's profile, which alone
 * sets the privacy switch, and it shows help balloons again after each dismissal; onPause undoes
 * both. Done sends every edited field in one update, whose callback writes them back into the
 * stored account and asks for a fresh profile. A chosen photo takes its own upload path, which
 * clears the cached picture and stores the new one.
 */
package com.zennerix.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.UserProfileManager;
import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.busevents.UserProfileChangedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.view.ImageViewUtil;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.squareup.otto.Subscribe;

/**
 * Edits the local user's account: name, username, city, private account and profile photo. The
 * top bar's Done saves the fields through the account update; a new photo is uploaded as soon as
 * it has been chosen and cropped. The e-mail is shown only.
 */
public class EditAccountFragment extends PPFragment implements HelperBalloonLayout.DismissListener {

    /**
     * Implemented by the host activity, which chooses and crops the photo and closes after a save.
     */
    public interface Listener {
        /**
         * Fired from both the photo and the edit button; the host chooses and crops, then returns
         * the result through onProfilePhotoChosen.
         */
        void onEditPhotoClicked();

        /**
         * Called only after a save succeeds.
         */
        void onAccountSaved();
    }

    @BindView(R.id.user_photo_image_view) ImageView m_userPhoto;
    @BindView(R.id.first_name_item_layout) View m_firstNameLayout;
    @BindView(R.id.first_name) EditText m_firstNameEditText;
    @BindView(R.id.last_name_item_layout) View m_lastNameLayout;
    @BindView(R.id.last_name) EditText m_lastNameEditText;
    /**
     * Bound as a TextView, not an EditText: it is filled here but never read back or sent.
     */
    @BindView(R.id.email) TextView m_emailEditText;
    @BindView(R.id.username_item_layout) View m_usernameLayout;
    @BindView(R.id.username) EditText m_usernameEditText;
    @BindView(R.id.city_item_layout) View m_cityLayout;
    @BindView(R.id.city) EditText m_cityEditText;
    @BindView(R.id.private_account_item_layout) View m_privacyLayout;
    @BindView(R.id.privacy_switch) Switch m_privacySwitch;
    @BindView(R.id.helper_balloon_container) HelperBalloonLayout m_helperBalloonContainer;

    /**
     * Null unless the host implements Listener; cleared in onDetach.
     */
    private Listener m_listener;
    /**
     * Starts true; onResume clears it and onPause sets it, so a dismissal only reshows balloons
     * while the screen is resumed.
     */
    private boolean m_paused = true;
    private SaveAccountCallback m_saveAccountCallback;

    public static EditAccountFragment newInstance() {
        return new EditAccountFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_account;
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no stored account the fields keep their layout values; the privacy switch is never
        // set here.
        final Responses.Account account = UserData.getUserAccount();
        if (account != null) {
            m_firstNameEditText.setText(account.first_name);
            m_lastNameEditText.setText(account.last_name);
            m_emailEditText.setText(account.email);
            m_usernameEditText.setText(account.username);
            m_cityEditText.setText(account.city);
        }

        // The photo stored at the last upload is newer than the server's cached one.
        final Bitmap localBitmap = UserData.getLocalUserProfileBitmap();
        if (localBitmap != null) {
            m_userPhoto.setImageBitmap(localBitmap);
        } else {
            ImageViewUtil.setRemotePersonImage(getContext(), UserData.getLocalUserPerson(), m_userPhoto);
        }

        // Bound by hand rather than through the annotations, and opens the password screen as its
        // own activity.
        view.findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        m_paused = false;

        // Only a host with the stylish top bar gets Done shown; Done leads to handleDonePressed.
        if (getActivity() instanceof PPStylishTopBarActivity) {
            ((PPStylishTopBarActivity) getActivity()).getStylishTopBar().setDoneHidden(false);
        }

        // Only the profile says whether the account is private; it arrives as a bus event.
        BusProvider.get().register(this);
        // Requested after registering on the bus, so an event posted straight away is not lost.
        UserProfileManager.get().getProfile(UserData.getLocalUserId());

        // Set on every resume so each dismissal comes back here while the screen is visible.
        m_helperBalloonContainer.setDismissListener(this);
        showHelperBalloons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the dismiss below, so the dismissal's callback sees the paused flag and shows
        // no new balloon.
        m_paused = true;
        // Pairs with the register in onResume; profile events are not delivered while paused.
        BusProvider.get().unregister(this);
        m_helperBalloonContainer.dismiss();
    }

    @Override
    public void onHelperDismissed() {
        if (!m_paused) {
            showHelperBalloons();
        }
    }

    private void showHelperBalloons() {
        HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewEditAccountShown, (ViewGroup) getView(), m_helperBalloonContainer);
    }

    @Subscribe
    public void onUserProfileChanged(UserProfileChangedEvent event) {
        // Events for other users are ignored; a private_account of 1 checks the switch, and any
        // other value, e.g. 0, unchecks it.
        if (event.m_profile != null && UserData.getLocalUserId().equals(event.m_profile.id)) {
            m_privacySwitch.setChecked(event.m_profile.private_account == 1);
        }
    }

    @OnClick(R.id.user_photo_image_view)
    public void onClickUserPhoto() {
        onClickEditPhoto();
    }

    @OnClick(R.id.edit_photo_button)
    public void onClickEditPhoto() {
        if (m_listener != null) {
            m_listener.onEditPhotoClicked();
        }
    }

    /**
     * Shows the chosen and cropped photo and uploads it at once. Once uploaded it is also kept as
     * the local profile picture.
     */
    public void onProfilePhotoChosen(final Bitmap bitmap, final String path) {
        // Shown before the upload; if the upload fails the image stays in view and the toast asks
        // the user to retry.
        m_userPhoto.setImageBitmap(bitmap);
        RestAPI.setAccountProfilePicture(path, new RetrofitCallback<Responses.BaseResponse>(getActivity()) {
            @Override
            protected void success(Responses.BaseResponse response) {
                final String userId = UserData.getLocalUserId();
                // The old cached picture is cleared first, then the new bitmap is stored so
                // onViewCreated prefers it, then the profile is fetched again.
                UserProfileManager.get().clearProfilePicCache(userId);
                UserData.updateLocalUserProfileBitmap(bitmap);
                UserProfileManager.get().refreshProfile(userId);
            }

            @Override
            protected void failure() {
                ToastUtil.show(m_context, "There was a problem uploading your profile photo, please try again");
            }
        });
    }

    /**
     * Done saves the fields; a save still running is replaced by the new one.
     */
    @Override
    public boolean handleDonePressed() {
        m_saveAccountCallback = registerRetrofitCallback(m_saveAccountCallback, new SaveAccountCallback(getActivity()));
        // The text fields and privacy switch are locked, but the photo stays tappable during the
        // save.
        m_saveAccountCallback.disableViewsWhileActive(false, m_firstNameEditText, m_lastNameEditText, m_usernameEditText, m_cityEditText, m_privacySwitch);
        // Privacy is sent as 1 when checked and 0 otherwise, the same encoding
        // onUserProfileChanged reads back.
        RestAPI.updateAccount(m_firstNameEditText.getText().toString(), m_lastNameEditText.getText().toString(),
                m_usernameEditText.getText().toString(), m_cityEditText.getText().toString(),
                m_privacySwitch.isChecked() ? 1 : 0, m_saveAccountCallback);
        return true;
    }

    private class SaveAccountCallback extends RetrofitCallback<Responses.BaseResponse> {

        SaveAccountCallback(Context context) {
            super(context);
        }

        /**
         * The stored account takes the saved fields, and the profile is fetched again.
         */
        @Override
        protected void success(Responses.BaseResponse response) {
            // The values are read again from the fields when the reply arrives, not taken from
            // what was sent.
            final Responses.Account account = UserData.getUserAccount();
            // Without a stored account no change event is posted, but the profile is still
            // refreshed and the listener is still told.
            if (account != null) {
                account.first_name = m_firstNameEditText.getText().toString();
                account.last_name = m_lastNameEditText.getText().toString();
                account.username = m_usernameEditText.getText().toString();
                account.city = m_cityEditText.getText().toString();
                // Posted with a null account type; only the account fields change.
                BusProvider.get().post(new UserAccountChangedEvent(account, null));
            }
            UserProfileManager.get().refreshProfile(UserData.getLocalUserId());
            ToastUtil.show(m_context, "Account saved");
            if (m_listener != null) {
                m_listener.onAccountSaved();
            }
        }
    }
}
