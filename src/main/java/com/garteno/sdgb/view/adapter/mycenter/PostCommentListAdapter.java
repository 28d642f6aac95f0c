/*
 * Fills reply rows from the PostAnswerBean list kept in MyBaseAdapter, caches each row's views in
 * a ViewHolder tag, and loads the avatar through the app's shared image loader with
 * displayOptionH.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.sdgb.entity.PostAnswerBean;
import com.garteno.sdgb.utils.chooseimages.adapter.MyBaseAdapter;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;

import java.util.ArrayList;

/**
 * Replies of a forum post: avatar, user name, time and text. Reads the list the caller keeps and
 * changes.
 */
public class PostCommentListAdapter extends MyBaseAdapter<PostAnswerBean> {

	public PostCommentListAdapter(Context mContext, ArrayList<PostAnswerBean> items) {
		super(mContext, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row looks up its views; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_post_comment, null);
			holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field, the image included, is set on each bind, because a recycled row still shows
		// the previous reply until it is overwritten.
		PostAnswerBean bean = mList.get(position);
		// img is the replier's avatar path on the server; none shows the placeholder.
		AppInfo.imageLoader.displayImage(StringUtils.isEmpty(bean.getImg()) ? null : AppInfo.URL.server_url + bean.getImg(),
				holder.iv_1, AppInfo.displayOptionH);
		holder.tv_name.setText(bean.getUsername());
		holder.tv_time.setText(bean.getCreatetime());
		holder.tv_content.setText(bean.getContent());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_1;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
