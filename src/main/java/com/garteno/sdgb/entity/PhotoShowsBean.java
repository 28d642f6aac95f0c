/*
 * Wraps a contentpic_array list of ContentPicBean entries behind a getter and setter.
 */
package com.garteno.sdgb.entity;

import com.garteno.sdgb.entity.index.ContentPicBean;

import java.util.ArrayList;

public class PhotoShowsBean {
	
	/**
	 * Package-private, so same-package classes can also access it directly.
	 */
	ArrayList<ContentPicBean> contentpic_array;

	public ArrayList<ContentPicBean> getContentpic_array() {
		return contentpic_array;
	}

	public void setContentpic_array(ArrayList<ContentPicBean> contentpic_array) {
		this.contentpic_array = contentpic_array;
	}

}
