/*
 * Shows a Baidu map with the user's position and the stores of one city, and draws a walking route
 * to a tapped store. onCreateView sets up the map, route search and shared location client,
 * registers on the event bus and starts locating. A LocationBean event records the fix and city,
 * marks the position and requests that city's store list. The HTTP callback reposts the reply as a
 * RequestEntityFragmentEntity, whose handler fills ordersList and calls addMarker. A store tap
 * opens an info window whose image starts a walking search, drawn in onGetWalkingRouteResult.
 * addMarker and the route start read locationBean, so a location event must arrive before either
 * runs.
 */
package com.garteno.sdgb.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Inject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.garteno.sdgb.application.App;
import com.garteno.sdgb.entity.CityBean;
import com.garteno.sdgb.entity.CityListBean;
import com.garteno.sdgb.entity.event.LocationBean;
import com.garteno.sdgb.entity.event.MapCitySelectBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.map.MapCitySelectActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 地图
 *
 */
public class MapFragment extends Fragment implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

    /**
     * Default bus that delivers LocationBean, MapCitySelectBean and RequestEntityFragmentEntity to
     * the matching onEventMainThread overloads.
     */
    EventBus eventBus = EventBus.getDefault();
    @InjectAll
    Views v;
    /**
     * Last fix from a LocationBean event; addMarker and the route search read it without a null
     * check.
     */
    private BDLocation locationBean;
    // 定位相关
    private LocationClient mLocationClient;

    MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Applied to the shared client in InitLocation, which must run before mLocationClient.start().
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;// 设置定位模式
    private String tempcoor = "gcj02";

    /**
     * Cleared on each new fix and set to the first line of each walking result.
     */
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    // 浏览路线节点相关
    boolean useDefaultIcon = false;
    /**
     * Reset to -1 whenever a new walking route is drawn.
     */
    int nodeIndex = -1;


    /**
     * Stores currently marked on the map; replaced as a whole on each non-empty store reply.
     */
    private ArrayList<CityBean> ordersList;

    //检索
    RoutePlanSearch mSearch = null;

    private InfoWindow mInfoWindow;
    /**
     * Set true when a store window opens and false when a tapped marker carries no extra info.
     */
    private Boolean isShowInfoWindow = false;
    /**
     * Id of the store whose window is open; "" means none, so the next tap on any store opens its
     * window.
     */
    private String showMarkerID = "";
    /**
     * City of the latest fix with 市 removed; compared with backCity to choose where addMarker
     * centres the map.
     */
    private String currentCity = "";
    /**
     * City whose stores were last requested; it labels the title when the reply arrives.
     */
    private String backCity = "";
    /**
     * Makes registration happen once per fragment instance, even if the view is created again;
     * onDestroy unregisters.
     */
    private Boolean eventBusFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getActivity().getApplicationContext());
        // Injection fills v from this view, so v's fields are usable only after this call.
        View rootView = inflater.inflate(R.layout.ac_map, container, false);
        Handler_Inject.injectOrther(this, rootView);

        // Registering before the location client starts lets the first LocationBean event reach
        // this fragment.
        if (eventBusFlag) {
            eventBus.register(this);
            eventBusFlag = false;
        }
        //获取地图控件引用
        mMapView = (MapView) rootView.findViewById(R.id.bmapView);
        // mBaiduMap is shared by the marker, info window and route code below.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setOnMapClickListener(this);

        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // Walking searches started from a store window come back through onGetWalkingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);

        v.tv_title.setText("附近的店");
        v.tv_loginstate.setText("定位中");

        // The client belongs to App, not the fragment; only onCreateView starts it and onStop
        // stops it.
        mLocationClient = ((App) getActivity().getApplication()).mLocationClient;
        InitLocation();

        ordersList = new ArrayList<CityBean>();
        //开始定位
        mLocationClient.start();
        // The back button is hidden.
        v.rl_back.setVisibility(View.GONE);
        return rootView;
    }

    @InjectInit
    public void init() {
    }

    private void initData(String input) {
        // Posts the city name as "city" and asks the server for that city's store list.
        String url_info = AppInfo.URL.server_url + "mobile/getStoreListByCity.do";
        InternetConfig config_info = new InternetConfig();
        // KEY_MyCENTER_CITY_LIST links this request to the switch in callBack and to the key check in
        // onEventMainThread(RequestEntityFragmentEntity). All three must stay equal, or the
        // response is dropped.
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_CITY_LIST);
        // 20000 ms, so a request fails after twenty seconds.
        config_info.setTimeout(20000);
        config_info.setTime(20);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("city", input);
        // The reply is not handled here but reposted on the bus, so parsing and UI work run in
        // onEventMainThread.
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity status) {
                // Only replies carrying the store-list key are forwarded; any other key is
                // dropped.
                switch (status.getKey()) {
                    case AppInfo.KEY.KEY_MyCENTER_CITY_LIST:
                        RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                        requestEntityFragmentEntity.setResponseEntity(status);
                        eventBus.post(requestEntityFragmentEntity);
                        break;
                }
            }

            @Override
            public boolean getIsContinue() {
                // count starts at 0, so the first call returns true and increments it, and every
                // later call returns false.
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }

    /**
     * Sent back after a city is picked in MapCitySelectActivity; backCity is set before the
     * request so the reply's title names the picked city.
     */
    public void onEventMainThread(MapCitySelectBean cityBean) {
        backCity = cityBean.getMsg();
        initData(cityBean.getMsg());
    }

    /**
     * Handles the store-list reply: status 0 with a non-empty body replaces the markers, other
     * statuses show a failure toast.
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        DialogUtil.dismissLoading();
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_CITY_LIST) {
                // A body of exactly "{}" is ignored with no toast, and the current markers and
                // title stay as they are.
                if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    CityListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), CityListBean.class);
                    // An empty store list keeps the previous markers and title and only shows a
                    // toast.
                    if (ordersListBean.getStores().size() > 0) {
                        // Both the list and the map are cleared before new stores are added, so
                        // markers from the last city do not remain.
                        ordersList.clear();
                        mBaiduMap.clear();
                        v.tv_loginstate.setText(backCity+"[切换]");
                        v.tv_loginstate.setTag(backCity);
                        ordersList.addAll(ordersListBean.getStores());
                        addMarker();
                    } else {
                        AppInfo.toast.show("选择城市暂无门店数据", 500);
                    }
                }
            }
        } else {
            AppInfo.toast.show("请求失败", 500);
        }
    }

    /**
     * Redraws the map: the user's marker at locationBean, then one marker per store in ordersList,
     * each carrying its store.
     */
    private void addMarker() {
        // Clearing first removes earlier markers, windows and routes, so repeated calls do not
        // stack overlays.
        mBaiduMap.clear();
        LatLng point = new LatLng(locationBean.getLatitude(), locationBean.getLongitude());
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left_side_main);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        // Store coordinates are strings; a non-numeric value makes parseDouble throw and stops the
        // loop.
        for (int i = 0; i < ordersList.size(); i++) {
            LatLng point1 = new LatLng(Double.parseDouble(ordersList.get(i).getLatitude()), Double.parseDouble(ordersList.get(i).getLongitude()));
            //构建Marker图标
            bitmap = BitmapDescriptorFactory
                    .fromResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_line_vertical_night);
            //构建MarkerOption，用于在地图上添加Marker
            option = new MarkerOptions()
                    .position(point1)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            // The store is stored in the marker's bundle under "info" so the click listener can
            // read it back.
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", ordersList.get(i));
            marker.setExtraInfo(bundle);
            // The camera move runs once per store. If the shown city differs from the located one,
            // e.g. located in 上海 but viewing 北京, the map ends centred on the last store at zoom
            // 13; otherwise it stays on the user at zoom 13.
            if (!currentCity.equals(backCity)) {
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(point1)
                        .zoom(13)
                        .build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            } else {
                LatLng pointLocation = new LatLng(locationBean.getLatitude(), locationBean.getLongitude());

                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(pointLocation)
                        .zoom(13)
                        .build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }

        }
        // Replaces any earlier listener, so only the latest call's handler is active.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Any open window is hidden first, so at most one store window shows at a time.
                mBaiduMap.hideInfoWindow();
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    final CityBean cityBean = (CityBean) bundle.getSerializable("info");
                    // A store different from showMarkerID opens its window; otherwise the window
                    // stays hidden and showMarkerID resets to "".
                    if (cityBean != null && showMarkerID != cityBean.getId()) {
                        mBaiduMap.hideInfoWindow();
                        showMarkerID = cityBean.getId();
                        isShowInfoWindow = true;
                        LatLng point = new LatLng(Double.parseDouble(cityBean.getLatitude()), Double.parseDouble(cityBean.getLongitude()));
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(point)
                                .build();
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        // Pans to the tapped store without changing the zoom.
                        mBaiduMap.setMapStatus(mMapStatusUpdate);
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_map_marker_pop, null);
                        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                        TextView tv_addr = (TextView) v.findViewById(R.id.tv_addr);
                        ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
                        TextView tv_person = (TextView) v.findViewById(R.id.tv_person);
                        TextView tv_tel = (TextView) v.findViewById(R.id.tv_tel);
                        tv_name.setText(cityBean.getName());
                        tv_addr.setText(cityBean.getAddress());
                        tv_person.setText(cityBean.getPerson());
                        tv_tel.setText(cityBean.getPhone());
                        // Tapping the image closes the window and asks for a walking route from
                        // locationBean to this store.
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBaiduMap.hideInfoWindow();
                                showMarkerID = "";
                                LatLng point = new LatLng(locationBean.getLatitude(), locationBean.getLongitude());
                                // 设置起终点信息
                                PlanNode stNode = PlanNode.withLocation(point);
                                LatLng pointEnd = new LatLng(Double.parseDouble(cityBean.getLatitude()), Double.parseDouble(cityBean.getLongitude()));
                                PlanNode enNode = PlanNode.withLocation(pointEnd);
                                mSearch.walkingSearch((new WalkingRoutePlanOption())
                                        .from(stNode)
                                        .to(enNode));
                            }
                        });
                        // The -40 y offset lifts the window above the marker icon.
                        InfoWindow mInfoWindow = new InfoWindow(v, point, -40);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    } else {
                        mBaiduMap.hideInfoWindow();
                        showMarkerID = "";
                    }
                } else {
                    // Markers without a bundle, such as the user's own marker, only clear the
                    // flag.
                    isShowInfoWindow = false;
                }
                return false;
            }
        });
    }

    /**
     * Uses high accuracy and gcj02 coordinates, asks for the address, and relocates every 300000
     * ms, which is five minutes.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType(tempcoor);//可选，默认gcj02，设置返回的定位结果坐标系

        int span = 300000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onStop() {
        // Stops locating while hidden; the client is only started again when onCreateView runs.
        mLocationClient.stop();
        super.onStop();
    }

    /**
     * Each fix updates the user state and requests stores. 市 is stripped from the city name, e.g.
     * "上海市" becomes "上海", and that name is used for the request, both city fields, the title and
     * the tag read by the switch button.
     */
    public void onEventMainThread(LocationBean bean) {
        locationBean = bean.getLocation();
        BDLocation location = bean.getLocation();
        initData(location.getCity().replace("市", ""));
        currentCity = (location.getCity().replace("市", ""));
        backCity = (location.getCity().replace("市", ""));
        v.tv_loginstate.setText((location.getCity().replace("市", "")) + "[切换]");
        v.tv_loginstate.setTag((location.getCity().replace("市", "")));
        // The tag passes the displayed city to MapCitySelectActivity, whose choice returns as a
        // MapCitySelectBean event.
        v.tv_loginstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapCitySelectActivity.class);
                intent.putExtra("city", ((String) v.getTag()));
                getActivity().startActivity(intent);
            }
        });

        // Adds a user marker without clearing the map, then centres on the fix at zoom 12, one
        // level wider than the store view.
        route = null;
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left_side_main);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(12)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Paired with the one-time registration in onCreateView.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 驾车方案
     *
     * @param result
     */
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

    }

    /**
     * 公交方案
     *
     * @param result
     */
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    /**
     * 步行方案
     *
     * @param result
     */
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // A null result or any error code shows a toast and returns.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The previous route is removed before the new one is drawn, so only one route is on
            // the map.
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            nodeIndex = -1;
            // Only the first route line of the result is kept and drawn.
            route = result.getRouteLines().get(0);
            WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // Fits the camera to the whole route, start to end.
            overlay.zoomToSpan();
        }
    }

    /**
     * Map taps are ignored.
     */
    public void onMapClick(LatLng point) {
    }

    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

    /**
     * Walking overlay whose start and end icons depend on useDefaultIcon.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // useDefaultIcon starts false and is never changed in this class, so both icon methods
            // return null.
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(
                        com.baidu.navisdk.R.drawable.nsdk_drawable_rg_line_vertical_night);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(
                        com.baidu.navisdk.R.drawable.nsdk_drawable_rg_line_vertical_night);
            }
            return null;
        }

        @Override
        public boolean onRouteNodeClick(int i) {
            // Taps on route nodes are not handled.
            return false;
        }

    }

    /**
     * Holds the title bar views; the injection call in onCreateView fills them.
     */
    class Views {
        RelativeLayout rl_car, rl_back;
        TextView tv_title, tv_loginstate;
    }
}
