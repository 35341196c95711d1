/*
 * A month-grid calendar widget that inflates a GridView and keeps the shown year, month and day in
 * a static CustomDate that every instance shares. Each month step rebuilds currentCal from that
 * date, reports it through CallBack.changeDate and hands currentCal to the CalendarAdapter.
 * Tapping a cell turns the adapter's Date item into a CustomDate, stores it as the shared date and
 * reports it through CallBack.clickDate. The constructors set the callback, adapter and calendar
 * before calling init, because init reads them.
 */
package com.example.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renvitix.ad.base.widget.R;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.doim.CustomDate;
import com.renvitix.ad.base.widget.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout {
	CalendarAdapter adapter;
	private GridView mGridView;
	/**
	 * Static, so a click or month step in one CalendarView changes the date that every other
	 * instance starts from.
	 */
	private static CustomDate customDate;

	private Calendar currentCal = Calendar.getInstance();
	private CallBack mCallBack;
	Calendar calendar;
	AdapterView.OnItemClickListener gridViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> apapterView, View containerView,
				int position, long id) {
			Date date = (Date) apapterView.getItemAtPosition(position);
			// Date.getYear counts from 1900 and getMonth from 0, so an item for 5 March 2021
			// becomes CustomDate(2021, 3, 5).
			CustomDate c = new CustomDate(date.getYear() + 1900,date.getMonth() + 1,
					date.getDate());
			// Storing the clicked date makes the next preMonth or nextMonth step from it.
			customDate = c;
			if (mCallBack != null) {
				mCallBack.clickDate(apapterView, containerView, position, c);
			}
		}
	};

	public interface CallBack {

		public void clickDate(AdapterView<?> apapterView, View containerView,
				int position, CustomDate customDate);

		public void changeDate(CustomDate customDate);
	}

	public CalendarView(Context context) {
		super(context);
		init(context);
	}
	
	public CalendarView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		mCallBack = callBack;
		init(context);
	}

	public CalendarView(Context context, CallBack callBack,
			CalendarAdapter adapter) {
		super(context);
		mCallBack = callBack;
		this.adapter = adapter;
		init(context);
	}
	
	public CalendarView(Context context, CallBack callBack,
			CalendarAdapter adapter,Calendar calendar) {
		super(context);
		mCallBack = callBack;
		this.adapter = adapter;
		this.calendar = calendar;
		init(context);
	}
	/**
	 * 载入控件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		View mView = View.inflate(context,R.layout.widget_base_calendar_gridview,this);
		mGridView = (GridView) mView.findViewById(R.id.widget_base_calendar_gridview_container);
		// Calendar.MONTH is zero-based, so it is raised by one here and lowered by one again when
		// it is written back below.
		if(calendar==null){
			customDate = new CustomDate();
		}else{
			int year=calendar.get(Calendar.YEAR);
			int month=calendar.get(Calendar.MONTH)+1;
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			customDate = new CustomDate(year,month,day);
		}
		mGridView.setOnItemClickListener(gridViewItemClick);
		//--------------------赋予当前日期值------------------------
		if(calendar==null) calendar=Calendar.getInstance();
		// Copies customDate back into calendar so that the adapter is built or refilled with that
		// same date.
		calendar.set(Calendar.DATE, customDate.day);
		calendar.set(Calendar.MONTH, customDate.month-1);
		calendar.set(Calendar.YEAR, customDate.year);
		if (adapter == null) {
			adapter = new CalendarAdapter(context,calendar);
			mGridView.setAdapter(adapter);
		} else {
			int year=calendar.get(Calendar.YEAR);
			int month=calendar.get(Calendar.MONTH)+1;
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			customDate = new CustomDate(year,month,day);
			adapter.reInitData(calendar);
			setAdapter(adapter);
		}
	}

	public void setAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
		mGridView.setAdapter(this.adapter);
	}

	/**
	 * Stepping back from January wraps the year, so month 1 of 2020 becomes month 12 of 2019.
	 */
	public void preMonth() {
		customDate.month--;
		if (customDate.month < 1) {
			customDate.month = 12;
			customDate.year--;
		}
		setCurrentCal();
	}

	public void nextMonth() {
		customDate.month++;
		if (customDate.month > 12) {
			customDate.month = 1;
			customDate.year++;
		}
		setCurrentCal();
	}
	
	public void currentMonth(){
		setCurrentCal();
	}

	private void setCurrentCal() {
		// Only currentCal gets the clamped day, and customDate.day is left as it is. Starting on
		// the 31st, a step into a 30-day month shows day 30, and a further step into a 31-day
		// month shows day 31 again.
		int dayNum = DateUtil.getMonthDays(customDate.year,customDate.month);
		currentCal.set(Calendar.DAY_OF_MONTH, customDate.day > dayNum ? dayNum
				: customDate.day);
		currentCal.set(Calendar.MONTH, customDate.month - 1);
		currentCal.set(Calendar.YEAR, customDate.year);
		// Listeners hear of the change before the adapter redraws from currentCal.
		fireChangeDate();
		adapter.notifyDataSetChanged(currentCal);
		invalidate();
	}

	public void fireChangeDate() {
		if (mCallBack != null) {
			mCallBack.changeDate(customDate);
		}
	}

	/**
	 * 翻到下一个月
	 */
	public void rightSilde() {
		 nextMonth();
	}

	/**
	 * 翻到上一个月
	 */
	public void leftSilde() {
		 preMonth();
	}
	
	/**
	 * init always sets adapter, so this works on any constructed view.
	 */
	public void setCustomObject(Object customObject){
		adapter.setCustomObject(customObject);
	}
}
