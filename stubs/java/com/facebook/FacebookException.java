// Stand-in for the Facebook SDK's FacebookException (see com.facebook.FacebookSdk).
package com.facebook;

public class FacebookException extends RuntimeException {
}
