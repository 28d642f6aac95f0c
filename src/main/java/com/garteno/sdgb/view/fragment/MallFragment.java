/*
 * Shows a paged list of shop goods that the user can filter by type, sort order and name, and
 * opens a detail screen for a tapped good. After injection fills v, init wires pull-down to
 * refreshData and pull-up to addData, and both go through requestData. requestData posts the
 * current page_num, pro_sort, pro_type and pro_name, then appends the parsed goods to shop_array,
 * which is the same list MyAdapter reads. The filter handlers change one of those fields and
 * restart from page one, while changeViewVisibility keeps the two option panels from being open
 * together.
 */
package com.garteno.sdgb.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.entity.MallGoodsBean;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.adapter.ClassifyAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MallFragment extends Fragment {
    /**
     * Slide-in and slide-out animations for the option panels, rebuilt by initTranslateAnimation
     * on each toggle.
     */
    private TranslateAnimation mShowAction, mHiddenAction;

    /**
     * Holder for the views that injectOrther fills in; fields marked with InjectBinder name click
     * as their click handler, and ac_mall_listView names clickItem for item clicks.
     */
    class Views {
        TextView tv_pro_type;
        ImageView iv_up_down;
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_pro_type_list;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_pro_type_1;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_pro_type_2;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_pro_type_3;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_pro_type_4;
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_pro_type;
        TextView tv_order_type;
        ImageView iv_up_down1;
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_order_type_list;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_order_type_1;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_order_type_2;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_order_type_3;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_order_type_4;
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_order_type;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_search;
        EditText et_search;
        RelativeLayout rl_back;
        PullToRefreshListView lv_mall;
        @InjectBinder(listeners = OnItemClick.class, method = "clickItem")
        ListView ac_mall_listView;
    }

    @InjectAll
    Views v;
    private ProgressDialog proDialog;

    /**
     * Next page to request: refreshData resets it to 1, requestData adds one after putting it in
     * the parameters, and myToast takes one back.
     */
    private int page_num = 1;
    private String pro_type = "";
    /**
     * Sort code sent to the server, set by click to the chosen option's position in the order
     * panel plus one, so values run from "1" upward.
     */
    private String pro_sort = "1";
    private String pro_name = "";

    private ListView myListView;
    private MyAdapter adapter;
    private MallGoodsBean beans;
    /**
     * Goods loaded so far; MyAdapter holds this same list, so clearing or appending here shows up
     * after notifyDataSetChanged.
     */
    private ArrayList<MallGoodsBean.GoodBean> shop_array;

    /**
     * True while an answer is awaited; callBack acts on an answer only while it is true and clears
     * it at once, so it handles one answer each time requestData sets it.
     */
    private boolean infoRequestFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ac_mall, container, false);
        // Fills v from rootView; init reads v, so it needs this injection done first.
        Handler_Inject.injectOrther(this, rootView);
        return rootView;
    }

    @InjectInit
    public void init() {
        proDialog = new ProgressDialog(getActivity());

        v.rl_back.setVisibility(View.GONE);
        // The pull-to-refresh wrapper holds the real ListView that gets the adapter and the item
        // click listener.
        myListView = v.lv_mall.getRefreshableView();
        v.lv_mall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addData();
            }

        });
        // 设置 下拉刷新文本
        ILoadingLayout startLabels = v.lv_mall.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // 设置 上拉加载文本
        ILoadingLayout endLabels = v.lv_mall.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");

        if (shop_array == null) {
            shop_array = new ArrayList<MallGoodsBean.GoodBean>();
        }
        adapter = new MyAdapter(getActivity(), R.layout.adapter_mall_good, shop_array);
        myListView.setAdapter(adapter);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is one ahead of the goods index: position 1 opens
                // shop_array.get(0).
                int i = position - 1;
                Intent intent = new Intent();
                intent.putExtra("id", shop_array.get(i).getId());
                System.out.println("position : " + i);
                System.out.println("id : " + shop_array.get(i).getId());
                intent.setClass(getActivity(), GoodInfoActivity.class);
                startActivity(intent);
            }
        });

        // First load runs only once the list and adapter are ready, since refreshData clears
        // shop_array and notifies adapter.
        refreshData();

        //listview 设置adapter用的
        v.ac_mall_listView.setAdapter(new ClassifyAdapter());
    }

    private void refreshData() {
        // Clears the shown goods and restarts at page 1, so a changed filter or sort never mixes
        // with rows from the old query.
        shop_array.clear();
        adapter.notifyDataSetChanged();
        page_num = 1;
        requestData();
    }

    /**
     * Pull-up loads the page after the last one requested, because page_num already points there.
     */
    private void addData() {
        requestData();
    }

    private void requestData() {
        showProDialog();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page_num", page_num + "");
        params.put("sort", pro_sort);
        // Empty type or name filters are left out of the request instead of being sent blank; type
        // becomes empty when the chosen label has no match in ClassifyAdapter.names.
        if (!StringUtils.isEmpty(pro_type))
            params.put("type", pro_type);
        if (!StringUtils.isEmpty(pro_name))
            params.put("name", pro_name);
        // The user id is added only for a logged-in user.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        }

        // Advanced before the answer comes; for example a refresh sends page_num 1 and leaves 2,
        // so the next pull-up asks for page 2.
        page_num++;
        System.out.println("page_num : " + page_num);

        InternetConfig config_info = new InternetConfig();
        // callBack only handles responses whose key is KEY_MALL, the key set here.
        config_info.setKey(AppInfo.KEY_MALL);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        // With a session id from login, the request carries it as a JSESSIONID cookie.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        // Armed just before sending; getIsContinue reports it to the HTTP helper and callBack
        // checks it.
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getShopList.do", params, config_info, new AjaxTimeCallBack() {
            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_MALL: {
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            String result = status.getContentAsString();
                            // A null body is treated as a timeout: no goods are added, and the
                            // connection-timeout toast also takes page_num back by one.
                            if (result != null) {
                                System.out.println(status.getContentAsString());
                                Gson gson = new Gson();
                                // The whole body is parsed with Gson into MallGoodsBean; only its
                                // goods array is used here.
                                beans = gson.fromJson(status.getContentAsString(), new TypeToken<MallGoodsBean>() {
                                }.getType());
                                if (beans.getShop_array() != null) {
                                    shop_array.addAll(beans.getShop_array());
                                }
                                setGoodsData();
                                // An empty or missing goods array means the server has nothing
                                // more, so the toast also takes page_num back by one and a later
                                // pull-up asks for the same page again.
                                if (beans.getShop_array() == null || beans.getShop_array().size() <= 0) {
                                    myToast("没有更多的商品了");
                                }
                            } else {
                                myToast("连接超时");
                            }
                            // The waiting dialog closes on both outcomes, but only inside the flag
                            // check, so an answer that is ignored leaves it as it is.
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Redraws the list from shop_array and ends the pull-to-refresh spinner.
     */
    private void setGoodsData() {
        adapter.notifyDataSetChanged();
        v.lv_mall.onRefreshComplete();
    }

    /**
     * 初始化弹出、隐藏的动画
     */
    private void initTranslateAnimation() {
        // Slides down from one own height above to its place, over 500 ms.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        // Reverse of mShowAction: from its place up by its own height.
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
    }

    //ListView OnItemClickListener用的
    public void clickItem(AdapterView<?> parent, View view, int position, long id) {
        // position indexes ClassifyAdapter.types directly, with no offset, unlike the goods list.
        pro_type = ClassifyAdapter.types[position] + "";

        refreshData();
    }

    /**
     * Handles every InjectBinder click; clicks on the two option panels themselves match no case
     * and do nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            // The type header toggles its own panel and closes the order panel; the order header
            // below does the same the other way round.
            case R.id.ll_pro_type:
                changeViewVisibility(v.ll_pro_type_list, v.iv_up_down, R.drawable.nsdk_drawable_rg_ic_turn_ring,
                        R.drawable.nsdk_drawable_rg_hud_turn_front, v.ll_order_type_list, v.iv_up_down1, R.drawable.nsdk_drawable_rg_hud_turn_left);
                break;
            case R.id.ll_order_type:
                changeViewVisibility(v.ll_order_type_list, v.iv_up_down1, R.drawable.nsdk_drawable_rg_ic_turn_ring,
                        R.drawable.nsdk_drawable_rg_hud_turn_left, v.ll_pro_type_list, v.iv_up_down, R.drawable.nsdk_drawable_rg_hud_turn_front);
                break;
            case R.id.tv_pro_type_1:
            case R.id.tv_pro_type_2:
            case R.id.tv_pro_type_3:
            case R.id.tv_pro_type_4:
                // Copies the picked label into the header, which also closes the panel, then maps
                // the label back to a type code; a label not in ClassifyAdapter.names gives an
                // empty type and so no type filter.
                setTypeText(v.tv_pro_type, (TextView) view);
                int i = Arrays.asList(ClassifyAdapter.names).indexOf(v.tv_pro_type.getText().toString());
                pro_type = i < 0 ? "" : ClassifyAdapter.types[i] + "";

                refreshData();
                break;
            case R.id.tv_order_type_1:
            case R.id.tv_order_type_2:
            case R.id.tv_order_type_3:
            case R.id.tv_order_type_4:
                setTypeText(v.tv_order_type, (TextView) view);
                // Sort code is the option's child index plus one, e.g. the third option (index 2)
                // gives "3".
                pro_sort = v.ll_order_type_list.indexOfChild(view) + 1 + "";

                refreshData();
                break;
            case R.id.tv_search:
                // The search uses the text box as it is now; empty text removes the name filter.
                pro_name = v.et_search.getText().toString();

                refreshData();
                break;

        }
    }

    //隐藏的就显示出来，显示的就隐藏
    private void changeViewVisibility(View list, ImageView image, int upImageResource, int downImageResource,
                                      View else_list, ImageView else_image, int else_downImageResource) {
        initTranslateAnimation();
        //如果它是隐藏的，进到这个方法里面
        if (list.getVisibility() == View.GONE) {
            list.setAnimation(mShowAction);
            list.setVisibility(View.VISIBLE);
            image.setImageResource(upImageResource);

            //如果它另一个也是显示的，就关闭这另一个
            if (else_list.getVisibility() != View.GONE) {
                else_list.setVisibility(View.GONE);
                else_image.setImageResource(else_downImageResource);
            }

        } else {
            list.setAnimation(mHiddenAction);
            list.setVisibility(View.GONE);
            image.setImageResource(downImageResource);
        }
    }

    /**
     * Sets the header text, then toggles that header's panel; an option can only be clicked while
     * its panel is shown, so this closes the panel.
     */
    private void setTypeText(TextView target, TextView source) {
        target.setText(source.getText().toString());

        switch (target.getId()) {
            case R.id.tv_pro_type:
                changeViewVisibility(v.ll_pro_type_list, v.iv_up_down, R.drawable.nsdk_drawable_rg_ic_turn_ring,
                        R.drawable.nsdk_drawable_rg_hud_turn_front, v.ll_order_type_list, v.iv_up_down1, R.drawable.nsdk_drawable_rg_hud_turn_left);
                break;
            case R.id.tv_order_type:
                changeViewVisibility(v.ll_order_type_list, v.iv_up_down1, R.drawable.nsdk_drawable_rg_ic_turn_ring,
                        R.drawable.nsdk_drawable_rg_hud_turn_left, v.ll_pro_type_list, v.iv_up_down, R.drawable.nsdk_drawable_rg_hud_turn_front);
                break;
        }
    }

    private void myToast(String message) {
        // The answer may come after the user has left this screen: nothing is left to tell.
        if (getActivity() == null) return;
        // Besides the toast, it undoes requestData's page_num step and ends the refresh spinner,
        // so every call here counts the last request as not loaded.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppInfo.toast.show(message, 500);
                --page_num;

                v.lv_mall.onRefreshComplete();
            }
        });
    }

    private void showProDialog() {
        // The dialog cannot be cancelled, so the screen waits until callBack dismisses it.
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }


    @Override
    public void onPause() {
        // Hides the keyboard that the search box may have opened before the screen goes to the
        // background.
        Handler_Ui.hideSoftKeyboard(getView());
        super.onPause();
    }


    /**
     * 类 描述：商品列表适配器
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Same list object as shop_array, so it stays in step with the fragment's goods.
         */
        ArrayList<MallGoodsBean.GoodBean> items;
        int id_row_layout;
        LayoutInflater mInflater;

        public MyAdapter(Context context, int id_row_layout, ArrayList<MallGoodsBean.GoodBean> items) {
            this.id_row_layout = id_row_layout;
            this.mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;

            // Rows are inflated once and then reused; the ViewHolder kept in the tag saves the
            // lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(id_row_layout, null);

                holder.iv_good_pic = (ImageView) convertView.findViewById(R.id.iv_good_pic);
                holder.tv_good_title = (TextView) convertView.findViewById(R.id.tv_good_title);
                holder.tv_good_price = (TextView) convertView.findViewById(R.id.tv_good_price);
                holder.tv_taste_content = (TextView) convertView.findViewById(R.id.tv_taste_content);
                holder.ll_stars = (LinearLayout) convertView.findViewById(R.id.ll_stars);
                holder.tv_stars_grade = (TextView) convertView.findViewById(R.id.tv_stars_grade);
                holder.tv_people_count = (TextView) convertView.findViewById(R.id.tv_people_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first picture is shown, its url taken relative to the server address; with
            // no pictures the image view is not set.
            if (items.get(position).getUrl().size() > 0) {
                AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + items.get(position).getUrl().get(0).get("url"), holder.iv_good_pic, AppInfo.displayOption1_1);
            }

            holder.tv_good_title.setText(items.get(position).getName());
            // Price is passed through compute2DecimalPlaces and prefixed with the yuan sign.
            holder.tv_good_price.setText("¥ " + StringUtils.compute2DecimalPlaces(items.get(position).getNowprice()));
            String str_shopScore = items.get(position).getShopscore();
            holder.tv_stars_grade.setText(str_shopScore);
            holder.tv_people_count.setText(items.get(position).getSales_quantity());

            int shopScore = 0;
            if (str_shopScore != null) {
                // The score is rounded half up to whole stars, e.g. "3.5" gives 4 and "3.4" gives
                // 3; a null score gives 0, and any other value must parse as a decimal.
                shopScore = new BigDecimal(str_shopScore).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // Marks the first shopScore of five star views as selected and the rest as not;
            // ll_stars must hold at least five children.
            for (int i = 0; i < 5; i++) {
                if (i < shopScore) {
                    holder.ll_stars.getChildAt(i).setSelected(true);
                } else {
                    holder.ll_stars.getChildAt(i).setSelected(false);
                }
            }
            System.out.println("getView_position : " + position);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_good_pic;
            TextView tv_good_title;
            TextView tv_good_price;
            TextView tv_taste_content;
            LinearLayout ll_stars;
            TextView tv_stars_grade;
            TextView tv_people_count;
        }

    }
}
