/*
 * Holds one int position, which is 0 until set.
 */
package com.garteno.sdgb.entity.social;

public class SocialEntity {

	private int position;

	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

}
