/*
 * Hosts the checkout screen: it hands the JSON photo-URL list from the launching extras to the
 * checkout fragment. It hides the action bar, turns location services on and turns refresh off for
 * the whole checkout.
 */
package com.zennerix.share.walgreenscheckout;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;

/**
 * Activity that loads the calberel checkout url
 */

public class CalberelCheckoutActivity extends PPActivity
{
    /**
     * Extras key for the JSON array of photo URLs; the fragment stores its argument under this
     * same key.
     */
    public static final String ARG_PHOTO_URLS = "PHOTO_URLS";

    @Override
    protected Fragment getDefaultFragment(final Bundle extras)
    {
        // The string is passed on without parsing, so a missing extra reaches the fragment as
        // null.
        String photo_urls_json = extras.getString(ARG_PHOTO_URLS);
        return CalberelCheckoutFragment.newInstance(photo_urls_json);
    }

    @Override
    public boolean isActionBarHidden()
    {
        return true;
    }

    @Override
    protected boolean usesLocationServices()
    {
        return true;
    }

    /**
     * Refresh is disabled during checkout.
     */
    @Override
    protected boolean refreshAvailable()
    {
        return false;
    }
}
