// Stand-in for the Facebook SDK's AccessToken (see com.facebook.FacebookSdk): no Facebook session exists here.
package com.facebook;

public class AccessToken {
}
