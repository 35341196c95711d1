/*
 * Shows the leave menu as a list loaded from the server and opens the screen for the tapped entry.
 * doHandler binds an adapter over the shared data list and then requests the menu; the success
 * callback refills that list and refreshes the view. The click listener maps each entry's
 * menu_code to a destination: a single-fragment activity, the reply activity, or
 * BaseHolidayActivity rooted at a holiday fragment. Codes it does not map show a coming-soon
 * toast.
 */
package com.selsalin.iEmployee.leave.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.R;
import com.selsalin.bas.activity.BaseSingleFragmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.leave.fragment.HolidayApplyFragment;
import com.selsalin.iEmployee.leave.fragment.HolidayDetailFragment;
import com.selsalin.iEmployee.leave.fragment.StatutoryHolidaysFragment;
import com.selsalin.iEmployee.leave.fragment.SurplusHolidaysFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaveMenuActivity extends CustomActionBarActivity{
	
	ListView lvContainer;
	SimpleAdapter adapter = null;
	/**
	 * One map per menu item as returned by the server; getView reads chn_name, and the click
	 * listener reads menu_code and chn_name.
	 */
	protected List<Map<String, Object>> data;
	/**
	 * Request path passed to HttpHelper.postMVC3; it is protected, so a subclass can load a
	 * different menu on the same screen.
	 */
	protected String postUrl = "leaveMenu";
	
	public static class ViewHolder{
		TextView tvContent;
	}

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.empty_listview);
		lvContainer = (ListView)findViewById(R.id.container_listview);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void doHandler() {
		super.doHandler();
		data = new ArrayList<Map<String,Object>>();
		// The from and to arrays are empty because getView binds each row itself. The adapter
		// keeps this list reference, so refreshes clear and refill it rather than replacing it.
		adapter = new SimpleAdapter($context, data, R.layout.item_base_listview, new String[]{}, new int[]{}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Map<String, Object> m = data.get(position);
				ViewHolder holder;
				if(convertView == null){
					holder = new ViewHolder();
					// Rows reuse their ViewHolder through the view tag, so findViewById runs only
					// when a row is first inflated.
					convertView = $li.inflate(R.layout.item_base_listview, null);
					holder.tvContent = (TextView)convertView.findViewById(R.id.content);
					convertView.setTag(holder);
				}else
					holder = (ViewHolder)convertView.getTag();
				holder.tvContent.setText((String)m.get("chn_name"));
				return convertView;
			}
		};
		lvContainer.setAdapter(adapter);
		lvContainer.setOnItemClickListener(lvContainerItemClick);
		doPostMvc();
	}
	
	protected AdapterView.OnItemClickListener lvContainerItemClick = new AdapterView.OnItemClickListener() {
		// These fields belong to the one shared listener and are overwritten on each tap; clsName
		// is reset first so a class from an earlier tap is never reused.
		Map<String, Object> m = null;
		String clsName = null;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m = data.get(position);
			clsName = null;
			String menuCode = m.get("menu_code").toString();
			String title = data.get(position).get("chn_name").toString();
			// Codes 14 and 15 open their own activities. Codes 11 to 13 open BaseHolidayActivity
			// with the holiday type, so its action button offers a leave application. Any other
			// code leaves clsName null.
			if("14".equals(menuCode)){
				startActivity(BaseSingleFragmentActivity.class, title, new OnIntentListener() {
							@Override
							public void doCreate(Intent intent) {
								// Uses BaseHolidayActivity's class-name key to name the fragment
								// to show.
								intent.putExtra(BaseHolidayActivity.KEY_FRAGMENT_CLASSNAME, 
										StatutoryHolidaysFragment.class.getName());
							}
						});
			}else if("15".equals(menuCode)){
				startActivity(ReplyLeaveActivity.class, title, null);
			}else{
				if("11".equals(menuCode))
					clsName = HolidayDetailFragment.class.getName();
				else if("12".equals(menuCode))
					clsName = HolidayApplyFragment.class.getName();
				else if("13".equals(menuCode))
					clsName = SurplusHolidaysFragment.class.getName();
				if(clsName == null)
					ToastHelper.show($context, "该功能即将开放,敬请期待.");
				else
					startActivity(BaseHolidayActivity.class, title, new OnIntentListener() {
						@Override
						public void doCreate(Intent intent) {
							intent.putExtra(BaseHolidayActivity.KEY_TYPE, BaseHolidayActivity.VALUE_TYPE_HOLIDAY);
							intent.putExtra(BaseHolidayActivity.KEY_FRAGMENT_CLASSNAME, clsName);
						}
					});
			}
		}
	};
	
	/**
	 * 加载用户可用菜单
	 */
	public void doPostMvc(){
		HttpHelper.postMVC3(postUrl, null, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				// The payload is serialized and parsed again to get a JSONArray whatever type it
				// arrived as; each element is a JSONObject, which is a Map and goes straight into
				// data.
				JSONArray array = JSON.parseArray(JSON.toJSONString(object));
				data.clear();
				for( int i = 0 , len = array.size() ; i < len ; i++ ){
					Map<String ,Object> m = array.getJSONObject(i);
					data.add(m);
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onNoNetworkAccess() {
				
			}
			
			// Failures and the no-network case leave the list unchanged, which is empty on first
			// load, and show no message.
			@Override
			public void onFailure(String errMsg, int type) {}
		}, $context , null);
	}
}
