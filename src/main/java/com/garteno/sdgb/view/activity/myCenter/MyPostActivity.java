/*
 * Loads the logged-in user's posts page by page into postList, which PostAdapter renders, and lets
 * the user open, edit or delete them. Each request builds its own MyCallBack, whose callBack ends
 * the loading dialog and the refresh animation and then posts the response on the EventBus as a
 * RequestEntityFragmentEntity. onEventMainThread is subscribed only between onResume and onPause,
 * and it tells list answers from delete answers by their key. page holds the number the next list
 * request sends. refreshList resets page and empties the list, and both onResume and a successful
 * delete call it.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.garteno.sdgb.entity.PostListBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.social.PostBean;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.AddPostActivity;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.PostInfoActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的帖子: the logged-in user's posts (getBbs.do with isAll 0), paged by pulling; a row opens
 * PostInfoActivity, a long press edits (AddPostActivity with "postid") or deletes the post (deleteBbs.do).
 */
@InjectLayer(R.layout.ac_my_post)
public class MyPostActivity extends BaseActivity {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Posts shown, in the order the server sends them, appended page after page; only refreshList
     * clears it. The adapter reads it directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<PostBean> postList;
    private PostAdapter postAdapter;
    /**
     * Page the next requestList sends, starting at 1. requestList raises it before the answer
     * comes, so sending page 1 leaves 2 here.
     */
    private int page = 1;

    @InjectInit
    private void init() {
        v.tv_title.setText("我的帖子");
        v.tv_loginstate.setVisibility(View.GONE);
        postList = new ArrayList<PostBean>();
        postAdapter = new PostAdapter(this);
        // The adapter goes on the inner ListView, which also holds the pull-to-refresh header;
        // that header shifts list positions by one.
        ListView listView = v.lv_posts.getRefreshableView();
        listView.setAdapter(postAdapter);
        // Pulling down reloads from page 1; pulling up asks for the page after the last one
        // requested.
        v.lv_posts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list view has a pull-to-refresh header at position 0
                Intent intent = new Intent(MyPostActivity.this, PostInfoActivity.class);
                intent.putExtra("bbsid", postList.get(position - 1).getId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the first post, index 0 of postList, as in the row click.
                final String bbsid = postList.get(position - 1).getId();
                // Three choices: 删除 sends the delete request, 修改 opens the post editor with the id
                // as postid, and 取消 only closes the dialog.
                new AlertDialog.Builder(MyPostActivity.this).setMessage("确定删除该帖子？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestDelete(bbsid);
                            }
                        }).setNeutralButton("修改", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MyPostActivity.this, AddPostActivity.class).putExtra("postid", bbsid));
                            }
                        }).setNegativeButton("取消", null).show();
                return true;
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * The rows are cleared and the adapter notified before the request, so the old posts are gone
     * while the first page loads; the answer then appends page 1 to an empty list.
     */
    private void refreshList() {
        page = 1;
        postList.clear();
        postAdapter.notifyDataSetChanged();
        requestList();
    }

    /**
     * 我的帖子列表（990024）
     */
    private void requestList() {
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_POST_ALL);
        config_info.setTimeout(20000);
        // Example: the first call after refreshList sends page=1, the login id as userid and
        // isAll=0, then page becomes 2; a pull-up then asks for page 2.
        LinkedHashMap<String, String> params_info = new LinkedHashMap<String, String>();
        params_info.put("page", "" + page);
        params_info.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params_info.put("isAll", "0");
        page++;
        DialogUtil.showLoading(this);
        FastHttpHander.ajax(AppInfo.URL.mycenter_postListAll, params_info, config_info, new MyCallBack());
    }

    /**
     * 删除帖子（990026）
     */
    private void requestDelete(String bbsid) {
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_POST_DEL);
        config_info.setTimeout(20000);
        // The session id goes as a JSESSIONID cookie only when the login info holds one; without
        // it the request carries no cookie header.
        if (AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid"));
            config_info.setHead(head);
        }
        LinkedHashMap<String, String> params_info = new LinkedHashMap<String, String>();
        params_info.put("bbsid", bbsid);
        params_info.put("userid", AppInfo.LOGIN_INFO.get("id"));
        DialogUtil.showLoading(this);
        FastHttpHander.ajax(AppInfo.URL.mycenter_postDelete, params_info, config_info, new MyCallBack());
    }

    class MyCallBack implements AjaxTimeCallBack {
        private int count = 0;

        @Override
        public void callBack(ResponseEntity status) {
            DialogUtil.dismissLoading();
            v.lv_posts.onRefreshComplete();
            // Status 1 is only toasted as a failed request; any other status goes to
            // onEventMainThread, which acts on status 0 alone.
            if (status.getStatus() == 1) {
                AppInfo.toast.show("请求失败", 500);
            } else {
                RequestEntityFragmentEntity entity = new RequestEntityFragmentEntity();
                entity.setResponseEntity(status);
                eventBus.post(entity);
            }
        }

        @Override
        public boolean getIsContinue() {
            // Returns true on the first call only: count goes from 0 to 1 and the test sees 0;
            // later calls see 1 or more and get false.
            return count++ == 0;
        }
    }

    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        ResponseEntity r = requestEntityFragmentEntity.getResponseEntity();
        // Nothing is done for a missing response, a status other than 0, no body, or an empty JSON
        // object.
        if (r == null || r.getStatus() != 0 || r.getContentAsString() == null || r.getContentAsString().equals("{}")) {
            return;
        }
        Gson gson = new Gson();
        if (r.getKey() == AppInfo.KEY.KEY_MyCENTER_POST_ALL) {
            PostListBean bean = gson.fromJson(r.getContentAsString(), PostListBean.class);
            // An empty or missing bbsList means the list has run past its last page. page has
            // still been raised, so another pull-up asks for the page after that.
            if (bean != null && bean.getBbsList() != null && bean.getBbsList().size() > 0) {
                postList.addAll(bean.getBbsList());
                postAdapter.notifyDataSetChanged();
            } else {
                AppInfo.toast.show("没有更多的帖子了", 500);
            }
        } else if (r.getKey() == AppInfo.KEY.KEY_MyCENTER_POST_DEL) {
            CommonBackBean commonBackBean = gson.fromJson(r.getContentAsString(), CommonBackBean.class);
            // Code "0" means the post was deleted, and the list reloads from page 1 so the removed
            // post leaves it. Any other code shows the server's message, or the text null when it
            // sends none.
            if ("0".equals(commonBackBean.getCode())) {
                AppInfo.toast.show("删除成功", 500);
                refreshList();
            } else {
                AppInfo.toast.show("" + commonBackBean.getMessage(), 500);
            }
        }
    }

    @Override
    public void onResume() {
        // The activity registers before super.onResume and reloads after it, so the answers to the
        // reload are received. Every return to this screen shows the posts fresh.
        eventBus.register(this);
        super.onResume();
        refreshList();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The activity is unregistered while paused, so answers that arrive while another screen
        // is in front are not handled here.
        eventBus.unregister(this);
        super.onPause();
    }

    class PostAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        PostAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return postList.size();
        }

        @Override
        public Object getItem(int position) {
            return postList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Set-up done once per inflated row: the avatar, the badge and the user row stay
                // hidden, and recycled rows keep that state.
                convertView = mInflater.inflate(R.layout.adapter_forum, null);
                convertView.findViewById(R.id.iv_user_head).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_jing).setVisibility(View.GONE);
                convertView.findViewById(R.id.rl_users).setVisibility(View.GONE);
            }
            // Text fields are set again on each bind because convertView may still show another
            // post; the photo count is the size of imgList, or 0 when it is null.
            PostBean post = postList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(post.getUsername());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(post.getCreatetime());
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(post.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(post.getContent());
            ((TextView) convertView.findViewById(R.id.tv_photo_count)).setText(
                    (post.getImgList() == null ? 0 : post.getImgList().size()) + "");
            ((TextView) convertView.findViewById(R.id.tv_reply_count)).setText(post.getAnswer_num());
            // The three photo views are hidden on every bind, so no row shows images; only the
            // count says how many there are.
            convertView.findViewById(R.id.iv_photo_1).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_photo_2).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_photo_3).setVisibility(View.GONE);
            return convertView;
        }
    }

    class Views {
        TextView tv_title, tv_loginstate;
        PullToRefreshListView lv_posts;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
    }
}
