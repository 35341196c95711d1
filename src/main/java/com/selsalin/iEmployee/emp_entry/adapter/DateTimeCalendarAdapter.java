/*
 * Draws each day cell of a month calendar and tracks the selected day through static state on
 * DateTimeCalendar: selectedCal and the viewHolders list. doViewHandler resets a reused holder,
 * colours the number by whether the day is in the shown month, rings today, and fills and records
 * the selected day. setSelectViewHolder clears every recorded holder and highlights a new one, so
 * the highlight moves without rebinding the grid. isSelectedDay falls back to the current calendar
 * when nothing has been selected yet.
 */
package com.selsalin.iEmployee.emp_entry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsalin.R;
import com.selsalin.iEmployee.emp_entry.widget.DateTimeCalendar;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.util.GregorianUtil;
import com.renvitix.ad.base.widget.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class DateTimeCalendarAdapter extends CalendarAdapter {

	public DateTimeCalendarAdapter(Context context) {
		super(context);
	}
	

	@Override
	public void doViewHandler(ViewHolder viewHolder, int position,
			View convertView, ViewGroup parent) {
	
		Date date = getItem(position);
		// 初始化状态
		viewHolder.tvDay.setText(null);
		viewHolder.tvDay.setTextColor(getContext().getResources().getColor(
				android.R.color.transparent));
		viewHolder.tvDay.setBackgroundDrawable(null);
		viewHolder.tvDes.setText(null);
		viewHolder.tvDes.setTextColor(getContext().getResources().getColor(
				android.R.color.transparent));
		// 设置数字

		viewHolder.tvDay.setTextColor(getContext()
				.getResources()
				.getColor(
						isSameMonth(date) ? R.color.datetime_calendar_current_month
								: R.color.datetime_calendar_another_month));
		// 如果是当前时间
		if (isCurrentDay(date)) {
			// 设置背景颜色
			viewHolder.tvDay.setBackgroundDrawable(getContext().getResources()
					.getDrawable(R.drawable.shape_hollow_round));
		}
		//当前选择的
		if (isSelectedDay(date)) {
			// 设置背景颜色
			viewHolder.tvDay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_datetime_calendar_hollow_round_container));
			//设置字体颜色
			viewHolder.tvDay.setTextColor(getContext().getResources().getColor(R.color.white));
			// The holder is recorded so that setSelectViewHolder can later strip this highlight;
			// the list is static, so every adapter shares it.
			DateTimeCalendar.viewHolders.add(viewHolder);
		}
		viewHolder.tvDay.setText(date.getDate() + "");
		// 工作日历

		String msg = GregorianUtil.getGremessage(date);
		// tvDes was cleared above, so an empty message leaves no text under the number.
		viewHolder.tvDes
				.setText(StringUtil.isNullOrEmpty(msg) ? viewHolder.tvDes
						.getText() : msg);
		viewHolder.tvDes
				.setTextColor(getContext()
						.getResources()
						.getColor(
								isSameMonth(date) ? R.color.datetime_calendar_current_month
										: R.color.datetime_calendar_another_month));
	}
	

	/**
	 * A new Calendar takes the date's time value, so later changes to the caller's Date do not
	 * move the selection.
	 */
	public void setSelectedDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		DateTimeCalendar.selectedCal = cal;
	}

	/**
	 * Only year, month and day are compared, so the time of day is ignored; with no selection yet,
	 * getCurrentCal() is stored first, so that day counts as selected.
	 */
	public boolean isSelectedDay(Date date) {

		Calendar currentCal = getCurrentCal();

		if (DateTimeCalendar.selectedCal == null) {
			DateTimeCalendar.selectedCal = currentCal;
		}
		Date cd = DateTimeCalendar.selectedCal.getTime();
		if (cd.getYear() == date.getYear() && cd.getMonth() == date.getMonth()
				&& cd.getDate() == date.getDate()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Restores every recorded holder to its own month colour, then highlights this holder and
	 * records it as the only entry; the date argument is not read.
	 */
	public void setSelectViewHolder(ViewHolder viewHolder,Date date){
		if (DateTimeCalendar.viewHolders.size()>0){
			//清除历史选择过的数据
			for (ViewHolder vh:DateTimeCalendar.viewHolders){
				vh.tvDay.setBackgroundDrawable(null);
				// tvDes carries the month colour of the holder's own day, as bindView set it.
				vh.tvDay.setTextColor(vh.tvDes.getCurrentTextColor());
				
			}
			DateTimeCalendar.viewHolders.clear();
		}
		
		viewHolder.tvDay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_datetime_calendar_hollow_round_container));
		viewHolder.tvDay.setTextColor(getContext().getResources().getColor(R.color.white));
		DateTimeCalendar.viewHolders.add(viewHolder);
	}
}
