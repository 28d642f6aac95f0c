/*
 * The detail of one credit good: id, name, description, params, images, credit cost and exchange
 * count. These are the fields of ScoreGoodsBean.GoodBean plus params.
 */
package com.garteno.sdgb.entity;

import java.util.List;
import java.util.Map;

public class ScoreInfoBean {

	private List<Map<String, String>> url;
	private String name;
	/**
	 * Numeric values arrive as strings and need parsing before any maths.
	 */
	private String credits;
	private String exchange_count;
	private String description;
	private String params;
	private String id;

	public List<Map<String, String>> getUrl() {
		return url;
	}
	public String getName() {
		return name;
	}
	public String getCredits() {
		return credits;
	}
	public String getExchange_count() {
		return exchange_count;
	}
	public String getDescription() {
		return description;
	}
	public String getParams() {
		return params;
	}
	public String getId() {
		return id;
	}

}
