/*
 * Binds picture posts to list rows that show a praise count, a caption cut to 11 characters, the
 * first image and a praise icon, and lets a logged-in user toggle praise on a row. A tap sends an
 * add or remove request through RequestUtil, passing the row position as text. The single
 * MyRequestCallback takes a row index from the second string it receives, flips that post's
 * praised flag, adjusts its count and refreshes the list. The tapped view is held in clickView and
 * stays unclickable until the callback answers.
 */
package com.garteno.sdgb.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteno.sdgb.entity.index.ContentPicBean;
import com.garteno.sdgb.utils.RequestUtil;
import com.garteno.sdgb.utils.common.entity.FailedReason;
import com.garteno.sdgb.utils.common.service.impl.ImageMemoryCache;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.shenghuo.R;

import java.util.ArrayList;

public class PicShowListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ContentPicBean> newsList = new ArrayList<ContentPicBean>();
	/**
	 * Rebuilt on every getView call and only used while a row is being bound.
	 */
	private ViewHolder holder = null;
	private Context mContext;
	RequestUtil ru;
	MyRequestCallback callback;
	/**
	 * Holds the view of the latest tap so the callback can make it clickable again; one field
	 * serves all rows.
	 */
	private View clickView;

	public PicShowListAdapter(Context context, ArrayList<ContentPicBean> newsList) {
		mContext = context;
		mInflater = (LayoutInflater.from(mContext));
		this.newsList = newsList;
		callback = new MyRequestCallback();
		ru = new RequestUtil(mContext);
	}

	public final class ViewHolder {
		public TextView tv_1;// 点赞数字
		public TextView tv_2;// 标题
		public ImageView iv_1;// 图
		public ImageView iv_2;// 图片数量背景图
		public ImageView iv_3;// 点赞图
		public LinearLayout ll_1;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself rather than the post.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, replacing any convertView, so each row gets a fresh
		// holder and fresh listeners.
		holder = null;
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_index_list, null);
			holder.tv_1 = (TextView) convertView.findViewById(com.wash.activity.R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(com.wash.activity.R.id.tv_2);
			holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
			holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
			holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
			convertView.setTag(holder);
		
		holder.iv_2.setVisibility(View.GONE);
		holder.tv_1.setText(newsList.get(position).getPraisenum());
		// A caption longer than 11 characters is cut, e.g. a 15-character caption shows its first
		// 11 plus "..."; null or shorter text is set as is.
		if(newsList.get(position).getContent()!=null&&newsList.get(position).getContent().length()>11){
			holder.tv_2.setText(newsList.get(position).getContent().substring(0, 11)+"...");
		}else{
			holder.tv_2.setText(newsList.get(position).getContent());
		}

		if(newsList.get(position).getUrl()!=null&&newsList.get(position).getUrl().size()>0){
			// Only the first image of a post is shown, its path appended to the server address.
			AppInfo.IMAGE_CACHE.get(AppInfo.URL.server_url+newsList.get(position).getUrl().get(0).getUrl(), holder.iv_1);
			// The listener is installed on the shared cache object, so each bound row replaces the
			// previous one; on success it puts the bitmap into the view the cache hands back, on
			// failure it shows a texture drawable.
			AppInfo.IMAGE_CACHE
			.setOnImageCallbackListener(new ImageMemoryCache.OnImageCallbackListener() {

				@Override
				public void onPreGet(String imageUrl, View view) {

				}

				@Override
				public void onGetSuccess(String imageUrl, Bitmap loadedImage,
						View view, boolean isInCache) {
					if (view != null && loadedImage != null
							&& view instanceof ImageView) {
						final ImageView iv = (ImageView) view;
						iv.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onGetNotInCache(String imageUrl, View view) {

				}

				@Override
				public void onGetFailed(String imageUrl, Bitmap loadedImage,
						View view, FailedReason failedReason) {
					if (view != null && view instanceof ImageView) {
						final ImageView iv = (ImageView) view;
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
						iv.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
					}
				}
			});
		}else{
			// Posts without images show the texture as background.
			holder.iv_1.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		}
		
		// A flag of "1" shows the praised icon and makes the area unclickable; any other value,
		// null included, shows the other icon and allows a tap.
		if(newsList.get(position).getIs_praised()!=null&&newsList.get(position).getIs_praised().equals("1")){
			holder.iv_3.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
			holder.ll_1.setClickable(false);
		}else{
			holder.iv_3.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal);
			holder.ll_1.setClickable(true);
		}
		
	// The click handler reads the row index back from this tag.
	holder.ll_1.setTag(position);
	holder.ll_1.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position=(Integer) v.getTag();
			// Without login info or an id in it, the user is sent to LoginActivity and no request
			// is made.
			if(AppInfo.LOGIN_INFO==null||AppInfo.LOGIN_INFO.get("id")==null){
				mContext.startActivity(new Intent(mContext,LoginActivity.class));
			}else{
				clickView=v;
				// Clickability stays off until either callback method turns it back on, which
				// blocks repeat taps while the request runs.
				v.setClickable(false);
				if(newsList.get(position).getIs_praised()!=null&&"1".equals(newsList.get(position).getIs_praised())){
					ru.deletePraiseRequest(newsList.get(position).getId(), "3", position+"", callback);
				}else{
					ru.addPraiseRequest(newsList.get(position).getId(), "3", position+"", callback);
				}
			}
		}
	});
			
		return convertView;
	}
	
	class MyRequestCallback implements RequestUtil.RequestCallBack{

		@Override
		public void OnSuccess(String... content) {
			// Example: count "5" with flag "1" becomes "4" and "0"; count "5" with any other flag
			// becomes "6" and "1". The count never drops below zero, and Integer.parseInt throws
			// if the stored count is not numeric.
			int praise_num=Integer.parseInt(newsList.get(Integer.parseInt(content[1])).getPraisenum());
			if(newsList.get(Integer.parseInt(content[1])).getIs_praised()!=null&&"1".equals(newsList.get(Integer.parseInt(content[1])).getIs_praised())){
				newsList.get(Integer.parseInt(content[1])).setIs_praised("0");
				if(praise_num>0){
					praise_num--;
				}
			}else{
				newsList.get(Integer.parseInt(content[1])).setIs_praised("1");
				praise_num++;
			}
			newsList.get(Integer.parseInt(content[1])).setPraisenum(String.valueOf(praise_num));
			// Rebinding the rows shows the new count and icon.
			notifyDataSetChanged();
			clickView.setClickable(true);
		}

		@Override
		public void OnFailed(String... content) {
			// On failure the post data stays unchanged; only the tapped view is made clickable
			// again.
			clickView.setClickable(true);
		}
		
	}

}
