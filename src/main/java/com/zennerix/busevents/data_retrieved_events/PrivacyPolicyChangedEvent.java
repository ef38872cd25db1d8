package com.zennerix.busevents.data_retrieved_events;

/**
 * Signals that the privacy policy URL is available.
 */
public class PrivacyPolicyChangedEvent
{
    /**
     * Policy URL; null when produced before the first successful fetch.
     */
    public final String m_privacyPolicy;

    public PrivacyPolicyChangedEvent(final String privacyPolicy)
    {
        m_privacyPolicy = privacyPolicy;
    }
}
