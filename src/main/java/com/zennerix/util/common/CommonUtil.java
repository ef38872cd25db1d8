/*
 * Small stateless helpers: one snaps a date to a 5-minute mark, and the other two turn a privacy
 * setting into a display label or a map cover color.
 */
package com.zennerix.util.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zennerix.Constants;
import com.zennerix.R;

import java.util.Calendar;
import java.util.Date;

public class CommonUtil {

    /**
     * Rounds to the nearest 5-minute mark, not always down. Seconds and milliseconds are cleared,
     * then a remainder below 3 is subtracted and otherwise 5 minus it is added. So 10:12:40 gives
     * 10:10:00 and 10:13:05 gives 10:15:00, with Calendar carrying past the hour.
     */
    public static Date dateRoundedToLast5MinuteInterval(final Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int mod = calendar.get(Calendar.MINUTE) % 5;
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, (mod < 3)? -mod : (5-mod));
        return calendar.getTime();
    }

    public static String privacyLabelForSetting(final Constants.PrivacyType privacySetting) {
        // A null setting throws NullPointerException, as any switch on a null enum does.
        switch (privacySetting) {
            case PRIVATE:
                return "Private";
            case SECRET:
                return "Secret";
            case PUBLIC:
                return "Public";
            default:
                return "Not Set";
        }
    }
    public static int mapCoverColorForPrivacySetting(final Context context, final Constants.PrivacyType privacySetting) {
        switch (privacySetting) {
            case PRIVATE:
                return ContextCompat.getColor(context, R.color.map_cover_private);
            case SECRET:
                return ContextCompat.getColor(context, R.color.map_cover_secret);
            // PUBLIC and any unlisted value share the public color.
            case PUBLIC:
            default:
                return ContextCompat.getColor(context, R.color.map_cover_public);
        }
    }
}
