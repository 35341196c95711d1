/*
 * Shows a monthly attendance calendar and fetches each month's records from the server at most
 * once while that fetch is pending or has succeeded. doHandler asks for the month containing
 * today. The calendar's previous- and next-month callbacks ask for the month being shown. Tapping
 * a day opens a per-day screen for that date. doPostSearch keys the cache map by year and month:
 * it adds a placeholder before the request, fills it on success and removes it on failure. Months
 * after the current one get a placeholder but no request.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.selsalin.bas.helper.ActivityHelper;
import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.fieldsign.R;
import com.selsalin.iEmployee.fieldsign.widget.FieldSignCalendar;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.ad.base.widget.Calendar;
import com.renvitix.ad.base.widget.doim.CustomDate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 考勤日历界面
 * 
 */
public class FieldSignCalendarFragment extends BaseFragment {

	FieldSignCalendar fsc;
	/**
	 * Keys are the year and the 1-based month joined by an underscore, with no zero padding. An
	 * entry whose value is null means the request is still pending or was never sent.
	 */
	Map<String,CacheFactory> cache=new HashMap<String, CacheFactory>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fieldsign_fieldsigncalendar, container,false);
	}

	protected void doView(){
		super.doView();
		fsc = (FieldSignCalendar) findView(R.id.fieldsign_calendar);
	}

	protected void doListeners(){
		super.doListeners();

		fsc.setItemClickListener(new Calendar.CalendarClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View containerView, int position,final CustomDate date) {
				// The same yyyy-MM-dd text is the toolbar title and the "datetime" extra for the
				// per-day screen.
				TbarViewModel tvm=new TbarViewModel(date.getDate("yyyy-MM-dd"), true);
				ActivityHelper.startBSingleCFrgmentActivity(FieldSignCalendarFragment.this.getFragment(), FieldSignByDayFragment.class,tvm, new OnIntentListener() {
					@Override
					public void doCreate(Intent intent) {
						intent.putExtra("datetime", date.getDate("yyyy-MM-dd"));
					}
				});
			}
		});

		fsc.setCalendarChangeListener(new Calendar.CalendarChangeListener() {
			@Override
			public void onShowPreMonth(java.util.Calendar cal) {
				// Calendar.MONTH counts from 0, so 1 is added to match the 1-based month used for
				// cache keys and the request.
				FieldSignCalendarFragment.this.doPostSearch(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH)+1);
			}
			@Override
			public void onShowNextMonth(java.util.Calendar cal) {
				FieldSignCalendarFragment.this.doPostSearch(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH)+1);
			}
		});
	}

	protected void doHandler(Bundle bundle){
		super.doHandler(bundle);
		// The first load covers the month containing today.
		java.util.Calendar  calendar = java.util.Calendar.getInstance();
		doPostSearch(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH)+1);
	}

	public void doPostSearch(int year,int month){
		final String key=year+"_"+month;
		CacheFactory cf=cache.get(key);
		//相信缓存|是否已加载过
		if (cf!=null){
			// An entry with a null value draws nothing. This covers a pending request and a future
			// month that was never requested.
			if (cf.getValue()!=null){
				//设置格式化的数据
				fsc.loadCustomObject(cf.getValue());
			}
		}else{
			// The placeholder goes in first, so a repeat call for this month while waiting sends
			// no second request.
			cache.put(key, new CacheFactory());
			JSONObject jb =new JSONObject();
			jb.put("year", year);
			jb.put("month",month);
			java.util.Calendar  calendar = java.util.Calendar.getInstance();
			int _year=calendar.get(java.util.Calendar.YEAR);
			int _month=calendar.get(java.util.Calendar.MONTH)+1;
			// lt_month is true when year is before the current one, or is the same year with month
			// not past the current month. If the current month is 3 of year Y, then (Y,3) and
			// (Y-1,12) pass, and (Y,4) and (Y+1,1) do not.
			boolean lt_year=(year<=_year);
			boolean lt_month=lt_year&&(year==_year?month<=_month:true);
			if (lt_month) {
				HttpHelper.postMvc("mobileLeave/findOutWorkerRegisterCalendar",
						jb, new MvcCallback() {
							@Override
							public void onSuccess(JSONObject result) {
								// The calendar is drawn from the response first, and then the data
								// is kept in the placeholder. Later visits to this month then
								// redraw from the cache without a request.
								fsc.loadCustomObject(result.get("data"));
								CacheFactory cf = cache.get(key);
								if (cf != null) {
									cf.setValue((List<Map<String, Object>>) result.get("data"));
									cf.setLoaded(true);
									cache.put(key, cf);
								}
							}
							@Override
							public void onFail(int state, String msg) {
								// Dropped, so the month is asked for again when it is shown again.
								cache.remove(key);
							}
						}, getActivity(), null);
			}
		}
	}

	/**
	 * Holds one month's records. loaded is set on success, but doPostSearch decides only by
	 * whether value is null.
	 */
	class CacheFactory{
		private boolean loaded;
		private List<Map<String,Object>> value;
		public boolean isLoaded() {
			return loaded;
		}
		public List<Map<String, Object>> getValue() {
			return value;
		}
		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}
		public void setValue(List<Map<String, Object>> value) {
			this.value = value;
		}
	}
}
