/*
 * Shows a paged grid of pictures fetched from the server, with pull-to-refresh in both directions,
 * and opens a detail screen with the tapped item's id. The lifecycle follows the news list: init
 * registers for bus events, binds PicShowListAdapter to picShowList and sets the refresh listeners
 * and labels. onResume, pull-down and a SocialEntity event with position 0 call refreshPhotoShow,
 * which resets to page 1, while pull-up requests the next page. requestPhotoShow stores the parsed
 * reply in the bean field, which setData then appends. Toasts go through myToast so they run on
 * the UI thread.
 */
package com.garteno.sdgb.view.fragment.social;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.entity.PhotoShowsBean;
import com.garteno.sdgb.entity.index.ContentPicBean;
import com.garteno.sdgb.entity.social.SocialEntity;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshGridView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.PhotoShowInfoActivity;
import com.garteno.sdgb.view.adapter.PicShowListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhotoShowFragment extends Fragment {
    protected LayoutInflater inflate;
    private View rootView;
    @InjectAll
    Views v;

    private EventBus eventBus = EventBus.getDefault();

    private ProgressDialog proDialog;

    /**
     * True while a request waits for its first handled KEY_PHOTO_SHOW reply; getIsContinue returns
     * it.
     */
    private boolean infoRequestFlag;

    /**
     * Shared by reference with the adapter, so changes here followed by notifyDataSetChanged
     * update the grid.
     */
    private ArrayList<ContentPicBean> picShowList;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private PicShowListAdapter picShowListAdapter;
    private ImageView mainImage;
    /**
     * The last parsed reply, written by the callback just before setData reads it.
     */
    private PhotoShowsBean bean;

    private int page_num = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater;
        rootView = inflater.inflate(R.layout.ac_social_photoshow, container, false);
        Handler_Inject.injectOrther(this, rootView);
        return rootView;
    }

    @InjectInit
    private void init() {
        eventBus.register(this);

        proDialog = new ProgressDialog(getActivity());
        proDialog.setCancelable(false);

        picShowList = new ArrayList<>();
        picShowListAdapter = new PicShowListAdapter(getActivity(), picShowList);

        // The grid is looked up by id here rather than injected, because Views declares no fields.
        mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.gv_1);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setAdapter(picShowListAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println(position);
                Intent intent = new Intent(getActivity(), PhotoShowInfoActivity.class);
                // The grid position is used directly as the index into picShowList; the detail
                // screen gets only the item id.
                intent.putExtra("id",picShowList.get(position).getId());
                getActivity().startActivity(intent);
            }
        });

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshPhotoShow();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                requestPhotoShow();
            }
        });
        // The first proxy sets the labels of the pull-down indicator, and the second sets those of
        // the pull-up indicator.
        ILoadingLayout startLabels = mPullRefreshGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads from page 1.
        refreshPhotoShow();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }


    private void refreshPhotoShow() {
        page_num = 1;
        // Clearing and redrawing before the request means the reply lands as page 1 in an empty
        // grid.
        picShowList.clear();
        picShowListAdapter.notifyDataSetChanged();
        requestPhotoShow();
    }

    protected void requestPhotoShow() {
        showProDialog();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // A userid is sent only when login info exists and has an "id"; otherwise the request goes
        // without it.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        }
        // The parameter is named page_num and carries the value from before the increment, e.g.
        // "1" right after a refresh.
        params.put("page_num", page_num + "");
        page_num++;

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_PHOTO_SHOW);
        config_info.setTimeout(10000);
        config_info.setTime(1);

        // Set before the call so that the callback and getIsContinue treat this request as
        // pending.
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getContentpicListForMobile.do", params, config_info,
                new AjaxTimeCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_PHOTO_SHOW:
                        // Clearing the flag first makes any later callback for this request a
                        // no-op.
                        if (infoRequestFlag) {
                            infoRequestFlag = false;

                            if (status.getContentAsString() != null) {

                                System.out.println("goodOrder : " + status.getContentAsString());

                                Gson gson = new Gson();
                                try {
                                    bean = gson.fromJson(status.getContentAsString(),
                                            new TypeToken<PhotoShowsBean>() {
                                            }.getType());
                                } catch (JsonSyntaxException e) {
                                    // 非 JSON 的回答（如错误页）同超时
                                    myToast("连接超时");
                                    mPullRefreshGridView.onRefreshComplete();
                                    proDialog.dismiss();
                                    return;
                                }
                                // A missing or empty contentpic_array ends paging with a toast;
                                // the grid is unchanged and page_num has already advanced.
                                if (bean != null && bean.getContentpic_array() != null && bean.getContentpic_array().size() > 0){
                                    setData();
                                }else {
                                    myToast("没有更多的萌图了");
                                    mPullRefreshGridView.onRefreshComplete();
                                }
                            } else {
                                myToast("连接超时");
                                mPullRefreshGridView.onRefreshComplete();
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

    private void setData() {
        if (bean != null && bean.getContentpic_array() != null && bean.getContentpic_array().size() > 0) {
            // Appends the page held in bean after the items already shown.
            picShowList.addAll(bean.getContentpic_array());
            picShowListAdapter.notifyDataSetChanged();
            mPullRefreshGridView.onRefreshComplete();
        }else {
            myToast("没有更多的萌图了");
        }
    }

    private void showProDialog(){
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    private void myToast(final String message) {
        if (getActivity() == null) return; // 已离开页面
        // Posting to the UI thread lets this be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppInfo.toast.show(message, 500);
            }
        });
    }


    /**
     * Handles SocialEntity events from the bus: any event closes the dialog, but only position 0
     * reloads the grid.
     */
    public void onEventMainThread(SocialEntity socialEntity) {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        switch (socialEntity.getPosition()){
            case 0:
                refreshPhotoShow();
                break;
        }
    }




    /**
     * Has no fields, so the injection in onCreateView fills nothing here.
     */
    class Views {
    }
}
