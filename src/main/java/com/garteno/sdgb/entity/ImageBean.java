/*
 * A single image as a url string with its id.
 */
package com.garteno.sdgb.entity;

public class ImageBean {

	private String url;
	private String id;

	public String getUrl() {
		return url;
	}
	public String getId() {
		return id;
	}

}
