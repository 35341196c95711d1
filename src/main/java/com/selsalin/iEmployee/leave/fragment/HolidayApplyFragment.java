/*
 * Builds and sends a leave application form. Loading the leave types fills a spinner, and choosing
 * a type clears the time-slot area and adds one slot whose date fields, pattern and optional
 * half-day spinners depend on that type's settings and the slot's switch. Tapping a date field
 * opens DateTimeActivity, and the result is written back into the field remembered in etTemp. An
 * attachment comes from a file chooser or the camera. Save posts at once, while submit first
 * fetches approvers into a dialog whose confirm button submits. Both paths validate the slots into
 * leavetime, upload any attachment and then post saveLeave.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.FileHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.talvoto.common.widget.Switch;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.leave.activity.DateTimeActivity;
import com.renvitix.ad.base.widget.UploadDialog;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class HolidayApplyFragment extends BFragment {

	/**
	 * The camera writes to this fixed name in the external storage root, so each capture
	 * overwrites the last, and the result handler rebuilds the same path instead of reading the
	 * returned Intent.
	 */
	public final static String PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Request codes that onActivityResult uses to tell the picker, date and camera results apart.
	 */
	private final static int FILE_SELECT_CODE = 1010;
	private final static int TIME_SELECT_CODE = 1020;
	private final static int PHOTO_REQUEST_CAMERA = 1030;

	/**
	 * Its positions match the indices of sApplyTypeData, since both come from the same server
	 * list.
	 */
	Spinner sApplyType = null;

	/**
	 * Approver spinner; it exists only once spldCallback has built the approval dialog.
	 */
	Spinner sShldList = null;

	TextView tvUpload = null;

	TextView tvTransferSwitch;

	EditText etTransferSomething = null;

	View vAnnexContainer;

	/**
	 * The text holds the local attachment path; after upload the tag holds the server url, which
	 * submitForm sends.
	 */
	TextView tvAnnexUrl;

	View vCancleAnnex;

	Button bSubmit;

	Button bSave;

	TextView tvAddTime;

	EditText etLeaveReason;// 请假理由

	/**
	 * Null until a type is selected; each new slot stores this map as its tag, so a slot keeps the
	 * settings of the type it was created under.
	 */
	Map<String, Object> applyDataMap = null;// 当前选中flg对应的请假data

	List<Map<String, Object>> sApplyTypeData;

	List<Map<String, Object>> sShldData;

	/**
	 * True while the handover field is hidden; each call to transferSomething flips it.
	 */
	boolean transferSwitchHide = true;

	/**
	 * Null until a leave type is selected, which isValidateForm rejects.
	 */
	String leaveType;

	/**
	 * Built on the first successful approver fetch and reused by later submits.
	 */
	AlertDialog adApproval;

	/**
	 * Holds one view per time slot; the five-slot limit counts its children.
	 */
	LinearLayout llStartendtimeArea;

	String pattern;

	/**
	 * The date field whose picker is open; it must be set before a TIME_SELECT_CODE result
	 * arrives, because the result is written into it.
	 */
	private EditText etTemp;

	/**
	 * Set by the approver spinner; submitForm sends "0" while it is null.
	 */
	String shldEmpId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leave_holiday_apply, container, false);
	}

	@Override
	protected void doView() {
		super.doView();
		// The shared action_1 view is hidden only if this layout contains it.
		View view = this.findViewById(R.id.action_1);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		sApplyType = (Spinner) this.findViewById(R.id.apply_type);
		this.tvUpload = (TextView) this.findViewById(R.id.apply_upload);
		this.tvAddTime = (TextView) this.findViewById(R.id.apply_add_time);
		this.etLeaveReason = (EditText) this.findViewById(R.id.apply_leave_reason);
		this.tvTransferSwitch = (TextView) this.findViewById(R.id.apply_transfer_switch);
		this.llStartendtimeArea = (LinearLayout) this.findViewById(R.id.apply_startendtime_area);
		this.etTransferSomething = (EditText) this.findViewById(R.id.apply_transfer_something);
		this.vAnnexContainer = this.findViewById(R.id.apply_annex_container);
		this.vCancleAnnex = this.findViewById(R.id.apply_cancel_annex);
		this.tvAnnexUrl = (TextView) this.findViewById(R.id.apply_annex_url);
		this.bSubmit = (Button) this.findViewById(R.id.apply_submit);
		this.bSave = (Button) this.findViewById(R.id.apply_save);
	}

	@Override
	protected void doListener() {
		if (sApplyTypeItemClick != null) {
			sApplyType.setOnItemSelectedListener(sApplyTypeItemClick);
		}
		tvAddTime.setOnClickListener(viewClick);
		tvUpload.setOnClickListener(viewClick);
		tvTransferSwitch.setOnClickListener(viewClick);
		vCancleAnnex.setOnClickListener(viewClick);
		bSubmit.setOnClickListener(viewClick);
		bSave.setOnClickListener(viewClick);
		// The handover toggle starts hidden, so it cannot be clicked until something makes it
		// visible.
		tvTransferSwitch.setVisibility(View.GONE);
	}

	@Override
	protected void doHandler() {
		// Loading the leave types starts the chain: types, then spinner, then selection, then the
		// first time slot.
		doPostMvc("getLeaveTypes", null, leaveTypesCallback);
	}

	/**
	 * Posts without a progress dialog; the callback alone reports the outcome.
	 */
	void doPostMvc(String url, JSONObject params, MvcCallback callback) {
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		HttpHelper.postMVC3(url, params, callback, $context, opts);
	}

	MvcCallback leaveTypesCallback = new MvcCallback() {

		@Override
		public void onSuccess(Object object, JSONObject result) {
			// The type list and the spinner labels are built from the same object, so spinner
			// position i maps to sApplyTypeData entry i.
			sApplyTypeData = ListUtil.toLm(object);
			String[] strs = ListUtil.toStringArray(object, "leaveName");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>($context, android.R.layout.simple_spinner_item, strs);
			// Android normally reports the spinner's initial selection once it is laid out, which
			// runs sApplyTypeItemClick for the first type and adds the first slot.
			sApplyType.setAdapter(adapter);
			changeSapplyType();
		}

		@Override
		public void onNoNetworkAccess() {
		}

		@Override
		public void onFailure(String msg, int status) {
		}
	};

	/**
	 * 请假类型改变
	 */
	protected void changeSapplyType() {
	}

	/**
	 * 事宜交接
	 */
	protected void transferSomething() {
		// With the flag true, the field is shown and the label gets "-"; the flag is then flipped,
		// so the next call hides it and shows "+".
		this.etTransferSomething.setVisibility(transferSwitchHide ? View.VISIBLE : View.GONE);
		this.tvTransferSwitch.setText((transferSwitchHide ? "-" : "+") + "交接事项");
		transferSwitchHide = !transferSwitchHide;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker or camera leaves the form unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case FILE_SELECT_CODE:
					String path = FileHelper.getPath($context, data.getData());
					// When the chooser's Uri cannot be resolved to a path, a toast is shown and
					// the previous attachment is kept.
					if (path == null) {
						ToastHelper.show($context, "暂不支持该文件类型.");
						return;
					}
					vAnnexContainer.setVisibility(View.VISIBLE);
					tvAnnexUrl.setText(path);
					break;
				case TIME_SELECT_CODE:
					Bundle b = data.getExtras(); // data为B中回传的Intent
					etTemp.setError(null);
					etTemp.setText((String) b.get("value"));

					// The field sits in a row of the slot's TableLayout, so two getParent steps
					// reach the table; this cast depends on that nesting.
					TableLayout tlTimeSlot = (TableLayout) etTemp.getParent().getParent();

					EditText etStart = (EditText) tlTimeSlot.findViewById(R.id.apply_starttime);
					EditText etEnd = (EditText) tlTimeSlot.findViewById(R.id.apply_endtime);
					String start = etStart.getText().toString();
					String end = etEnd.getText().toString();

					View vSpinner = tlTimeSlot.findViewById(R.id.apply_starttime_halfday);
					// Plain string comparison acts as a date comparison because both fields share
					// one fixed-width pattern, most significant part first. With yyyy-MM-dd, a
					// later year or month always sorts later.
					if (!ObjectUtil.isEmpty(end) && !ObjectUtil.isEmpty(start)) {
						if (start.compareTo(end) > 0) {
							// The end is cleared rather than the start, so the value just picked
							// is kept.
							etEnd.setText(null);
							etEnd.setError("结束时间应不早于开始时间");
						}
					}

					// Only the am/pm layout (period 9) has half-day spinners.
					if (vSpinner != null) {
						Spinner sStart = (Spinner) vSpinner;
						Spinner sEnd = (Spinner) tlTimeSlot.findViewById(R.id.apply_endtime_halfday);
						if (start.compareTo(end) == 0) {
							int s = sStart.getSelectedItemPosition();
							int e = sEnd.getSelectedItemPosition();
							// Same day with a start in the afternoon (position 1) and an end in
							// the morning (position 0) moves the end to the afternoon, so the
							// range cannot run backwards within one day.
							if (s == 1 && e == 0) {
								sEnd.setSelection(1, true);
							}
						}
					}

					break;
				case PHOTO_REQUEST_CAMERA:
					// The photo is already in the fixed file; its path is shown only when storage
					// is present.
					if (DeviceHelper.hasSdcard()) {
						File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
						vAnnexContainer.setVisibility(View.VISIBLE);
						tvAnnexUrl.setText(tempFile.getAbsolutePath());
					} else {
						ToastHelper.show($context, "未找到存储卡，无法存储照片!");
					}
					break;
			}
		}
	}

	/**
	 * Choosing a type discards every slot, because the slot layouts depend on the type's settings.
	 */
	protected AdapterView.OnItemSelectedListener sApplyTypeItemClick = new AdapterView.OnItemSelectedListener() {

		boolean isContinulyCount = false;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			applyDataMap = sApplyTypeData.get(position);
			// Boolean.valueOf gives true only for the text "true", ignoring case; any other value
			// counts as false.
			isContinulyCount = Boolean.valueOf(applyDataMap.get("isContinulyCount").toString());
			leaveType = String.valueOf(applyDataMap.get("leaveType"));

			removeAll();
			addStartEndTimeArea();
			// Continuously counted types keep their single slot, so the add button is hidden for
			// them.
			tvAddTime.setVisibility(isContinulyCount ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Dispatches by view id for the add and upload views, and by identity for the other buttons.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.apply_add_time) {
				// The limit counts the slots currently in the area, so deleted slots free up room.
				// Slots take the settings of the chosen leave type, so none is added before the types
				// have loaded.
				if (llStartendtimeArea.getChildCount() >= 5) {
					ToastHelper.show($context, "最多添加5段时间段.");
				} else if (applyDataMap != null) {
					addStartEndTimeArea();
				}
			} else if (v.getId() == R.id.apply_upload) {
				showChooseDialog();
			} else if (tvTransferSwitch == v) {
				transferSomething();
			} else if (vCancleAnnex == v) {
				vAnnexContainer.setVisibility(View.GONE);
				tvAnnexUrl.setText(null);
			} else if (bSubmit == v) {
				// The first submit asks for the approvers and builds the dialog; from then on
				// submit goes through it, and its confirm button submits.
				if (adApproval != null) {
					adApproval.show();
				} else {
					JSONObject params = new JSONObject();
					params.put("type", 1);
					doPostMvc("getApprovers", params, spldCallback);
				}
			} else if (bSave == v) {
				// Saving skips the approver dialog, so no approvalId is sent.
				doSaveOrSubmit(true);
			}
		};
	};

	/**
	 * Applies the same half-day rule as the date result handler whenever either half-day spinner
	 * changes.
	 */
	AdapterView.OnItemSelectedListener spinnerItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The adapter view is a spinner inside a row of the slot's table, so two parents up is
			// the TableLayout.
			TableLayout tlTimeSlot = (TableLayout) parent.getParent().getParent();

			EditText etStart = (EditText) tlTimeSlot.findViewById(R.id.apply_starttime);
			EditText etEnd = (EditText) tlTimeSlot.findViewById(R.id.apply_endtime);
			String start = etStart.getText().toString();
			String end = etEnd.getText().toString();

			Spinner sStart = (Spinner) tlTimeSlot.findViewById(R.id.apply_starttime_halfday);
			Spinner sEnd = (Spinner) tlTimeSlot.findViewById(R.id.apply_endtime_halfday);
			if (!ObjectUtil.isEmpty(start) && !ObjectUtil.isEmpty(start)) {
				if (start.compareTo(end) == 0) {
					int s = sStart.getSelectedItemPosition();
					int e = sEnd.getSelectedItemPosition();
					if (s == 1 && e == 0) {
						sEnd.setSelection(1, true);
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener editClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof EditText) {
				etTemp = (EditText) v;
				Intent intent = new Intent();
				// The field's tag holds the date pattern set in handlerTimeSlot; it goes to
				// DateTimeActivity with the current text as the default value.
				pattern = (String) etTemp.getTag();
				intent.putExtra("__default_value_", etTemp.getText().toString());
				intent.putExtra("__pattern_", pattern);
				intent.setClass($context, DateTimeActivity.class);
				startActivityForResult(intent, TIME_SELECT_CODE, (com.talvoto.common.help.model.ActivityHelperOpt) null);
			}
		}
	};

	/**
	 * 上传附件选择框
	 */
	UploadDialog chooseDialog = null;

	/**
	 * 显示dialog.
	 */
	private void showChooseDialog() {
		// The dialog is built once; the gallery button is relabelled to pick any file and shares
		// one click listener with the camera button.
		if (chooseDialog == null) {
			chooseDialog = new UploadDialog($context);

			Button gallery = chooseDialog.getGallery();
			Button photograph = chooseDialog.getPhotograph();

			gallery.setText("选择文件");
			gallery.setOnClickListener(dialogButtonClick);
			photograph.setOnClickListener(dialogButtonClick);
		}
		chooseDialog.show();
	}

	/**
	 * 选择dialog按钮点击事件监听
	 */
	View.OnClickListener dialogButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.photo_choose_dialog_photograph:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (DeviceHelper.hasSdcard()) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
					}
					// Without storage the camera starts with no output target, and the result
					// handler then only shows a toast.
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					break;
				case R.id.photo_choose_dialog_gallery:
					DeviceHelper.openFileChooser($fragment, FILE_SELECT_CODE);
					break;
			}
			// The chooser dialog closes after either button.
			if (chooseDialog != null) {
				chooseDialog.dismiss();
			}
		}
	};

	/**
	 * Kept in step with the children of llStartendtimeArea; validation walks it in order, so
	 * insertion order is the order the slots are submitted in.
	 */
	List<View> areaViews = new ArrayList<View>();

	@SuppressLint("InflateParams")
	void addStartEndTimeArea() {

		View child = $li.inflate(R.layout.item_leave_holiday_apply_time_slot, null);
		Switch swt = (Switch) child.findViewById(R.id.apply_condition_switch);

		llStartendtimeArea.addView(child);
		ViewHelper.setMargins(child, 0, 0, 0, 5);

		// handlerTimeSlot reads this tag through the switch's parent, so the switch must be a
		// direct child of the slot root.
		child.setTag(applyDataMap);// 添加 请假data
		child.setOnLongClickListener(childLongClick);

		swt.setOnClickListener(swtClick);

		Integer.valueOf(applyDataMap.get("acctTimeType").toString()).intValue();
		double roundTimeUnit = Double.valueOf(applyDataMap.get("roundTimeUnit").toString());
		// A rounding unit of 1 hides the switch, so the slot stays in its unchecked layout.
		if (roundTimeUnit == 1) {
			swt.setVisibility(View.GONE);
		}
		areaViews.add(child);

		// init
		this.handlerTimeSlot(swt);
	}

	View.OnLongClickListener childLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			// At least one slot must remain, and removing one asks for confirmation first.
			if (llStartendtimeArea.getChildCount() <= 1) {
				ToastHelper.show($context, $res.getString(R.string.choose_one_timeslot_at_least));
			} else {
				DialogHelper.show($context, null, $res.getString(R.string.are_you_sure_delete_timeslot), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeStartEndTimeArea(v);
						dialog.dismiss();
					}
				}, null);
			}
			// Returning true consumes the long press.
			return true;
		}
	};

	void removeStartEndTimeArea(View v) {
		for (View view : areaViews) {
			// Matches by identity; the break right after removal stops the loop from iterating the
			// modified list.
			if (v == view) {
				llStartendtimeArea.removeView(v);
				areaViews.remove(view);
				break;
			}
		}
	}

	void removeAll() {
		// The container and areaViews are cleared together so they stay in step.
		llStartendtimeArea.removeAllViews();
		areaViews.clear();
	}

	View.OnClickListener swtClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each toggle rebuilds the slot's time table for the new switch state.
			Switch swt = (Switch) v;
			handlerTimeSlot(swt);
		}
	};

	/**
	 * 设置时间部分
	 *
	 * @param swt
	 */
	private void handlerTimeSlot(Switch swt) {
		// The slot root holds the switch at index 0 and the time table at index 1; more than one
		// child means a table exists to replace.
		LinearLayout parentView = (LinearLayout) swt.getParent();

		Date dStart = null;
		Date dEnd = null;

		// 获取原始开始结束时间
		if (parentView.getChildCount() > 1) {
			TableLayout tlTimeSlot = (TableLayout) parentView.getChildAt(1);
			EditText etStart = (EditText) tlTimeSlot.findViewById(R.id.apply_starttime);
			EditText etEnd = (EditText) tlTimeSlot.findViewById(R.id.apply_endtime);
			String start = etStart.getText().toString();
			String end = etEnd.getText().toString();
			// Old values are parsed with the old table's pattern and reformatted with the new one,
			// so a change from "yyyy-MM-dd HH:mm" to "yyyy-MM-dd" drops the time. A parse error
			// leaves the date null and the new field empty.
			try {
				if (!ObjectUtil.isEmpty(start)) {
					dStart = DateUtil.s2d(start, (String) etStart.getTag());
				}
				if (!ObjectUtil.isEmpty(end)) {
					dEnd = DateUtil.s2d(end, (String) etEnd.getTag());
				}
			} catch (ParseException e) {
			}
			parentView.removeView(tlTimeSlot);
		}

		// Reads the slot's own type map rather than the field, so a slot follows the type it was
		// created under.
		Map<String, Object> applyDataMap = (Map<String, Object>) parentView.getTag();// 读取请假类型设置

		// 获取请假计量方式：1-按天请假，2-按小时请假
		int acctTimeType = Integer.valueOf(applyDataMap.get("acctTimeType").toString());

		View child = null;
		int period = 0;
		String pattern = "yyyy-MM-dd";
		// Checked with acctTimeType 1 gives period 1 and checked with 2 gives period 4, both as
		// plain date layouts. Unchecked with 1 gives period 9 with am/pm spinners. Unchecked with
		// 2 gives period 3, the only case with a time pattern.
		if (swt.isChecked()) {
			child = $li.inflate(R.layout.item_holiday_apply_startendtime, null);
			if (acctTimeType == 1) {
				period = 1;
			} else if (acctTimeType == 2) {
				period = 4;
			}
		} else {
			if (acctTimeType == 1) {
				period = 9;
				child = $li.inflate(R.layout.item_holiday_apply_startendtime_am_pm, null);
			} else if (acctTimeType == 2) {
				period = 3;
				pattern = "yyyy-MM-dd HH:mm";
				child = $li.inflate(R.layout.item_holiday_apply_startendtime, null);
			}
		}

		// isValidateForm reads this tag back to send the slot's period.
		child.setTag(period);

		EditText etStart = (EditText) child.findViewById(R.id.apply_starttime);
		EditText etEnd = (EditText) child.findViewById(R.id.apply_endtime);
		etStart.setTag(pattern);
		etEnd.setTag(pattern);

		if (dStart != null) {
			etStart.setText(DateUtil.d2s(dStart, pattern));
		}
		if (dEnd != null) {
			etEnd.setText(DateUtil.d2s(dEnd, pattern));
		}

		etStart.setOnClickListener(editClick);
		etEnd.setOnClickListener(editClick);

		// Only the am/pm layout has half-day spinners to watch.
		if (9 == period) {
			final Spinner sStart = (Spinner) child.findViewById(R.id.apply_starttime_halfday);
			final Spinner sEnd = (Spinner) child.findViewById(R.id.apply_endtime_halfday);
			sStart.setOnItemSelectedListener(spinnerItemSelected);
			sEnd.setOnItemSelectedListener(spinnerItemSelected);
		}

		if (child != null) {
			parentView.addView(child);
		}
	}

	/**
	 * 审批人回调
	 */
	MvcCallback spldCallback = new MvcCallback() {

		@Override
		public void onSuccess(Object object, JSONObject result) {
			sShldData = ListUtil.toLm(object);
			String[] strs = new String[sShldData.size()];

			int len = sShldData.size();
			for (int i = 0; i < len; i++) {
				Map<String, Object> m = sShldData.get(i);
				// Each label reads "name(workNo)"; index i stays aligned with sShldData.
				strs[i] = m.get("empName") + "(" + m.get("workNo") + ")";
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>($context, android.R.layout.simple_spinner_item, strs);

			AlertDialog.Builder builder = new AlertDialog.Builder($context);
			View modelView = $li.inflate(R.layout.model_leave_apply_spinner, null);
			// The confirm button submits with isSave false; AlertDialog buttons also dismiss the
			// dialog.
			adApproval = builder.setView(modelView).setTitle($res.getString(R.string.please_choose) + $res.getString(R.string.colon)).setPositiveButton($res.getString(R.string.sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doSaveOrSubmit(false);
				}
			}).setNegativeButton($res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					adApproval.dismiss();
				}
			}).create();
			adApproval.show();

			TextView tv = (TextView) modelView.findViewById(R.id.spinner_filedname);
			tv.setText("审批人:");
			sShldList = (Spinner) modelView.findViewById(R.id.spinner_content);
			sShldList.setOnItemSelectedListener(sShldListItemClick);
			// Setting the adapter normally selects position 0, so shldEmpId is set to the first
			// approver once the spinner is laid out.
			sShldList.setAdapter(adapter);
		}

		@Override
		public void onNoNetworkAccess() {
		}

		@Override
		public void onFailure(String msg, int status) {
		}
	};

	AdapterView.OnItemSelectedListener sShldListItemClick = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes sShldData, since the labels were built in the same order.
			shldEmpId = String.valueOf(sShldData.get(position).get("empId"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Rebuilt by each call to isValidateForm and read by submitForm, so validation must run before
	 * a submit.
	 */
	JSONArray leavetime = new JSONArray();

	protected void doSaveOrSubmit(final boolean isSave) {
		// The buttons are disabled while a request is in flight and re-enabled on any failure
		// path.
		if (!this.isValidateForm()) {
			this.buttonClickable(true);
			return;
		} else {
			this.buttonClickable(false);
		}

		String annexUrl = tvAnnexUrl.getText().toString();
		if (!ObjectUtil.isEmpty(annexUrl)) {
			// Any attachment is uploaded first and its server url is stored in the tag before the
			// form is posted; on success the buttons stay disabled because the screen closes.
			HttpHelper.upload("mobileLeave2/uploadFile", annexUrl, new MvcCallback() {
				@Override
				public void onSuccess(Object object, JSONObject result) {
					tvAnnexUrl.setTag(result.getString("url"));
					submitForm(isSave);
				}

				@Override
				public void onNoNetworkAccess() {
					HolidayApplyFragment.this.buttonClickable(true);
				}

				@Override
				public void onFailure(String msg, int status) {
					ToastHelper.show($context, msg);
					HolidayApplyFragment.this.buttonClickable(true);
				}
			}, $context, null);
		} else {
			submitForm(isSave);
		}
	}

	/**
	 * setClickable only blocks clicks; the buttons still look enabled.
	 */
	void buttonClickable(boolean clickbale) {
		this.bSave.setClickable(clickbale);
		this.bSubmit.setClickable(clickbale);
	}

	/**
	 * 验证表单数据
	 */
	boolean isValidateForm() {
		// 校验请假类型
		if (leaveType == null) {
			ToastHelper.show($context, "请选择请假类型");
			return false;
		}

		if (areaViews.size() == 0) {
			ToastHelper.show($context, "请填写请假时间!");
			return false;
		}

		if (TextUtils.isEmpty(etLeaveReason.getText())) {
			// The reason field's hint doubles as the error message.
			ToastHelper.show($context, etLeaveReason.getHint());
			return false;
		}

		// 循环判断时间正确性
		leavetime.clear();
		boolean flag = true;
		int len = areaViews.size();
		// Holds the previous slot's end time for the ordering check.
		String tempTime = null;
		for (int i = 0; i < len; i++) {
			JSONObject tempObject = new JSONObject();

			View timeSlot = areaViews.get(i);
			EditText etStart = (EditText) timeSlot.findViewById(R.id.apply_starttime);
			EditText etEnd = (EditText) timeSlot.findViewById(R.id.apply_endtime);
			String startTime = etStart.getText().toString();
			String endTime = etEnd.getText().toString();

			if (ObjectUtil.isEmpty(startTime)) {
				etStart.setError($res.getString(R.string.not_null_tip));
				flag = false;
				break;
			}

			if (ObjectUtil.isEmpty(endTime)) {
				etEnd.setError($res.getString(R.string.not_null_tip));
				flag = false;
				break;
			}

			if (startTime.compareTo(endTime) > 0) {
				etEnd.setError("结束时间需 晚于开始时间.");
				flag = false;
				break;
			}

			if (tempTime != null) {
				// A slot may start exactly when the previous one ends; only an earlier start
				// fails.
				if (tempTime.compareTo(startTime) > 0) {
					etStart.setError("开始时间需晚于上一个时间段的结束时间.");
					flag = false;
					break;
				}
			}

			TableLayout tlTimeSlot = (TableLayout) etStart.getParent().getParent();

			View trTimeContainer = tlTimeSlot.findViewById(R.id.apply_starttime_container);

			// The period tag set in handlerTimeSlot tells the server how the slot is measured.
			int period = (Integer) tlTimeSlot.getTag();

			tempObject.put("period", period);
			tempObject.put("starttime", startTime);
			tempObject.put("endtime", endTime);

			if (period == 9) {
				String startTimeHalf;
				Spinner sStart = (Spinner) timeSlot.findViewById(R.id.apply_starttime_halfday);
				// Half-day position 0 is sent as "A", and any other position as "P".
				if (sStart.getSelectedItemPosition() == 0) {
					startTimeHalf = "A";
				} else {
					startTimeHalf = "P";
				}

				String endTimeHalf;
				Spinner sEnd = (Spinner) timeSlot.findViewById(R.id.apply_endtime_halfday);
				if (sEnd.getSelectedItemPosition() == 0) {
					endTimeHalf = "A";
				} else {
					endTimeHalf = "P";
				}

				tempObject.put("shalfday", startTimeHalf);
				tempObject.put("ehalfday", endTimeHalf);
			}

			// leaveTimeId is sent only when the start-time row carries a tag.
			if (null != trTimeContainer) {
				Object tag = trTimeContainer.getTag();
				if (null != tag) {
					tempObject.put("leaveTimeId", tag);
				}
			}

			tempTime = endTime;
			leavetime.add(tempObject);
		}

		// The loop stops at the first bad slot, so one summary dialog follows the field error and
		// later slots go unchecked.
		if (!flag) {
			DialogHelper.show($context, $res.getString(R.string.validate) + $res.getString(R.string.tip) + ":", "请保证开始时间早于结束时间,前一个时间段的结束时间早于后一个时间段的开始时间.", null, null);
		}
		return flag;
	}

	protected void submitForm(boolean isSave) {
		JSONObject params = new JSONObject();
		params.put("leaveTypeId", leaveType);
		params.put("leavetime", leavetime);
		params.put("reason", etLeaveReason.getText().toString());
		params.put("transferReasons", etTransferSomething.getText().toString());
		// The server url from the tag is sent only while the path text is non-empty; a removed
		// attachment sends "".
		params.put("myFiles", tvAnnexUrl.getText().toString().length() > 0 ? (String) tvAnnexUrl.getTag() : "");
		params.put("isSave", isSave);
		if (!isSave) {
			// Only a submit carries an approver.
			params.put("approvalId", shldEmpId == null ? "0" : shldEmpId);
		}
		doSubmitPost(params);
	}

	protected void doSubmitPost(JSONObject params) {
		// isSave is read back from params so the success toast can tell a save from a submit.
		final boolean isSave = params.getBooleanValue("isSave");
		HttpHelper.postMVC3("saveLeave", params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				ToastHelper.show($context, (isSave ? $res.getString(R.string.save) + $res.getString(R.string.success) : ($res.getString(R.string.submit) + $res.getString(R.string.success) + "," + $res.getString(R.string.wait) + $res.getString(R.string.review))) + "!");
				// On success the screen closes, and the disabled buttons go with it.
				getActivity().onBackPressed();
			}

			@Override
			public void onNoNetworkAccess() {
				HolidayApplyFragment.this.buttonClickable(true);
			}

			@Override
			public void onFailure(String msg, int status) {
				HolidayApplyFragment.this.buttonClickable(true);
			}
		}, $context, null);
	}

}
