/*
 * Groups three lists of string-to-string maps, contentpic, imgList and avatarUrl, each stored and
 * returned by reference with no copying or null handling.
 */
package com.garteno.sdgb.entity;

import java.util.List;
import java.util.Map;

public class PhotoShowInfoBean {
	
	/**
	 * All three lists stay null until their setters are called, so readers must check before
	 * iterating.
	 */
	private List<Map<String, String>> contentpic;
	
	private List<Map<String, String>> imgList;
	
	private List<Map<String, String>> avatarUrl;

	public List<Map<String, String>> getContentpic() {
		return contentpic;
	}

	public void setContentpic(List<Map<String, String>> contentpic) {
		this.contentpic = contentpic;
	}

	public List<Map<String, String>> getImgList() {
		return imgList;
	}

	public void setImgList(List<Map<String, String>> imgList) {
		this.imgList = imgList;
	}

	public List<Map<String, String>> getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(List<Map<String, String>> avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
