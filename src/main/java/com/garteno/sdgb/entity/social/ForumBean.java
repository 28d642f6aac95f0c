/*
 * Forum posts as PostBean entries, and the post types as a list of string maps.
 */
package com.garteno.sdgb.entity.social;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForumBean {

	private ArrayList<PostBean> bbsList;
	private List<Map<String, String>> bbstypeList;

	public ArrayList<PostBean> getBbsList() {
		return bbsList;
	}
	public List<Map<String, String>> getBbstypeList() {
		return bbstypeList;
	}

}
