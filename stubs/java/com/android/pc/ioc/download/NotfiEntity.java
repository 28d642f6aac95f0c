/*
 * Stand-in for the com.android.pc framework's download notification settings
 * (com.android.pc.ioc.download.NotfiEntity). Written from its callers in this code.
 */
package com.android.pc.ioc.download;

public class NotfiEntity {

	private int layout_id;
	private int icon_id;
	private int progress_id;
	private int progress_txt_id;
	private Class<?> clazz;

	/** Layout of the notification's RemoteViews. */
	public void setLayout_id(int layout_id) {
		this.layout_id = layout_id;
	}

	public int getLayout_id() {
		return layout_id;
	}

	/** ImageView in the layout that shows the app icon. */
	public void setIcon_id(int icon_id) {
		this.icon_id = icon_id;
	}

	public int getIcon_id() {
		return icon_id;
	}

	/** ProgressBar in the layout. */
	public void setProgress_id(int progress_id) {
		this.progress_id = progress_id;
	}

	public int getProgress_id() {
		return progress_id;
	}

	/** TextView in the layout that shows the percentage. */
	public void setProgress_txt_id(int progress_txt_id) {
		this.progress_txt_id = progress_txt_id;
	}

	public int getProgress_txt_id() {
		return progress_txt_id;
	}

	/** Class the notification opens (used when it is an Activity). */
	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}
}
