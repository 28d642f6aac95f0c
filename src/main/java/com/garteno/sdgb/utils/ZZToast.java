/*
 * Wraps one reused Toast so callers can show a centered message either for a normal duration or
 * until told to stop. Passing LENGTH_MAX to myToast or to either show overload starts a loop in
 * showUntilCancel. That loop re-shows the toast every 3000 ms through the shared Handler while
 * mCanceled is false, and stops only after hide() sets the flag back to true.
 */
package com.garteno.sdgb.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.shenghuo.R;

public class ZZToast {
	/**
	 * Sentinel duration: -1 is neither Toast.LENGTH_SHORT nor Toast.LENGTH_LONG, so it selects the
	 * repeat-until-hide() path instead of being passed to setDuration.
	 */
	public static final int LENGTH_MAX = -1;
	private Toast mToast;
	private Handler mHandler;
	/**
	 * True when no repeating loop is active. It starts true so the first LENGTH_MAX call may start
	 * a loop, and a LENGTH_MAX call made while it is false is ignored rather than starting a
	 * second loop.
	 */
	private boolean mCanceled = true;
	private Context mContext;
	
	public ZZToast(Context context)
	{
		// A Handler built this way is bound to the calling thread's Looper, so this constructor
		// must run on a thread that has one, normally the main thread.
		this(context, new Handler());
	}
	/**
	 * handler与主线程的handler保持一致
	 * @param context
	 * @param handler
	 */
	public ZZToast(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
	}
	
	
	public void myToast(String message, int timeSpan)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh custom layout is inflated on every call and replaces the toast's current view,
		// so the message goes into tv_toast rather than through setText.
		View view = inflater.inflate(R.layout.view_toast, null);
		mToast.setView(view);
		TextView tv = (TextView) view.findViewById(R.id.tv_toast);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		tv.setText(message);
		if(timeSpan != LENGTH_MAX)
		{
			mToast.setDuration(timeSpan);
			mToast.show();
		}
		else
		{
			if(mCanceled)
			{
				mToast.setDuration(Toast.LENGTH_LONG);
				mCanceled = false;
				showUntilCancel();
			}
		}
	}
	
	/**
	 * 显示toast
	 * @param msgId
	 * @param timeSpan
	 */
	public void show(int msgId, int timeSpan)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		// Borrows the platform's default toast view so that setText works on mToast again after
		// myToast has swapped in the custom layout.
		View view = toast.getView();
		mToast.setView(view);
		
		mToast.setText(msgId);
		if(timeSpan != LENGTH_MAX)
		{
			mToast.setDuration(timeSpan);
			mToast.show();
		}
		else
		{
			if(mCanceled)
			{
				mToast.setDuration(Toast.LENGTH_LONG);
				mCanceled = false;
				showUntilCancel();
			}
			
		}
	}
	/**
	 * 显示toast
	 * @param msg
	 * @param timeSpan
	 */
	public void show(String msg, int timeSpan)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		View view = toast.getView();
		mToast.setView(view);
		
		mToast.setText(msg);
		if(timeSpan != LENGTH_MAX)
		{
			mToast.setDuration(timeSpan);
			mToast.show();
		}
		else
		{
			if(mCanceled)
			{
				mToast.setDuration(Toast.LENGTH_LONG);
				mCanceled = false;
				showUntilCancel();
			}
		}
	}
	/**
	 * 隐藏toast
	 */
	public void hide()
	{
		
		// The callback already posted still fires once, but it finds mCanceled true and does not
		// show the toast again.
		mToast.cancel();
		mCanceled = true;
	}
	
	public boolean isShowing()
	{
		return !mCanceled;
	}
	
	/**
	 * 一直显示，隐藏时调用hide()
	 */
	private void showUntilCancel()
	{
		if(!mCanceled)
		{
			mToast.show();
			// Reschedules itself every 3000 ms. For example, calling hide() at 7 s ends the loop
			// after shows at 0, 3 and 6 s.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showUntilCancel();
				}
				
			}, 3000L);
		}
	}


}
