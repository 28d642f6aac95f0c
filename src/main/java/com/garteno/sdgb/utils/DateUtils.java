package com.garteno.sdgb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * The current time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getNowTimeForFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}
}
