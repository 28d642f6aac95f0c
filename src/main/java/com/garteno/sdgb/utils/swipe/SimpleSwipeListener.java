package com.garteno.sdgb.utils.swipe;

/**
 * Told when a {@link SwipeLayout} opens; does nothing unless overridden.
 */
public class SimpleSwipeListener {

	public void onOpen(SwipeLayout layout) {
	}
}
