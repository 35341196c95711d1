/*
 * Shows per-day attendance counts on a month calendar, fetched for one year and month at a time
 * from mobileLeave/getRegisterCalendar and cached by year and month. Loads start when the fragment
 * becomes visible (always for the current month), when the calendar pages to another month, and
 * when the ACTION_UN_HANDLER_CHANGE broadcast arrives, which empties the cache and reloads the
 * shown month. curYear and curMonth hold the month last requested and are shared by the paging
 * listener, the receiver and doPostData. Tapping a day opens AbnormalAttendanceByTypeFragment for
 * that date.
 */
package com.selsalin.iEmployee.sign.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.bas.activity.BSingleFrgmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.constant.BroadcastReceiverConstant;
import com.selsalin.iEmployee.sign.widget.SignCalendar;
import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.widget.doim.CustomDate;
import com.renvitix.base.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbnormalByMonthFragment  extends  BFragment{

	/**
	 * Set only once the view is inflated, so a visibility change that arrives before onCreateView
	 * does not start a load before the calendar exists.
	 */
	private boolean isInit = false;
	SignCalendar calendar = null;
	/**
	 * Both stay -1 until the first load; doPostData ignores -1, so a broadcast before then sends
	 * nothing. The month is 1-based.
	 */
	private int curYear = -1;
	private int curMonth = -1;
	int pageNum;
	CustomDate customDate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInit = true;
		return inflater.inflate(R.layout.fragment_sign_abnormal_by_month, container, false);
	}
	
	// 在界面可见环境下，切换 Fragment 可自动调用该方法
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs for fragments a ViewPager keeps off screen, so the hint check limits
		// loading to the page that is shown.
		if (getUserVisibleHint())
		{
			doCustomHandler();
		}
	}
	
	// 在界面可见环境下，滑动 ViewPager 可自动调用该方法
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			doCustomHandler();
		}
	}
	
	/**
	 * Each call resets to the current month, so returning to this page shows the current month
	 * again rather than the last month paged to.
	 */
	public void doCustomHandler() {
 		if (isInit)
 		{
			Calendar cal = Calendar.getInstance();
			curYear = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so January (0) becomes 1 to match the server's month
			// numbering and the cache key.
			curMonth = cal.get(Calendar.MONTH) + 1;
			doPostData(curYear,curMonth);
		}
	}
	@Override
	protected void doView() {
		super.doView();
		calendar = findView(R.id.sign_abnormal_calendar);
		pageNum =  calendar.getDefaultPagerNum();
	}
	@Override
	protected void doListeners() {
		// Registered on the host activity and unregistered in onDestroy; the receiver reloads
		// whichever month curYear and curMonth hold.
		getActivity().registerReceiver(brUnHandler, new IntentFilter(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE));
		
		calendar.setItemClickListener(new com.renvitix.ad.base.widget.Calendar.CalendarClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View containerView,
					final int position, final CustomDate date) {
				// The page title is the attendance_records format string filled with the tapped
				// date as yyyy-MM-dd.
				TbarViewModel tvm = new TbarViewModel(String.format(getResources().getString(R.string.attendance_records), date.getDate("yyyy-MM-dd")), true);
				BSingleFrgmentActivity.startActivity(getActivity(), AbnormalAttendanceByTypeFragment.class, tvm, new OnIntentListener() {
					@Override
					public void doCreate(Intent intent) {
						// The opened fragment receives the same yyyy-MM-dd string under the
						// "datetime" extra.
						intent.putExtra("datetime", date.getDate("yyyy-MM-dd"));
					}
				});
				
			}
		});
		calendar.setCalendarChangeListener(new com.renvitix.ad.base.widget.Calendar.CalendarChangeListener() {
			
			@Override
			public void onShowNextMonth(Calendar cal) {
				// Both paging directions do the same thing: record the newly shown month and load
				// it, from cache when present.
				curYear = cal.get(Calendar.YEAR);
				curMonth = cal.get(Calendar.MONTH) + 1;
				doPostData(curYear,curMonth);
			}
			
			@Override
			public void onShowPreMonth(Calendar cal) {
				curYear = cal.get(Calendar.YEAR);
				curMonth = cal.get(Calendar.MONTH) + 1;
				doPostData(curYear,curMonth);
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		if (brUnHandler != null){
			getActivity().unregisterReceiver(brUnHandler);
		}
		super.onDestroy();
	}
	
	/**
	 * One cache entry per year and month; value stays null until the request succeeds.
	 */
	class CacheFactory {
		private boolean loaded;
		private List<Map<String, Object>> value;
		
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
	
	BroadcastReceiver brUnHandler = new BroadcastReceiver() {
		
		@Override 
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE.equals(action))
			{
				// Clearing both the cache and the accumulated day list forces a fresh request
				// instead of a cache hit.
				cache.clear();
				calendarData.clear();
				doPostData(curYear, curMonth);
			}
		}
	};
	
	List<Map<String, Object>> calendarData = new ArrayList<Map<String,Object>>();
	
	Map<String, CacheFactory> cache = new HashMap<String, CacheFactory>();
	
	private void doPostData(int year, int month)
	{
		if (year < 0 || month < 0)
		{
			return;
		}
		// The key has no zero padding, so month 3 gives a key ending in "_3"; any other code
		// reading the cache must build keys the same way.
		final String key = year + "_" + month;
		CacheFactory cf = cache.get(key);
		if (cf != null)
		{
			if (cf.getValue() != null)
			{
				calendar.loadCustomObject(cf.getValue());
			}
		}
		else 
		{
			// The entry is stored before the request is sent, so repeated calls for the same month
			// while it is in flight send no second request. Until success, a cache hit with a null
			// value leaves the calendar unchanged; a failed load drops the entry, so the month is
			// asked again when it is shown again.
			cf = new CacheFactory();
			cache.put(key, cf);
			JSONObject params = new JSONObject();
			params.put("year", year);
			params.put("month", month);
			HttpHelperOptModel opt = new HttpHelperOptModel();
			opt.setShowDialog(false);
			HttpHelper.postMvc("mobileLeave/getRegisterCalendar", params, new MvcCallback() {
				
				@Override
				public void onSuccess(Object object, JSONObject result) {
					handerData((JSONObject) object);
					// The entry is looked up again because a broadcast may have cleared the cache
					// while the request was running; then the result is shown but not cached.
					CacheFactory cf = cache.get(key);
					if (cf != null)
					{
						cf.setValue(calendarData);
						cf.setLoaded(true);
						cache.put(key, cf);
					}
				}
				
				@Override
				public void onNoNetworkAccess() {
					cache.remove(key);
				}
				
				@Override
				public void onFailure(String msg, int status) {
					cache.remove(key);
				}
			}, getActivity(), opt);
		}
	}
	
	private void handerData(JSONObject data)
	{
		// Each key of the response is a time in seconds mapped to an object of counts; one map per
		// day is appended to calendarData and the whole list is handed to the calendar.
		Iterator<String> me = data.keySet().iterator();
		
		while (me.hasNext()) {
			String key = me.next();
			JSONObject o = data.getJSONObject(key);
			if (key == null)
				continue;
			Map<String, Object> m = new HashMap<String, Object>();
			// The key is in seconds, so it is multiplied by 1000 to give the milliseconds
			// DateUtil.formatDate takes.
			m.put("datetime", DateUtil.formatDate(Long.valueOf(key) * 1000));
			m.put("signTimes", o.getIntValue("errorCount"));
			m.put("exceptionTimes", o.getIntValue("unErrorCount"));
			calendarData.add(m);
		}
		calendar.loadCustomObject(calendarData);
	}
	
}
