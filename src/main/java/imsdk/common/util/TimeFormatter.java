/*
 * Converts seconds to a Date and picks the pattern by comparing calendar fields in the default
 * time zone and locale.
 */
package imsdk.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a message time given in seconds: "HH:mm" for today, "MM-dd HH:mm" otherwise.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	public static String format(long seconds) {
		Date date = new Date(seconds * 1000);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// Needs the same year and day of year, so yesterday at 23:59 shows with its date.
		boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.getDefault()).format(date);
	}
}
