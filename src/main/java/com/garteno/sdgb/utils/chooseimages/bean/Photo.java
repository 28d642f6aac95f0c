package com.garteno.sdgb.utils.chooseimages.bean;

/**
 * One picked photo. Public fields with no accessors; callers read and write them directly.
 */
public class Photo {
	/** Local file path when type is "0", otherwise a path on the server. */
	public String imgPath;

	public String type = "0";
}
