package com.zennerix.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zennerix.PPProfileChooserActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.privacypolicy.PrivacyPolicyActivity;
import com.zennerix.activity.privacypolicy.PrivacyPolicyFragment;

/**
 * Host of the sign-in screens: answers their Listener calls and hands the chosen and cropped
 * profile photo to the sign-up form. Signing in or creating an account opens HomeActivity as a
 * fresh task, so Back cannot return to the sign-in screens.
 */
public abstract class BaseLoginActivity extends PPProfileChooserActivity implements BaseLoginFragment.Listener {

    @Override
    public void onSignIn() {
        startActivity(new Intent(this, LoginWithUsernameActivity.class));
    }

    @Override
    public void onSignUp() {
        pushNewFragment(CreateAccountFragment.newInstance());
    }

    @Override
    public void onForgotUserPassClicked() {
        startActivity(new Intent(this, ForgotUserPassActivity.class));
    }

    @Override
    public void onClickPrivacy() {
        showPolicy(PrivacyPolicyFragment.POLICY_TYPE_PRIVACY_POLICY);
    }

    @Override
    public void onTermsOfUseClicked() {
        showPolicy(PrivacyPolicyFragment.POLICY_TYPE_TERMS_OF_USE);
    }

    private void showPolicy(final int policyType) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra(PrivacyPolicyActivity.ARG_POLICY_TYPE, policyType);
        startActivity(intent);
    }

    @Override
    public void onEditProfilePicClicked() {
        chooseProfilePhoto();
    }

    @Override
    public void onCreatedAccount() {
        onLoggedIn();
    }

    @Override
    public void onLoggedIn() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(BASE_ACTIVITY_FLAGS);
        startActivity(intent);
        finish();
    }

    /**
     * A photo that could not be loaded arrives as (null, null) and is dropped; otherwise it goes
     * to the sign-up form and then to the crop screen.
     */
    @Override
    protected void onPhotoChosenResult(final Bitmap tempImage, final String tempImagePath) {
        if (tempImage != null && m_currentFragment instanceof CreateAccountFragment) {
            ((CreateAccountFragment) m_currentFragment).onPhotoChosenPreCrop(tempImage, tempImagePath);
            cropProfilePhoto(tempImage, tempImagePath);
        }
    }

    @Override
    protected void onProfilePhotoCropResult(final Bitmap finalImage, final String finalImagePath) {
        if (m_currentFragment instanceof CreateAccountFragment) {
            ((CreateAccountFragment) m_currentFragment).onPhotoCropPerformed(finalImage, finalImagePath);
        }
    }
}
