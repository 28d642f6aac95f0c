/*
 * Switches between four content pages inside fl_social_content with hide and show transactions,
 * keeping each page it creates in pages and the shown index in current. click maps each tab to
 * showPage, and maps the add button to a login check or to a publishing screen chosen by current.
 * showPage also recolors the tabs and shows the add button only for the first two pages.
 */
package com.garteno.sdgb.view.fragment.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.entity.social.SocialEntity;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.AddPhotoShowActivity;
import com.garteno.sdgb.view.activity.AddPostActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.shenghuo.R;

/**
 * 社区: a top row of four tabs, 0 PhotoShowFragment, 1 ForumFragment, 2 NewsFragment,
 * 3 AskFragment. A page is added on first use; showing it again posts SocialEntity with its
 * position, so it reloads as it does on resume. The pages go into this fragment's view through
 * the activity's fragment manager (support-v4 r7 has no child fragment manager).
 */
public class SocialFragment extends Fragment {
	@InjectAll
	Views v;
	private EventBus eventBus = EventBus.getDefault();
	private Fragment[] pages = new Fragment[4];
	private TextView[] tabViews;
	/**
	 * -1 until the first showPage, so that call hides nothing.
	 */
	private int current = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ac_social, container, false);
		// Hands rootView to the injection library, which the Views fields and the @InjectInit
		// method depend on.
		Handler_Inject.injectOrther(this, rootView);
		return rootView;
	}

	@InjectInit
	private void init() {
		tabViews = new TextView[] { v.tv_social_photo, v.tv_social_forum, v.tv_social_news, v.tv_social_ask };
		showPage(0);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.tv_social_photo:
			showPage(0);
			break;
		case R.id.tv_social_forum:
			showPage(1);
			break;
		case R.id.tv_social_news:
			showPage(2);
			break;
		case R.id.tv_social_ask:
			showPage(3);
			break;
		case R.id.tv_social_add:// 发布: 萌图 on page 0, 帖子 on page 1
			// With no login info or no id, the user is sent to log in first.
			if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), current == 0 ? AddPhotoShowActivity.class : AddPostActivity.class));
			}
			break;
		}
	}

	private void showPage(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Example: on page 0, tapping forum hides page 0 and adds a new ForumFragment without
		// posting. Tapping photo again hides forum, shows page 0 and posts position 0. Tapping the
		// current tab skips the hide and only posts.
		if (current >= 0 && current != index) {
			ft.hide(pages[current]);
		}
		boolean isNew = pages[index] == null;
		if (isNew) {
			pages[index] = index == 0 ? new PhotoShowFragment() : index == 1 ? new ForumFragment()
					: index == 2 ? new NewsFragment() : new AskFragment();
			ft.add(R.id.fl_social_content, pages[index]);
		} else {
			ft.show(pages[index]);
		}
		ft.commit();
		current = index;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
			tabViews[i].setTextColor(i == index ? 0xFFFF6600 : 0xFF666666);
		}
		v.tv_social_add.setVisibility(index < 2 ? View.VISIBLE : View.GONE);
		// A page just added loads on its own; only a page shown again gets the reload event.
		if (!isNew) {
			SocialEntity entity = new SocialEntity();
			entity.setPosition(index);
			eventBus.post(entity);
		}
	}

	class Views {
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		TextView tv_social_photo, tv_social_forum, tv_social_news, tv_social_ask, tv_social_add;
	}
}
