/*
 * Lets the user pick a date, and a time when the pattern has one, then returns it formatted in the
 * caller's pattern. The intent supplies default, minimum and maximum values and a pattern, and all
 * of them are parsed with that pattern. Above Honeycomb the DatePicker is hidden and a
 * DateTimeCalendar is added in its place, with its selection kept in calendarTime. The action
 * button builds the result from whichever date and time sources are active and finishes with
 * RESULT_OK under the extra "value".
 */
package com.selsalin.iEmployee.leave.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.NumberPickerHelper;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.iEmployee.emp_entry.adapter.DateTimeCalendarAdapter;
import com.selsalin.iEmployee.emp_entry.widget.DateTimeCalendar;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.doim.CustomDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeActivity extends CustomActionBarActivity{
	
	TextView actionView;
	LinearLayout llContainer;
	DatePicker dp;
	TimePicker tp;
	
	public static final String KEY_DEFALUT_VALUE = "__default_value_";
	public static final String KEY_MIN_VALUE = "__min_value_";
	public static final String KEY_MAX_VALUE = "__max_value_";
	public static final String KEY_PATTERN = "__pattern_";

	String dfValue;
	String minValue;
	String maxValue;
	/**
	 * Pattern used when the intent gives none; it has no hour field, so the screen then offers a
	 * date only.
	 */
	String dfFmt  = "yyyy.MM.dd";
	String fmt = null;
	Date date = null;
	
	Date maxDate;
	Date minDate;
	
	int minMinute = 0;
	int maxMinute = 0;
	
	int minHour = 0;
	int maxHour = 0;
	
	/**
	 * Selected day in milliseconds for calendar mode; it starts at the default date and changes on
	 * each accepted tap.
	 */
	Long calendarTime = 0L;

	NumberPickerHelper nph = null;
	
	DateTimeCalendar calendar;
	
	@Override
	protected void doView() {
		setContentView(R.layout.activity_leave_datetime);
		actionView = (TextView)findViewById(R.id.action_1);
		llContainer = (LinearLayout)findViewById(R.id.container);
		dp = (DatePicker)findViewById(R.id.datetime_datepicker);
		tp = (TimePicker)findViewById(R.id.datetime_timepicker);
		// Decided in doView so that doHandler can choose the date source from the picker's
		// visibility.
		if(DeviceHelper.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB)
			dp.setVisibility(View.GONE);
	}

	@Override
	protected void doHandler() {
		actionView.setText($res.getString(R.string.sure));
		actionView.setOnClickListener(actionViewClick);
		tp.setIs24HourView(true);
		dfValue = $bundle.getString(KEY_DEFALUT_VALUE);
		minValue = $bundle.getString(KEY_MIN_VALUE);
		maxValue = $bundle.getString(KEY_MAX_VALUE);
		fmt = $bundle.getString(KEY_PATTERN);
		if(ObjectUtil.isEmpty(fmt)) fmt = dfFmt;
		try {
			// A parse failure jumps to the catch: the date becomes the current time, and any bound
			// after the failing value stays unset.
			date = ObjectUtil.isEmpty(dfValue)? DateUtil.getTime() : DateUtil.s2d(dfValue, fmt);
			if(!ObjectUtil.isEmpty(minValue)) minDate = DateUtil.s2d(minValue, fmt);
			if(!ObjectUtil.isEmpty(maxValue)) maxDate = DateUtil.s2d(maxValue, fmt);
		} catch (ParseException e) {
			date = new Date();
		}
		if(date != null){
			// Date counts years from 1900, hence the +1900; the month stays zero-based, as
			// DatePicker expects.
			if(dp.getVisibility() != View.GONE)
				dp.updateDate(date.getYear()+1900, date.getMonth(), date.getDate());
			else{
				calendarTime = date.getTime();
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				calendar = new DateTimeCalendar($context, c);
				calendar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				llContainer.addView(calendar);
				calendar.setItemClickListener(new com.renvitix.ad.base.widget.Calendar.CalendarClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View containerView, int position, CustomDate date) {
						DateTimeCalendarAdapter adapter = (DateTimeCalendarAdapter)parent.getAdapter();
						// Only dates that the adapter's isSameMonth accepts update the highlighted
						// cell, the selected day and calendarTime; other taps change nothing.
						if(adapter.isSameMonth(date.toDate())){
							CalendarAdapter.ViewHolder vh = (CalendarAdapter.ViewHolder)containerView.getTag();
							adapter.setSelectViewHolder(vh, date.toDate());
							adapter.setSelectedDay(date.toDate());
							calendarTime = date.toDate().getTime();
						}
					}
				});
			}
		}
		// A pattern such as "yyyy.MM.dd HH:mm" turns on the time part, while "yyyy.MM.dd" hides
		// the time picker and leaves nph null.
		if(fmt.contains("HH") || fmt.contains("hh")){
			nph = NumberPickerHelper.newInstance();
			nph.setMinuteSpinnerInterval(tp);
			nph.setOnTimeChangedListener(tpTimeChangedListener);
			if(date != null){
				// Failures while setting the initial time are swallowed, and the picker keeps its
				// own time. nph gets the hour too, as the picker reports no change when it already
				// shows that hour.
				try{
					if(tp.getVisibility() == View.VISIBLE)
						tp.setCurrentHour(date.getHours());
					nph.setCurrentHour(date.getHours());
					nph.setCurrentMinute(date.getMinutes());
				}catch(Exception e){}
			}
			// Only the time of day is taken from each bound here; the date part is compared
			// against the chosen day later with isSameDay.
			if(minDate != null){
				minMinute = minDate.getMinutes();
				minHour = minDate.getHours();
			}
			if(maxDate != null){
				maxMinute = maxDate.getMinutes();
				maxHour = maxDate.getHours();
			}
		}else
			tp.setVisibility(View.GONE);
		// DatePicker limits apply only in picker mode; in calendar mode the days themselves are
		// not bounded, only the times on the bound days.
		if(calendar == null){
			if(minDate != null) dp.setMinDate(minDate.getTime());
			if(maxDate != null) dp.setMaxDate(maxDate.getTime());
		}
	}
	
	View.OnClickListener actionViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Formatting with fmt drops fields the pattern lacks, so a date-only pattern returns
			// just the day even though an hour and minute are passed in.
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			if(calendar != null){
				Date d = new Date(calendarTime);
				// i2d takes a 1900-based year and a zero-based month, like the DatePicker values
				// below; without a helper, the TimePicker's own hour and minute are read.
				data.putExtra("value", DateUtil.d2s(DateUtil.i2d(d.getYear() + 1900, d.getMonth(), d.getDate(), 
						nph == null ? tp.getCurrentHour() : nph.getCurrentHour(), 
						nph == null ? tp.getCurrentMinute() : nph.getCurrentMinute(), 0), sdf));
			}else
				data.putExtra("value", DateUtil.d2s(DateUtil.i2d(dp.getYear(), 
						dp.getMonth(), dp.getDayOfMonth(), 
						nph == null ? tp.getCurrentHour() : nph.getCurrentHour(),
						nph == null ? tp.getCurrentMinute() : nph.getCurrentMinute(), 0), sdf));
			setResult(RESULT_OK, data);
			finish();
		}
	};

	CalendarView.OnDateChangeListener calendarDateChange = new CalendarView.OnDateChangeListener() {
		@Override
		public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
			calendarTime = DateUtil.i2d(year, month, dayOfMonth).getTime();
			setTitle(DateUtil.l2s(calendarTime, "yyyy.MM.dd"));
		}
	};

	NumberPickerHelper.OnTimeChangedListener tpTimeChangedListener = new NumberPickerHelper.OnTimeChangedListener() {
		Date currentDate = null;
		@Override
		public void onTimeChanged(int hourOfDay, int position, String[] minuts, int[] values) {
			// The minute arrives as a position in the helper's values array and is mapped back to
			// the minute itself.
			int minute = values[position];
		// The day is taken from whichever date source is active, so the bounds check uses the day
		// currently selected.
		if(calendar == null)
			currentDate = DateUtil.i2d(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		else
			currentDate = new Date(calendarTime);
		// 选中日期与最小/最大日期同一天时,限制可选时间
		if(minDate != null && DateUtil.isSameDay(minDate, currentDate) && (hourOfDay < minHour || hourOfDay == minHour && minute < minMinute)){
			// The hour is raised to minHour, but the minute only when it is below minMinute. With
			// a minimum of 09:30, choosing 08:15 or 09:15 gives 09:30 and 08:45 gives 09:45. The
			// maximum branch works the same way downwards.
			nph.setCurrentHour(minHour);
			if(minute < minMinute)
				nph.setCurrentMinute(minMinute);
		}else if(maxDate != null && DateUtil.isSameDay(maxDate, currentDate) && (hourOfDay > maxHour || hourOfDay == maxHour && minute > maxMinute)){
			nph.setCurrentHour(maxHour);
			if(minute > maxMinute){
				nph.setCurrentMinute(maxMinute);
			}
		}
		}
	};

	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		cabo.setResId(R.layout.actionbar_common_left_btn1);
		return super.onCreateCustomActionBar(cabo);
	}
}
