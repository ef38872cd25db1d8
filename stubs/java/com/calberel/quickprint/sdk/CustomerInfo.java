// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the customer sent
// with the cart; toString gives the JSON object the cart post carries (unset fields left out).
package com.calberel.quickprint.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhone;

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("firstName", mFirstName).put("lastName", mLastName)
                    .put("email", mEmail).put("phone", mPhone).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
