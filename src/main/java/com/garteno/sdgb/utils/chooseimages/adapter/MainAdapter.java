/*
 * Binds a list of Photo items into fixed-size cells of an AbsListView, each with an image and a
 * delete area. Images are loaded through AppInfo.imageLoader from a file URI or from the server
 * URL, chosen by the item's type, with no memory or disk caching. Taps on the delete area go to
 * the PhotoCallBack with the row position and 0 for type "0" or 1 for any other type. Removing the
 * item is left to the caller.
 */
package com.garteno.sdgb.utils.chooseimages.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.navisdk.R;
import com.garteno.sdgb.utils.chooseimages.bean.Photo;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MainAdapter extends MyBaseAdapter<Photo>{

	private PhotoCallBack callback;
	private DisplayImageOptions options;
	/**
	 * Cell width in pixels; the cell height is derived from it at a 4:3 width-to-height ratio.
	 */
	private int width;
	public MainAdapter(Context context, List<Photo> mList,
			PhotoCallBack callback,int width) {
		super(context, mList);
		this.callback = callback;
		// RGB_565 uses two bytes per pixel. One drawable is shown while loading, for an empty URI
		// and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_ic_turn_branch_right)
		.showImageOnFail(R.drawable.nsdk_drawable_rg_ic_turn_branch_right)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.showImageOnLoading(R.drawable.nsdk_drawable_rg_ic_turn_branch_right)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.width = width;
	}

	
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(com.garteno.shenghuo.R.layout.item_photo, null);
			// Integer division runs before the multiplication, so width 100 gives 25*3 = 75, and
			// width 102 also gives 75.
			AbsListView.LayoutParams mlay = new AbsListView.LayoutParams(width,width/4*3);
			mlay.height = width/4*3;
			mlay.width = width;
			convertView.setLayoutParams(mlay);
			holder.iv_photo = (ImageView) convertView.findViewById(com.garteno.shenghuo.R.id.iv_photo);
			// The image view gets the same width and height as the cell so the picture fills it.
			holder.iv_photo.getLayoutParams().height = width/4*3;
			holder.iv_photo.getLayoutParams().width = width;
			holder.iv_delete =(ImageView) convertView.findViewById(com.garteno.shenghuo.R.id.iv_delete);
			holder.ll_delete = (LinearLayout) convertView.findViewById(com.garteno.shenghuo.R.id.ll_delete);


			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored as a tag and read back at click time because a recycled view is
		// rebound to other positions. The listener is replaced on each bind.
		holder.ll_delete.setTag(position);
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				if(StringUtils.isEquals("0", mList.get(index).type))
					callback.callback(index,0);
				else
					callback.callback(index,1);
			}
		});
		if ((mList != null) & (mList.size() > position)) {
			// type "0" is a local file, anything else is a path on the server
			if(StringUtils.isEquals("0", mList.get(position).type))
				AppInfo.imageLoader.displayImage("file:///"+mList.get(position).imgPath, holder.iv_photo, options);
			else {
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url+mList.get(position).imgPath, holder.iv_photo, options);
			}
		} else {
			// An empty URI makes the loader show the showImageForEmptyUri drawable.
			AppInfo.imageLoader.displayImage("", holder.iv_photo, options);
		}
		System.out.println("photoUrl "+position+" : "+ mList.get(position).imgPath);
		return convertView;
	}
	
	/**
	 * Holds the child views of one cell in the convertView tag so that recycled cells skip
	 * findViewById.
	 */
	public final class ViewHolder{
		public ImageView iv_photo;
		public ImageView iv_delete;
		public LinearLayout ll_delete;
	}
	public interface PhotoCallBack{
		public void callback(int postion,int type);
	}
}
