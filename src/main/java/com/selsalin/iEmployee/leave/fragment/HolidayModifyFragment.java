/*
 * Prefills the inherited leave-application form from a JSON record passed in the bundle under
 * "modify_data", and sends the edited form to the "updateLeave" endpoint together with the
 * record's leave id. doHandler parses the record after the base setup and fills in the reason,
 * handover text and attachment. changeSapplyType selects the spinner entry whose leaveType matches
 * the record and rebuilds the time slots from its "timePeriod" array. Only then does it attach a
 * listener that resets the slots on later picks. doInitTimeSlot reads modifyData, so it depends on
 * doHandler having parsed the record first.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.talvoto.common.widget.Switch;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;

/**
 * 修改休假申请 继承 {@link HolidayApplyFragment}
 *
 */
public class HolidayModifyFragment extends HolidayApplyFragment {
	private JSONObject modifyData;
	/** 修改的请假编号 **/
	private String modifyLeaveId;
	/** 请假原因 **/
	private String modifyReason;
	/** 假期类型 **/
	private String modifyLeaveType;
	/** 附件地址 **/
	private String modifyAnnexUrl;
	/** 工作交接 **/
	private String modifyTransferReasons;

	@Override
	protected void doListener() {
		// Cleared before super.doListener() so the base setup gets null here; the type spinner's
		// selection listener is attached later, in changeSapplyType.
		sApplyTypeItemClick = null; // 修改默认为空,使用修改类型来替代
		super.doListener();
	}

	@Override
	protected void doHandler() {
		super.doHandler();

		// The record's keys read below are leaveId, reason, leaveType, files and transferReasons;
		// timePeriod is read later by doInitTimeSlot.
		modifyData = JSON.parseObject($bundle.getString("modify_data"));
		modifyLeaveId = modifyData.getString("leaveId");
		modifyReason = modifyData.getString("reason");
		modifyLeaveType = modifyData.getString("leaveType");
		modifyAnnexUrl = modifyData.getString("files");
		modifyTransferReasons = modifyData.getString("transferReasons");

		etLeaveReason.setText(modifyReason);
		// transferSomething() runs only when the record has handover text, and before that text is
		// written into etTransferSomething.
		if (!ObjectUtil.isEmpty(modifyTransferReasons)) {
			transferSomething();
			etTransferSomething.setText(modifyTransferReasons);
		}
		// The url goes into both the text and the tag; doSaveOrSubmit later compares the text with
		// modifyAnnexUrl to decide whether the attachment changed.
		if (!ObjectUtil.isEmpty(modifyAnnexUrl)) {
			vAnnexContainer.setVisibility(View.VISIBLE);
			tvAnnexUrl.setText(modifyAnnexUrl);
			tvAnnexUrl.setTag(modifyAnnexUrl);
		}
	}

	/**
	 * 修改时初始化数据
	 */
	void doInitTimeSlot() {
		// Existing slot views are cleared first, so each element of "timePeriod" gives exactly one
		// area; an empty array leaves no slots.
		removeAll();
		JSONArray timePeriods = modifyData.getJSONArray("timePeriod");
		int len = timePeriods.size();
		for (int i = 0; i < len; i++) {
			JSONObject timePeriod = timePeriods.getJSONObject(i);
			addStartEndTimeArea(timePeriod);
		}
	}

	@SuppressLint("InflateParams")
	void addStartEndTimeArea(JSONObject timePeriod) {
		// Each slot row is inflated without a parent and is added to llStartendtimeArea before its
		// bottom margin of 5 is applied.
		LinearLayout child = (LinearLayout) $li.inflate(R.layout.item_leave_holiday_apply_time_slot, null);
		Switch swt = (Switch) child.findViewById(R.id.apply_condition_switch);

		llStartendtimeArea.addView(child);
		ViewHelper.setMargins(child, 0, 0, 0, 5);

		// getIntValue yields 0 when "period" is absent.
		int period = timePeriod.getIntValue("period");
		String pattern = "yyyy-MM-dd";
		String starttime = timePeriod.getString("starttime");
		String endtime = timePeriod.getString("endtime");

		View timeSlotView = null;

		// Periods 1 and 4 keep the switch as inflated and use a date-only field. Every other
		// period unchecks the switch; 9 loads the _am_pm layout, and 3 switches the pattern to
		// include hours and minutes.
		if (period == 1 || period == 4) {
			timeSlotView = $li.inflate(R.layout.item_holiday_apply_startendtime, null);
		} else {
			swt.setChecked(false);
			if (period == 9) {
				timeSlotView = $li.inflate(R.layout.item_holiday_apply_startendtime_am_pm, null);
			} else if (period == 3) {
				pattern = "yyyy-MM-dd HH:mm";
				timeSlotView = $li.inflate(R.layout.item_holiday_apply_startendtime, null);
			}
		}

		// 设置类型
		timeSlotView.setTag(period);

		View trStartContainer = timeSlotView.findViewById(R.id.apply_starttime_container);
		// The record's leaveTimeId is stored on the start container, linking this row to the
		// existing time entry.
		trStartContainer.setTag(timePeriod.get("leaveTimeId"));

		EditText etStart = (EditText) timeSlotView.findViewById(R.id.apply_starttime);
		EditText etEnd = (EditText) timeSlotView.findViewById(R.id.apply_endtime);
		if (period == 9) {
			Spinner sStarttimeHalfday = (Spinner) timeSlotView.findViewById(R.id.apply_starttime_halfday);
			Spinner sEndtimeHalfday = (Spinner) timeSlotView.findViewById(R.id.apply_endtime_halfday);
			// "A" selects spinner index 0; any other value, including a missing one, selects index
			// 1.
			sStarttimeHalfday.setSelection("A".equals(timePeriod.getString("shalfday")) ? 0 : 1, true);
			sEndtimeHalfday.setSelection("A".equals(timePeriod.getString("ehalfday")) ? 0 : 1, true);
		}
		// Both fields carry the date pattern as their tag and share the editClick handler, e.g.
		// "yyyy-MM-dd HH:mm" when period is 3.
		etStart.setTag(pattern);
		etEnd.setTag(pattern);
		etStart.setOnClickListener(editClick);
		etEnd.setOnClickListener(editClick);

		etStart.setText(starttime);
		etEnd.setText(endtime);

		// The switch is hidden when roundTimeUnit parses to exactly 1, e.g. "1" or "1.0"; a value
		// such as "0.5" keeps it.
		if (Double.valueOf(applyDataMap.get("roundTimeUnit").toString()) == 1) {
			swt.setVisibility(View.GONE);
		}

		child.addView(timeSlotView);
		// The row carries the current leave-type map as its tag, responds to long clicks, and is
		// tracked in areaViews.
		child.setTag(applyDataMap);
		child.setOnLongClickListener(childLongClick);
		swt.setOnClickListener(swtClick);
		areaViews.add(child);
	}

	@Override
	protected void changeSapplyType() {
		// A linear search keeps the first entry whose leaveType equals the record's. If none
		// matches, postion stays -1: no selection or slot rebuild happens, but the listener is
		// still attached.
		int postion = -1, len = sApplyTypeData.size();
		for (int i = 0; i < len; i++) {
			if (sApplyTypeData.get(i).get("leaveType").equals(modifyLeaveType)) {
				postion = i;
				break;
			}
		}
		if (postion >= 0) {
			sApplyType.setSelection(postion, true);
			applyDataMap = sApplyTypeData.get(postion);
			leaveType = String.valueOf(applyDataMap.get("leaveType"));
			// When isContinulyCount reads "true", the add-time control is hidden; any other value
			// shows it.
			tvAddTime.setVisibility(Boolean.valueOf(applyDataMap.get("isContinulyCount").toString()) ? View.GONE : View.VISIBLE);
			doInitTimeSlot();
		}
		sApplyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isContinulyCount = false;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				applyDataMap = sApplyTypeData.get(position);
				isContinulyCount = Boolean.valueOf(applyDataMap.get("isContinulyCount").toString());
				leaveType = String.valueOf(applyDataMap.get("leaveType"));
				tvAddTime.setVisibility(isContinulyCount ? View.GONE : View.VISIBLE);
				// A later pick of a type drops the prefilled slots and starts again with one blank
				// area from the no-argument overload.
				removeAll();

				addStartEndTimeArea();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void doSaveOrSubmit(boolean isSave) {
		String annexUrl = tvAnnexUrl.getText().toString();

		// If the attachment text is unchanged, the stored url (kept in the tag) is not uploaded
		// again: the checked form goes to submitForm. Any other value, or no stored attachment at
		// all, goes through the base class path.
		if (modifyAnnexUrl != null && modifyAnnexUrl.equals(annexUrl)) {
			if (isValidateForm())
				submitForm(isSave);
		} else {
			super.doSaveOrSubmit(isSave);
		}
	}

	@Override
	protected void doSubmitPost(JSONObject params) {
		// getBooleanValue gives false when "isSave" is absent, which selects the submit message
		// below.
		final boolean isSave = params.getBooleanValue("isSave");
		// The leave id from the record is added so the request targets the leave being edited.
		params.put("leaveId", modifyLeaveId);
		HttpHelper.postMVC3("updateLeave", params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				ToastHelper.show($context, isSave ? "保存成功!" : "提交成功!等待审核!");
				// On success the screen is closed; both failure paths only re-enable the buttons
				// so the user can retry.
				getActivity().onBackPressed();
			}

			@Override
			public void onNoNetworkAccess() {
				buttonClickable(true);
			}

			@Override
			public void onFailure(String msg, int status) {
				buttonClickable(true);
			}
		}, $context, null);
	}
}
