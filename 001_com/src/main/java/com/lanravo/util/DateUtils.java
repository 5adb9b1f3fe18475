/*
 * Converts between the server's UTC timestamp strings and Date, and formats Dates with the
 * device's own date and time patterns. Parsing goes through stringDateToDate with the whole-second
 * pattern in UTC and returns null when parsing fails. Formatting reads the localized pattern from
 * Android's DateFormat and passes it back to DateFormat.format.
 */
package com.lanravo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	private static final String DATEFORMAT_PRECISE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat(DATEFORMAT, Locale.US);

	static {
		ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public static String getDateFormatPattern(Context context) {
		// The cast assumes Android's DateFormat returns a SimpleDateFormat.
		SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateFormat(context.getApplicationContext());

		return dateFormat.toLocalizedPattern();
	}
	
	private static String getTimeFormatPattern(Context context) {
		SimpleDateFormat timeFormat = (SimpleDateFormat)DateFormat.getTimeFormat(context);
		
		return timeFormat.toLocalizedPattern();
	}

	/**
	 * The value round-trips through a whole-second string, so milliseconds are lost; for example,
	 * 12:00:00.750 comes back as 12:00:00.000.
	 */
	public static Date getUtcDatetimeAsDate() {
		return stringDateToDate(getUtcDatetimeAsString());
	}

	public static String getUtcDatetimeAsString() {
		return getUtcDateString(DATEFORMAT);
	}

	public static String getPreciseUtcDatetimeAsString() {
		return getUtcDateString(DATEFORMAT_PRECISE);
	}

	private static String getUtcDateString(String format) {
		// Each call builds a new formatter, so no SimpleDateFormat instance is shared between
		// threads.
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	private static Date stringDateToDate(String StrDate)
	{
		Date dateToReturn = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try
		{
			// Only the whole-second form parses. The 'Z' is matched as a literal, and the UTC zone
			// set above is what makes the result UTC. A precise string such as "…:05.123Z" fails
			// at the '.' and gives null.
			dateToReturn = dateFormat.parse(StrDate);
		}
		catch (ParseException e)
		{
			Timber.e(e, "Wrong DateFormat or Date is null");
		}

		return dateToReturn;
	}

	public static Date getServerDate(String date) {
		return stringDateToDate(date);
	}
	
	public static Calendar dateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		return cal;
	}

	// To current system format
	public static String toCurrentSystemDateFormat(Context ctx, Date date) {
		return DateFormat.format(getDateFormatPattern(ctx), date).toString();
	}

	public static String toCurrentSystemTimeFormat(Context ctx, Date date) {
		return DateFormat.format(getTimeFormatPattern(ctx), date).toString();
	}
	
	public static String toCurrentSystemDateAndTimeFormat(Context ctx, Date date, String delimiter) {
		// A null or empty delimiter becomes a single space.
		if ((delimiter == null) || (delimiter.length() == 0)) {
			delimiter = " ";
		}

		return toCurrentSystemDateFormat(ctx, date) + delimiter + toCurrentSystemTimeFormat(ctx, date);
	}
	
	public static String toCurrentSystemDateFormat(Context ctx, String date) {
		// A string that fails to parse passes a null Date on to the formatter.
		return toCurrentSystemDateFormat(ctx, stringDateToDate(date));
	}
	
	public static String toCurrentSystemDateAndTimeFormat(Context ctx, String date, String delimiter) {
		return toCurrentSystemDateAndTimeFormat(ctx, stringDateToDate(date), delimiter);
	}

}
