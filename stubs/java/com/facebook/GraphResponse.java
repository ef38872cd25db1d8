// Stand-in for the Facebook SDK's GraphResponse (see com.facebook.FacebookSdk).
package com.facebook;

public class GraphResponse {
}
