package com.github.jeremiemartinez.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Date;

/**
 * Stand-in for RefreshListView (com.github.jeremiemartinez:refreshlistview), a pull-to-refresh
 * ListView that no registry here serves. Pulling down while the list is at its top calls the
 * refresh listener once, until finishRefreshing(). It adds no header rows, so item positions are
 * the adapter's.
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshListView listView);
	}

	private static final float PULL_DP = 60;

	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private float downY = -1;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** The library shows the last refresh date in its pull header; this one has no header. */
	public void setEnabledDate(boolean enabled, Date date) {
	}

	public void finishRefreshing() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (downY >= 0 && ev.getY() - downY > pull && !refreshing && refreshListener != null) {
				refreshing = true;
				refreshListener.onRefresh(this);
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}
}
