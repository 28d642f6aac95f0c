/*
 * One news item with creation time, content and images, each image a map of string keys to string
 * values.
 */
package com.garteno.sdgb.entity.social;

import java.util.List;
import java.util.Map;

public class NewBean {

	private List<Map<String, String>> imgList;
	private String createtime;
	private String content;

	public List<Map<String, String>> getImgList() {
		return imgList;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getContent() {
		return content;
	}

}
