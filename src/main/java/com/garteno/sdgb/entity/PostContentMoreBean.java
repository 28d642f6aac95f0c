/*
 * A forum post in full: title, content, type name and id, author name and image, creation time,
 * answer count, position, and two praise fields.
 */
package com.garteno.sdgb.entity;

public class PostContentMoreBean {

	private String title;
	private String content;
	private String typename;
	private String typeid;
	/**
	 * ispraise_count and praise_num are the only fields with setters, so only these two can change
	 * after the post is read; the rest stay as received.
	 */
	private String ispraise_count;
	private String id;
	private String praise_num;
	private String username;
	private String img;
	private String createtime;
	private String answer_num;
	private String position;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getTypename() {
		return typename;
	}
	public String getTypeid() {
		return typeid;
	}
	public String getIspraise_count() {
		return ispraise_count;
	}
	public void setIspraise_count(String ispraise_count) {
		this.ispraise_count = ispraise_count;
	}
	public String getId() {
		return id;
	}
	public String getPraise_num() {
		return praise_num;
	}
	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}
	public String getUsername() {
		return username;
	}
	public String getImg() {
		return img;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getAnswer_num() {
		return answer_num;
	}
	public String getPosition() {
		return position;
	}

}
