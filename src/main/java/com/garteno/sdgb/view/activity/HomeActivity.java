package com.garteno.sdgb.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.event.FragmentEntity;
import com.garteno.sdgb.view.fragment.IndexFragment;
import com.garteno.sdgb.view.fragment.MapFragment;
import com.garteno.sdgb.view.fragment.myCenter.MyCenterFragment;
import com.garteno.sdgb.view.fragment.social.SocialFragment;
import com.garteno.shenghuo.R;

/**
 * 主界面: bottom tabs home / stores / social / my center. Each tab fragment is added on first use
 * and then hidden or shown. A fragment posted by the home tab (FragmentEntity) covers the current
 * tab and goes away with Back or any tab click.
 */
@InjectLayer(R.layout.ac_home)
public class HomeActivity extends BaseActivity {

	@InjectAll
	Views v;

	private EventBus eventBus = EventBus.getDefault();
	private Fragment[] tabs = new Fragment[4];
	private TextView[] tabViews;
	private int current = -1;

	@InjectInit
	private void init() {
		tabViews = new TextView[] { v.tv_tab_index, v.tv_tab_map, v.tv_tab_social, v.tv_tab_mycenter };
		eventBus.register(this);
		showTab(0);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.tv_tab_index:
			showTab(0);
			break;
		case R.id.tv_tab_map:
			showTab(1);
			break;
		case R.id.tv_tab_social:
			showTab(2);
			break;
		case R.id.tv_tab_mycenter:
			showTab(3);
			break;
		case R.id.tv_tab_score:// 积分商城
			startActivity(new Intent(this, MallScoreActivity.class));
			break;
		}
	}

	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
		if (index == current) {
			if (index == 0) {
				eventBus.post("scrollTop");
			}
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (current >= 0) {
			ft.hide(tabs[current]);
		}
		boolean isNew = tabs[index] == null;
		if (isNew) {
			tabs[index] = index == 0 ? new IndexFragment() : index == 1 ? new MapFragment()
					: index == 2 ? new SocialFragment() : new MyCenterFragment();
			ft.add(R.id.fl_home_content, tabs[index]);
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		current = index;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
			tabViews[i].setTextColor(i == index ? 0xFFFF6600 : 0xFF666666);
		}
		if (index == 0 && !isNew) {
			eventBus.post("indexMsg");
		}
	}

	public void onEventMainThread(FragmentEntity entity) {
		getSupportFragmentManager().beginTransaction().hide(tabs[current])
				.add(R.id.fl_home_content, entity.getFragment()).addToBackStack(null).commit();
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	class Views {
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		TextView tv_tab_index, tv_tab_map, tv_tab_social, tv_tab_mycenter, tv_tab_score;
	}
}
