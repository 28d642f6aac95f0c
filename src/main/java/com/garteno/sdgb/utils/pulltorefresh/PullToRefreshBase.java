package com.garteno.sdgb.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a refreshable view with a header above it and a footer below.
 * Dragging down while the view is at its top opens the header; dragging up while it is at its
 * end opens the footer. Released past the threshold, the header or footer stays open showing
 * its refreshing label and the listener is called, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	T mRefreshableView;
	final LoadingLayout mHeaderLayout;
	final LoadingLayout mFooterLayout;
	private OnRefreshListener2<T> mOnRefreshListener;
	private final int mTouchSlop;
	private final int mThreshold;
	private float mDownY;
	private LoadingLayout mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, mThreshold, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, mThreshold, "上拉加载", "松开加载", "正在加载...");
		// The refreshable view takes the XML attributes meant for it (divider, numColumns...);
		// id, background, padding and visibility stay with this outer view.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setBackground(null);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setVisibility(View.VISIBLE);
		addHeaderLayout(mHeaderLayout);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a drag down pulls the header. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its end, so a drag up pulls the footer. */
	protected abstract boolean isReadyForPullEnd();

	/** Places the header above the refreshable view; a ListView takes it as its header row. */
	protected void addHeaderLayout(View header) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** includeStart: the header's labels; includeEnd: the footer's labels. */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) mHeaderLayout.mPullLabel = label;
				if (includeEnd) mFooterLayout.mPullLabel = label;
				updateLabels();
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) mHeaderLayout.mRefreshingLabel = label;
				if (includeEnd) mFooterLayout.mRefreshingLabel = label;
				updateLabels();
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) mHeaderLayout.mReleaseLabel = label;
				if (includeEnd) mFooterLayout.mReleaseLabel = label;
				updateLabels();
			}
		};
	}

	private void updateLabels() {
		mHeaderLayout.setPullHeight(mHeaderLayout.mHeight, mHeaderLayout.mRefreshing);
		mFooterLayout.setPullHeight(mFooterLayout.mHeight, mFooterLayout.mRefreshing);
	}

	/** Closes the header and footer; the next pull may start a refresh again. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		mHeaderLayout.setPullHeight(0, false);
		mFooterLayout.setPullHeight(0, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY() - mDownY);
			break;
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			return !mRefreshing && (isReadyForPullStart() || isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY() - mDownY);
			if (mPulling != null) {
				float dy = mPulling == mHeaderLayout ? ev.getY() - mDownY : mDownY - ev.getY();
				mPulling.setPullHeight((int) (Math.max(0, dy) / FRICTION), false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != null) {
				LoadingLayout pulled = mPulling;
				mPulling = null;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled.mHeight >= mThreshold) {
					mRefreshing = true;
					pulled.setPullHeight(mThreshold, true);
					if (mOnRefreshListener != null) {
						if (pulled == mHeaderLayout) {
							mOnRefreshListener.onPullDownToRefresh(this);
						} else {
							mOnRefreshListener.onPullUpToRefresh(this);
						}
					}
				} else {
					pulled.setPullHeight(0, false);
				}
			}
			return true;
		}
		return false;
	}

	private void startPull(float dy) {
		if (mPulling != null || mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && isReadyForPullStart()) {
			mPulling = mHeaderLayout;
		} else if (dy < 0 && isReadyForPullEnd()) {
			mPulling = mFooterLayout;
		}
	}

	static boolean isListAtStart(AbsListView list) {
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	static boolean isListAtEnd(AbsListView list) {
		int n = list.getChildCount();
		return n == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	/** The header or footer: a label whose height follows the pull. */
	static class LoadingLayout extends TextView {

		CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
		int mHeight;
		boolean mRefreshing;
		private final int mThreshold;

		LoadingLayout(Context context, int threshold, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			mThreshold = threshold;
			mPullLabel = pull;
			mReleaseLabel = release;
			mRefreshingLabel = refreshing;
			setGravity(Gravity.CENTER);
			setText(pull);
		}

		void setPullHeight(int height, boolean refreshing) {
			mRefreshing = refreshing;
			setText(refreshing ? mRefreshingLabel : height >= mThreshold ? mReleaseLabel : mPullLabel);
			if (height != mHeight) {
				mHeight = height;
				requestLayout();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
		}
	}
}
