package com.garteno.sdgb.entity.social;

import java.util.List;
import java.util.Map;

/**
 * A post in a list: id, author name and image, title, content, creation time, images, an isspecial
 * string, the answer count, and the names of those who answered.
 */
public class PostBean {

	private String id;
	private String userImg;
	private List<Map<String, String>> imgList;
	private String isspecial;
	private String username;
	private String createtime;
	private String title;
	private String content;
	/**
	 * answer_num is a separate string, so it need not equal the size of answer_usernameList.
	 */
	private String answer_num;
	private List<String> answer_usernameList;

	public String getId() {
		return id;
	}
	public String getUserImg() {
		return userImg;
	}
	public List<Map<String, String>> getImgList() {
		return imgList;
	}
	public String getIsspecial() {
		return isspecial;
	}
	public String getUsername() {
		return username;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getAnswer_num() {
		return answer_num;
	}
	public List<String> getAnswer_usernameList() {
		return answer_usernameList;
	}

}
