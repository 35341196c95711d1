/*
 * Month calendar widget: a header with previous and next buttons sits over a ViewPager whose pages
 * are CalendarView instances made by CalendarViewBuilder. Construction runs init, which loads the
 * month names, finds the views, wires the buttons and builds the pager, in that order because each
 * later step uses views found earlier. The field cal holds the shown month; a swipe moves it one
 * month forward or back and reports it to the change listener. Page callbacks update the header
 * text and forward date clicks to the click listener.
 */
package com.renvitix.ad.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.calendar.widget.CalendarView;
import com.example.calendar.widget.CalendarViewPagerLisenter;
import com.example.calendar.widget.CustomViewPagerAdapter;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.constant.CalendarConstant;
import com.renvitix.ad.base.widget.doim.CalendarViewBuilder;
import com.renvitix.ad.base.widget.doim.CustomDate;

public class Calendar extends LinearLayout {

	/**
	 * 切换月份改变当前月份.
	 *
	 */
	public interface CalendarChangeListener {
		void onShowNextMonth(java.util.Calendar cal);

		void onShowPreMonth(java.util.Calendar cal);
	}

	/**
	 * 日历日期点击事件.
	 * 
	 *
	 */
	public interface CalendarClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, CustomDate date);
	}

	private CalendarViewBuilder builder = new CalendarViewBuilder();
	/**
	 * Filled by setViewPager; the same array backs the pager adapter.
	 */
	private CalendarView views[];
	private View mView;
	TextView tvDatetimeShowContainer;
	private View preMonthView;
	private View nextMonthView;
	private ViewPager viewPager;
	private CustomDate mClickDate;
	private CalendarClickListener calClcik;
	private CalendarChangeListener calChange;
	
	String months[] = null;
	
	/**
	 * Number of calendar views the builder is asked to create.
	 */
	int DEFAULT_PAGE_NUM = 3;
	
	/**
	 * Shown month, handed to the builder and changed in place by the swipe callbacks, so
	 * getCurrentCalendar returns this same object, not a snapshot.
	 */
	java.util.Calendar cal = java.util.Calendar.getInstance();

	public Calendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Creates the calendar starting at the time of the given calendar.
	 * 
	 * @param context
	 */
	public Calendar(Context context,java.util.Calendar calendar) {
		super(context,null);
		// Copies only the time, so later changes to cal leave the caller's calendar alone.
		cal.setTime(calendar.getTime());
		init();
	}
	
	public java.util.Calendar getCurrentCalendar(){
		return cal;
	}

	protected void init() {
		doInitData();
		findViewbyId();
		doListeners();
		setViewPager();
	}

	private void doInitData() {
		// Must run before any header update, since setShowDateViewText indexes into this array.
		months = getResources().getStringArray(R.array.months);
	}

	private void findViewbyId() {
		// Inflating with this widget as the root attaches the layout to it, and the returned view
		// is the widget itself.
		mView = View.inflate(getContext(), R.layout.widget_base_calendar, this);
		preMonthView = mView.findViewById(R.id.calendar_pre_month);
		nextMonthView = mView.findViewById(R.id.calendar_next_month);
		tvDatetimeShowContainer = (TextView) mView.findViewById(R.id.calendar_datetime_show_container);
		viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
	}

	@Override
	public View getRootView() {
		return mView;
	}

	private void doListeners() {
		preMonthView.setOnClickListener(monthHandlerClick);
		nextMonthView.setOnClickListener(monthHandlerClick);
	}

	View.OnClickListener monthHandlerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == preMonthView) {
				// The buttons only move the pager one page with animation; cal is not changed
				// here.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			} else if (v == nextMonthView) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		}

	};

	CalendarViewPagerLisenter calendarVPListener;

	private void setViewPager() {
		views = builder.createMassCalendarViews(getContext(), DEFAULT_PAGE_NUM, new CalendarView.CallBack() {

			@Override
			public void changeDate(CustomDate date) {
				setShowDateViewText(date.year, date.month);
			}

			@Override
			public void clickDate(AdapterView<?> parent, View containerView, int position, CustomDate customDate) {
				// The clicked date is stored before it is forwarded, so it is kept even when no
				// click listener is set.
				mClickDate = customDate;
				if (calClcik != null) {
					calClcik.onItemClick(parent, containerView, position, mClickDate);
				}
			}
		}, onCreateCalendarAdapter(), cal);
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(views);
		calendarVPListener = new CalendarViewPagerLisenter(viewPagerAdapter){

			@Override
			public void onSlideLeft() {
				super.onSlideLeft();
				int year = cal.get(java.util.Calendar.YEAR);
				int month = cal.get(java.util.Calendar.MONTH);
				int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
				// December wraps to January of the next year.
				month++;
				if (month > 11) {
					month = 0;
					year++;
				}
				// keep the day within the target month
				cal.set(year, month, 1);
				// Example: from 31 January, cal is set to 1 February and the day becomes min(31,
				// 28) = 28 in a common year, instead of rolling over into March.
				cal.set(java.util.Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
				if(calChange!=null){
					calChange.onShowNextMonth(cal);
				}
			}

			@Override
			public void onSlideRight() {
				super.onSlideRight();
				int year = cal.get(java.util.Calendar.YEAR);
				int month = cal.get(java.util.Calendar.MONTH);
				int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
				month--;
				// January wraps to December of the previous year; the day is clamped the same way,
				// so 31 March becomes 28 or 29 February.
				if (month < 0) {
					month = 11;
					year--;
				}
				// keep the day within the target month
				cal.set(year, month, 1);
				cal.set(java.util.Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
				if(calChange!=null){
					calChange.onShowPreMonth(cal);
				}
			}	
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(CalendarConstant.CURRENT_ITEM);// 设置viewpager的初始项为498，保证用户在未左右滑动的情况下显示正确的天数设置月份。
		// The listener is attached after the first item is set, so that initial setCurrentItem is
		// not reported as a page change.
		viewPager.setOnPageChangeListener(calendarVPListener);
	}
	
	public void loadCustomObject(Object customObject){
		// Stores the object in the builder before asking it to refresh, so the refresh sees the
		// new object.
		builder.setCustomObject(customObject);
		builder.notifyDataSetChanged();
	}
	
	public int getDefaultPagerNum(){
		return DEFAULT_PAGE_NUM;
	}
	
	/**
	 * The default null is passed straight to the builder. Because init runs from the constructor,
	 * an override runs before the subclass's own field initialisers.
	 */
	protected CalendarAdapter onCreateCalendarAdapter(){
		return null;
	}

	public void setShowDateViewText(int year, int month) {
		// Expects month from 1 to 12: month 3 reads months[2], while 0 or 13 throws
		// ArrayIndexOutOfBoundsException.
		tvDatetimeShowContainer.setText(months[month - 1] + " , " + year);
	}

	public void setItemClickListener(CalendarClickListener calClcik) {
		this.calClcik = calClcik;
	}

	public void setCalendarChangeListener(CalendarChangeListener calChange) {
		this.calChange = calChange;
	}

}
