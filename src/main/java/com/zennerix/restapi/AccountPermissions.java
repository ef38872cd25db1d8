package com.zennerix.restapi;

/**
 * What the signed-in account may do in an event, as the event JSON's "account_permissions" says.
 */
public class AccountPermissions {
    public boolean create_story;
}
