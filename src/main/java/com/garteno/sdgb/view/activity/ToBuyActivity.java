/*
 * Shows a buy-now screen for one item whose id, image path, title, HTML description and unit price
 * arrive as intent extras, and lets the user change the quantity before going on to
 * GoodOrderActivity. init fills the views once from the intent. After that, click keeps the shared
 * count, the two count views and the total in step. On confirm, the id and quantity are packed
 * into a one-entry JSON object passed as the "shopids" extra, and this screen finishes so going
 * back skips it.
 */
package com.garteno.sdgb.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

// 生活服务 立即购买
@InjectLayer(value = R.layout.ac_add_car)
public class ToBuyActivity extends BaseActivity {

    /**
     * Layout views are bound into the fields of Views, and fields carrying the click binder send
     * their taps to click(View).
     */
    @InjectAll
    Views v;
    private String goodId;//商品id
    /**
     * Quantity starts at 1 and never drops below 1 through click; each change rewrites tv_count,
     * tv_count2 and the total together.
     */
    private int count = 1;//数量
    private float price;//单价

    @InjectInit
    private void init() {
        Intent intent = getIntent();

        goodId = intent.getStringExtra("id");
        v.tv_title.setText("立即购买");//结算的标题
        v.rl_back.setVisibility(View.VISIBLE);
        v.btn_submit.setText("确认购买");//下面的按钮的文字

        //商品图片
        if (intent.getStringExtra("img") != null) {
            // The extra holds a path relative to the server base URL, so it is prefixed before
            // loading; with no image extra the image view is left as laid out.
            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + intent.getStringExtra("img"), v.iv_good_pic, AppInfo.displayOption1_1);
        }

        //商品标题
        v.tv_good_title.setText(intent.getStringExtra("title"));
        //商品描述
        v.tv_good_content.setText(HtmlUtil.getTextFromHtml(intent.getStringExtra("content")));

        price = Float.parseFloat(intent.getStringExtra("price"));
        v.tv_cost.setText(StringUtils.compute2DecimalPlaces(String.valueOf(price * count)));//支付金额

        v.tv_count.setText("" + count);//数量
        v.tv_count2.setText("" + count);//数量
    }//end init()


    public void click(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_1://标题
                finish();
                break;
            case R.id.ll_minus:
                // The guard keeps the quantity at 1 or more, so tapping minus at 1 does nothing,
                // not even a view refresh.
                if (count > 1) {
                    count--;
                    v.tv_count.setText("" + count);//数量
                    v.tv_count2.setText("" + count);//数量
                    v.tv_cost.setText(StringUtils.compute2DecimalPlaces(String.valueOf(price * count)));//支付金额
                }
                break;
            case R.id.ll_plus:
                count++;
                v.tv_count.setText("" + count);//数量
                v.tv_count2.setText("" + count);//数量
                // The total is recomputed from the unit price each time: price 12.5 with count
                // raised from 2 to 3 passes "37.5" to compute2DecimalPlaces.
                v.tv_cost.setText(StringUtils.compute2DecimalPlaces(String.valueOf(price * count)));//支付金额
                break;
            case R.id.btn_submit://确认购买
                // 去订单结算
                Map<String, String> shopids = new HashMap<String, String>();
                // Gson turns the single-entry map into, for example, {"42":"3"} for item id 42
                // with quantity 3, so the quantity travels as a string.
                shopids.put(goodId, String.valueOf(count));
                Gson gson = new Gson();
                String shopidJson = gson.toJson(shopids);
                intent = new Intent(this, GoodOrderActivity.class);
                intent.putExtra("shopids", shopidJson);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }//end click

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_1;//标题
        TextView tv_title;//标题
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;


        ImageView iv_good_pic;//商品图片
        TextView tv_good_title;//商品标题
        TextView tv_good_content;//商品描述

        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_minus;
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_plus;
        TextView tv_count;//数量
        TextView tv_count2;//数量
        TextView tv_cost;//支付金额


        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit;//确认购买
    }//views


}//end class
