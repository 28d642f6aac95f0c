package com.garteno.sdgb.utils.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * String checks and formatting shared by the screens.
 */
public class StringUtils {

	private static final Pattern M_PHONE_NUM = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,12}$");

	/**
	 * True when both are null or both hold the same text.
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * A number as text with exactly two decimals, rounded half up ("12.5" gives "12.50"); null or ""
	 * gives "0.00". The result stays plain numeric text, so it can be parsed again.
	 */
	public static String compute2DecimalPlaces(String number) {
		if (isEmpty(number)) {
			return "0.00";
		}
		return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * An 11-digit mainland mobile number starting with 13..19.
	 */
	public static boolean isM_PhoneNum(String str) {
		return str != null && M_PHONE_NUM.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 6 to 12 letters or digits, the rule the screens tell the user.
	 */
	public static boolean isPassword(String str) {
		return str != null && PASSWORD.matcher(str).matches();
	}
}
