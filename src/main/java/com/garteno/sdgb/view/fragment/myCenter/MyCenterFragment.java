/*
 * Builds the account hub: it shows the user's avatar, name, a login or logout row and the count of
 * saved footprints, and it opens the personal sections. onResume re-reads AppInfo.LOGIN_INFO every
 * time the screen returns, so the state set up there follows the current login. click sends all
 * rows except settings to the login screen unless LOGIN_INFO holds an "id". The fragment registers
 * with the EventBus in onResume and unregisters in both onPause and onDestroy.
 */
package com.garteno.sdgb.view.fragment.myCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garteno.sdgb.entity.center.RequestFoot;
import com.garteno.sdgb.model.FooterModel;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAnswerActivity;
import com.garteno.sdgb.view.activity.myCenter.MyCollectActivity;
import com.garteno.sdgb.view.activity.myCenter.MyFootPrintActivity;
import com.garteno.sdgb.view.activity.myCenter.MyIntegralActivity;
import com.garteno.sdgb.view.activity.myCenter.MyPetActivity;
import com.garteno.sdgb.view.activity.myCenter.MyPostActivity;
import com.garteno.sdgb.view.activity.myCenter.MySettingActivity;
import com.garteno.sdgb.view.activity.myCenter.PersonalActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MyCenterFragment extends Fragment {
	private Context context;
	EventBus eventBus = EventBus.getDefault();
	@InjectAll
	Views v;
	private CircleImageView circleImageView;
	private List<String> imgs = null;
	private SharedPreferences myShared;
	protected LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.ac_mycenter, container,
				false);
		Handler_Inject.injectOrther(this, rootView);
		v.rl_back.setVisibility(View.GONE);
		circleImageView = (CircleImageView) rootView.findViewById(R.id.iv_1);

		return rootView;
	}

	public void onEvent(int caseInt) {

	}

	@InjectInit
	public void init() {

	}

	public void click(View view) {
		// Settings is reachable while logged out. Any other row, with no "id" in LOGIN_INFO, falls
		// to the else branch and opens login.
		if ((AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null)
				|| view.getId() == R.id.rl_setting) {
			// Rows bound to click but not listed here, such as rl_back, do nothing when the user
			// is logged in.
			switch (view.getId()) {
			case R.id.rl_personal:// 个人资料
				startActivity(new Intent(getActivity(), PersonalActivity.class));
				break;
			case R.id.rl_add:// 我的地址
				startActivity(new Intent(getActivity(), MyAddrActivity.class));
				break;
			case R.id.rl_pet:// 我的宠物
				startActivity(new Intent(getActivity(), MyPetActivity.class));
				break;
			case R.id.rl_order:// 我的订单
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.rl_integral:// 我的积分
				startActivity(new Intent(getActivity(),
						MyIntegralActivity.class));
				break;
			case R.id.rl_path:// 我的足迹
				startActivity(new Intent(getActivity(),
						MyFootPrintActivity.class));
				break;
			case R.id.rl_collect:// 我的收藏
				startActivity(new Intent(getActivity(),
						MyCollectActivity.class));
				break;
			case R.id.rl_answer:// 我的提问
				startActivity(new Intent(getActivity(), MyAnswerActivity.class));
				break;
			case R.id.rl_posts:// 我的帖子
				startActivity(new Intent(getActivity(), MyPostActivity.class));
				break;
			case R.id.rl_setting:// 设置

				startActivity(new Intent(getActivity(), MySettingActivity.class));
				break;
			}
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));

		}
	}

	@Override
	public void onResume() {
		// Registered on each resume and unregistered in onPause, which keeps registrations paired
		// across repeated resumes.
		eventBus.register(this);

		// 显示头像
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("avatar_url") != null) {

			if (AppInfo.LOGIN_INFO.get("avatar_url").contains("file:///")) {
				AppInfo.imageLoader.displayImage(
						AppInfo.LOGIN_INFO.get("avatar_url"), circleImageView,
						AppInfo.displayOptionH);
			} else {
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url
						+ AppInfo.LOGIN_INFO.get("avatar_url"), circleImageView,
					AppInfo.displayOptionH);
			}

		} else {
			AppInfo.imageLoader.displayImage("drawable://R.drawable.cvxbcvbb",
					circleImageView, AppInfo.displayOptionH);

		}

		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("username") != null) {
			v.textView1.setText(AppInfo.LOGIN_INFO.get("username"));
		}
		// The logged-in view is chosen by "username", while click decides access by "id".
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("username") != null) {

			v.textView1.setText(AppInfo.LOGIN_INFO.get("username"));
			v.tv_loginstate.setText("注销");
			v.rl_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logging out clears the in-memory login and turns off "autoLogin" in the
					// "LOGINUSER" preferences before opening the login screen.
					AppInfo.LOGIN_INFO = null; // 先退出
					myShared = getActivity().getSharedPreferences("LOGINUSER",
							getActivity().MODE_PRIVATE);
					myShared.edit().putBoolean("autoLogin", false).commit();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				

				}
			});
			/**
			 * 我的足迹数量
			 */
			String footString = FooterModel.getInstance().getFooter(getActivity());
			// An empty string or "[]" means no footprints, and the badge is hidden without
			// parsing.
			if (footString.equals("[]") || footString.equals("")) {
				
				v.tv_num.setVisibility(View.GONE);
			} else {
				Gson gson = new Gson();
				// The stored JSON is parsed only to count entries. For example, three saved items
				// show "3" on the badge.
				List<RequestFoot> list = gson.fromJson(footString,
						new TypeToken<List<RequestFoot>>() {
						}.getType());
				if (list.size() > 0) {
					v.tv_num.setVisibility(View.VISIBLE);
					v.tv_num.setText("" + list.size());
				} else {

					v.tv_num.setVisibility(View.GONE);
				}
				

			}
		} else {

			// When logged out, the placeholder name and the "登录" label are shown, and the same row
			// opens login instead of logging out.
			v.textView1.setText("Gambol");
			v.tv_loginstate.setText("登录");
			v.rl_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AppInfo.LOGIN_INFO = null; // 先退出
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			});
			v.tv_num.setVisibility(View.GONE);
		}

		super.onResume();
	}

	class Views {
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_back;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_add, rl_posts, rl_collect, rl_answer, rl_setting,
		rl_personal;
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout  rl_integral, rl_pet, rl_order, rl_path;
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_car;
		TextView tv_title, tv_num, textView2, tv_loginstate;
		TextView textView1;

	}

	@Override
	public void onDestroy() {
		// Also unregisters here although onPause has already done so.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		eventBus.unregister(this);
		super.onPause();
	}
}
