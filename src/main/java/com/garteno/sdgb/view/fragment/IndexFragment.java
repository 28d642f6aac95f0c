package com.garteno.sdgb.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.entity.event.FragmentEntity;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.index.ContentPicBean;
import com.garteno.sdgb.entity.index.IndexBean;
import com.garteno.sdgb.utils.Utility;
import com.garteno.sdgb.utils.indicator.Indicator;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshScrollView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.ExpandableHeightGridView;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.MyMessageActivity;
import com.garteno.sdgb.view.activity.ShoppingCarActivity;
import com.garteno.sdgb.view.activity.SpecialOffersActivity;
import com.garteno.sdgb.view.adapter.IndexFragmentAdapter;
import com.garteno.sdgb.view.adapter.PicShowListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IndexFragment extends Fragment {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    public static final String INTENT_INT_INDEX="intent_int_index";
    private ArrayList<ContentPicBean> picShowList;
    private PicShowListAdapter picShowListAdapter;
    private SharedPreferences myShared;
    private LayoutInflater inflate;
    private ImageView mainImage;
    private Timer timer;
    private List<String> imgs=null;
    private int page_num=1;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private Indicator indicator;
    private IndicatorViewPager indicatorViewPager;
    private IndexFragmentAdapter mAdapter;
    private Context context;
    private ExpandableHeightGridView mGridView;
    protected LayoutInflater inflater;
    private ViewPager viewPager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        View rootView=inflater.inflate(R.layout.ac_main, container,false);
        Handler_Inject.injectOrther(this, rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        indicator = (Indicator) rootView.findViewById(R.id.indicator);
        picShowList=new ArrayList<ContentPicBean>();
        picShowListAdapter=new PicShowListAdapter(getActivity(),picShowList);
        mGridView=(ExpandableHeightGridView)rootView.findViewById(R.id.gv_1);
        pullToRefreshScrollView=(PullToRefreshScrollView)rootView.findViewById(R.id.sc_main);
        mGridView.setAdapter(picShowListAdapter);
        mGridView.setExpanded(true);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent();
                intent.putExtra("id",picShowList.get(position).getShopid());
                intent.setClass(getActivity(), GoodInfoActivity.class);
                startActivity(intent);
            }
        });

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData();// the refresh ends when the home list answers
            }
            //上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestMoreList();
            }
        });

        ILoadingLayout startLabels = pullToRefreshScrollView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
        myShared=getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
        return rootView;
    }

    /**
     * 	上拉加载
     */
    protected void requestMoreList() {
        String url_info = AppInfo.URL.server_url + "mobile/indexReload.do";
        InternetConfig config_info=new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_INDEX_LIST_MORE);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (picShowList.size()>9){
            params.put("page_num",""+(int)(Math.floor(picShowList.size()/10)+1));
        }else{
            params.put("page_num", "1");
        }
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count=0;
            @Override
            public boolean getIsContinue() {
                boolean isContinue=true;
                if(count>0){
                    isContinue=false;
                }
                count++;
                return isContinue;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch(status.getKey()) {
                    case AppInfo.KEY.KEY_INDEX_LIST_MORE:
                        RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                        requestEntityFragmentEntity.setResponseEntity(status);
                        eventBus.post(requestEntityFragmentEntity);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    //网络请求获取首页列表信息
    private void initData() {
        String url_info = AppInfo.URL.server_url + "mobile/index.do";
        InternetConfig config_info=new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_INDEX);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if(AppInfo.LOGIN_INFO != null){
            if(AppInfo.LOGIN_INFO.get("id") != null){
                params.put("userid",  AppInfo.LOGIN_INFO.get("id"));
            }else {params=null;}
        }else {params=null;}
        FastHttpHander.ajax(url_info, params,config_info, new AjaxTimeCallBack() {

            int count=0;
            @Override
            public boolean getIsContinue() {
                boolean isContinue=true;
                if(count>0){
                    isContinue=false;
                }
                count++;
                return isContinue;
            }
            @Override
            public void callBack(ResponseEntity status) {
                switch(status.getKey()) {
                    case AppInfo.KEY.KEY_INDEX:
                        RequestEntityFragmentEntity requestEntityFragmentEntity=new RequestEntityFragmentEntity();
                        requestEntityFragmentEntity.setResponseEntity(status);
                        eventBus.post(requestEntityFragmentEntity);
                        break;
                    default:
                        break;
                }

            }
        });
    }
    public void onEventMainThread(String caseInt){
        switch (caseInt){
            case "1001":
                if(imgs.size()>0){
                    if(indicator.getCurrentItem()<imgs.size()) {
                        indicator.setCurrentItem(indicator.getCurrentItem()+1);
                        int predictImg = indicatorViewPager.getCurrentItem() < (imgs != null ? (imgs.size() - 1) : 0) ? indicatorViewPager.getCurrentItem() + 1 : 0;
                        indicatorViewPager.setCurrentItem(predictImg, true);
                    }
                }
                break;
            case "indexMsg":
                checkMessageCount();
                requestMessageCount();
                break;
            case "scrollTop":
                if(pullToRefreshScrollView!=null) {
                    pullToRefreshScrollView.getRefreshableView().post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
    private IndicatorViewPager.IndicatorPagerAdapter adapter=new IndicatorViewPager.IndicatorViewPagerAdapter(){

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_guide, container, false);
            }
            return convertView;

        }
        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = new View(getActivity().getApplicationContext());
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ac_index_viewpaper, null);
            }
            mainImage=(ImageView)convertView.findViewById(R.id.iv_main);
            AppInfo.imageLoader.displayImage(imgs.get(position),
                    mainImage, AppInfo.displayOption4_3);
            return convertView;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }
    };
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity){
        if(requestEntityFragmentEntity.getResponseEntity().getStatus()==0) {
            Gson gson = new Gson();
            if(requestEntityFragmentEntity.getResponseEntity().getKey()==AppInfo.KEY.KEY_INDEX) {
                IndexBean indexBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), IndexBean.class);
                if (picShowList != null) picShowList.clear();
                if (imgs != null) imgs.clear();
                if (indexBean.getSlideshow_array().size()>0) {
                    imgs=new ArrayList<>();
                    for (int i = 0; i < indexBean.getSlideshow_array().size(); i++) {
                        imgs.add(AppInfo.URL.server_url+indexBean.getSlideshow_array().get(i));
                    }
                    mAdapter = new IndexFragmentAdapter(getFragmentManager(),imgs);
                    indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
                    inflate = LayoutInflater.from(getActivity().getApplicationContext());
                    indicatorViewPager.setAdapter(adapter);
                    if (timer==null){
                        timer = new Timer(true);
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // 需要做的事:发送消息
                                eventBus.post("1001");
                            }
                        };
                        timer.schedule(task, 5000, 5000);
                    }
                }
                if (indexBean.getContentpic_array().size()>0) {
                    picShowList.addAll(indexBean.getContentpic_array());
                }
                picShowListAdapter.notifyDataSetChanged();
                pullToRefreshScrollView.onRefreshComplete();
                Utility.setGridViewHeightBasedOnChildren(mGridView);//首页
                pullToRefreshScrollView.getRefreshableView().post(new Runnable() {//下拉列表滚动到顶部
                    @Override
                    public void run() {
                        pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
                    }
                });
            }
            if(requestEntityFragmentEntity.getResponseEntity().getKey()==AppInfo.KEY.KEY_INDEX_LIST_MORE) {
                if(!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    IndexBean indexBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), IndexBean.class);
                    if (indexBean != null && indexBean.getContentpic_array().size() > 0) {
                        for (int j=0; j<indexBean.getContentpic_array().size(); j++) {
                            boolean inListFlag = false;
                            for (int i = 0; i < picShowList.size(); i++) {
                                if (picShowList.get(i).getId().equals(indexBean.getContentpic_array().get(j).getId()))
                                    inListFlag = true;
                            }
                            if (!inListFlag)picShowList.add(indexBean.getContentpic_array().get(j));
                        }
                    }
                }
                picShowListAdapter.notifyDataSetChanged();
                pullToRefreshScrollView.onRefreshComplete();
                Utility.setGridViewHeightBasedOnChildren(mGridView);//首页
            }
            if(requestEntityFragmentEntity.getResponseEntity().getKey()==AppInfo.KEY_MESSAGE_COUNT && AppInfo.LOGIN_INFO != null) {
                Map<String, String> map;
                try {
                    map = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(),
                            new TypeToken<Map<String, String>>() {}.getType());
                } catch (JsonSyntaxException e) {
                    map = null;// 非 JSON 的回答：数量不变
                }
                if (map != null && "0".equals(map.get("code")) && map.get("count") != null) {
                    AppInfo.LOGIN_INFO.put("messageCount", map.get("count"));
                    checkMessageCount();
                }
            }
        } else {
            pullToRefreshScrollView.onRefreshComplete();// a failed request ends the refresh too
        }
    }
    @InjectInit
    public void init(){

    }
    public void click(View view) {
        FragmentEntity entity=new FragmentEntity();

        switch (view.getId()){
            case R.id.ll_1:
                entity.setFragment(new TasteFragmentFragment());
                eventBus.post(entity);
                break;
            case R.id.ll_2://优惠专区
                getActivity().startActivity(new Intent(getActivity(), SpecialOffersActivity.class));
                break;
            case R.id.ll_3:
                entity.setFragment(new MallFragment());
                eventBus.post(entity);
                break;
            case R.id.ll_4://我要提问
                entity.setFragment(new AddAskFragment());
                eventBus.post(entity);
                break;
            case R.id.rl_messages://消息
                if(AppInfo.LOGIN_INFO != null){
                    if(AppInfo.LOGIN_INFO.get("id") != null ){
                        if(v.tv_num.getVisibility()==View.VISIBLE){
                            AppInfo.LOGIN_INFO.put("messageCount", "0");
                            v.tv_num.setVisibility(View.GONE);
                        }
                        startActivity(new Intent(getActivity(), MyMessageActivity.class));
                    }else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_car://购物车
                if(AppInfo.LOGIN_INFO != null){
                    if(AppInfo.LOGIN_INFO.get("id") != null ){
                        startActivity(new Intent(getActivity(), ShoppingCarActivity.class));
                    }else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }
    class Views {
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_1;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_2;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_3;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_4;//我要提问
        @InjectBinder(listeners = {OnClick.class },method = "click")
        RelativeLayout rl_messages;
        @InjectBinder(listeners = {OnClick.class },method = "click")
        RelativeLayout rl_car;
        TextView tv_title;
        TextView tv_num;
    }

    @Override
    public void onResume() {
        checkMessageCount();//判断消息数量
        requestMessageCount();
        eventBus.register(this);
        pullToRefreshScrollView.getRefreshableView().post(new Runnable() {//下拉列表滚动到顶部
            @Override
            public void run() {
                pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
            }
        });
        initData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (timer!=null)timer.cancel();
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (timer!=null){
            timer.cancel();
            // a cancelled timer cannot be reused; let the next load create a new one
            timer=null;
        }
        eventBus.unregister(this);
        super.onPause();
    }

    //网络请求获取未读消息数量
    private void requestMessageCount() {
        if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) return;
        InternetConfig config_info=new InternetConfig();
        config_info.setKey(AppInfo.KEY_MESSAGE_COUNT);
        config_info.setTimeout(20000);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        FastHttpHander.ajax(AppInfo.URL.message_count_url, params, config_info, new AjaxTimeCallBack() {
            int count=0;
            @Override
            public boolean getIsContinue() {
                return count++ == 0;
            }
            @Override
            public void callBack(ResponseEntity status) {
                if (status.getKey() == AppInfo.KEY_MESSAGE_COUNT) {
                    RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                    requestEntityFragmentEntity.setResponseEntity(status);
                    eventBus.post(requestEntityFragmentEntity);
                }
            }
        });
    }

    private void checkMessageCount() {
        int msgCountVal = 0;
        if(AppInfo.LOGIN_INFO != null){
            if(AppInfo.LOGIN_INFO.get("messageCount") != null){
                msgCountVal = Integer.parseInt(AppInfo.LOGIN_INFO.get("messageCount"));
            }
        }
        if(msgCountVal>0){
            v.tv_num.setVisibility(View.VISIBLE);
            v.tv_num.setText(String.valueOf(msgCountVal));
        }
    }
}
