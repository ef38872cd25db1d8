package com.zennerix.activity.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.PPProfileChooserActivity;
import com.zennerix.R;

/**
 * Hosts EditAccountFragment: chooses and crops the new profile photo for it, and closes once the
 * account has been saved.
 */
public class EditAccountActivity extends PPProfileChooserActivity implements EditAccountFragment.Listener {

    @Override
    protected Fragment getDefaultFragment(Bundle extras) {
        return EditAccountFragment.newInstance();
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        setActionBarTitle(getString(R.string.drawer_my_account_title));
    }

    @Override
    public void onEditPhotoClicked() {
        chooseProfilePhoto();
    }

    @Override
    public void onAccountSaved() {
        finish();
    }

    /**
     * A photo that could not be loaded arrives as (null, null) and is dropped.
     */
    @Override
    protected void onPhotoChosenResult(final Bitmap tempImage, final String tempImagePath) {
        if (tempImage != null) {
            cropProfilePhoto(tempImage, tempImagePath);
        }
    }

    @Override
    protected void onProfilePhotoCropResult(final Bitmap finalImage, final String finalImagePath) {
        if (m_currentFragment instanceof EditAccountFragment) {
            ((EditAccountFragment) m_currentFragment).onProfilePhotoChosen(finalImage, finalImagePath);
        }
    }
}
