/*
 * Draws each calendar cell. After resetting the day and description views, it colours the day
 * number by whether the date falls in the shown month and rings today. It then marks the cell from
 * a per-day sign status map. Status data arrives through setCustomObject as a list of maps, which
 * is re-keyed by each item's datetime value. doViewHandler looks each cell up by its date
 * formatted as yyyy-MM-dd, so the two formats must agree. Days with no entry show the text from
 * GregorianUtil instead.
 */
package com.selsalin.iEmployee.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talvoto.common.util.DateUtil;
import com.selsalin.iEmployee.sign.R;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.util.GregorianUtil;
import com.renvitix.ad.base.widget.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SignCalendarAdapter extends CalendarAdapter {
	Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Maps a day key to its status map, which holds Integer signTimes and exceptionTimes; either
	 * method creates it lazily.
	 */
	Map<String, Map<String, Object>> signStatusMap;

	public SignCalendarAdapter(Context context) {
		super(context);
	}

	@Override
	public void doViewHandler(ViewHolder holder, int position, View convertView, ViewGroup parent) {
		Date date = getItem(position);
		holder.tvDay.setText(null);
		holder.tvDay.setTextColor(getContext().getResources().getColor(android.R.color.transparent));
		holder.tvDay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_calendar_item_datetime));
		holder.tvDes.setText(null);
		holder.tvDes.setTextColor(getContext().getResources().getColor(android.R.color.transparent));
		holder.tvDay
				.setTextColor(getContext()
						.getResources()
						.getColor(
								isSameMonth(date) ? R.color.widget_calendar_current_month_textcolor
										: R.color.widget_calendar_uncurrent_month_textcolor));
		if (isCurrentDay(date)) {
			holder.tvDay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_hollow_round));
		}

		// getDate gives the day of the month, for example 7 for the seventh.
		holder.tvDay.setText(date.getDate() + "");
		String gremessage = GregorianUtil.getGremessage(date);
		if (signStatusMap == null) {
			signStatusMap = new HashMap<String, Map<String, Object>>();
		}
		Map<String, Object> signStatus = signStatusMap.get(DateUtil.d2s(date, "yyyy-MM-dd"));
		if (signStatus != null) {
			double signTimes = (Integer) signStatus.get("signTimes");
			// A day signed at least once with no exceptions counts as handled. Any exception, or
			// zero signs, gets the exception ring instead, which replaces today's ring.
			if ((Integer) signStatus.get("exceptionTimes") == 0 && signTimes > 0) {
				holder.tvDes.setText("已处理");
				holder.tvDes.setTextColor(getContext().getResources().getColor(R.color.sign_handlered_des_exception));
			} else {
				holder.tvDay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_hollow_round_container_exception));
			}
		} else {
			// If the helper returns nothing, the text stays empty, as cleared above.
			holder.tvDes.setText(StringUtil.isNullOrEmpty(gremessage) ? holder.tvDes.getText() : gremessage);
			holder.tvDes.setTextColor(getContext()
					.getResources()
					.getColor(
							isSameMonth(date) ? R.color.widget_calendar_current_month_textcolor
									: R.color.widget_calendar_uncurrent_month_textcolor));
		}
	}

	@Override
	public void setCustomObject(Object customObject) {
		super.setCustomObject(customObject);
		List<Map<String, Object>> list = (List<Map<String, Object>>) customObject;
		if (signStatusMap == null) {
			signStatusMap = new HashMap<String, Map<String, Object>>();
		}
		// Each call replaces all entries; a later item with the same datetime overwrites an
		// earlier one.
		signStatusMap.clear();
		for (Map<String, Object> item : list) {
			signStatusMap.put(String.valueOf(item.get("datetime")), item);
		}
	}

	@Override
	public Object getCustomObject() {
		// Returns the keyed map, not the list that was passed to setCustomObject.
		return signStatusMap;
	}
}
