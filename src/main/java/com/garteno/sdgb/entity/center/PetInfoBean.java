/*
 * A pet's profile with picture url, name, birthday, sex, type and type name, sent with a code and
 * message. birthday and sex are plain strings, with no format enforced here.
 */
package com.garteno.sdgb.entity.center;

public class PetInfoBean {

	private String code;
	private String pictureUrl;
	private String name;
	private String birthday;
	private String type;
	private String typename;
	private String sex;
	private String message;

	public String getCode() {
		return code;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getName() {
		return name;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getType() {
		return type;
	}
	public String getTypename() {
		return typename;
	}
	public String getSex() {
		return sex;
	}
	public String getMessage() {
		return message;
	}

}
