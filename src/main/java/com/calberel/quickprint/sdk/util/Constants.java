/*
 * Shared static values for the SDK: one fixed version string and two publicly assignable settings.
 */
package com.calberel.quickprint.sdk.util;

public final class Constants {
	public static final String SDK_VERSION = "3.3";
	public static String sApiKey = "";
	public static String sAffiliateId = "YOUR_AFFILIATE_ID";
	
}
