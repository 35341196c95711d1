/*
 * Builds a leave-cancellation form and adds it to the holiday-apply screen inherited from
 * HolidayApplyFragment. doHandler parses the JSON in the bundle's "data" string and uses its
 * period code to choose the start/end layout and the date pattern. When limitStart and limitEnd
 * parse, they pre-fill the start and end fields. It then appends a hint line, the form and a
 * confirm button to the container layout. Both fields share the inherited editClick listener and
 * carry their pattern as their tag.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.util.DateUtil;
import com.selsalin.R;

import java.text.ParseException;
import java.util.Date;

public class CancellationEditFragment extends HolidayApplyFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only an empty layout is inflated here; doHandler later finds container_linearlayout
		// through getView() and fills it, so it relies on this view already existing.
		return inflater.inflate(R.layout.empty, container, false);
	}

	@Override
	protected void doView() {
		
	}
	@Override
	protected void doListener() {}
	
	@Override
	protected void doHandler() {
		JSONObject modelData = JSONObject.parseObject($bundle.getString("data"));
		// getInteger returns a boxed value, so a record without "period" fails here when it is
		// unboxed to int.
		int period = modelData.getInteger("period");
		String limitStart = modelData.getString("limitStart");
		String limitEnd = modelData.getString("limitEnd");
		Date dStart = null;
		Date dEnd = null;
		
		View child = null;
		// Periods 1, 4 and 9 use the date-only pattern; only period 3 switches to a date-plus-time
		// pattern.
		String pattern = "yyyy-MM-dd";
		if(period == 1 || period == 4 || period == 3){
			child = $li.inflate(R.layout.item_holiday_apply_startendtime, null);
			if(period == 3){
				pattern = "yyyy-MM-dd HH:mm";
			}
			// If the start fails to parse, the end is never parsed and both fields stay empty. If
			// only the end fails, only the end field stays empty.
			try {
				dStart = DateUtil.s2d(limitStart, pattern);
				dEnd = DateUtil.s2d(limitEnd, pattern);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(period == 9){
			// The half-day layout gets no pre-filled limits, so its fields start empty and keep
			// the date-only pattern as their tag.
			child = $li.inflate(R.layout.item_holiday_apply_startendtime_am_pm, null);
		}
		
		// The form view keeps its period code in its tag, and each field keeps its pattern.
		child.setTag(period);
		
		EditText etStart = (EditText) child.findViewById(R.id.apply_starttime);
		EditText etEnd = (EditText) child.findViewById(R.id.apply_endtime);
		etStart.setTag(pattern);
		etEnd.setTag(pattern);
		
		// Parsing and then formatting with the same pattern normalises the text written into the
		// field.
		if(dStart != null)
			etStart.setText(DateUtil.d2s(dStart, pattern));
		
		if(dEnd != null)
			etEnd.setText(DateUtil.d2s(dEnd, pattern));
		
		etStart.setOnClickListener(editClick);
		etEnd.setOnClickListener(editClick);
		
		if(9 == period){
			Spinner startSpinner = (Spinner)child.findViewById(R.id.apply_starttime_halfday);
			Spinner endSpinner = (Spinner)child.findViewById(R.id.apply_endtime_halfday);
		}
		
		child.setBackgroundDrawable($res.getDrawable(R.drawable.square_bg));
		
		
		LinearLayout ll = (LinearLayout)getView().findViewById(R.id.container_linearlayout);
		// Padding values are raw pixels, not density-independent units.
		ll.setPadding(30, 50, 30, 0);
		
		TextView text = new TextView($context);
		text.setText("销假指,在当前时间范围内,有上班行为.");
		text.setTextColor(Color.parseColor("#b2b2b2"));
		text.setCompoundDrawablesWithIntrinsicBounds($res.getDrawable(R.drawable.file_info), null, null, null);
		text.setCompoundDrawablePadding(10);
		text.setPadding(0, 0, 0, 10);
		ll.addView(text);
		ll.addView(child);
		ViewHelper.setMargins(child, 0, 0, 0, 20);
		Button submit = new Button($context);
		submit.setText("确定");
		submit.setTextColor(Color.parseColor("#ffffff"));
		submit.setBackgroundDrawable($res.getDrawable(R.drawable.btn_login_selector));
		ll.addView(submit);
	}
	
	public class TimeSlotModel{
		public String start;
		public String startHalf;
		public String end;
		public String endHalf;
		public int period;
		/**
		 * 限制开始时间
		 */
		public String limitStart;
		/**
		 * 开始时间与结束时间的格式
		 */
		public String pattern;
		/**
		 * 限制结束时间
		 */
		public String limitEnd;
	}
	
	 
	
}
