package com.garteno.sdgb.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.pc.util.Handler_Inject;

/**
 * Base of the app's screens. Subclasses carry only @InjectLayer, an @InjectAll Views field and an
 * @InjectInit method, so the content view, views, listeners and init come from the injection here.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Handler_Inject.injectActivity(this);
	}
}
