package com.garteno.sdgb.utils.pulltorefresh;

/**
 * The texts a pull-to-refresh header or footer shows while it is pulled, ready to be released,
 * and refreshing.
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
