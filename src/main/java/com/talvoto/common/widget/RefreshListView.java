/*
 * Tracks each gesture from downY, turns half the downward drag into the header's top padding while
 * the list is at its top, and on release either starts a refresh or hides the header again. The
 * refreshing flag blocks further pulls until hideHeaderView clears it.
 */
package com.talvoto.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose top row is a hidden header. Pulling the list down from its top shows it, and
 * letting go once it is fully out starts OnDownPullRefresh.doLoad; hideHeaderView ends the
 * refresh.
 */
public class RefreshListView extends ListView {

	public interface OnDownPullRefresh {
		void doLoad();
	}

	private TextView headerView;

	/**
	 * Full measured height including both paddings; a release after pulling this far starts the
	 * refresh.
	 */
	private int headerHeight;

	private int headerPadding;

	/**
	 * -1 means the current gesture has no start point yet.
	 */
	private float downY = -1;

	private boolean refreshing = false;

	private OnDownPullRefresh onDownPullRefresh;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerPadding = (int) (16 * getResources().getDisplayMetrics().density);
		headerView.setPadding(0, headerPadding, 0, headerPadding);
		headerView.setGravity(Gravity.CENTER);
		headerView.setText("下拉刷新");
		// Measuring with unspecified specs gives the height before any layout.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		setHeaderTop(-headerHeight);
	}

	public void setOnDownPullRefresh(OnDownPullRefresh onDownPullRefresh) {
		this.onDownPullRefresh = onDownPullRefresh;
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public void hideHeaderView() {
		refreshing = false;
		headerView.setText("下拉刷新");
		setHeaderTop(-headerHeight);
	}

	/**
	 * top 0 shows the whole header, -headerHeight none of it.
	 */
	private void setHeaderTop(int top) {
		// With density 1.5 and a 32px text line, headerPadding is 24 and headerHeight 80; top -80
		// gives top padding -56 and a total height of 0.
		headerView.setPadding(0, top + headerPadding, 0, headerPadding);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				// A move without a recorded down starts the gesture here.
				downY = ev.getY();
			}
			// Halving makes the header lag the finger: a 200px drag gives 100, past an 80px
			// header, so the text asks for release.
			float pulled = (ev.getY() - downY) / 2;
			if (!refreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
				setHeaderTop((int) pulled - headerHeight);
				headerView.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
				// Consuming the move keeps the list from scrolling while the header follows the
				// finger.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Same half-drag threshold as on move; a cancel that ends past it also starts the
			// refresh.
			if (!refreshing && downY >= 0 && (ev.getY() - downY) / 2 >= headerHeight && getFirstVisiblePosition() == 0) {
				refreshing = true;
				headerView.setText("正在刷新...");
				setHeaderTop(0);
				if (onDownPullRefresh != null) {
					onDownPullRefresh.doLoad();
				}
			} else if (!refreshing) {
				setHeaderTop(-headerHeight);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
