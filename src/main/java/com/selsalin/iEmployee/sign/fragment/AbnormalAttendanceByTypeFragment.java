/*
 * Lists a day's attendance records in a ListView. doHandler reads resultType and datetime from the
 * arguments and shows the type name; for type 0 it asks mobileLeave/findRegisterByDate for that
 * day's records. Results go through doAbnormalAttendance, which reuses or creates the row adapter
 * and sets the count. A broadcast receiver, registered in doListeners and removed in onDestroy,
 * reloads the same day whenever the unhandled count changes. Tapping an unhandled row opens the
 * detail screen that matches whether a reason was already submitted.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.selsalin.bas.activity.BSingleFrgmentActivity;
import com.selsalin.bas.application.BaseApplication;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.helper.EmptyViewHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.adapter.AbnormalAttendanceAdapter;
import com.selsalin.iEmployee.sign.constant.AbnormalAttendanceConstant;
import com.selsalin.iEmployee.sign.constant.BroadcastReceiverConstant;
import com.selsalin.iEmployee.sign.model.AbnormalAttendanceModel;
import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.base.util.ObjectUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能说明 根据类型查询考勤异常列表
 */
public class AbnormalAttendanceByTypeFragment extends BFragment
{
	View vTopContainer;
	TextView tvNum;
	TextView tvTypename;
	ListView lv;

	EmptyViewHelper emptyViewHelper;
	/**
	 * Kept so that the broadcast receiver can reload the day the screen was opened with.
	 */
	String datetime;
	BroadcastReceiver brListView = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE.equals(action))
			{
				// Reloads from the server with the stored day, so the list reflects a record that
				// changed elsewhere.
				loadRegisterByDate(datetime);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_sign_abnormal_attendance_by_type, container, false);
	}

	@Override
	protected void doView()
	{
		super.doView();
		vTopContainer = findViewById(R.id.abnormal_attendance_top_container);
		tvNum = findView(R.id.abnormal_attendance_num);
		tvTypename = findView(R.id.abnormal_attendance_typename);
		lv = findView(R.id.abnormal_attendance_listview);
	}

	@Override
	protected void doListeners()
	{
		super.doListeners();
		// The receiver is registered on the activity, so onDestroy must unregister it from the
		// same activity.
		getActivity().registerReceiver(brListView, new IntentFilter(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE));
	}

	int type = -1;

	@Override
	protected void doHandler(Bundle bundle)
	{
		super.doHandler(bundle);
		emptyViewHelper = new EmptyViewHelper(vTopContainer);
		type = bundle.getInt("resultType");
		datetime = bundle.getString("datetime");
		tvTypename.setText(getTypeName(getActivity(), type));
		// Type 0 loads from the server; any other type shows one sample row in debug builds only
		// and nothing otherwise.
		if (type == 0)
		{
			loadRegisterByDate(datetime);
		}
		else if (BaseApplication.getInstance().isDebug())
		{
			List<AbnormalAttendanceModel> list = new ArrayList<AbnormalAttendanceModel>();
			AbnormalAttendanceModel model = new AbnormalAttendanceModel();
			model.setResultType(type);
			model.setSignTime("2013-09-01");
			list.add(model);
			doAbnormalAttendance(list);
		}
	}

	@Override
	public void onDestroy()
	{
		if (brListView != null)
		{
			getActivity().unregisterReceiver(brListView);
		}
		super.onDestroy();
	}

	private void loadRegisterByDate(final String datetime)
	{
		JSONObject params = new JSONObject();
		try
		{
			// The day is sent as epoch seconds: midnight of the parsed yyyy-MM-dd day in
			// milliseconds, divided by 1000. On a parse error the date is left out and the request
			// is still sent.
			params.put("date", DateUtil.s2d(datetime, "yyyy-MM-dd").getTime() / 1000);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		HttpHelper.postMvc("mobileLeave/findRegisterByDate", params, new MvcCallback()
		{
			@Override
			public void onSuccess(Object object, JSONObject response)
			{
				// The data field is parsed as an array of records.
				List<AbnormalAttendanceModel> list = JSONArray.parseArray(response.getString("data"),
						AbnormalAttendanceModel.class);
				doAbnormalAttendance(list);
			}

			@Override
			public void onNoNetworkAccess()
			{

			}

			@Override
			public void onFailure(String message, int code)
			{

			}
		}, getActivity(), null);
	}

	public void doAbnormalAttendance(List<AbnormalAttendanceModel> list)
	{
		doAbnormalAttendance(lv, list);
		// Hides the list when it is empty, and always hides the top container whose
		// EmptyViewHelper was made in doHandler.
		lv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		tvNum.setText(list.size() + "");
		vTopContainer.setVisibility(View.GONE);
	}

	/**
	 * Returns null for codes other than the three constants; for example, type 0 leaves the name
	 * empty.
	 */
	public static String getTypeName(Context ctx, int type)
	{
		int strId = -1;
		if (type == AbnormalAttendanceConstant.TYPE_UNHANDLER)
		{
			strId = R.string.sign_type_unhandler;
		}
		else if (type == AbnormalAttendanceConstant.TYPE_UNALLOW)
		{
			strId = R.string.sign_type_unallow;
		}
		else if (type == AbnormalAttendanceConstant.TYPE_ALLOWED)
		{
			strId = R.string.sign_type_allowed;
		}
		return strId == -1 ? null : ctx.getResources().getString(strId);
	}

	/**
	 * Only the first call creates the adapter and the click listener. Later calls just hand the
	 * new list to the existing adapter, which must be an AbnormalAttendanceAdapter.
	 */
	public static void doAbnormalAttendance(ListView lv, List<AbnormalAttendanceModel> list)
	{
		final Context context;
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter != null)
		{
			AbnormalAttendanceAdapter adapter = (AbnormalAttendanceAdapter) listAdapter;
			adapter.updateData(list);
		}
		else
		{
			AbnormalAttendanceAdapter adapter = new AbnormalAttendanceAdapter(lv.getContext(), list);
			lv.setAdapter(adapter);

			context = lv.getContext();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// Held as a field so that the OnIntentListener inner classes can read the tapped
				// record.
				AbnormalAttendanceModel model;

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					model = (AbnormalAttendanceModel) parent.getAdapter().getItem(position);
					String reason = model.getReason();
					int type = model.getResultType();
					int registerType = model.getRegisterType();

					// The title is the sign time, the register name and 记录, for example 2013-09-01
					// followed by the sign name.
					TbarViewModel tvm = new TbarViewModel(model.getSignTime()
							+ AbnormalAttendanceConstant.getAttendanceName(context, registerType) + "记录", true);
					// An unhandled record with no reason opens the form for submitting one; one
					// with a reason opens the detail view. Both pass the recordId. Other types do
					// nothing on tap.
					if (type == AbnormalAttendanceConstant.TYPE_UNHANDLER)
					{
						// 判断是否有填写过原因
						if (ObjectUtil.isEmpty(reason))
						{
							BSingleFrgmentActivity.startActivity(context, AbnormalAttendanceUnHandlerFragment.class, tvm,
									new OnIntentListener()
									{
										@Override
										public void doCreate(Intent intent)
										{
											intent.putExtra("recordId", model.getRecordId());
										}
									});
						}
						else
						{
							BSingleFrgmentActivity.startActivity(context, AbnormalAttendanceAllowedFragment.class, tvm,
									new OnIntentListener()
									{

										@Override
										public void doCreate(Intent intent)
										{
											intent.putExtra("recordId", model.getRecordId());
										}
									});
						}
					}
					else if (type == AbnormalAttendanceConstant.TYPE_UNALLOW)
					{
					}
					else if (type == AbnormalAttendanceConstant.TYPE_ALLOWED)
					{
					}

				}
			});
		}
	}
}
