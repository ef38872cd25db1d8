/*
 * Shows a policy document in a WebView, choosing what to load by policy type. For the privacy
 * policy type the address is a fixed constant set once the view is created. For terms of use it
 * comes only from a PrivacyPolicyChangedEvent on the bus, which the fragment receives between
 * attach and detach. Nothing loads until an address is known.
 */
package com.zennerix.activity.privacypolicy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.busevents.data_retrieved_events.PrivacyPolicyChangedEvent;
import com.zennerix.util.BusProvider;
import com.squareup.otto.Subscribe;

import javax.annotation.Nullable;

public class PrivacyPolicyFragment extends PPFragment {

    public static final int POLICY_TYPE_PRIVACY_POLICY = 1;
    public static final int POLICY_TYPE_TERMS_OF_USE = 2;

    private static final String PRIVACY_POLICY_URL = "https://www.snapshare.example/privacy-policy/";

    @BindView(R.id.privacy_policy_web_view)
    WebView m_privacyPolicyWebView;

    @Nullable
    int m_policyType;

    String m_privacyPolicyUrl;

    public PrivacyPolicyFragment() {

    }

    public static PPFragment newInstance(int policyType) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();

        // Set on the field directly and also saved in the arguments under the same key the
        // activity reads.
        fragment.m_policyType = policyType;

        Bundle arguments = new Bundle();
        arguments.putInt(PrivacyPolicyActivity.ARG_POLICY_TYPE, policyType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For terms of use the address stays unset here, so displayPrivacyProfile loads nothing
        // until the event supplies one.
        if (POLICY_TYPE_PRIVACY_POLICY == m_policyType) {
            m_privacyPolicyUrl = PRIVACY_POLICY_URL;
        }
        displayPrivacyProfile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.get().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_policy;
    }

    @Subscribe
    public void onPrivacyPolicyChanged(PrivacyPolicyChangedEvent event) {
        if (POLICY_TYPE_TERMS_OF_USE == m_policyType) {
            m_privacyPolicyUrl = event.m_privacyPolicy;
        }
        // The event can arrive before the view exists. In that case the address is only kept, and
        // onViewCreated loads it later.
        if (null != getView()) {
            displayPrivacyProfile();
        }
    }

    private void displayPrivacyProfile() {
        // A null or empty address is skipped, so the WebView is never sent a blank load.
        if (!TextUtils.isEmpty(m_privacyPolicyUrl)) {
            m_privacyPolicyWebView.loadUrl(m_privacyPolicyUrl);
        }
    }

}
