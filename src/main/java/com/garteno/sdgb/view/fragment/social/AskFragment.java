/*
 * Shows a paged, pull-to-refresh list of questions, each with an optional reply, loaded from the
 * server. onCreateView inflates the layout and runs the injection, and init (marked @InjectInit)
 * registers on the event bus, builds the progress dialog and binds MyAdapter to the shared myList.
 * Pull-down, onResume and a SocialEntity event at position 3 all call refreshData, which resets to
 * page 1 and clears the list before calling requestData. Pull-up calls requestData directly, which
 * sends the current page and advances page_num. The callback parses the JSON into AskBean and
 * appends its questions through setData.
 */
package com.garteno.sdgb.view.fragment.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.entity.AskBean;
import com.garteno.sdgb.entity.social.SocialEntity;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 社交-问答
 */
public class AskFragment extends Fragment {

    private View rootView;
    /**
     * Registered in init and unregistered in onDestroy, so onEventMainThread gets SocialEntity
     * events only between those two calls.
     */
    private EventBus eventBus = EventBus.getDefault();
    private ProgressDialog proDialog;
    /**
     * The same list instance is handed to MyAdapter, so clearing or appending here changes the
     * rows once notifyDataSetChanged is called.
     */
    private ArrayList<AskBean.QuestionBean> myList;
    protected LayoutInflater inflate;
    /**
     * The next page to request, starting at 1. requestData sends the current value and then
     * increments it, so after a refresh loads page 1 a pull-up asks for page 2.
     */
    private int page_num = 1;
    private MyAdapter adapter;
    @InjectAll
    Views v;
    /**
     * Set true just before a request and cleared by the first KEY_ASK callback. getIsContinue
     * reports it, so each request's response body is handled at most once.
     */
    private boolean infoRequestFlag;
    private ListView myListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater;
        rootView = inflater.inflate(R.layout.ac_social_ask, container, false);
        // Fills injected fields such as v.lv_ask from rootView. init must have run before
        // onResume, because refreshData uses adapter and myList, which init creates.
        Handler_Inject.injectOrther(this, rootView);
        return rootView;
    }

    @InjectInit
    private void init() {
        eventBus.register(this);
        proDialog = new ProgressDialog(getActivity());
        proDialog.setCancelable(false);
        // The inner ListView of the pull-to-refresh widget gets the adapter and the item click
        // listener.
        myListView = v.lv_ask.getRefreshableView();
        v.lv_ask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
        });

        // The null check keeps items that were already loaded if init runs again on the same
        // fragment instance.
        if (myList == null) {
            myList = new ArrayList<AskBean.QuestionBean>();
        }
        adapter = new MyAdapter(getActivity(), R.layout.adapter_ask, myList);

        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println((position - 1));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from page 1, so returning to this screen reloads the list rather
        // than keeping earlier pages.
        refreshData();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public void click(View v) {
        v.getId();
    }

    /**
     * ************************** 网络数据请求 ****************************
     */

    private void requestData() {
        // The dialog is not cancelable and is dismissed only from the callback paths or from an
        // event.
        showProDialog();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page_num", "" + page_num);
        System.out.println(page_num);
        // The page advances before any response arrives, so a failed or empty page is not retried.
        // For example, if page 3 times out, the next pull-up asks for page 4.
        page_num++;
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_ASK);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        // The JSESSIONID cookie header is added only when login info holds a sid. Otherwise the
        // request goes out with no Cookie header.
        if (null != AppInfo.LOGIN_INFO && null != AppInfo.LOGIN_INFO.get("sid")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(map);
        }

        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getQuestionListForMobile.do", params,
                config_info, new AjaxTimeCallBack() {
                    public void callBack(ResponseEntity status) {
                        // Only responses carrying KEY_ASK, the key set on config_info above, are
                        // handled.
                        switch (status.getKey()) {
                            case AppInfo.KEY_ASK:
                                if (infoRequestFlag) {
                                    infoRequestFlag = false;
                                    if (status.getContentAsString() != null) {
                                        System.out.println("ask : "+status.getContentAsString());
                                        Gson gson = new Gson();

                                        AskBean mAskBean;
                                        try {
                                            mAskBean = gson.fromJson(status.getContentAsString(), new TypeToken<AskBean>() {
                                            }.getType());
                                        } catch (JsonSyntaxException e) {
                                            // 非 JSON 的回答（如错误页）同超时
                                            AppInfo.toast.show("连接超时", 500);
                                            // This branch returns early and skips the dismissal
                                            // further down, so it stops the refresh indicator and
                                            // closes the dialog itself.
                                            v.lv_ask.onRefreshComplete();
                                            proDialog.dismiss();
                                            return;
                                        }


                                        // A null bean, a missing array or an empty array all count
                                        // as the end of the data. Rows already shown stay, and
                                        // only the refresh indicator stops.
                                        if (mAskBean == null || mAskBean.getQuestion_array() == null || mAskBean.getQuestion_array().size() <=0) {
                                            AppInfo.toast.show("没有更多的百科了", 500);
                                            v.lv_ask.onRefreshComplete();
                                        } else {
                                            setData(mAskBean);
                                        }
                                    } else {
                                        AppInfo.toast.show("连接超时", 500);
                                        v.lv_ask.onRefreshComplete();
                                    }
                                    // A shared dismissal for the success, empty and null-body
                                    // paths.
                                    if (proDialog != null && proDialog.isShowing()) {
                                        proDialog.dismiss();
                                    }

                                }
                                break;
                        }

                    }

                    @Override
                    public boolean getIsContinue() {
                        // Becomes false once a response has been handled for this request.
                        return infoRequestFlag;
                    }

                });

    }

    private void refreshData() {
        // The page is reset and the list cleared and redrawn before the request, so the list shows
        // empty while loading and page 1 lands at index 0.
        page_num = 1;
        myList.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    /**
     * 设置问答列表数据
     *
     */
    private void setData(AskBean mAskBeans) {
        setListData(mAskBeans.getQuestion_array());
        v.lv_ask.onRefreshComplete();
    }

    private void setListData(List<AskBean.QuestionBean> mAskBean) {

        // Appends rather than replaces, so rows keep the order in which pages arrive.
        myList.addAll(mAskBean);
        adapter.notifyDataSetChanged();

    }

    // EventBus的回调函数
    public void onEventMainThread(SocialEntity event) {
        // Any SocialEntity event dismisses the dialog, not only the one that triggers a reload.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        switch (event.getPosition()) {
            // Only position 3 reloads the list. Other positions just close the dialog.
            case 3:
                refreshData();
                break;
        }
    }

    private void showProDialog() {
        proDialog.setMessage("请稍后");
        // Repeats the non-cancelable setting so every request shows a dialog the user cannot
        // dismiss.
        proDialog.setCancelable(false);
        proDialog.show();
    }
    /**
     * 适配器
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        /**
         * Holds the fragment's myList reference, not a copy, so updates made in the fragment show
         * up here.
         */
        ArrayList<AskBean.QuestionBean> items;
        int id_row_layout;

        public MyAdapter(Context context, int id_row_layout,
                         ArrayList<AskBean.QuestionBean> items) {
            this.id_row_layout = id_row_layout;
            mInflater = LayoutInflater.from(context);
            this.items = items;

        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so the id argument passed to onItemClick carries no meaning.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;

            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // once per inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(id_row_layout, null);
                holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_ask_title = (TextView) convertView.findViewById(R.id.tv_ask_title);
                holder.ll_replay = (LinearLayout) convertView.findViewById(R.id.ll_replay);
                holder.tv_replay_time = (TextView) convertView.findViewById(R.id.tv_replay_time);
                holder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar URL is server_url followed by the "url" value of the first avatar entry.
            // With no entries, displayImage is still called with an empty URI and the same
            // options.
            if (items.get(position) != null && items.get(position).getAvatarUrl() != null && items.get(position).getAvatarUrl().size() > 0) {
                AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + items.get(position).getAvatarUrl().get(0).get("url"), holder.iv_user_head, AppInfo.displayOptionH);
            } else {
                AppInfo.imageLoader.displayImage("", holder.iv_user_head, AppInfo.displayOptionH);
            }

            holder.tv_nickname.setText(items.get(position).getUsername());
            holder.tv_time.setText(items.get(position).getCreatetime());
            holder.tv_ask_title.setText(items.get(position).getContent());
            // A non-null replytime decides whether the reply block is shown. The GONE branch is
            // needed because a recycled row may still show another question's reply.
            if (items.get(position).getReplytime() != null) {
                holder.ll_replay.setVisibility(View.VISIBLE);
                holder.tv_replay_time.setText(items.get(position).getReplytime());
                holder.tv_reply_content.setText(items.get(position).getAnswer());
            } else {
                holder.ll_replay.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views for reuse by getView.
         */
        class ViewHolder {
            CircleImageView iv_user_head;//头像
            TextView tv_nickname;
            TextView tv_time;
            TextView tv_ask_title;
            LinearLayout ll_replay;
            TextView tv_replay_time;
            TextView tv_reply_content;
        }
    }
        /**
         * Filled by the injection in onCreateView. lv_ask is the pull-to-refresh list that wraps
         * myListView.
         */
        class Views {
            PullToRefreshListView lv_ask;
        }

    }
