/*
 * Carries an account snapshot and its account type for bus subscribers; every event that
 * UserAccountProvider builds passes null for the type.
 */
package com.zennerix.busevents;

import com.zennerix.restapi.Responses;

/**
 * Signals that the user's account data has changed.
 */
public class UserAccountChangedEvent
{
    public final Responses.Account m_account;
    public final Responses.AccountType m_accountPermissions;

    public UserAccountChangedEvent(final Responses.Account account, final Responses.AccountType accountPermissions)
    {
        m_account = account;
        m_accountPermissions = accountPermissions;
    }
}
