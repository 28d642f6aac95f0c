package com.garteno.sdgb.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the order-list fragments: they build their view in onCreateView(Bundle) with
 * setContentView(int) and look views up with findViewById(int).
 */
public class BaseFragment extends Fragment {
	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		onCreateView(savedInstanceState);
		return contentView;
	}

	protected void onCreateView(Bundle savedInstanceState) {
	}

	public void setContentView(int layoutResID) {
		contentView = inflater.inflate(layoutResID, container, false);
	}

	public View findViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}
}
