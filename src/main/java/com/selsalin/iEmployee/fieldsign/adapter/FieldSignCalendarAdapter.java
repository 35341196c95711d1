/*
 * Renders calendar day cells according to whether a sign-in record exists for that day.
 * setCustomObject indexes a list of record maps into recordsByDate by day, converting each
 * record's epoch seconds to a date key. doViewHandler looks up each cell's date in that map. A
 * past day with no record shows a no-record label in the theme color; any other day shows its
 * Gregorian message in a transparent color. getCustomObject returns the index map, not the list
 * that was passed in.
 */
package com.selsalin.iEmployee.fieldsign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsalin.iEmployee.fieldsign.R;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.util.GregorianUtil;
import com.renvitix.ad.base.widget.util.StringUtil;
import com.renvitix.base.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldSignCalendarAdapter extends CalendarAdapter {

	Map<String, Map<String, Object>> recordsByDate;

	public FieldSignCalendarAdapter(Context context) {
		super(context);
	}

	@Override
	public void doViewHandler(ViewHolder holder, int position,
			View convertView, ViewGroup parent) {
		Date date = getItem(position);

		holder.tvDay.setText(null);
		holder.tvDes.setText(null);

		String gremessage = GregorianUtil.getGremessage(date);

		// Created lazily so that cells can render before any records are supplied; a null map
		// would otherwise throw on the lookup below.
		if (null == recordsByDate) {
			recordsByDate = new HashMap<String, Map<String, Object>>();
		}

		// The lookup key uses the yyyy-MM-dd pattern, so a day matches only if DateUtil.formatDate
		// in setCustomObject produces keys in the same form.
		Map<String, Object> record = recordsByDate.get(DateUtil.d2s(date, "yyyy-MM-dd"));

		// Only days before the current time get the no-record label. Today and future days without
		// a record fall to the else branch.
		if (null == record && DateUtil.isBefore(date, DateUtil.getTime())) {
			holder.tvDes.setText("无记录");
			holder.tvDes.setTextColor(getContext().getResources().getColor(R.color.system_theme_sub));
		} else {
			holder.tvDes
					.setText(StringUtil.isNullOrEmpty(gremessage) ? holder.tvDes
							.getText() : gremessage);
			holder.tvDes.setTextColor(getContext().getResources().getColor(
							android.R.color.transparent));
		}

		holder.tvDay.setText(date.getDate() + "");
	}

	/**
	 * 
	 * @param customObject
	 *            List<Map<String,Object>>, each Map<String,Object> should
	 *            contain "date" as epoch seconds
	 */
	@Override
	public void setCustomObject(Object customObject) {
		super.setCustomObject(customObject);

		List<Map<String, Object>> list = (List<Map<String, Object>>) customObject;

		if (null == recordsByDate) {
			recordsByDate = new HashMap<String, Map<String, Object>>();
		}

		recordsByDate.clear();

		for (Map<String, Object> record : list) {
			// Example: a date of 86400 seconds becomes 86400000 ms before formatting. The list
			// must be non-null, and each date value's toString must parse as a long, or an
			// exception is thrown. Two records on the same day leave only the later one in the
			// map.
			recordsByDate.put(DateUtil.formatDate(
							Long.valueOf(record.get("date").toString()) * 1000L),
					record);
		}
	}

	@Override
	public Object getCustomObject() {
		return recordsByDate;
	}

}
