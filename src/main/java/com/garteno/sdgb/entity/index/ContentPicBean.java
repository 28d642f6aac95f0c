/*
 * One content post with text, an image url list, a praise count, an is_praised flag, its id and
 * its shop id. The two praise fields are the only ones with setters, so they are the only values
 * that can change after loading.
 */
package com.garteno.sdgb.entity.index;

import java.util.List;

public class ContentPicBean {

	private String praisenum;
	private String content;
	private List<ContentPicUrlBean> url;
	private String is_praised;
	private String id;
	private String shopid;

	public String getPraisenum() {
		return praisenum;
	}
	public void setPraisenum(String praisenum) {
		this.praisenum = praisenum;
	}
	public String getContent() {
		return content;
	}
	public List<ContentPicUrlBean> getUrl() {
		return url;
	}
	public String getIs_praised() {
		return is_praised;
	}
	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}
	public String getId() {
		return id;
	}
	public String getShopid() {
		return shopid;
	}

}
