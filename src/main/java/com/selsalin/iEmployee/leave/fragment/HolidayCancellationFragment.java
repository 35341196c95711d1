/*
 * Shows the time periods of an existing leave as read-only rows so the user can cancel it, and
 * posts the cancellation. The leave JSON arrives in the fragment bundle under "leave_data", and
 * each entry of its "timePeriod" array becomes one row in llTimeSlot, with the entry itself kept
 * as the row's tag. Pressing submit first runs isVal, which checks every row, writes the shown
 * values back into those tag objects and collects them into leaveTimeSlot. Only then does
 * doCancellationSubmit send that array, so the two must run in that order. A row's add button
 * opens a separate editing screen, and picked dates come back through onActivityResult into
 * etTemp.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.activity.BaseSingleFragmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.leave.activity.DateTimeActivity;

/**
 * @Description: 销假
 * 
 */
public class HolidayCancellationFragment extends BFragment{

	EditText etCancellationReason;
	LinearLayout llTimeSlot;
	Button bSubmit;
	View cancellationContainer;
	
	/**
	 * Request code for the date picker opened by editTextClick; onActivityResult acts only on
	 * results carrying this code.
	 */
	int TIME_SELECT_CODE = 1003;
	
	/**
	 * The parsed "leave_data" bundle value; doCancellationSubmit later reads its "leaveId".
	 */
	JSONObject leaveDataJson;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leave_holiday_cancellation,container,false);
	}
	
	@Override
	protected void doView() {
		super.doView();
		
		etCancellationReason=(EditText)findViewById(R.id.cancellation_cancel_reason);
		llTimeSlot=(LinearLayout)findViewById(R.id.cancellation_time_slot);
		bSubmit=(Button)findViewById(R.id.cancellation_submit);
	}
	
	@Override
	protected void doListener() {
		super.doListener();

		bSubmit.setOnClickListener(bSubmitClick);
	}

	@Override
	protected void doHandler() {
		super.doHandler();
		
		// The hint shows the reason label, the default label and the leave_is_over text, which
		// doCancellationSubmit sends when the reason is left blank.
		etCancellationReason.setHint(String.format("%1$s,%2$s:%3$s",
				$res.getString(R.string.cancellation_reason),
				$res.getString(R.string.default_value),
				$res.getString(R.string.leave_is_over)));
		
		// Needs llTimeSlot, so doView must have run before this handler.
		doTimeSlotArea();
		
		bSubmit.setText($res.getString(R.string.sure) + $res.getString(R.string.cancellatioin_leave));
	}
	
	void doTimeSlotArea(){
		// The bundle string must hold an object with a "timePeriod" array; each array entry is
		// added as one row, in array order.
		leaveDataJson=JSON.parseObject($bundle.getString("leave_data"));
		JSONArray array=leaveDataJson.getJSONArray("timePeriod");
		int len=array.size();
		
		for(int i=0;i<len;i++){
			llTimeSlot.addView(getLlTimeSlot(array.getJSONObject(i)));
		}
	}
	
	private TableLayout getLlTimeSlot(JSONObject timePeriod){
		int resId = R.layout.item_holiday_apply_startendtime;
		String pattern = null;
		// getIntValue gives 0 for a missing period, which falls to the default branch and leaves
		// pattern null.
		int period = timePeriod.getIntValue("period");
		String starttime = timePeriod.getString("starttime");
		String endtime = timePeriod.getString("endtime");

		// Periods 1, 4 and 9 use a date-only pattern and period 3 adds hours and minutes; only
		// period 9 swaps in the layout with half-day spinners.
		switch (period) {
		case 1:
			// 单天
			pattern = "yyyy-MM-dd";
			break;
		case 3:
			// 小时
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case 4:
			// 连续时间
			pattern = "yyyy-MM-dd";
			break;
		case 9:
			pattern = "yyyy-MM-dd";
			resId = R.layout.item_holiday_apply_startendtime_am_pm;
			break;
		default:
			break;
		}

		TableLayout timeSlot = (TableLayout) $li.inflate(resId, null);
		EditText etStarttime = (EditText) timeSlot.findViewById(R.id.apply_starttime);
		EditText etEndtime = (EditText) timeSlot.findViewById(R.id.apply_endtime);

		// The pattern tag is later passed to the date picker as "__pattern_" by editTextClick.
		etStarttime.setTag(pattern);
		etEndtime.setTag(pattern);

		etStarttime.setText(starttime);
		etEndtime.setText(endtime);

		etStarttime.setClickable(false);
		etEndtime.setClickable(false);

		if (9 == period) {
			String shalfday = timePeriod.getString("shalfday");
			String ehalfday = timePeriod.getString("ehalfday");

			Spinner sShalfday = (Spinner) timeSlot.findViewById(R.id.apply_starttime_halfday);
			Spinner sEhalfday = (Spinner) timeSlot.findViewById(R.id.apply_endtime_halfday);

			// An "A" value (any case) selects position 0; any other value, including null, selects
			// position 1.
			sShalfday.setSelection("A".equalsIgnoreCase(shalfday) ? 0 : 1, true);
			sEhalfday.setSelection("A".equalsIgnoreCase(ehalfday) ? 0 : 1, true);

			sShalfday.setOnItemSelectedListener(spinnerItemSelected);
			sEhalfday.setOnItemSelectedListener(spinnerItemSelected);
		}
		
		// The row tag is the same JSONObject held in leaveDataJson, so the writes isVal makes to
		// it change the parsed leave data as well.
		timeSlot.setTag(timePeriod);
		timeSlot.setBackgroundDrawable($res.getDrawable(R.drawable.square_bg));

		// Only layouts that contain a cancellation_container get the add button; in other layouts
		// it is null and this block is skipped.
		cancellationContainer = timeSlot.findViewById(R.id.cancellation_container);
		if (cancellationContainer != null) {
			JSONObject json =new JSONObject();
			json.put("period",period);
			json.put("pattern",pattern);
			json.put("limitStart",starttime);
			json.put("limitEnd",endtime);
			
			// For half-day periods the limits carry the half-day code after a comma, e.g.
			// starttime + "," + "A".
			if(period==9){
				json.put("limitStart",starttime + "," + timePeriod.getString("shalfday"));
				json.put("limitEnd",endtime + "," + timePeriod.getString("ehalfday"));
			}
				
			cancellationContainer.setVisibility(View.VISIBLE);

			View cancellationAdd = cancellationContainer.findViewById(R.id.cancellation_add);
			cancellationAdd.setTag(json);
			cancellationAdd.setOnClickListener(cancellationAddClick);
		}

		return timeSlot;
	}
	
	View.OnClickListener cancellationAddClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the limits object built in getLlTimeSlot for this row.
			JSONObject json=(JSONObject) v.getTag();
			
			ActivityHelperOpt opt=new ActivityHelperOpt();
			opt.setTitle("销假操作");
			
			Intent intent=new Intent();
			intent.setClass(getActivity(), BaseSingleFragmentActivity.class);
			intent.putExtra("data", JSON.toJSONString(json));
			intent.putExtra("__classname_", CancellationEditFragment.class.getName());
			// Opens the generic single-fragment activity, which is told by "__classname_" to host
			// CancellationEditFragment with the limits passed as "data".
			startActivityForResult(intent, 1009,opt);
		}
	};
	
	View.OnClickListener bSubmitClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isVal())
				doCancellationSubmit();
		}
	};
	
	AdapterView.OnItemSelectedListener spinnerItemSelected=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			doVal4LlTimeSlot(parent);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	EditText etTemp;
	/**
	 * Remembers the tapped field in etTemp so onActivityResult knows where to write the picked
	 * value.
	 */
	View.OnClickListener editTextClick = new View.OnClickListener() {
		TableLayout tlParent;
		JSONObject parentTag;

		@Override
		public void onClick(View v) {
			if (v instanceof EditText) {
				etTemp = (EditText) v;
				tlParent = (TableLayout) v.getParent().getParent();
				parentTag = (JSONObject) tlParent.getTag();

				Intent intent = new Intent();
				String pattern = (String) etTemp.getTag();

				intent.putExtra("__default_value_", etTemp.getText().toString());
				intent.putExtra("__pattern_", pattern);
				// The picker is bounded by the row's tag times, which isVal overwrites with the
				// shown values, so after a failed submit the bounds follow the edited times.
				intent.putExtra("__min_value_", parentTag.getString("starttime"));
				intent.putExtra("__max_value_", parentTag.getString("endtime"));

				intent.setClass($context, DateTimeActivity.class);
				startActivityForResult(intent, TIME_SELECT_CODE, (ActivityHelperOpt) null);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen value goes into etTemp, which is the field clicked most recently.
		if (resultCode == Activity.RESULT_OK && TIME_SELECT_CODE == requestCode) {
			Bundle bundle = data.getExtras();

			// Clears any error from an earlier check before the row is checked again, and that
			// check may clear the end field again.
			etTemp.setError(null);
			etTemp.setText((String) bundle.get("value"));

			doVal4LlTimeSlot(etTemp);
		}
	}
	
	JSONArray leaveTimeSlot = null;

	public boolean isVal(){
		// Rebuilt on every call, so a repeated submit never sends rows twice; if a check fails,
		// the array is left partial, but submit is not called.
		leaveTimeSlot = new JSONArray();
		
		boolean flag = true;
		int len = llTimeSlot.getChildCount();
		
		EditText etNextTime = null;
		for (int i = 0; i < len; i++) {
			TableLayout tlTimeSlot = (TableLayout) llTimeSlot.getChildAt(i);
			flag = doVal4LlTimeSlot(tlTimeSlot);

			if (!flag)
				break;
			
			EditText etStart = (EditText) tlTimeSlot.findViewById(R.id.apply_starttime);
			if (etNextTime != null) {
				String startime = etStart.getText().toString();
				String nexttime = etNextTime.getText().toString();

				// Plain string comparison, which orders correctly only for zero-padded fixed-width
				// formats, e.g. "10:30" sorts after "09:00".
				if (nexttime.compareTo(startime) > 0) {
					flag = false;
					etStart.setError("需晚于上一时间段的结束时间.");
					break;
				}
			}

			etNextTime = (EditText) tlTimeSlot.findViewById(R.id.apply_endtime);

			// Updates the row's tag object in place with the shown values before adding it to the
			// submit array.
			JSONObject object = (JSONObject) tlTimeSlot.getTag();
			int period = object.getIntValue("period");

			object.put("starttime", etStart.getText().toString());
			object.put("endtime", etNextTime.getText().toString());

			if (period == 9) {
				Spinner sShalfday = (Spinner) tlTimeSlot.findViewById(R.id.apply_starttime_halfday);
				Spinner sEhalfday = (Spinner) tlTimeSlot.findViewById(R.id.apply_endtime_halfday);

				// Half-day choices are sent as integer positions 0 or 1, replacing the string
				// codes that came in.
				object.put("shalfday", sShalfday.getSelectedItemPosition() == 0 ? 0 : 1);
				object.put("ehalfday", sEhalfday.getSelectedItemPosition() == 0 ? 0 : 1);
			}

			leaveTimeSlot.add(object);
		}
	
		return flag;
	}
	

	public void doVal4LlTimeSlot(View child) {
		// Assumes the view sits two levels below its row's TableLayout, as the start and end
		// fields and spinners do.
		TableLayout tlTimeSlot=(TableLayout)child.getParent().getParent();
		doVal4LlTimeSlot(tlTimeSlot);
	}
	
	private boolean doVal4LlTimeSlot(TableLayout tlTimeSlot){
		boolean flag=true;
		
		EditText etStart = (EditText) tlTimeSlot.findViewById(R.id.apply_starttime);
		EditText etEnd = (EditText) tlTimeSlot.findViewById(R.id.apply_endtime);
		
		String starttime = etStart.getText().toString();
		String endtime = etEnd.getText().toString();
		
		View vSpinner=tlTimeSlot.findViewById(R.id.apply_starttime_halfday);
		
		// If the start is later than the end, the end field is emptied and marked, and the row
		// fails.
		if (!ObjectUtil.isEmpty(starttime, endtime) && starttime.compareTo(endtime) > 0) {
			etEnd.setText(null);
			etEnd.setError("结束时间应不早于开始时间.");
			flag=false;
		} else if(vSpinner!=null){
			Spinner sStart = (Spinner) vSpinner;
			Spinner sEnd = (Spinner) tlTimeSlot.findViewById(R.id.apply_endtime_halfday);

			// On a same-date half-day row, if the start is on position 1 and the end on position
			// 0, the end is moved to 1 so the end never comes before the start.
			if (starttime.compareTo(endtime) == 0) {
				int startSelected = sStart.getSelectedItemPosition();
				int endSelected = sEnd.getSelectedItemPosition();

				if (1 == startSelected && endSelected == 0)
					sEnd.setSelection(startSelected,true);
			}
		}
		
		return flag;
	}
	
	public void doCancellationSubmit(){
		// Blocks a second tap while the request runs; the failure and no-network callbacks enable
		// it again.
		bSubmit.setClickable(false);
		
		String cancellationReason=etCancellationReason.getText().toString().trim();
		
		if(ObjectUtil.isEmpty(cancellationReason))
			cancellationReason=$res.getString(R.string.leave_is_over);
		
		JSONObject params =new JSONObject();
		// leaveTimeSlot is the array built by the last isVal call.
		params.put("leaveid",leaveDataJson.get("leaveId"));
		params.put("leavetime",leaveTimeSlot);
		params.put("isSave",false);
		params.put("reason",cancellationReason);
		
		HttpHelper.postMVC3("",params,new MvcCallback(){

			@Override
			public void onSuccess(Object object,JSONObject result) {
				ToastHelper.show($context, "已销假,等待审核.");
				// On success the screen is closed, so the button stays disabled.
				getActivity().onBackPressed();
			}

			@Override
			public void onNoNetworkAccess() {
				bSubmit.setClickable(true);
			}

			@Override
			public void onFailure(String msg, int status) {
				bSubmit.setClickable(true);
			}
		
		},$context,null);
	}
	
}
