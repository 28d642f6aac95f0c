/*
 * Shows a paged list of tasting offers fetched from the server and opens an item's detail or order
 * screen. requestData sends the current page_num and then advances it. The callback either appends
 * the page through setTastesData or calls myToast, and myToast rolls page_num back by one so the
 * same page is asked for again. Pull-down empties the shared applications list and restarts at
 * page 1, and pull-up simply calls requestData again. The adapter holds the same list object as
 * applications, so adding to that list and calling notifyDataSetChanged is enough to redraw the
 * rows.
 */
package com.garteno.sdgb.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.entity.TastesBean;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.TasteOrderActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TasteFragmentFragment extends Fragment {
    public static final String TAG ="TasteFragmentFragment";

    private NoTitleDialog dialog;
    private ProgressDialog proDialog;
    private MyAdapter adapter;
    private ArrayList<TastesBean.TasteBean> applications;
    private ListView myListView;
    /**
     * Next page to request. It starts at 1, goes up by one in requestData before the answer
     * arrives, and comes back down by one in myToast when the answer is empty or failed.
     */
    private int page_num=1;
    /**
     * Filled by Handler_Inject.injectOrther in onCreateView, so v must not be used before that
     * call.
     */
    @InjectAll
    Views v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ac_taste_applications,container,false);
        // Must run before any v.* access below, because it binds the Views fields to rootView.
        Handler_Inject.injectOrther(this,rootView);

        proDialog = new ProgressDialog(getActivity());

        v.tv_title.setText("秒杀");
        v.rl_back.setVisibility(View.INVISIBLE);

        // The inner ListView of the pull-to-refresh wrapper; the adapter and item clicks are set
        // on it, not on the wrapper.
        myListView = v.lv_taste_applications.getRefreshableView();
        v.lv_taste_applications.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied and redrawn before page_num is reset, so page 1 is not
                // appended after old rows.
                applications.clear();
                adapter.notifyDataSetChanged();
                page_num=1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
        });

        // Only creates the list when the field is still null, so a view recreated for the same
        // fragment instance keeps the rows already loaded.
        if(applications==null){
            applications =new ArrayList<>();
        }
        adapter = new MyAdapter(getActivity(),R.layout.adapter_applications,applications);
        myListView.setAdapter(adapter);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position runs one ahead of the applications index, so position 1
                // maps to element 0.
                String goodId = applications.get(position-1).getReferenceid();
                Intent intent = new Intent();
                intent.putExtra("id", goodId);
                intent.setClass(getActivity(), GoodInfoActivity.class);
                startActivity(intent);
            }
        });

        requestData();
        return rootView;
    }

    /**
     * True while a request is outstanding. getIsContinue reports it, and the callback clears it so
     * only the first KEY_TASTES answer is handled.
     */
    private boolean infoRequestFlag;
    private void requestData() {
        showProDialog();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The current value is sent and then incremented. For example, the first call sends "1"
        // and leaves page_num at 2, and a pull-up then sends "2" and leaves 3.
        params.put("page_num", page_num + "");
        System.out.println("page_num : "+page_num);
        page_num++;
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_TASTES);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        infoRequestFlag = true;
        // The response is matched by the key set on config_info, so answers tagged with other keys
        // fall to default and are ignored.
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getForetasteList.do", params, config_info, new AjaxTimeCallBack() {
            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_TASTES:
                        if (infoRequestFlag) {
                            // Cleared before parsing, so a repeated delivery for this request is
                            // skipped even if parsing below throws.
                            infoRequestFlag = false;
                            if (status.getContentAsString() != null) {
                                System.out.println(status.getContentAsString());
                                Gson gson = new Gson();
                                TastesBean bean;
                                try {
                                    bean = gson.fromJson(status.getContentAsString(), new TypeToken<TastesBean>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    // Not JSON (an error page): a failed answer, as a null body is.
                                    myToast("连接超时");
                                    proDialog.dismiss();
                                    break;
                                }
                                // Only a non-empty array is appended. A null bean, a null array or
                                // zero items are all reported as "no more", and that report also
                                // undoes the page_num increment.
                                if(bean!=null&&bean.getForetaste_array()!=null&&bean.getForetaste_array().size()>0){
                                    setTastesData(bean);
                                }else{
                                    myToast("没有更多的试吃活动了");
                                }
                            }else{
                                myToast("连接超时");
                            }
                            // Dismissed only after a handled KEY_TASTES response (one that is not JSON
                            // dismisses it above).
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设置数据
     * @param bean
     */
    public void setTastesData(TastesBean bean) {
        // Appends rather than replaces, so pages accumulate until a pull-down clears the list.
        applications.addAll(bean.getForetaste_array());
        adapter.notifyDataSetChanged();
        // Ends the pull spinner on success; on the failure paths myToast does this instead.
        v.lv_taste_applications.onRefreshComplete();
    }

    /**
     * 没有邮箱 提示 对话框
     *
     */
    private void NoMailIdDialog() {
        // The dialog is built once and reused. The text and both listeners are set again on every
        // show.
        if (dialog == null) {
            dialog = new NoTitleDialog(getActivity(), R.style.NoTitleDialog, R.layout.dialog_no_title);
            dialog.setCancelable(false);
        }
        dialog.show();
        View dialogView = dialog.getView();
        ((TextView) dialogView.findViewById(R.id.tv_content)).setText("您还没有[默认]收获地址，是否添加？");
        ((TextView) dialogView.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的-->我的地址
                dialog.dismiss();
                startActivity(new Intent(getActivity(), MyAddrActivity.class));
            }
        });

        ((TextView) dialogView.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 申请试吃
     * @param tasteId
     */
    private void toTasteOrder(String tasteId,String specialprice) {
        // The extras carry the offer's id and special price to the order screen under the keys
        // "tasteId" and "specialprice".
        Intent intent = new Intent();
        intent.putExtra("tasteId", tasteId);
        intent.putExtra("specialprice",specialprice);
        intent.setClass(getActivity(), TasteOrderActivity.class);
        startActivity(intent);
    }


    /**
     * Used for every empty or failed answer. Besides showing the message, it steps page_num back
     * so the next pull-up repeats the page that gave nothing.
     */
    private void myToast(String message) {
        // The answer may come after the user has left this screen: nothing is left to tell.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInfo.toast.show(message, 500);
                // This runs later on the UI thread, so the decrement can land after another
                // requestData has already read page_num.
                page_num --;
                v.lv_taste_applications.onRefreshComplete();
            }
        });
    }

    //显示进度条
    private void showProDialog() {
        // The dialog is not cancelable, so the user waits until the callback or the parse-failure
        // path dismisses it.
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();

    }

    /**
     * View fields bound from the inflated layout by Handler_Inject.injectOrther.
     */
    class Views {
        @InjectBinder(listeners = OnClick.class,method = "click")
        RelativeLayout rl_back;
        TextView tv_title;
        PullToRefreshListView lv_taste_applications;
    }

    /**
     * Adapter over the very list passed in (applications), so it reflects every addAll or clear
     * made on that list after notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        int id_row_layout;
        LayoutInflater mInflater;
        ArrayList<TastesBean.TasteBean> items;

        public MyAdapter(Context context, int id_row_layout, ArrayList<TastesBean.TasteBean> items) {
            this.id_row_layout = id_row_layout;
            mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(id_row_layout, null);
                holder.iv_taste_pic = (ImageView) convertView.findViewById(R.id.iv_taste_pic);
                holder.tv_taste_title = (TextView) convertView.findViewById(R.id.tv_taste_title);
                holder.tv_taste_content = (TextView) convertView.findViewById(R.id.tv_taste_content);
                holder.btn_apply = (TextView) convertView.findViewById(R.id.btn_apply);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Uses only the first entry's "url" value, prefixed with server_url. When there are no
            // entries, the loader is still called with an empty address so the row's image is
            // bound again.
            if (items.get(position).getUrl()!=null&&items.get(position).getUrl().size()>0) {
                AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + items.get(position).getUrl().get(0).get("url"), holder.iv_taste_pic, AppInfo.displayOption1_1);
            }else{
                AppInfo.imageLoader.displayImage("", holder.iv_taste_pic, AppInfo.displayOption1_1);
            }
            holder.tv_taste_title.setText(items.get(position).getReferencename());

            String content = HtmlUtil.getTextFromHtml(items.get(position).getDescription());
            holder.tv_taste_content.setText(content );
            String btnText;
            if(StringUtils.isEquals("3",items.get(position).getType())){
                btnText = "秒杀";
            }else{
                btnText = "秒杀";
            }
            holder.btn_apply.setText(btnText);
            // The listener is replaced on every bind, so a recycled row's button acts on its
            // current position, not the one it was first created for.
            holder.btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No logged-in user id opens login. A user without a default address ("mailid"
                    // null or empty) gets the add-address dialog. Otherwise the order screen opens
                    // for this row's offer.
                    if (AppInfo.LOGIN_INFO==null||AppInfo.LOGIN_INFO.get("id")==null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }else if(AppInfo.LOGIN_INFO==null||AppInfo.LOGIN_INFO.get("mailid")==null||StringUtils.isEquals("",AppInfo.LOGIN_INFO.get("mailid"))){
                        NoMailIdDialog();
                    }else{
                        toTasteOrder(applications.get(position).getId(),applications.get(position).getSpecialprice());
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iv_taste_pic;
            TextView tv_taste_title;
            TextView tv_taste_content;
            TextView btn_apply;
        }
    }
}
