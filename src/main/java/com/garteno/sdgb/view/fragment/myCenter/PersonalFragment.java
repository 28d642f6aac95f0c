/*
 * Shows a fixed profile header: a set name, an avatar loaded from a fixed image address, and a
 * hidden login-state label. Its back row pops the fragment back stack through click. The fragment
 * registers with the EventBus in onResume and unregisters in onPause and onDestroy, but its
 * onEvent handler does nothing.
 */
package com.garteno.sdgb.view.fragment.myCenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;

import java.util.List;

public class PersonalFragment extends Fragment {
	private Context context;
	EventBus eventBus = EventBus.getDefault();
	@InjectAll
	Views v;
	private CircleImageView circleImageView;
	private List<String> imgs = null;
	protected LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.ac_personal, container, false);
		// Must run before v is used below, because it binds the Views fields and routes rl_back
		// clicks to click.
		Handler_Inject.injectOrther(this, rootView);
		circleImageView = (CircleImageView) rootView.findViewById(R.id.iv_1);
		v.textView1.setText("测试用户");
		AppInfo.imageLoader.displayImage("http://g.hiphotos.baidu.com/image/pic/item/a08b87d6277f9e2f31f7f60e1c30e924b999f3f2.jpg", circleImageView,
				AppInfo.displayOptionH);
		v.tv_loginstate.setVisibility(View.GONE);

		return rootView;
	}

	public void onEvent(int caseInt) {
	}

	@InjectInit
	public void init() {
		
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			// Returns to whatever was below this fragment on the back stack. If nothing was
			// pushed, the pop has no entry to remove.
			getFragmentManager().popBackStack();
			break;
		
		}
	}

	@Override
	public void onResume() {
		eventBus.register(this);

		super.onResume();
	}

	class Views {
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_back;
		TextView tv_title, textView2, tv_loginstate;
		TextView textView1;
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Paired with the registration in onResume, so each resume adds one registration and each
		// pause removes it.
		eventBus.unregister(this);
		super.onPause();
	}
}
