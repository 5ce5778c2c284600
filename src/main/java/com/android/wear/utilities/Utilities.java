/*
 * Holds one lazily created shared instance that turns an epoch millisecond value into text with a
 * caller-given date pattern, formatted in the US locale and in a chosen or default time zone.
 */
package com.android.wear.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utilities {
	private volatile static Utilities utilitiesInstance;

	public static Utilities getInstance(){
		if (utilitiesInstance == null) {
			  synchronized (Utilities.class) {
				  utilitiesInstance = new Utilities();
			  }
		  }
		  return utilitiesInstance;
	}
	
	/**
	 * epoch is in milliseconds. A null zone leaves the formatter on the device's default zone. For
	 * example, 3600000 with "HH:mm" and "UTC" gives "01:00".
	 */
	public String convertEpochToString(Long epoch, String formatFrom, String zone){
		Date currentDate =  new Date(epoch);
		// A new formatter is made on each call, so calls share no formatter state.
		DateFormat formatter = new SimpleDateFormat(formatFrom, Locale.US);
		if (zone != null) {
			formatter.setTimeZone(TimeZone.getTimeZone(zone));
		}
		
		return formatter.format(currentDate);

	}
	
}
