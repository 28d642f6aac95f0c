/*
 * A user's profile: name, email, phone, avatar url and level, all strings with getters only.
 */
package com.garteno.sdgb.entity.center;

public class PersonInfoBean {

	private String email;
	private String avatar_url;
	private String username;
	private String level;
	private String phone;

	public String getEmail() {
		return email;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public String getUsername() {
		return username;
	}
	public String getLevel() {
		return level;
	}
	public String getPhone() {
		return phone;
	}

}
