/*
 * Holds app-wide constants: unit conversion factors, preference keys and values, cache limits and
 * story timing, plus enums for settings. The auto check-in helpers translate between
 * AutoCheckInSettingType and localized string resources. This makes those four resources and the
 * enum depend on each other: renaming a resource or adding a constant means updating all three
 * helpers.
 */
package com.zennerix;

import android.content.Context;

public class Constants {

  /**
   * The two factors are approximate inverses: 1609.344 × 0.000621371 ≈ 0.9999997. Unlike the rest,
   * they are not declared final.
   */
  public static double MILES_TO_METERS = 1609.344;
  public static double METERS_TO_MILES = 0.000621371;
  public static final int HOME_FILTER_STORIES = 0;
  public static final int HOME_FILTER_MY_GALLERY = 8;

  public static final String PREFS_NAME = "pickpocket-session";
  public static final String PREF_VERSION = "version";
  public static final String PREF_PRIVACY_POLICY = "privacy_policy";
  public static final String PREF_KEY_ENVIRONMENT = "environment";
  public static final String PREF_KEY_AUTO_CHECK_IN = "auto_checkin";
  public static final String PREF_KEY_APPROVE_PHOTOS = "approve_photos";
  public static final String PREF_KEY_UPLOAD_WIFI = "upload_wifi";
  public static final String PREF_AUTO_CHECK_IN_OPTION = "auto_checkin_option";
  public static final String PREF_AUTO_CHECK_IN_DEFAULT_VALUE = "mine";
  public static final String PREF_ALERT_MODE_ON = "alert_mode_on_option";
  public static final String PREF_BIOMETRIC_AUTH = "biometric_auth_option";
  public static final String PREF_DEBUG_SEND_LOGS = "debug_send_logs";
  public static final String PREF_DELETE_ACCOUNT = "delete_account";
  public static final String PREF_VIDEO_CACHED_ITEM = "video_cache_item_";
  public static final String PREF_VIDEO_CACHED_ITEM_MAP = "video_cached_items_map";
  public static final String PREF_VIDEO_CACHE_CURRENT_BYTES = "cache_current_bytes";
  public static final String PREF_STORY_MEDIA_CACHED_ITEM = "story_media_cache_item_";
  public static final String PREF_STORY_MEDIA_CACHED_ITEM_MAP = "story_media_cached_items_map";
  public static final String PREF_CAMERA_FACING = "camera_facing";
  public static final String PREF_CAMERA_FLASH = "camera_flash";

  public static final String NO_UPLOAD_SETTING_SECRET = "secret";
  public static final String NO_UPLOAD_SETTING_MY_GALLERY = "my_gallery";

  /* size paths relative indexes */
  public static final String SIZE_PATHS[] = { "_thumb", "_small", "_medium", "_large", "_hi" };

  public static final int EVENT_DELETED_ERROR_CODE = 1404;

  public static final double DEFAULT_STORY_IMAGE_DURATION_SECONDS = 3;
  public static final double STORY_FADE_TRANSITION_DURATION_SECONDS = 0.4;
  /**
   * The cast truncates toward zero, so 3.0 gives 3; a fractional default such as 3.7 would also
   * give 3.
   */
  public static final int DEFAULT_STORY_IMAGE_DURATION_SECONDS_INT = (int) DEFAULT_STORY_IMAGE_DURATION_SECONDS;

  // 250MB
  public static final long VIDEO_CACHE_MAX_BYTES = 250 * 1024 * 1024;

  /**
   * The product is computed in int and then widened to long: 50 × 1024 × 1024 = 52,428,800, which
   * fits easily within int range.
   */
  public static final long VIDEO_CACHE_MINIMUM_AVAILABLE_BYTES = 50 * 1024 * 1024;

  public enum CommentsAllowedType {
    ALL,
    ATTENDEES,
    NONE
  }

  public enum PrivacyType {
    PUBLIC,
    PRIVATE,
    SECRET,
    UNKNOWN
  }

  public enum AutoCheckInSettingType {
    AutoCheckInSettingTypeNone,
    AutoCheckInSettingTypeMine,
    AutoCheckInSettingTypeMineAndFriends,
    AutoCheckInSettingTypeAll
  }

  /**
   * Compares the input with each localized resource string in this order and returns the first
   * match, so if two resources had identical text the earlier type would win. A null, unknown or
   * other-locale value matches none of them and falls through to None. Example: passing the text
   * of auto_checkin_setting_mine returns Mine.
   */
  public static AutoCheckInSettingType autoCheckInSettingTypeFromString(final Context context, final String autoCheckInSettingTypeValue) {
    final String none = context.getString(R.string.auto_checkin_setting_none);
    final String mine = context.getString(R.string.auto_checkin_setting_mine);
    final String mineAndFriends = context.getString(R.string.auto_checkin_setting_mine_and_friends);
    final String all = context.getString(R.string.auto_checkin_setting_all);
    if (none.equals(autoCheckInSettingTypeValue))
      return Constants.AutoCheckInSettingType.AutoCheckInSettingTypeNone;
    if (mine.equals(autoCheckInSettingTypeValue))
      return Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMine;
    if (mineAndFriends.equals(autoCheckInSettingTypeValue))
      return Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends;
    if (all.equals(autoCheckInSettingTypeValue))
      return Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll;
    return Constants.AutoCheckInSettingType.AutoCheckInSettingTypeNone;
  }

  /**
   * Inverse of autoCheckInSettingTypeFromString: as long as the four resource strings are
   * distinct, a round trip through both returns the original constant. The default branch cannot
   * be reached by the current constants, and a null type throws NullPointerException at the
   * switch.
   */
  public static  String autoCheckInSettingStringFromType(final Context context, final AutoCheckInSettingType autoCheckInSettingType) {
    final String none = context.getString(R.string.auto_checkin_setting_none);
    final String mine = context.getString(R.string.auto_checkin_setting_mine);
    final String mineAndFriends = context.getString(R.string.auto_checkin_setting_mine_and_friends);
    final String all = context.getString(R.string.auto_checkin_setting_all);
    switch (autoCheckInSettingType) {
      case AutoCheckInSettingTypeNone:
        return none;
      case AutoCheckInSettingTypeMine:
        return mine;
      case AutoCheckInSettingTypeMineAndFriends:
        return mineAndFriends;
      case AutoCheckInSettingTypeAll:
        return all;
      default:
        return mine;
    }
  }

  /**
   * Only the three non-None types have a title resource; None, like any constant not listed,
   * yields the empty string. A null type throws at the switch.
   */
  public static String autoCheckInSettingTitleFromType(final Context context, final AutoCheckInSettingType autoCheckInSettingType) {
    switch (autoCheckInSettingType) {
      case AutoCheckInSettingTypeMine:
        return context.getString(R.string.auto_checkin_setting_mine_title);
      case AutoCheckInSettingTypeMineAndFriends:
        return context.getString(R.string.auto_checkin_setting_mine_and_friends_title);
      case AutoCheckInSettingTypeAll:
        return context.getString(R.string.auto_checkin_setting_all_title);
      default:
        return "";
    }
  }

  public enum LocalPhotoSort {
    PhotoAlbum
  }

  public enum StoryDictationType {
    NONE,
    VIDEO,
    AUDIO,
    MUSIC
  }
}
