/*
 * Shows a paged list of news items fetched from the server in a pull-to-refresh list, each row
 * with a picture, a time and text taken from HTML, and opens a detail screen when a row is tapped.
 * onCreateView inflates the layout and runs injection, and init then registers for bus events,
 * binds MyAdapter to myList and wires both refresh directions. onResume, pull-down and a
 * SocialEntity event with position 2 all go through refreshData, which resets to page 1 and
 * empties the list before requesting. Pull-up calls requestData for the next page. Each reply is
 * parsed with Gson and appended by setData, while infoRequestFlag limits each request to one
 * handled reply.
 */
package com.garteno.sdgb.view.fragment.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.garteno.sdgb.entity.social.NewBean;
import com.garteno.sdgb.entity.social.NewsBean;
import com.garteno.sdgb.entity.social.SocialEntity;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.NewInfoActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment {
    protected LayoutInflater inflate;
    private View rootView;
    @InjectAll
    Views v;

    private EventBus eventBus = EventBus.getDefault();

    private ProgressDialog proDialog;

    /**
     * True from the moment a request is sent until its first KEY_NEWS reply is handled;
     * getIsContinue hands it back to the HTTP helper.
     */
    private boolean infoRequestFlag;

    private MyAdapter adapter;
    private ListView myListView;
    /**
     * The same list object is shared with MyAdapter, so clearing or appending here followed by
     * notifyDataSetChanged is what changes the rows on screen.
     */
    private ArrayList<NewBean> myList;

    /**
     * Next page to ask for: it starts at 1 and is raised when each request is sent, so after a
     * refresh sends page 1 it holds 2 and the next pull-up asks for page 2.
     */
    private int page_num = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater;
        rootView = inflater.inflate(R.layout.ac_social_news, container, false);
        Handler_Inject.injectOrther(this, rootView);
        return rootView;
    }

    @InjectInit
    private void init() {
        eventBus.register(this);

        proDialog = new ProgressDialog(getActivity());

        // The adapter and click listener go on the inner ListView, not on the wrapper that draws
        // the refresh header and footer.
        myListView = v.lv_news.getRefreshableView();
        // A transparent cache colour hint keeps a solid background from being painted behind rows
        // while scrolling.
        myListView.setCacheColorHint(0);
        v.lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
        });

        if (myList == null) {
            myList = new ArrayList<>();
        }
        adapter = new MyAdapter(getActivity(), R.layout.adapter_news, myList);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is the pull-to-refresh header
                int pos = position - 1;
                Intent intent = new Intent(getActivity(), NewInfoActivity.class);
                List<String> imgs = new ArrayList<>();
                // Collects every image URL of the tapped item as stored, without the server_url
                // prefix that the row view adds for its thumbnail.
                if (myList.get(pos) != null && myList.get(pos).getImgList() != null) {
                    for (int i = 0; i < myList.get(pos).getImgList().size(); i++) {
                        imgs.add(myList.get(pos).getImgList().get(i).get("url"));
                    }
                }
                // Sent as a String array, which is empty when the item has no images.
                intent.putExtra("imgs", imgs.toArray(new String[0]));
                intent.putExtra("createDate", myList.get(pos).getCreatetime());
                intent.putExtra("content", myList.get(pos).getContent());
                getActivity().startActivity(intent);
            }
        });
    }

    public void click(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from page 1 and drops the rows loaded before.
        refreshData();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    private void requestData() {
        showProDialog();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Sends the value from before the increment, so the first call after a refresh sends "1".
        params.put("page", "" + page_num);
        System.out.println("page : " + page_num);

        page_num++;
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_NEWS);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        // Set before the request goes out so that the callback and getIsContinue see the new
        // request as pending.
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getnews.do", params, config_info, new AjaxTimeCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                // Only replies tagged with KEY_NEWS are handled; other keys fall through with no
                // effect.
                switch (status.getKey()) {
                case AppInfo.KEY_NEWS:
                    // Clearing the flag first means a second callback for the same request is
                    // ignored.
                    if (infoRequestFlag) {
                        infoRequestFlag = false;

                        if (status.getContentAsString() != null) {

                            System.out.println("new : " + status.getContentAsString());
                            Gson gson = new Gson();
                            NewsBean bean;
                            try {
                                bean = gson.fromJson(status.getContentAsString(), new TypeToken<NewsBean>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                // 非 JSON 的回答（如错误页）同超时
                                AppInfo.toast.show("连接超时", 500);
                                v.lv_news.onRefreshComplete();
                                proDialog.dismiss();
                                return;
                            }
                            // A missing or empty news array counts as the end of the data: the
                            // user gets a toast, the list stays as it is, and page_num has already
                            // moved on.
                            if (bean != null && bean.getNews() != null && bean.getNews().size() > 0) {
                                setData(bean);
                            } else {
                                AppInfo.toast.show("没有更多的趣闻了", 500);
                                v.lv_news.onRefreshComplete();
                            }
                        } else {
                            AppInfo.toast.show("连接超时", 500);
                            v.lv_news.onRefreshComplete();
                        }
                        // Every branch that reaches this point closes the dialog here; the
                        // parse-error branch closes it itself and returns early.
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.dismiss();
                        }
                    }
                    break;
                }
            }

            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }
        });
    }

    private void refreshData() {
        // The list is emptied and redrawn before the request, so rows from old pages are gone
        // while page 1 loads.
        page_num = 1;
        myList.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    private void setData(NewsBean bean) {
        // New items go to the end, so each pull-up page stacks after the earlier ones.
        myList.addAll(bean.getNews());
        adapter.notifyDataSetChanged();
        v.lv_news.onRefreshComplete();
    }

    public class MyAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        ArrayList<NewBean> items;
        int id_row_layout;

        /**
         * Keeps the fragment's list by reference and the row layout id to inflate.
         */
        public MyAdapter(Context context, int id_row_layout, ArrayList<NewBean> items) {
            this.id_row_layout = id_row_layout;
            mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows.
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
            // Only newly inflated rows look up their views and size the photo; recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(id_row_layout, null);
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                WindowManager wm = getActivity().getWindowManager();
                // The photo height is three quarters of the screen width, with the division done
                // first: a width of 1080 gives 270 × 3 = 810 px, and 1081 also gives 810.
                int height = wm.getDefaultDisplay().getWidth() / 4 * 3;
                holder.iv_photo.getLayoutParams().height = height;
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first image is shown. Its stored URL is relative and gets the server
            // prefix. A row without images shows the empty-URI picture, not a recycled row's one.
            if (items.get(position).getImgList() != null && items.get(position).getImgList().size() > 0) {
                AppInfo.imageLoader.displayImage(AppInfo.URL.server_url
                        + items.get(position).getImgList().get(0).get("url"), holder.iv_photo,
                        AppInfo.displayOption4_3);
            } else {
                AppInfo.imageLoader.displayImage("", holder.iv_photo, AppInfo.displayOption4_3);
            }
            holder.tv_time.setText(items.get(position).getCreatetime());
            // The stored content is HTML and is turned into text before it is shown.
            holder.tv_content.setText(HtmlUtil.getTextFromHtml(items.get(position).getContent()));
            return convertView;
        }

        class ViewHolder {
            ImageView iv_photo;
            TextView tv_time;
            TextView tv_content;
        }
    }

    /**
     * Handles SocialEntity events from the bus: any event closes the dialog, but only position 2
     * reloads this list.
     */
    public void onEventMainThread(SocialEntity entity) {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        switch (entity.getPosition()) {
        case 2:
            refreshData();
            break;
        }
    }

    /**
     * The dialog cannot be dismissed by the user; the reply callback or a bus event closes it.
     */
    private void showProDialog() {
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    class Views {
        PullToRefreshListView lv_news;
    }
}
