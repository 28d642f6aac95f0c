/*
 * Confirms a new order built from the items passed in the intent. init turns the shop-to-quantity
 * map, plus an optional shop-to-cart map, into a JSON list and posts it to the add-order endpoint.
 * When the reply's code is "0", the returned order list fills the address block and one
 * GoodOrderItemView per order, adds the prices into count_price and builds the orderIds JSON that
 * the cancel and change-address requests reuse. Submit passes the titles, order ids and rounded
 * total to a payment-method dialog. All three requests share infoRequestFlag and the progress
 * dialog, and an AddrBean delivered on the event bus starts the address change.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.NormalOrderBean;
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pay.PayUtil;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.GoodOrderItemView;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.sdgb.view.dialog.SelectPaymentMethodDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@InjectLayer(R.layout.ac_good_order)
public class GoodOrderActivity extends BaseActivity {

    /**
     * Holds the layout's views; the four annotated with InjectBinder (back, right button, address
     * row, submit) send their clicks to click(View).
     */
    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        TextView tv_title;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_right;
        Button btn_right;

        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_top;

        TextView tv_city;
        TextView tv_address;
        TextView tv_name;
        TextView tv_mp_num;
        TextView tv_postalcode;

        TextView tv_goods_price;

        LinearLayout ll_goods;

        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_submit;
    }

    /**
     * init and every callback read these views, so they rely on the injection framework having
     * filled this holder first.
     */
    @InjectAll
    Views v;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Holds four city names after init. setData and requestChangeMail test the first word of an
     * area against this list to decide whether to trim that prefix.
     */
    private List<String> cityList;  //城市集合
    private ProgressDialog proDialog; //进度条
    // 没有title的Dialog
    private NoTitleDialog dialog;

    private Map<String, String> shopids;  //商品ID和数量的map集合
    private Map<String, String> ids;  //商品ID和购物车id的map集合

    /**
     * Holds the last parsed add-order reply. It is null until the reply arrives or when parsing
     * fails, and submit does nothing while it is null.
     */
    private NormalOrderBean bean;
    private List<NormalOrderBean.OrderDetail> orderList;

    /**
     * Holds a JSON array of the created order ids, built in setGoods and sent by both the cancel
     * and the change-address request. It stays null until an add-order reply has been shown.
     */
    private String orderIds;

    /**
     * Indexed by order status minus one, so status "1" maps to the first label and valid statuses
     * run from 1 to 5.
     */
    private String[] orderStatus = {"待付款", "待收货", "待评价", "已收货已评价", "已取消"};

    /**
     * Set to true just before each request. The matching callback acts only while it is true and
     * clears it first, so each reply is handled once; getIsContinue reports the same value.
     */
    private boolean infoRequestFlag;//请求进行中标志

    /**
     * Running sum of the shown order prices, accumulated in setGoods and rounded for payment in
     * payOrder.
     */
    private double count_price = 0; //商品总价格
    /**
     * Request code for InvoiceEditActivity, matched again in onActivityResult.
     */
    private int INVOICE_EDIT = 99;

    /**
     * Reads the item maps from the intent, prepares the title bar and starts the add-order
     * request. If shopids is missing or empty, no request is sent.
     */
    @InjectInit
    private void init() {
        // Registered here and unregistered in onDestroy, so address events reach onEventMainThread
        // only while this screen exists.
        eventBus.register(this);
        String shopIdJson = getIntent().getStringExtra("shopids");
        String idJson = getIntent().getStringExtra("ids");

        Gson gson = new Gson();

        shopids = gson.fromJson(shopIdJson, new TypeToken<Map<String, String>>() {
        }.getType());

        // The cart-id map is optional; without it the items are sent with no shopcartid field.
        if (idJson != null) {
            ids = gson.fromJson(idJson, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        proDialog = new ProgressDialog(this);
        // The user cannot dismiss the progress dialog; only the request callbacks close it.
        proDialog.setCancelable(false);

        cityList = new ArrayList<>();
        cityList.add("北京市");
        cityList.add("上海市");
        cityList.add("天津市");
        cityList.add("重庆市");

        v.tv_title.setText("确认订单");
        v.rl_back.setVisibility(View.VISIBLE);
        v.rl_right.setVisibility(View.VISIBLE);
        v.btn_right.setText("取消订单");
        v.tv_goods_price.setText(count_price + "");

        showProDialog();
        if (shopids != null && shopids.size() > 0) {
            // Example: shopids {"7":"2"} with ids {"7":"31"} becomes
            // [{"shopid":"7","num":"2","shopcartid":"31"}].
            StringBuffer sb = new StringBuffer("[");
            for (Map.Entry<String, String> entry : shopids.entrySet()) {
                sb.append("{");
                sb.append("\"shopid\":\"" + entry.getKey() + "\",");
                sb.append("\"num\":\"" + entry.getValue() + "\"");
                if (ids != null) {
                    sb.append(",\"shopcartid\":\"" + ids.get(entry.getKey()) + "\"");
                }
                sb.append("},");
            }
            // Cuts the comma after the last object before closing the array.
            String shopList = sb.substring(0, sb.length() - 1) + "]";
            requestAddOrder(shopList);
        }
    }

    /**
     * Routes the bound clicks. The address row opens the address list in change mode, submit
     * starts payment, back closes the screen, and the right button asks before cancelling the
     * order.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
                Intent intent = new Intent(this, MyAddrActivity.class);
                intent.putExtra("change", "change");
                startActivity(intent);
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_right:
                CancelOrder();
                break;
            default:
                break;
        }
    }

    //================================================================================
    //Description: 取消订单
    //========================================================================
    private void CancelOrder() {
        // The dialog is built once and reused, while its two button listeners are set again on
        // every show.
        if (dialog == null) {
            dialog = new NoTitleDialog(this, R.style.NoTitleDialog, R.layout.dialog_no_title);
            dialog.setCancelable(false);
        }
        dialog.show();
        View view = dialog.getView();
        ((TextView) view.findViewById(R.id.tv_content)).setText("是否取消订单");

        // 确定按钮点击事件
        ((TextView) view.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes the question first; the cancel request then shows the progress dialog.
                dialog.dismiss();
                requestDeleteOrder();
            }
        });

        // 取消按钮点击事件
        ((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the item list with the logged-in user's id and mail id. The reply, keyed by
     * KEY_ADD_ORDER, becomes bean, and on success it drives setData.
     */
    private void requestAddOrder(String shopList) {

        showProDialog();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("shopList", shopList); //商品id及数量
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));//用户ID
        params.put("mailid", AppInfo.LOGIN_INFO.get("mailid"));//收货地址ID

        // The key set here is what the callback's switch compares status.getKey() against; the
        // timeout is 10000 ms.
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_ADD_ORDER);
        config_info.setTimeout(10000);
        config_info.setTime(1);

        // Adds the stored session id as a JSESSIONID cookie only when one exists.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }

        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/addOrder.do", params, config_info, new AjaxTimeCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_ADD_ORDER:
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            if (status.getContentAsString() != null) {
                                Gson gson = new Gson();
                                try {
                                    // Malformed JSON is caught and then handled like an empty
                                    // reply.
                                    bean = gson.fromJson(status.getContentAsString(), new TypeToken<NormalOrderBean>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    bean = null;
                                }
                                // Only code "0" counts as success. Otherwise the server message is
                                // shown, or the timeout text when nothing could be parsed.
                                if (bean != null && bean.getCode() != null && StringUtils.isEquals("0", bean.getCode())) {
                                    setData();
                                } else {
                                    myToast(bean == null ? "连接超时" : bean.getMessage());
                                }
                            } else {
                                myToast("连接超时");
                            }
                            // The progress dialog is closed whatever the outcome.
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Tells the HTTP helper whether the request is still wanted; the value turns false
            // once the reply has been handled.
            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }
        });

    }

    //========================================================================
    //Description: 提交订单
    //========================================================================
    private void submit() {
        // Does nothing until an add-order reply has supplied an order list.
        if (bean != null && bean.getOrderList() != null) {
            payOrder();
        }
    }

    /**
     * Joins the order names into a title, each followed by ';', and the order ids into a comma
     * list, then opens the payment-method dialog with the total.
     */
    private void payOrder() {
        //支付参数设置
        String title = "";
        String ids = "";
        for (NormalOrderBean.OrderDetail order : bean.getOrderList()) {
            title = title + order.getShopname() + ";";
            ids = ids + "," + order.getId();
        }
        if (ids.length() > 0) {
            // Each id was written with a leading comma, so the first character is cut: ids a and b
            // give ",a,b" and then "a,b".
            ids = ids.substring(1);
        }

        // Caps the payment title at 120 characters.
        if (title.length() > 120) {
            title = title.substring(0, 120);
        }

        if (ids != null && !ids.equals("")) {
            // Rounds half-up to two places, then converts back to double, so a total of 10 is
            // passed as "10.0" and 3.456 as "3.46".
            String payPrice = String.valueOf(new BigDecimal(count_price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

            // 选择支付方式
            new SelectPaymentMethodDialog(this, title, ids, payPrice, listener);
        }
    }

    /**
     * One listener instance is shared by every payment dialog opened from this screen.
     */
    private MyPayListener listener = new MyPayListener();

    /**
     * Every outcome shows its toast with the value 500 and opens HomeActivity; none of them
     * finishes this screen directly.
     */
    class MyPayListener implements PayUtil.PayListener {
        @Override
        public void OnSuccess() {
            AppInfo.toast.show("付款成功，请到“我的中心”-“我的订单”-“待付款”一栏中查看", 500);
            startActivity(new Intent(GoodOrderActivity.this, HomeActivity.class));
        }

        @Override
        public void OnWait() {
            AppInfo.toast.show("支付结果确认中，确认结果后将第一时间通知您", 500);
            startActivity(new Intent(GoodOrderActivity.this, HomeActivity.class));
        }

        @Override
        public void OnFailed() {
            AppInfo.toast.show("付款失败，请到“我的中心”-“我的订单”-“待付款”一栏中查看", 500);
            startActivity(new Intent(GoodOrderActivity.this, HomeActivity.class));
        }
    }

    //========================================================================
    //Description: 设置订单
    //========================================================================
    private void setData() {
        // Fills the address block from the first order only, then adds the goods rows whether or
        // not the list was empty.
        if (bean.getOrderList() != null && bean.getOrderList().size() > 0) {
            v.tv_city.setVisibility(View.GONE);
            StringBuffer address = new StringBuffer("");
            // When the area's first space-separated word is a listed city, the text from index 4
            // onward is kept. Each listed name has three characters, so the space sits at index 3
            // and this drops both the city and the space.
            for (int i = 0; i < cityList.size(); i++) {
                int index = bean.getOrderList().get(0).getArea().indexOf(" ");
                if (index >= 0 && cityList.contains(bean.getOrderList().get(0).getArea().substring(0, index))) {
                    address.append(bean.getOrderList().get(0).getArea().substring(4).toString());
                    break;
                }
            }
            // An area without a listed city prefix is shown whole.
            if (address.toString().equals("")) {
                address.append(bean.getOrderList().get(0).getArea());
            }
            v.tv_address.setText(address.toString() + " " + bean.getOrderList().get(0).getAddress());
            v.tv_mp_num.setText(bean.getOrderList().get(0).getPhone());
            v.tv_name.setText(bean.getOrderList().get(0).getReceivedname());
            v.tv_postalcode.setText(bean.getOrderList().get(0).getPcnum());
        }

        //刷新订单
        setGoods();
    }

    //========================================================================
    //Description: 刷新订单
    //========================================================================
    private void setGoods() {
        // Adds one item view per order, adds the prices into count_price and builds orderIds. It
        // reads bean, so it must run after a successful reply.
        GoodOrderItemView view = null;
        WindowManager wm = this.getWindowManager();
        // Thumbnails are square at two sevenths of the screen width, using integer division: a
        // 1080-pixel screen gives 1080 / 7 = 154, times 2 = 308.
        int width = wm.getDefaultDisplay().getWidth() / 7 * 2;
        int height = width;
        orderList = bean.getOrderList();
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                view = new GoodOrderItemView(this, width, height);
                AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + orderList.get(i).getImg(), view.getIv_offer_pic(), AppInfo.displayOption1_1);
                view.getTv_offer_title().setText(orderList.get(i).getShopname());
                view.getTv_count_price().setText(StringUtils.compute2DecimalPlaces(orderList.get(i).getPrice()));
                // Each price string must parse as a number; it feeds both the total shown below
                // and the amount paid.
                count_price = count_price + Float.parseFloat(orderList.get(i).getPrice());
                view.getTv_count().setText(orderList.get(i).getNum());
                // Example: status "3" gives index 2, the third label. A status outside 1 to 5
                // falls outside the array.
                view.getTv_order_state().setText(orderStatus[Integer.parseInt(orderList.get(i).getStatus()) - 1]);
                view.getTv_taste_code().setText(orderList.get(i).getId());
                view.getTv_create_time().setText(orderList.get(i).getCreatetime());
                // Invoice type "1" shows the fixed personal label; any other type shows the
                // order's invoice title.
                view.getTv_invoice().setText(StringUtils.isEquals("1", orderList.get(i).getTickettype()) ? "个人" : orderList.get(i).getTickettitle());
                view.getTv_invoice_info().setText(orderList.get(i).getTicketdesc());
                // The tag holds the order index, so the listener can find its order and send the
                // position to InvoiceEditActivity, which returns it.
                view.getRl_invoice().setTag(i);
                view.getRl_invoice().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String position = String.valueOf(v.getTag());
                        Intent intent = new Intent(GoodOrderActivity.this, InvoiceEditActivity.class);
                        intent.putExtra("orderid", orderList.get(Integer.parseInt(position)).getId());
                        intent.putExtra("position",position);
                        intent.putExtra("desc", orderList.get(Integer.parseInt(position)).getTicketdesc());
                        intent.putExtra("type", orderList.get(Integer.parseInt(position)).getTickettype());
                        // The title is sent only for non-personal invoices, matching how the row
                        // is labelled.
                        if (!StringUtils.isEquals("1", orderList.get(Integer.parseInt(position)).getTickettype())) {
                            intent.putExtra("title",orderList.get(Integer.parseInt(position)).getTickettitle());
                        }
                        startActivityForResult(intent, INVOICE_EDIT);
                    }
                });

                //商品详情
                view.getRl_good_area().setTag(i);
                // Opens GoodInfoActivity with the shopid of the tapped order, found through the
                // index stored in the tag.
                view.getRl_good_area().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        String goodId = bean.getOrderList().get(position).getShopid();
                        Intent intent = new Intent();
                        intent.putExtra("id", goodId);
                        intent.setClass(GoodOrderActivity.this, GoodInfoActivity.class);
                        startActivity(intent);
                    }
                });

                view.setTag(i);
                v.ll_goods.addView(view);
            }
        }
        // Shows the total with two decimals only after every row has been added.
        v.tv_goods_price.setText(StringUtils.compute2DecimalPlaces(String.valueOf(count_price)));

        if (orderList != null) {
            // Example: orders a and b become [{"orderid":"a"},{"orderid":"b"}], the form sent by
            // the cancel and change-address requests.
            StringBuffer sb = new StringBuffer("[");
            for (NormalOrderBean.OrderDetail entry : orderList) {
                sb.append("{");
                sb.append("\"orderid\":\"" + entry.getId() + "\"");
                sb.append("},");
            }
            orderIds = sb.substring(0, sb.length() - 1) + "]";
        }
    }

    /**
     * Updates only the invoice labels of the edited row. The position comes back as the string set
     * in setGoods and selects the child at that index in ll_goods.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == INVOICE_EDIT && resultCode == RESULT_OK){
            String title = data.getStringExtra("title");
            String desc = data.getStringExtra("desc");
            String type = data.getStringExtra("type");
            int position = Integer.parseInt(data.getStringExtra("position"));
            GoodOrderItemView view = (GoodOrderItemView) v.ll_goods.getChildAt(position);
            // Uses the same rule as setGoods: type "1" gets the personal label, and any other type
            // gets the returned title.
            if (!StringUtils.isEquals("1",type)) {
                view.getTv_invoice().setText(title);
            } else {
                view.getTv_invoice().setText("个人");
            }
            view.getTv_invoice_info().setText(desc);
        }
    }

    //========================================================================
    //Description: 删除订单
    //========================================================================
    private void requestDeleteOrder() {
        // Sends orderIds to the cancel endpoint. On code "0" the screen closes; otherwise the
        // server message or the timeout text is shown.
        showProDialog();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderList", orderIds); //订单id列表

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_CANCEL_ORDERS);
        config_info.setTimeout(10000);
        config_info.setTime(1);

        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }

        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/backOrders.do", params, config_info, new AjaxTimeCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_CANCEL_ORDERS:
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            if (status.getContentAsString() != null) {
                                Gson gson = new Gson();
                                Map<String, String> map;
                                try {
                                    map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String, String>>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    map = null;
                                }
                                // A reply that cannot be parsed and one without a code both end in
                                // the failure branch.
                                String code = map == null ? null : map.get("code");
                                if (StringUtils.isEquals("0", code)) {
                                    finish();
                                } else {
                                    myToast(map == null ? "连接超时" : map.get("message"));
                                }
                            } else {
                                myToast("连接超时");
                            }
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }
        });
    }

    /**
     *
     * 吐司
     */
    private void myToast(final String message) {
        // Posts the toast to the UI thread, so the request callbacks can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInfo.toast.show(message, 500);
            }
        });
    }

    /**
     * 显示进度条
     */
    private void showProDialog() {
        // Called at the start of init and of every request; only the request callbacks dismiss it.
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    /**
     * Unregisters from the bus, matching the registration in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Receives an AddrBean from the event bus and, when it is not null, asks the server to move
     * every created order to that address.
     */
    public void onEventMainThread(AddrBean bean) {
        if (bean != null) {
            requestChangeMail(bean.getId(), bean);
        }
    }

    //========================================================================
    //Description: 修改收货地址
    //Argument:收货地址ID
    //========================================================================
    private void requestChangeMail(String mailId, final AddrBean addrBean) {

        // Sends orderIds with the new mail id. The address block changes only after the server
        // returns code "0", so a rejected change leaves the old text on screen.
        showProDialog();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderList", orderIds); //订单id列表
        params.put("mailid", mailId); //新收货地址ID

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_CHANGE_ALL_ORDER);
        config_info.setTimeout(10000);
        config_info.setTime(1);

        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }

        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/editMailidForOrders.do", params, config_info, new AjaxTimeCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_CHANGE_ALL_ORDER:
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            if (status.getContentAsString() != null) {
                                Gson gson = new Gson();
                                Map<String, String> map;
                                try {
                                    map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String, String>>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    map = null;
                                }
                                String code = map == null ? null : map.get("code");
                                if (StringUtils.isEquals("0", code)) {
                                    // Applies the same city-prefix trimming as setData, but to the
                                    // chosen address.
                                    StringBuffer address = new StringBuffer("");
                                    for (int i = 0; i < cityList.size(); i++) {
                                        int index = addrBean.getArea().indexOf(" ");
                                        if (index >= 0 && cityList.contains(addrBean.getArea().substring(0, index))) {
                                            address.append(addrBean.getArea().substring(4).toString());
                                            break;
                                        }
                                    }
                                    if (address.toString().equals("")) {
                                        address.append(addrBean.getArea());
                                    }
                                    v.tv_address.setText(address.toString() + " " + addrBean.getAddress());
                                    // tv_city receives the full, untrimmed area text.
                                    v.tv_city.setText(addrBean.getArea());
                                    v.tv_mp_num.setText(addrBean.getPhone());
                                    v.tv_name.setText(addrBean.getReceivedname());
                                    v.tv_postalcode.setText(addrBean.getPcnum());
                                } else {
                                    myToast(map == null ? "连接超时" : map.get("message"));
                                }
                            } else {
                                myToast("连接超时");
                            }
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }
        });
    }
}
