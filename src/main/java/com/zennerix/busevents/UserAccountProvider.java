/*
 * Keeps the current user's account in memory and shares it over the Otto bus. The account is
 * seeded from UserData when the provider is constructed. When a subscriber registers, the producer
 * hands out the cached account, first starting a background fetch if none is held or
 * isCachedDataValid rejects it. The fetch callback stores the reply, copies its auto check-in
 * preference into UserData, restarts the retrieval time and posts a change event. A failed fetch
 * still posts an event, carrying the old account.
 */
package com.zennerix.busevents;

import android.content.Context;
import android.text.TextUtils;

import com.zennerix.UserData;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.RemoteDataProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

/**
 * Provider of user account data.
 */
public class UserAccountProvider
    extends RemoteDataProvider
{
    private final Context m_context;
    private GetAccountCallback m_getAccountCallback;

    private Responses.Account m_account;

    public UserAccountProvider(final Context context)
    {
        m_context = context;

        // Gives the producer a value before the first fetch returns; it may be null.
        m_account = UserData.getUserAccount();

        BusProvider.get().register(this);
    }

    @Produce
    public UserAccountChangedEvent produceUserAccount()
    {
        if (m_account != null && isCachedDataValid())
        {
            return new UserAccountChangedEvent(m_account, null);
        }

        refresh();

        // The fetch is asynchronous, so this returns the old, possibly null, account, and the
        // fresh one arrives in a later posted event.
        return new UserAccountChangedEvent(m_account, null);
    }

    @Subscribe
    public void onUserAccountChanged(final UserAccountChangedEvent busEvent)
    {
        // Any UserAccountChangedEvent on the bus, including this provider's own posts, replaces
        // the cache.
        m_account = busEvent.m_account;
    }

    public void refresh()
    {
        // Without an authentication token no request is made, and the cache is left as it is.
        if (UserData.getAuthenticationToken() != null)
        {
            // Only one request runs at a time, so repeated producer calls during a fetch don't
            // stack requests.
            if (m_getAccountCallback == null || m_getAccountCallback.isComplete())
            {
                m_getAccountCallback = new GetAccountCallback(m_context);
                RestAPI.getAccount(m_getAccountCallback);
            }
        }
    }

    @Override
    protected long getCacheLifetimeInSeconds()
    {
        return 600;
    }

    private class GetAccountCallback
        extends RetrofitCallback<Responses.GetAccount>
    {
        public GetAccountCallback(final Context context)
        {
            super(context);
        }

        @Override
        protected void success(final Responses.GetAccount response) {
            m_account = response.account;

            // Runs before the post, so UserData already holds the new value when subscribers
            // react.
            updateAutoCheckinValue();

            resetRetrievalTime();

            BusProvider.get().post(new UserAccountChangedEvent(m_account, null));
        }

        @Override
        protected void failure() {
            // On failure the old account's preference is reapplied, and subscribers still get an
            // event.
            updateAutoCheckinValue();

            BusProvider.get().post(new UserAccountChangedEvent(m_account, null));
        }

        private void updateAutoCheckinValue()
        {
            if (m_account != null && m_account.preferences != null && !TextUtils.isEmpty(m_account.preferences.auto_check_in))
            {
                UserData.setAutoCheckInValue(m_account.preferences.auto_check_in);
            }
        }

    };
}
