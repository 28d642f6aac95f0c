/*
 * Each reply carries the author's name and image, its content, its creation time and an id, all as
 * read-only strings.
 */
package com.garteno.sdgb.entity;

/**
 * A reply in getBbsDetail.do answerList; read by PostCommentListAdapter.
 */
public class PostAnswerBean {

	private String id;
	private String username;
	private String img;
	private String content;
	private String createtime;

	public String getId() {
		return id;
	}
	public String getUsername() {
		return username;
	}
	public String getImg() {
		return img;
	}
	public String getContent() {
		return content;
	}
	public String getCreatetime() {
		return createtime;
	}

}
