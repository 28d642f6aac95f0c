/*
 * A list of NewBean items held under news.
 */
package com.garteno.sdgb.entity.social;

import java.util.List;

public class NewsBean {

	private List<NewBean> news;

	public List<NewBean> getNews() {
		return news;
	}

}
