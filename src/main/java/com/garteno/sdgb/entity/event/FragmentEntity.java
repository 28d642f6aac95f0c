/*
 * Holds one Fragment reference, which is null until setFragment is called.
 */
package com.garteno.sdgb.entity.event;

import android.support.v4.app.Fragment;

public class FragmentEntity {

	private Fragment fragment;

	public Fragment getFragment() {
		return fragment;
	}
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

}
