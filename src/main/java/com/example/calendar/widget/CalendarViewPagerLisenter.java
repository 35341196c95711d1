/*
 * Turns each ViewPager page change into a one-month step: onPageSelected compares the new position
 * with the last one seen and calls onSlideLeft or onSlideRight, which find the shown CalendarView
 * by the same position % length rule the adapter uses.
 */
package com.example.calendar.widget;

import android.support.v4.view.ViewPager;

import com.renvitix.ad.base.widget.constant.CalendarConstant;

/**
 * Moves the calendar page that comes into view one month on or back.
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {

	/**
	 * The first selected position is compared with this value, so it has to start at the pager's
	 * initial item; an equal position changes nothing.
	 */
	private int mCurrIndex = CalendarConstant.CURRENT_ITEM;
	private CalendarView[] mShowViews;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> viewAdapter) {
		super();
		this.mShowViews = viewAdapter.getAllItems();
	}

	@Override
	public void onPageSelected(int position) {
		if (position > mCurrIndex) {
			mCurrIndex = position;
			onSlideLeft();
		} else if (position < mCurrIndex) {
			mCurrIndex = position;
			onSlideRight();
		}
	}

	/**
	 * Swiped to the left: the next month.
	 */
	public void onSlideLeft() {
		// With 3 views, position 1001 gives index 2, the view the adapter placed there.
		mShowViews[mCurrIndex % mShowViews.length].rightSilde();
	}

	/**
	 * Swiped to the right: the previous month.
	 */
	public void onSlideRight() {
		mShowViews[mCurrIndex % mShowViews.length].leftSilde();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
