/*
 * Wraps the bbsList list of PostBean entries; the setter stores the given list reference as is.
 */
package com.garteno.sdgb.entity;

import java.util.ArrayList;
import com.garteno.sdgb.entity.social.PostBean;

public class PostListBean {
	
	private ArrayList<PostBean> bbsList;
	
	
	
	public ArrayList<PostBean> getBbsList() {
		return bbsList;
	}



	public void setBbsList(ArrayList<PostBean> bbsList) {
		this.bbsList = bbsList;
	}

}
