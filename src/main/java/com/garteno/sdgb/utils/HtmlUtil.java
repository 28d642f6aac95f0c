package com.garteno.sdgb.utils;

import android.text.Html;

/**
 * Plain text out of the HTML descriptions the server sends, for TextViews.
 */
public class HtmlUtil {

	/**
	 * Tags dropped and entities decoded; images leave nothing behind. null stays null.
	 */
	public static String getTextFromHtml(String html) {
		if (html == null) {
			return null;
		}
		return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
	}
}
