/*
 * Converts between Dates and text for display and for the server's "yyyy-MM-dd HH:mm:ss" form with
 * or without a numeric offset, and also formats distances, byte counts, names and coordinate
 * strings. Most display patterns live in shared static SimpleDateFormat fields, while several
 * methods build a fresh Locale.US formatter on each call. The two GMT server formatters are shared
 * by parseJsonDate, dateToNotificationTypeString, formatDateWithTimezone and
 * dateFromStringWithTimezone, and every use of them holds s_jsonDateParsingSync. Output depends on
 * the device's 24-hour setting, the unit preference in UserData and the current clock.
 */
package com.zennerix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.R;
import com.zennerix.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class FormattingUtil
{
	/**
	 * The product is computed in int as 604,800,000, which fits below Integer.MAX_VALUE before
	 * widening to long; stringDisplayDateRecentMessage compares against it.
	 */
	private static final long MILLISECONDS_IN_A_WEEK = 7 * 24 * 60 * 60 * 1000;
	private static final long SECONDS_IN_A_WEEK      = 7 * 24 * 60 * 60;
	private static final long SECONDS_IN_A_DAY       = 24 * 60 * 60;
	private static final long SECONDS_IN_AN_HOUR     = 60 * 60;
	private static final long SECONDS_IN_A_MINUTE    = 60;
	
	/**
	 * These shared formatters use the default locale and time zone and are reused across calls;
	 * only the GMT pair below is used under the lock.
	 */
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_dateFormatter                          = new SimpleDateFormat("MMM d, yyyy");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_fileDateFormatter                      = new SimpleDateFormat("d_MMM_yyyy_HH_mm_ss");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_12HourTimeFormatter          = new SimpleDateFormat("h:mm a");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_24HourTimeFormatter          = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_12HourFormatter               = new SimpleDateFormat("MMM d h:mm a");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_24HourFormatter               = new SimpleDateFormat("MMM d HH:mm");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_12HourFormatterWithAt          = new SimpleDateFormat("MMM d @ h:mm a");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_24HourFormatterWithAt          = new SimpleDateFormat("MMM d @ HH:mm");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_12HourFormatterAbsLessThan12HoursAgo = new SimpleDateFormat("h:mm a");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_24HourFormatterAbsLessThan12HoursAgo = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_formatterAbsLessThan1YearAgo    = new SimpleDateFormat("MMM d");
	@SuppressLint("SimpleDateFormat") private static final SimpleDateFormat s_formatterAbsOver1YearAgo       = new SimpleDateFormat("MMM d, yyyy");
	
	/**
	 * Lock held around every use of the two shared GMT formatters below.
	 */
	private static final Object s_jsonDateParsingSync = new Object();
	
	/**
	 * Reads and writes the server form with a numeric offset, "yyyy-MM-dd HH:mm:ss+hhmm"; its zone
	 * is set to GMT in the static block, so formatting emits "+0000".
	 */
	public static final SimpleDateFormat s_timezoneFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
	public static final SimpleDateFormat s_nonTimezoneFormatter;
	static
	{
		s_timezoneFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Same layout without an offset and also in GMT, so a zone-less server string is read as
		// GMT time rather than device-local time.
		s_nonTimezoneFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		s_nonTimezoneFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * The quoted ' at ' keeps those letters from being read as pattern letters; these three
	 * formats serve formatFromToDate.
	 */
	private static final SimpleDateFormat s_eventCardDateAndTimeFormat     = new SimpleDateFormat("MMM d ' at ' h:mma");
	private static final SimpleDateFormat s_eventCardYearDateAndTimeFormat = new SimpleDateFormat("MMM d, yyyy ' at ' h:mma");
	private static final SimpleDateFormat s_eventCardTimeFormat            = new SimpleDateFormat("h:mma");
	
	private static final SimpleDateFormat s_displayDateOnly = new SimpleDateFormat("MMM d");
	private static final SimpleDateFormat s_displayTimeOnly = new SimpleDateFormat("h:mma");
	
	/// The ratio of miles per kilometer.
	private static final double KM_TO_MILES = 0.62137;
	/**
	 * Converts meters to miles, so one mile is about 1609.3 m; milesToMeters divides by it to go
	 * the other way.
	 */
	private static final double METERS_TO_MILES = 0.00062137;
	private static final double METERS_TO_KM = 0.001;
	
	public static String formatDate(Context context,
									Date     date)
	{
		// context is not consulted; the output is month, day and year in a fixed pattern.
		return s_dateFormatter.format(date);
	}
	
	/**
	 * Parses server dates under the shared lock, choosing the formatter by whether a '+' offset is
	 * present, and returns null when every attempt fails.
	 */
	public static Date parseJsonDate(final String pDate)
	{
		synchronized (s_jsonDateParsingSync)
		{
			// Only '+' marks a zoned string, because '-' also appears in the date part; a string
			// with a '-' offset goes to the zone-less formatter, which reads from the start and
			// leaves the trailing offset unread, so the time is taken as GMT.
			boolean hasTimeZone = pDate.contains("+");
			
			try
			{
				return hasTimeZone ? s_timezoneFormatter.parse(pDate) : s_nonTimezoneFormatter.parse(pDate);
			}
			catch (ParseException e)
			{
				// A '+' string the zoned formatter rejects is retried without the offset, leaving
				// its trailing text unread; if this fails too, both errors are logged.
				try
				{
					return s_nonTimezoneFormatter.parse(pDate);
				}
				catch (ParseException e1)
				{
					Log.e("ParseException2", e1.getLocalizedMessage());
					Log.e("ParseException1", e.getLocalizedMessage());
					return null;
				}
			}
			catch (NumberFormatException e)
			{
				// A NumberFormatException from SimpleDateFormat gets one retry with the zone-less
				// formatter; any second exception is logged before null is returned.
				try
				{
					return s_nonTimezoneFormatter.parse(pDate);
				}
				catch (ParseException e1)
				{
					Log.e("ParseException2", e1.getLocalizedMessage());
				}
				catch (NumberFormatException e1)
				{
					Log.e("NumberFormatException2", e1.getLocalizedMessage());
				}
				Log.e("NumberFormatException1", e.getLocalizedMessage());
				return null;
			}
		}
	}
	
	public static String formatTime(Context context,
									Date     date)
	{
		// Follows the device's 24-hour setting, giving "15:27" or "3:27 PM".
		return DateFormat.is24HourFormat(context) ? s_24HourTimeFormatter.format(date) : s_12HourTimeFormatter.format(date);
	}
	
	public static String formatDateAndTime(Context context,
										   Date     date)
	{
		// Defaults to the '@' variant, month and day then "@" then the time.
		return formatDateAndTime(context, date, true);
	}
	
	public static String dateToNotificationTypeString(final Date date)
	{
		synchronized (s_jsonDateParsingSync)
		{
			// The output matches what parseJsonDate reads back through its zone-less branch: GMT
			// time with no offset.
			return s_nonTimezoneFormatter.format(date);
		}
	}
	
	public static String formatDateAndTime(Context context,
										   Date     date,
										   boolean  dispAt)
	{
		// dispAt chooses whether "@" sits between the date and the time; the 12- or 24-hour form
		// again follows the device setting.
		if (dispAt)
		{
			return DateFormat.is24HourFormat(context) ? s_24HourFormatterWithAt.format(date) : s_12HourFormatterWithAt.format(date);
		}
		else
		{
			return DateFormat.is24HourFormat(context) ? s_24HourFormatter.format(date) : s_12HourFormatter.format(date);
		}
	}
	
	public static String formatAbbreviatedAbsoluteTime(Context context, Date date)
	{
		long millisSinceEvent = new Date().getTime() - date.getTime();
		// toHours truncates toward zero, so 11h59m gives 11, and any future date gives zero or a
		// negative count and lands in the time-only branch.
		long hours = TimeUnit.MILLISECONDS.toHours(millisSinceEvent);
		
		if (hours < 12)
		{
			return DateFormat.is24HourFormat(context) ? s_24HourFormatterAbsLessThan12HoursAgo.format(date) : s_12HourFormatterAbsLessThan12HoursAgo.format(date);
		}
		else if (hours < 24 * 365.25)
		{
			// The cutoff is 24 × 365.25 = 8766 hours; 30 hours ago shows month and day, and 9000
			// hours ago adds the year.
			return s_formatterAbsLessThan1YearAgo.format(date);
		}
		else
		{
			return s_formatterAbsOver1YearAgo.format(date);
		}
	}
	
	public static String formatFromToDate(final Date fromDate,
										  final Date toDate)
	{
		// A missing start yields an empty string; a missing end yields only the start part.
		if (fromDate == null)
		{
			return "";
		}
		
		final Calendar today      = Calendar.getInstance();
		final Calendar fromCal    = Calendar.getInstance();
		final Calendar toCal      = Calendar.getInstance();
		
		fromCal.setTime(fromDate);
		if (toDate != null)
		{
			// Without toDate, toCal keeps the current time; sameDay and showYearInTo are then
			// computed but never read.
			toCal  .setTime(toDate);
		}
		
		boolean sameDay       = fromCal.get(Calendar.YEAR) == toCal.get(Calendar.YEAR) && fromCal.get(Calendar.DAY_OF_YEAR) == toCal.get(Calendar.DAY_OF_YEAR);
		
		// True when the year equals the current year, and in that case the year-less pattern is
		// picked, so a year is printed only for other years.
		boolean showYearInFrom = today.get(Calendar.YEAR) == fromCal.get(Calendar.YEAR);
		boolean showYearInTo   = today.get(Calendar.YEAR) == toCal  .get(Calendar.YEAR);
		
		String startString = (showYearInFrom ? s_eventCardDateAndTimeFormat : s_eventCardYearDateAndTimeFormat).format(fromDate);
		
		if (toDate != null)
		{
			if (sameDay)
			{
				// On the same calendar day only the end time is appended after " to "; otherwise
				// the end gets its own date, with a year only if that is not the current one.
				startString += (" to " + s_eventCardTimeFormat.format(toDate));
			}
			else
			{
				startString += showYearInTo ? " to " + s_eventCardDateAndTimeFormat.format(toDate) : " to " + s_eventCardYearDateAndTimeFormat.format(toDate);
			}
		}
		
		return startString;
	}
	
	/**
	 * Formats in GMT with an offset under the lock, then checks the offset's hours.
	 */
	public static String formatDateWithTimezone(Date date)
	{
		String res;
		synchronized (s_jsonDateParsingSync)
		{
			res = s_timezoneFormatter.format(date);
		}
		
		// The characters at length-4 and length-3 are the two hour digits of the trailing "+hhmm";
		// "+0000" from the GMT formatter passes, and anything else goes through
		// formatDateWithTimezoneHack.
		if (res.charAt(res.length() - 3) == '0' && res.charAt(res.length() - 4) == '0')
		{
			return res;
		}
		else
		{
			return formatDateWithTimezoneHack(date);
		}
	}
	
	public static String formatDateForFilename(Date date)
	{
		// The fields are joined only by underscores ("d_MMM_yyyy_HH_mm_ss"), which keeps spaces
		// and ':' out of file names.
		return s_fileDateFormatter.format(date);
	}
	
	public static Date dateFromStringWithTimezone(String string)
	{
		synchronized (s_jsonDateParsingSync)
		{
			try
			{
				// A numeric offset is required here; a zone-less string fails and returns null,
				// unlike in parseJsonDate.
				return s_timezoneFormatter.parse(string);
			}
			catch (ParseException e)
			{
				return null;
			}
		}
	}
	
	/**
	 * Builds a GMT string from a device-local formatting: it reads the local offset from the
	 * formatted text, shifts the time back by it, reformats without an offset and appends "+0000".
	 */
	private static String formatDateWithTimezoneHack(Date date)
	{
		SimpleDateFormat formatterWithTimezone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
		String formatted = formatterWithTimezone.format(date);
		SimpleDateFormat formatterWithoutTimezone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Only the offset can contain '+', so two parts mean a positive offset.
		String[] splitResult = formatted.split("\\+");
		
		if (splitResult.length > 1)
		{
			int timeOffset = Integer.parseInt(splitResult[1]);
			// The offset is parsed as a decimal hhmm, so "0530" becomes 530, giving 30 minutes
			// and, after division, 5 hours; subtracting both turns 15:27 local into 09:57 GMT.
			int mins       = timeOffset % 100;
			int hours      = timeOffset;
			
			if (timeOffset > 0)
			{
				hours /= 100;
			}
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.HOUR, -hours);
			
			if (mins != 0)
			{
				cal.add(Calendar.MINUTE, -mins);
			}
			
			formatted = formatterWithoutTimezone.format(cal.getTime());
			formatted += "+0000";
			
			return formatted;
		}
		else
		{
			// The date part also contains '-', so the last element holds the offset digits:
			// "yyyy-MM-dd HH:mm:ss-0500" splits into four parts ending in "0500".
			splitResult = formatted.split("\\-");
			
			if (splitResult.length > 1)
			{
				int timeOffset = Integer.parseInt(splitResult[splitResult.length - 1]);
				int mins       = timeOffset % 100;
				int hours      = timeOffset;
				
				if (timeOffset > 0)
				{
					hours /= 100;
				}
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// For a negative offset the hours and minutes are added, so 10:00 at -0500 becomes
				// 15:00 before "+0000" is appended.
				cal.add(Calendar.HOUR, hours);
				
				if (mins != 0)
				{
					cal.add(Calendar.MINUTE, mins);
				}
				
				formatted = formatterWithoutTimezone.format(cal.getTime());
				formatted += "+0000";
				
				return formatted;
			}
			else
			{
				Timber.e("Error converting date to correct string format for sending to server : "
								 + formatted);
				
				// This fallback keeps the local wall time unshifted but still labels it "+0000".
				formatted = formatterWithoutTimezone.format(date);
				formatted += "+0000";
				
				return formatted;
			}
		}
	}
	
	public static String formatDistanceValue(double distanceInMeters)
	{
		// now get it in the right units
		double distance;
		// Any unit preference other than Metric is treated as miles.
		if (UserData.getUnitsOfMeasure() == UserData.UnitOfMeasure.Metric)
		{
			distance = distanceInMeters * METERS_TO_KM;
		}
		else // Imperial
		{
			distance = distanceInMeters * METERS_TO_MILES;
		}
		
		String value;
		// Values under 10 keep one decimal and larger ones are rounded to whole units, so 1500 m
		// in metric gives "1.5" and 20000 m gives "20"; String.format uses the default locale, so
		// the decimal separator follows it.
		if (distance < 10)
		{
			value = String.format("%.1f", distance);
		}
		else
		{
			value = String.format("%.0f", distance);
		}
		return value;
	}
	
	public static String formatDistanceUnit(Context context)
	{
		String value;
		
		if (UserData.getUnitsOfMeasure() == UserData.UnitOfMeasure.Metric)
		{
			// Reads the same unit preference as formatDistanceValue, so the number and its unit
			// stay consistent.
			value = context.getString(R.string.distance_unit_km_abbr);
		}
		else
		{
			value = context.getString(R.string.distance_unit_miles_abbr);
		}
		return value;
	}
	
	public static String getFullName(Context context,
									 String  firstName,
									 String  lastName)
	{
		String caughtFirstName = "";
		String caughtLastName = "";
		if (!TextUtils.isEmpty(firstName))
		{
			caughtFirstName = firstName;
		}
		
		// The last name is kept only when a first name is present, so an empty first name with any
		// last name passes two empty strings to R.string.full_name.
		if (!TextUtils.isEmpty(caughtFirstName))
		{
			caughtLastName = lastName;
		}
		
		return context.getString(R.string.full_name, caughtFirstName, caughtLastName);
	}
	
	public static String getFileSize(long size)
	{
		return getFileSize(size, false);
	}
	
	public static String getFileSize(long bytes,
									 boolean si)
	{
		// si selects decimal units of 1000 with prefixes "k", "M" and so on; otherwise binary
		// units of 1024 with "Ki", "Mi" and so on.
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
		{
			return bytes + " B";
		}
		// exp is the largest power of unit that fits: 1536 bytes gives log(1536)/log(1024) ≈ 1.06,
		// truncated to 1, so the result is 1536/1024 shown as "1.5 KiB", and in SI mode "1.5 kB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	public static LatLng extractGPSCoordsFromString(final String GPSstring)
	{
		if (TextUtils.isEmpty(GPSstring))
		{
			return null;
		}
		
		// Rejects any character other than digits, '.', '-', ',', space and parentheses, so
		// labelled text such as "lat: 1" returns null.
		Pattern pattern = Pattern.compile("[^0-9.\\-, )(]");
		Matcher matcher = pattern.matcher(GPSstring);
		
		if (matcher.find())
		{
			return null;
		}
		
		// Accepts both "(37.75, -122.44)" and "37.75,-122.44", and only the first two
		// comma-separated parts are used; a part that passes the filter but is not a number, such
		// as the empty part in ",5", makes parseDouble throw NumberFormatException.
		String cleanedString = GPSstring.replace("(", "").replace(")", "").trim();
		String[] splitStr = cleanedString.split(",");
		if (splitStr.length > 1 && splitStr[0] != null && splitStr[1] != null)
		{
			double latitude = Double.parseDouble(splitStr[0].trim());
			double longitude = Double.parseDouble(splitStr[1].trim());
			
			return new LatLng(latitude, longitude);
		}
		else
		{
			return null;
		}
	}
	
	public static String stringDisplayDateOnly(final Date parDate)
	{
		return s_displayDateOnly.format(parDate);
	}
	
	public static String stringDisplayTimeOnly(final Date parDate)
	{
		return s_displayTimeOnly.format(parDate);
	}
	
	public static String stringDisplayDateTypeAtWithYear(final Date parDate)
	{
		// get the date type
		final Calendar    parDateCal      = Calendar.getInstance();
		parDateCal.setTime(parDate);
		
		final Date        nowDate         = new Date();
		final Calendar    nowDateCal      = Calendar.getInstance();
		nowDateCal.setTime(nowDate);
		
		// The year is added only when the date falls in a different calendar year from now;
		// otherwise the output is month, day, "@" and the time.
		final boolean sameYear = parDateCal.get(Calendar.YEAR) == nowDateCal.get(Calendar.YEAR);
		
		// example : Jan 17 @ 3:15 PM
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat simpleDateFormat = sameYear ? new SimpleDateFormat("MMM d '@' h:mm a", Locale.US) : new SimpleDateFormat("MMM d yyyy '@' h:mm a", Locale.US);
		
		return simpleDateFormat.format(parDate);
	}
	
	public static String stringDisplayDateTypeAtWordWithYear(final Date parDate)
	{
		// get the date type
		final Calendar    parDateCal      = Calendar.getInstance();
		parDateCal.setTime(parDate);
		
		final Date        nowDate         = new Date();
		final Calendar    nowDateCal      = Calendar.getInstance();
		nowDateCal.setTime(nowDate);
		
		// Same year rule as stringDisplayDateTypeAtWithYear, with the word "at" instead of '@'.
		final boolean sameYear = parDateCal.get(Calendar.YEAR) == nowDateCal.get(Calendar.YEAR);
		
		// example : Jan 17 at 3:15 PM
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat simpleDateFormat = sameYear ? new SimpleDateFormat("MMM d 'at' h:mm a", Locale.US) : new SimpleDateFormat("MMM d yyyy 'at' h:mm a", Locale.US);
		
		return simpleDateFormat.format(parDate);
	}
	
	public static String stringDisplayDateLong(final Date parDate)
	{
		// example : Nov 1, 2016 3:27 PM
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);
		// A new Locale.US formatter is built on each call, so month names are English whatever the
		// device language.
		return simpleDateFormat.format(parDate);
	}
	
	public static String stringDisplayDateShortMonthDate(final Date parDate)
	{
		// example : Nov 1
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d", Locale.US);
		return simpleDateFormat.format(parDate);
	}
	
	public static String stringDisplayDateDaysHoursBeforeShort(final Date parDate)
	{
		// get the current time
		final long currentMilliSecs = new Date().getTime();
		// Past dates give a positive delta; a current or future date returns "0m".
		final long delta = currentMilliSecs - parDate.getTime();
		
		if (delta <= 0)
		{
			return "0m";
		}
		
		// now compute the hours, minutes, etc...
		final long deltaSeconds = delta / 1000;
		// Each unit is truncated, not rounded, and the largest non-zero unit wins: 90 minutes
		// gives "1h", 36 hours gives "1d" and 45 seconds gives "0m".
		final long deltaHours = deltaSeconds / SECONDS_IN_AN_HOUR;
		final long deltaDays  = deltaHours   / 24;
		final long deltaMins  = deltaSeconds / SECONDS_IN_A_MINUTE;
		
		final String retVal;
		// 100 days or more is capped as "> 100d".
		if (deltaDays >= 100)
		{
			retVal = "> 100d";
		}
		else if (deltaDays > 0)
		{
			retVal = String.format(Locale.US, "%dd", deltaDays);
		}
		else if (deltaHours > 0)
		{
			retVal = String.format(Locale.US, "%dh", deltaHours);
		}
		else if (deltaMins > 0)
		{
			retVal = String.format(Locale.US, "%dm", deltaMins);
		}
		else
		{
			retVal = "0m";
		}
		
		return retVal;
	}
	
	public static String stringDisplayDateRecentMessage(final Date parDate)
	{
		// get the current time
		final Calendar parDateCal      = Calendar.getInstance();
		parDateCal.setTime(parDate);
		
		final Date     nowDate         = new Date();
		final Calendar nowDateCal      = Calendar.getInstance();
		nowDateCal.setTime(nowDate);
		
		// make an initial guess at the date string
		final SimpleDateFormat dateFormat;
		// The branches are tried in order: the same calendar day shows the time; otherwise less
		// than 7×24 hours back shows the weekday; then the same year shows month and day; anything
		// else adds the year. A future date on another day has a negative delta and so shows a
		// weekday.
		final long deltaMilliSeconds = nowDate.getTime() - parDate.getTime();
		
		if ((nowDateCal.get(Calendar.DAY_OF_YEAR) == parDateCal.get(Calendar.DAY_OF_YEAR)) &&
				(nowDateCal.get(Calendar.YEAR) == parDateCal.get(Calendar.YEAR)))
		{
			// show time
			// 10:45 AM
			dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
		}
		else if (deltaMilliSeconds < MILLISECONDS_IN_A_WEEK)
		{
			// Mon
			dateFormat = new SimpleDateFormat("EEE", Locale.US);
		}
		else if (nowDateCal.get(Calendar.YEAR) == parDateCal.get(Calendar.YEAR))
		{
			// Nov 1
			dateFormat = new SimpleDateFormat("MMM d", Locale.US);
		}
		else
		{
			// Nov 1 2017
			dateFormat = new SimpleDateFormat("MMM d yyyy", Locale.US);
		}
		
		return dateFormat.format(parDate);
	}
	
	public static String stringShortTimeLengthForInterval(final long interval)
	{
		// Division truncates: 5,400,000 ms is 90 minutes and shows "1h", 59 seconds shows "0m",
		// and a negative interval also shows "0m".
		final long seconds     = interval / 1000;
		final long minutes     = seconds / 60;
		final long hours       = minutes / 60;
		
		final String retVal;
		
		if (hours > 0)
		{
			retVal = String.format(Locale.US, "%dh", hours);
		}
		else
		{
			retVal = String.format(Locale.US, "%dm", minutes > 0 ? minutes : 0);
		}
		
		return retVal;
	}
	
	public static double milesToMeters(final double miles)
	{
		// The inverse of METERS_TO_MILES, so one mile gives about 1609.3 meters.
		return miles / METERS_TO_MILES;
	}
	
	public static String emptyStringForNull(String possibleNull)
	{
		// Maps null to "" and returns any other string unchanged.
		if (possibleNull == null)
		{
			return "";
		}
		
		return possibleNull;
	}
}
