/*
 * Fetches the privacy policy URL from the server and shares it over the Otto bus. The producer
 * returns the held URL, or starts a fetch and returns an event with null. A reply with a non-empty
 * URL is stored and posted. Empty replies and failures post nothing, so subscribers keep waiting
 * until a later producer call fetches again.
 */
package com.zennerix.busevents.data_retrieved_events;

import android.content.Context;
import android.text.TextUtils;

import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.squareup.otto.Produce;

/**
 * Provider of the privacy policy URL from the remote server.
 */
public class PrivacyPolicyProvider
{
    private final Context m_context;
    private GetPrivacyPolicyCallback m_getPrivacyPolicyCallback;

    private String m_privacyPolicyUrl;

    public PrivacyPolicyProvider(final Context context)
    {
        m_context = context;

        BusProvider.get().register(this);
    }

    @Produce
    public  PrivacyPolicyChangedEvent produceFlagReasonsChangedEvent()
    {
        if (m_privacyPolicyUrl != null)
        {
            return new PrivacyPolicyChangedEvent(m_privacyPolicyUrl);
        }

        refresh();

        return new PrivacyPolicyChangedEvent(null);
    }

    public void refresh()
    {
        // Only one request runs at a time, so a producer call during a fetch just returns null.
        if (m_getPrivacyPolicyCallback == null || m_getPrivacyPolicyCallback.isComplete())
        {
            m_getPrivacyPolicyCallback = new GetPrivacyPolicyCallback(m_context);
            RestAPI.getPrivacyPolicy(m_getPrivacyPolicyCallback);
        }
    }

    private class GetPrivacyPolicyCallback
        extends RetrofitCallback<Responses.PrivacyPolicy>
    {
        public GetPrivacyPolicyCallback(final Context context)
        {
            super(context);
        }

        @Override
        public void success(final Responses.PrivacyPolicy response) {
            // A missing reply or an empty URL is ignored, leaving the field null so the next
            // producer call retries.
            if (response != null && !TextUtils.isEmpty(response.url))
            {
                m_privacyPolicyUrl = response.url;
                BusProvider.get().post(new PrivacyPolicyChangedEvent(m_privacyPolicyUrl));
            }
        }

        /**
         * The empty body means a failed request posts no event and leaves the URL null.
         */
        @Override
        protected void failure() {
        }
    };
}
