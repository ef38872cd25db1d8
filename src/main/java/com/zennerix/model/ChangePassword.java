/*
 * Request body with an email, a code and a new password; instances come only from createInstance,
 * as the constructor is private.
 */
package com.zennerix.model;

public class ChangePassword {
    public String email;
    public String code;
    public String new_password;

    public static ChangePassword createInstance(final String email, final String code,
                                                final String newPassword){
        return new ChangePassword(email, code,newPassword);
    }

    private ChangePassword(final String email, final String code, final String new_password){
        this.email = email;
        this.code = code;
        this.new_password = new_password;
    }
}
