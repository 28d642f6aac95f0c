/*
 * Plain holder for one URL string with a getter and setter.
 */
package com.garteno.sdgb.entity.index;

public class ContentPicUrlBean {
	
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	

}
