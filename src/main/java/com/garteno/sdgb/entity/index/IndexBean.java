package com.garteno.sdgb.entity.index;

import java.util.ArrayList;

public class IndexBean {
	
	ArrayList<String> slideshow_array;
	ArrayList<ContentPicBean> contentpic_array;
	
	/**
	 * @return the slideshow_array
	 */
	public ArrayList<String> getSlideshow_array() {
		return slideshow_array;
	}
	/**
	 * @param slideshow_array the slideshow_array to set
	 */
	public void setSlideshow_array(ArrayList<String> slideshow_array) {
		this.slideshow_array = slideshow_array;
	}
	/**
	 * @return the contentpic_array
	 */
	public ArrayList<ContentPicBean> getContentpic_array() {
		return contentpic_array;
	}
	/**
	 * @param contentpic_array the contentpic_array to set
	 */
	public void setContentpic_array(ArrayList<ContentPicBean> contentpic_array) {
		this.contentpic_array = contentpic_array;
	}
	
}
