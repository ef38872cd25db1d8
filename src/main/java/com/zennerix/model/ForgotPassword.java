/*
 * Request body carrying one login value, created only through createInstance.
 */
package com.zennerix.model;

public class ForgotPassword {
    public String login;

    public static ForgotPassword createInstance(final String login){
        return new ForgotPassword(login);
    }

    private ForgotPassword(final String login){
        this.login = login;
    }
}
