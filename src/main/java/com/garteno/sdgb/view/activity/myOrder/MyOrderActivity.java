/*
 * Shows a four-tab order screen: a scroll indicator is bound to a ViewPager, and MyAdapter builds
 * one fragment per tab, passing the tab index in each fragment's arguments. The page-change
 * listener stores the selected tab in currentPosition. The search button reads that field to
 * choose which event class carries the typed text onto the default EventBus. The injection
 * annotations bind the views, run init, and route clicks on the back and search layouts to click.
 */
package com.garteno.sdgb.view.activity.myOrder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.event.SearchMsgBean;
import com.garteno.sdgb.entity.event.SearchMsgBean2;
import com.garteno.sdgb.entity.event.SearchMsgBean3;
import com.garteno.sdgb.entity.event.SearchMsgBean4;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.utils.indicator.ScrollIndicatorView;
import com.garteno.sdgb.utils.indicator.slidebar.ColorBar;
import com.garteno.sdgb.utils.indicator.slidebar.ScrollBar;
import com.garteno.sdgb.utils.indicator.transition.OnTransitionTextListener;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;

@InjectLayer(R.layout.ac_myorders)
public class MyOrderActivity extends BaseActivity {
    /**
     * Key under which each page fragment gets its tab index (0 to 3) in its arguments Bundle.
     */
    public final static String INTENT_INT_INDEX = "intent_int_index";
    /**
     * 动态加载view (Inflate new views at runtime)
     */
    private android.view.LayoutInflater inflate;
    /**
     * Tab titles. The array length sets the page count and divides the screen width for each tab,
     * and its order must match the switch cases in getFragmentForPage and click.
     */
    private static final String[] CONTENT = new String[]{"待付款", "待收货", "待评价", "历史订单"};

    private com.garteno.sdgb.utils.indicator.IndicatorViewPager indicatorViewPager;

    /**
     * Filled by the InjectAll annotation. click reads et_title through this.v because its View
     * parameter is also named v and shadows this field.
     */
    @InjectAll
    Views v;

    class Views {
        /**
         * Clicks on rl_back and rl_search are routed to click(View) by name.
         */
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        RelativeLayout rl_back;

        TextView tv_title,tv_search;
        EditText et_title;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        RelativeLayout rl_search;
    }

    @InjectInit
    private void init() {
        // 顶部导航
        ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);

        // The underline bar uses the selected-text color, so it matches the highlighted tab title,
        // and it is given a 2dp value converted to pixels.
        indicator.setScrollBar(new ColorBar(this, // 用widget画一个Bar
                (getResources().getColor(R.color.tab_top_text_2)), 5,
                ZZScUtil.dip2px(this, 2), ScrollBar.Gravity.BOTTOM));
        int selectColorId = R.color.tab_top_text_2;
        int unSelectColorId = R.color.tab_top_text_1;
        // 滑动渐变的文字，需要关联ViewPager
        // (Sliding text gradient, need to associate ViewPager)

        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColorId(this, selectColorId, unSelectColorId));
        // ViewPager treats a limit below 1 as 1, so the pages next to the current one are still
        // kept alive. The same call is repeated after the adapter is set.
        viewPager.setOffscreenPageLimit(0);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // Assigned before the adapter is attached, because the adapter's getViewForTab inflates
        // tab views with it.
        inflate = android.view.LayoutInflater.from(getApplicationContext());

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), CONTENT);
        indicatorViewPager.setAdapter(adapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // currentPosition starts at 0, matching the first page, and this listener is the
                // only code that changes it.
                currentPosition = currentItem;
            }
        });
        viewPager.setOffscreenPageLimit(0);
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager, String[] content) {
            super(fragmentManager);
            this.content = content;
        }

        String[] content;

        @Override
        public int getCount() {
            return content.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as is, and only its tag, title and divider are reset
            // for the new position.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            convertView.setTag(position);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_title.setText(content[position]);

            // Each tab gets an equal share of the screen width; for example, a 1080px-wide display
            // gives 1080 / 4 = 270px per tab. CONTENT.length is used here, which is the same array
            // passed in as content.
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            tv_title.setWidth(width / CONTENT.length);

            TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            // The divider is hidden on the first tab, so dividers show only between tabs.
            if (position == 0) {
                tv_line.setVisibility(View.GONE);
            } else {
                tv_line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A position outside 0 to 3 falls through the switch and returns null, but getCount
            // keeps the pager to four pages.
            Fragment fragment = null;
            switch (position) {
                //待付款
                case 0:
                    // Each case creates a different fragment class for its tab. All four get the
                    // same argument key holding their position.
                    MyOrderTagListFragment fragment_waitPay = new MyOrderTagListFragment();
                    fragment = fragment_waitPay;
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt(INTENT_INT_INDEX, position);
                    fragment_waitPay.setArguments(bundle1);
                    break;
                //待收货
                case 1:
                    MyOrderReceivingFragment fragment_receiving = new MyOrderReceivingFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt(INTENT_INT_INDEX, position);
                    fragment_receiving.setArguments(bundle2);
                    fragment = fragment_receiving;
                    break;
                //待评价
                case 2:
                    MyOrderCommentFragment fragment_Comment = new MyOrderCommentFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt(INTENT_INT_INDEX, position);
                    fragment_Comment.setArguments(bundle3);
                    fragment = fragment_Comment;
                    break;
                //历史订单
                case 3:
                    MyOrderHistoryFragment fragment_History = new MyOrderHistoryFragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt(INTENT_INT_INDEX, position);
                    fragment_History.setArguments(bundle4);
                    fragment = fragment_History;
                    break;
            }
            return fragment;
        }
    }

    /**
     * The process-wide default bus, which the search events below are posted to.
     */
    EventBus eventBus = EventBus.getDefault();

    public void click(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_search:
                // Appending "" turns the Editable into a String. Empty text only shows a toast and
                // posts nothing, while text made only of spaces passes this check.
                if (TextUtils.isEmpty(this.v.et_title.getText() + ""))
                    AppInfo.toast.show("请输入搜索条件", 500);
                else {
                    // The event class follows the selected tab: for example, on the third tab
                    // (position 2) the text goes out as a SearchMsgBean3 with status 2. Any other
                    // position posts nothing.
                    switch (currentPosition){
                        case 0:
                            SearchMsgBean searchMsgBean = new SearchMsgBean();
                            searchMsgBean.setMsg(this.v.et_title.getText()+"");
                            searchMsgBean.setStatus(currentPosition);
                            eventBus.post(searchMsgBean);
                            break;
                        case 1:
                            SearchMsgBean2 searchMsgBean2 = new SearchMsgBean2();
                            searchMsgBean2.setMsg(this.v.et_title.getText()+"");
                            searchMsgBean2.setStatus(currentPosition);
                            eventBus.post(searchMsgBean2);
                            break;
                        case 2:
                            SearchMsgBean3 searchMsgBean3 = new SearchMsgBean3();
                            searchMsgBean3.setMsg(this.v.et_title.getText()+"");
                            searchMsgBean3.setStatus(currentPosition);
                            eventBus.post(searchMsgBean3);
                            break;
                        case 3:
                            SearchMsgBean4 searchMsgBean4 = new SearchMsgBean4();
                            searchMsgBean4.setMsg(this.v.et_title.getText()+"");
                            searchMsgBean4.setStatus(currentPosition);
                            eventBus.post(searchMsgBean4);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Declared after click but is an ordinary instance field, kept in step with the visible tab by
     * the indicator listener in init.
     */
    private int currentPosition = 0;
    /**
     * These lifecycle overrides only call through to the superclass and add no behavior of their
     * own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();

    }

    public void onPause() {
        super.onPause();
    }
}
