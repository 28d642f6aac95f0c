/*
 * Plain data holder extending Bean with a name and an integer length.
 */
package com.garteno.sdgb.utils.chooseimages.bean;

public class Dir extends Bean {
	public String name;

	public int length;
}
