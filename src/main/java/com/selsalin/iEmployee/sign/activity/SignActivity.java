/*
 * Runs an attendance screen that records a sign-in or sign-out by GPS location, QR code or
 * Bluetooth, and lets the user give a reason when the server flags the record as abnormal.
 * doHandler first asks the server for registerType; until that answer arrives, canSign stays false
 * and the three sign actions do nothing. Every path ends either in a toast and a flip of
 * registerType, or in toSignResult plus doSignResult. Those two turn the card to the result
 * screen, keep recordId and load reason choices, which saveSignExceptionReason then posts back
 * before toSign turns the card back. The submit code, the result screen and the reason form all
 * share registerType, recordId, address, exceptionReason, exceptionReasons and scanSignRecord.
 */
package com.selsalin.iEmployee.sign.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.bas.activity.BActivity;
import com.selsalin.bas.activity.BSingleCFrgmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.helper.ActivityHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.bas.sys.UserFactory;
import com.selsalin.iEmployee.base.animation.RotateAnimation;
import com.selsalin.iEmployee.base.config.DisplayImageOptionsConfig;
import com.selsalin.iEmployee.base.helper.AlertHelper;
import com.selsalin.iEmployee.base.helper.ImageLoaderHelper;
import com.selsalin.iEmployee.base.helper.ToastHelper;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.constant.AbnormalAttendanceConstant;
import com.selsalin.iEmployee.sign.eumns.AttendanceExceptionType;
import com.selsalin.iEmployee.sign.fragment.BlueToothFragment;
import com.selsalin.iEmployee.sign.model.RegisterRecordModel;
import com.renvitix.ad.base.helper.DeviceHelper;
import com.renvitix.ad.base.helper.TextViewHelper;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.os.CountDownTimer;
import com.renvitix.ad.base.widget.UnSelectedRadioButton;
import com.renvitix.ad.module.codescan.MipcaActivityCapture;
import com.renvitix.base.util.DateUtil;
import com.renvitix.base.util.MathUtil;
import com.renvitix.base.util.ObjectUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

/**
 * 签到
 * 
 */
public class SignActivity extends BActivity {

	/**
	 * Request codes that onActivityResult switches on to tell a Bluetooth result from a QR scan
	 * result.
	 */
	public final static int BLUETOOTH_CODE = 2001;
	public final static int SCAN_CODE = 2000;
	static int UPDATE_TIME = 60000;

	TextView tvCodescan, tvBluetooth;
	ImageView tbSubmit;

	View signContainer, resultContainer;
	View vReasonDetail, vCloseReasonDetail, vAbnormalArea;
	RadioGroup rbReasonSelect;
	Button bHandlerInput, bHaveChange, bUpdateSubmit;

	TextView tvDonotDealwith;//不处理异常
	TextView tvSettingTime, tvRealTime, tvSettingAddress, tvExceptionDescription, tvHandlerInput;
	TextView tvExceptionTitle, tvControllerReasonDetail;
	TextView tvAbnormalNormalLable, tvAbnormalNormalDetail, tvAbnormalAbnormalLable, tvAbnormalAbnormalDetail;
	TextView tvRealAddress;
	
	//扫码签退
	View mainContainer, scanSignContainer;
	TextView tvScanTime, tvScanAddress, tvScanTip;
	Button bScanSubmit;
	/**
	 * Created on the first valid scan and reused for later scans. It is cancelled when the scan is
	 * submitted and when the activity is destroyed.
	 */
	MyCountDownTimer myCountDownTimer;
	
	Button bSkip;
	TextView tvTip;
	/**
	 * Root layout whose background is replaced by the day's picture once loadBackgorundResouce
	 * finishes.
	 */
	View container = null;
	/**
	 * Both flip animations are built on first use, because their pivot comes from mainContainer's
	 * size at that moment.
	 */
	RotateAnimation rotateAnim = null;
	RotateAnimation rotateAnim2 = null;

	/**
	 * Created lazily on the first clock tap made while GPS is on, and kept for later taps.
	 */
	LocationClient mLocationClient = null;

	/**
	 * Filled by mLocationClientListener and read by doSubmit. address is also overwritten by a
	 * successful scan, so that the result screen shows the scanned place.
	 */
	double latitude, longitude;
	String address,exceptionReason,deviceNum;
	/**
	 * Id of the last abnormal record, or -1 when the response has no recordId;
	 * saveSignExceptionReason sends it with the reason.
	 */
	Long recordId;
	double radius;

	/**
	 * One listener shared by six views; it picks its branch by comparing the clicked view against
	 * each field.
	 */
	View.OnClickListener submitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tvDonotDealwith) { // 不处理异常，返回签到

				toSign();

			} else if (v == tvBluetooth && canSign) { // 蓝牙签到 (like the clock, only once registerType is known)

				// Bluetooth signing needs Bluetooth LE; devices without that feature only get a
				// toast.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					goBlueToothSign();
				} else
					ToastHelper.show(getActivity(), "\u8be5\u529f\u80fd\u6682\u4e0d\u652f\u6301 Android4.3 \u4ee5\u4e0b\u7248\u672c\u7684\u8bbe\u5907.");

			} else if (v == tvCodescan && canSign) { // 二维码扫描 (only once registerType is known)

				// The scanner's text comes back through onActivityResult with SCAN_CODE.
				ActivityHelper.startActivityForResult(getActivity(), MipcaActivityCapture.class, SCAN_CODE, new TbarViewModel(null, false), null);

			} else if (v == bUpdateSubmit) { // 提交修改

				saveSignExceptionReason();

			} else if (v == tbSubmit) { // 提交
				
				// registerType must be known before doSubmit reads it, so the clock does nothing
				// until getRegisterAction has answered.
				if(canSign){
					LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

					// 判断GPS模块是否开启，如果没有则开启
					if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
						// Setup and listener registration happen once, so a later tap never adds a
						// second listener.
						if (mLocationClient == null) {
							mLocationClient = new LocationClient(getContext());
							LocationClientOption option = new LocationClientOption();
							option.setOpenGps(true);
							option.setCoorType("bd09ll");
							option.setLocationMode(LocationMode.Hight_Accuracy);
							option.setIsNeedAddress(true);
							// UPDATE_TIME is 60000 ms; the client is stopped after each fix, so
							// it gives no periodic fixes.
							option.setScanSpan(UPDATE_TIME);
							mLocationClient.setLocOption(option);
							mLocationClient.registerLocationListener(mLocationClientListener);
						}
						// A second tap while the client still waits for a fix stops it. Otherwise
						// it starts and asks for a fix; the listener stops it and submits once.
						if (mLocationClient.isStarted()) {
							mLocationClient.stop();
						} else {
							mLocationClient.start();
							mLocationClient.requestLocation();
						}
					} else {
						com.renvitix.ad.base.helper.ToastHelper.show(getContext(), "请开启GPS权限.");
						// Request code 0 matches no case in onActivityResult, so returning from
						// the settings screen does nothing; the user has to tap the clock again.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
					}
				}
				

			}else if(v== bScanSubmit){//扫码签退操作

				// Stops the countdown so that its onFinish cannot toggle the containers while the
				// request is running.
				myCountDownTimer.cancel();
				
				// The record already carries the register type and device number set in
				// onActivityResult, besides the scanned coordinates, address and uuid.
				JSONObject params = JSONObject.parseObject(JSON.toJSONString(scanSignRecord));
				HttpHelper.postMvc("mobileLeave/sweepCodeRegister", params, new MvcCallback() {
					
					@Override
					public void onSuccess(Object object, JSONObject result) {

						// The failure handler is reused on success to hide the confirmation screen
						// and drop scanSignRecord. It must run before the response is handled,
						// since the result screen shown below replaces the main container content.
						// The result screen shows the scanned place as the actual address.
						address = scanSignRecord.getRegAddr();
						onFailure(null, 0);
						
						JSONObject o = result.getJSONObject("data");
						
						// Kept for saveSignExceptionReason; -1 when the server gives no id.
						recordId = o.containsKey("recordId") ? o.getLong("recordId") : -1;
						
						if (o.getBooleanValue("isError"))
						{
							toSignResult();

							doSignResult(o);
						}
						else
							ToastHelper.show(getActivity(), "扫码操作成功.");

						// Example: registerType 2 becomes 1, so doTip switches the texts and icon
						// to sign-out; any other value becomes 2.
						registerType = registerType == 2 ? 1 : 2;
						doTip();
					}

					@Override
					public void onFailure(String msg, int status) {
						
						// Puts the main card back and drops the scanned record, so a later scan
						// starts fresh.
						mainContainer.setVisibility(View.VISIBLE);
						scanSignContainer.setVisibility(View.GONE);
						scanSignRecord = null;//清空数据
					}

					@Override
					public void onNoNetworkAccess() {

					}
				}, getContext(), null);
			}
		}
	};
	/**
	 * On a fix it stores the coordinates and address, stops the client and submits once. A null
	 * fix is ignored and the client keeps running, so the next clock tap stops it.
	 */
	BDLocationListener mLocationClientListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddrStr();
				radius = location.getRadius();
				mLocationClient.stop();
				// 签到
				doSubmit();

			}
		}
	};

	/**
	 * Null until the server answers, and a null answer is treated as 2. A value of 2 shows the
	 * sign-in texts and submits type 1; any other value shows the sign-out texts and submits type
	 * 2.
	 */
	Integer registerType = null;
	boolean canSign = false;
	/**
	 * 异常原因
	 */
	JSONArray exceptionReasons = null;

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_sign);

		container = getViewById(R.id.base_module_linearlayout);
		mainContainer =  getViewById(R.id.sign_main_container);
		signContainer =  getViewById(R.id.sign_container);
		scanSignContainer =  getViewById(R.id.scan_sign_container);
		resultContainer =  getViewById(R.id.sign_result_container);
		tvBluetooth = (TextView) getViewById(R.id.sign_bluetooth);
		tvCodescan = (TextView) getViewById(R.id.sign_qr_codescan);
		tbSubmit = (ImageView) getViewById(R.id.sign_submit);
		bSkip = (Button) getViewById(R.id.sign_skip);
		tvTip = (TextView) getViewById(R.id.sign_tip);
		tvSettingTime = (TextView) getViewById(R.id.sign_abnormal_setting_time);
		tvRealTime = (TextView) getViewById(R.id.sign_abnormal_real_time);
		tvSettingAddress = (TextView) getViewById(R.id.sign_abnormal_setting_address);
		tvRealAddress = (TextView) getViewById(R.id.sign_result);
		tvScanTime = (TextView) getViewById(R.id.scan_sign_time);
		tvScanAddress = (TextView) getViewById(R.id.scan_sign_address);
		tvScanTip = (TextView) getViewById(R.id.scan_sign_tip);
		bScanSubmit = (Button) getViewById(R.id.scan_sign_submit);
		
		
		tvControllerReasonDetail = (TextView) getViewById(R.id.sign_exception_click_show_detail);

		vExceptionReasonContainer =  getViewById(R.id.sign_exception_reason_container);
		rbReasonSelect = (RadioGroup) getViewById(R.id.sign_exception_reason_select);
		vReasonDetail =  getViewById(R.id.sign_exception_reason_detail);
		vCloseReasonDetail =  getViewById(R.id.sign_exception_close_reason_detail);
		bHandlerInput = (Button) getViewById(R.id.sign_exception_handwriting_input);
		bHaveChange = (Button) getViewById(R.id.sign_exception_change_a_batch);
		vAbnormalArea =  getViewById(R.id.sign_abnormal_area);
		tvAbnormalNormalLable = (TextView) getViewById(R.id.sign_abnormal_normal_lable);
		tvAbnormalNormalDetail = (TextView) getViewById(R.id.sign_abnormal_normal_detail);
		tvAbnormalAbnormalLable = (TextView) getViewById(R.id.sign_abnormal_abnormal_label);
		tvAbnormalAbnormalDetail = (TextView) getViewById(R.id.sign_abnormal_abnormal_detail);
		tvExceptionTitle = (TextView) getViewById(R.id.sign_exception_title);
		tvExceptionDescription = (TextView) getViewById(R.id.sign_exception_description);
		tvHandlerInput = (TextView) getViewById(R.id.handwriting_input_edittext);
		bUpdateSubmit = (Button) getViewById(R.id.sign_update_submit);
		tvDonotDealwith= (TextView) getViewById(R.id.sign_do_not_dealwith);

	}

	/**
	 * Holds the radio group and its buttons, and swaps visibility with the typed input and the
	 * detail panel.
	 */
	View vExceptionReasonContainer;

	@Override
	protected void doListeners() {
		super.doListeners();

		bSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//调转到异常考勤信息列表
				ActivityHelper.startActivity(getContext(), AbnormalAttendanceActivity.class, new TbarViewModel("考勤异常信息",true), null);
			}
		});

		tvBluetooth.setOnClickListener(submitClick);
		tvCodescan.setOnClickListener(submitClick);
		tbSubmit.setOnClickListener(submitClick);
		bUpdateSubmit.setOnClickListener(submitClick);
		tvDonotDealwith.setOnClickListener(submitClick);
		bScanSubmit.setOnClickListener(submitClick);
		bHandlerInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手动输入 取消radio按钮选择
				View curCheckedView = rbReasonSelect.findViewById(rbReasonSelect.getCheckedRadioButtonId());

				if (curCheckedView != null) {
					((UnSelectedRadioButton) curCheckedView).setChecked(false);
					exceptionReason = null;
				}

				exceptionReason = null;

				tvHandlerInput.setVisibility(View.VISIBLE);
				vExceptionReasonContainer.setVisibility(View.GONE);
				vReasonDetail.setVisibility(View.GONE);
			}
		});

		bHaveChange.setOnClickListener(new View.OnClickListener() {

			// 换一批异常原因
			@Override
			public void onClick(View v) {

				// Reshuffles only after the reason list has loaded.
				if (exceptionReasons != null)
					doExceptionReasons();
			}
		});

		// Setting a listener makes the card clickable, so taps on its empty area are consumed
		// here.
		mainContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		tvControllerReasonDetail.setOnClickListener(new View.OnClickListener() {

			// 查看原因的详细信息
			@Override
			public void onClick(View v) {

				vExceptionReasonContainer.setVisibility(View.GONE);
				tvHandlerInput.setVisibility(View.GONE);
				vReasonDetail.setVisibility(View.VISIBLE);
			}
		});

		vCloseReasonDetail.setOnClickListener(new View.OnClickListener() {
			// 关闭查看
			@Override
			public void onClick(View v) {

				vReasonDetail.setVisibility(View.GONE);

				tvHandlerInput.setVisibility(View.GONE);
				vExceptionReasonContainer.setVisibility(View.VISIBLE);
			}
		});

		rbReasonSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 异常原因选择
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The lookup gives null when the group has been cleared. A real choice wipes the
				// typed text, so the radio label becomes the reason.
				UnSelectedRadioButton rg = (UnSelectedRadioButton) group.findViewById(group.getCheckedRadioButtonId());

				if (rg != null) {
					tvHandlerInput.setText(null);
					exceptionReason = rg.getText().toString();
				}
			}
		});
	}

	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);

		// Starts the shake on the clock icon, fetches the background, reads the device id for
		// later submissions, then asks the server which action is due.
		doTbSubmit();

		// 获取背景图片
		doBackground();

		deviceNum = DeviceHelper.getIMEI(getContext());

		HttpHelper.postMvc("mobileLeave/getRegisterAction", null, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject result) {

				registerType = result.getInteger("registerType");
				// Enables the sign actions even when the answer has no registerType, because the
				// null case falls back to 2 just below.
				canSign= true;
				
				if (registerType == null)
					registerType = 2;

				doTip();
			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, this, null);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void goBlueToothSign() {

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			ToastHelper.show(getContext(), "\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259.");
		} else {
			// 未打开蓝牙，则提示打开蓝牙
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				enabler.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				startActivity(enabler);
			} else {

				ActivityHelper.startActivityForResult(getActivity(), BSingleCFrgmentActivity.class, BLUETOOTH_CODE, new TbarViewModel(tvBluetooth.getText().toString(), true), new OnIntentListener() {

					@Override
					public void doCreate(Intent intent) {

						// The fragment receives the current registerType and, judging by
						// onActivityResult, hands a new one back.
						intent.putExtra("registerType", registerType);

						intent.putExtra("__cls_name_", BlueToothFragment.class.getName());

					}
				});
			}
		}
	}

	/**
	 * A first attempt, so the server is asked with isContinue 0.
	 */
	protected void doSubmit() {

		doSubmit(0);
	}

	/**
	 * With isContinue 0 the server checks the record, and an abnormal answer only opens a confirm
	 * dialog. Confirming resends the same fields with 1, and only then are recordId, the result
	 * screen and the flip of registerType applied.
	 */
	private void doSubmit(final int isContinue) {
		final RegisterRecordModel model = new RegisterRecordModel();
		model.setLat(latitude);
		model.setLng(longitude);
		model.setRegAddr(address);
		model.setMobDeviceNum(deviceNum);
		// Maps registerType to the type sent: 2 sends 1, anything else sends 2.
		model.setRegisterType(registerType == 2 ? 1 : 2);

		JSONObject params = JSONObject.parseObject(JSON.toJSONString(model));
		params.put("isContinue", isContinue);
		HttpHelper.postMvc("mobileLeave/saveRegister", params, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject result) {

				JSONObject o = (JSONObject) object;

				if (o.getBooleanValue("isError")) // 签到异常或签退异常
				{
					if (isContinue == 0) {

						// Builds the dialog text from the attendance name followed by each
						// reason's display name. Example: reasons [a, b] give name + name(a) + "、"
						// + name(b).
						StringBuffer msg = new StringBuffer(AbnormalAttendanceConstant.getAttendanceName(getContext(), registerType == 2 ? 1 : 2));// 签到签退
						int len = o.getJSONArray("reason").size();
						for (int i = 0; i < len; i++) {
							String typeName = AbnormalAttendanceConstant.getAttendanceExceptionTypeMap(getContext()).get(o.getJSONArray("reason").getString(i));
							msg.append(typeName);

							if (i != (len - 1))
								msg.append("、");
						}

						// The dialog's action resubmits from the same latitude, longitude and
						// address fields, so no new fix is taken.
						AlertHelper.showDc(getContext(), null, String.format(getResources().getString(R.string.something_not_match_setting_continue), msg.toString()), new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// 告知后台继续操作
								doSubmit(1);
							}

						});
					} else if (isContinue == 1) {

						recordId = o.containsKey("recordId") ? o.getLong("recordId") : -1;
						
						// Starts the flip before doSignResult fills the result views; the views
						// change sides at the animation's halfway point.
						toSignResult();

						doSignResult(o);

						registerType = registerType == 2 ? 1 : 2;
						doTip();
					}
				} else {

					ToastHelper.show(getContext(), getResources().getString(R.string.handler_success));
					// A normal record needs no reason, so the texts just switch to the next
					// action.
					registerType = registerType == 2 ? 1 : 2;

					doTip();
				}

			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, getContext(), null);
	}

	private void saveSignExceptionReason() {

		// Typed text takes priority over a radio choice; with neither one present, nothing is
		// sent.
		String reason = null;
		if (!TextUtils.isEmpty(tvHandlerInput.getText()))
			reason = tvHandlerInput.getText().toString();

		if (reason != null)
			exceptionReason = reason;

		if (exceptionReason == null) {
			ToastHelper.show(getContext(), "请选择或手动输入异常原因.");
			return;
		}

		JSONObject params = new JSONObject();

		params.put("recordId", recordId);
		params.put("reason", exceptionReason);

		HttpHelper.postMvc("mobileLeave/updateRegReason", params, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject result) {

				ToastHelper.show(getContext(), getResources().getString(R.string.handler_success));
				// Turns back to the sign card and resets the reason panel to the choice list.
				toSign();

			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, getContext(), null);

	}

	/**
	 * 提交按钮抖动动画
	 */
	private void doTbSubmit() {
		// Moves the icon between 4 and -4 pixels horizontally. It runs 30 ms, repeated 20 times
		// and reversing each time: 21 runs, about 630 ms in all.
		TranslateAnimation shake = new TranslateAnimation(4, -4, 0, 0);
		shake.setInterpolator(new OvershootInterpolator());
		shake.setDuration(30);
		shake.setRepeatCount(20);
		shake.setRepeatMode(Animation.REVERSE);
		tbSubmit.setAnimation(shake);
	}

	private void doTip() {

		// The tip template receives either the sign-in or the sign-out word, matching the labels
		// and icon set below.
		String tip = String.format(getResources().getString(R.string.sign_tip), getResources().getString(registerType == 2 ? R.string.sign : R.string.sign_out));
		tvTip.setText(tip);

		tvBluetooth.setText(getResources().getString(registerType == 2 ? R.string.sign_bluetooth : R.string.signout_bluetooth));
		tvCodescan.setText(getResources().getString(registerType == 2 ? R.string.sign_codescan : R.string.signout_codescan));
		tbSubmit.setImageDrawable(getResources().getDrawable(registerType == 2 ? R.drawable.alarm_clock_white : R.drawable.alarm_clock_white_focus));
	}

	/**
	 * 获取签到签退背景图片
	 */
	private void doBackground() {

		HttpHelperOptModel opt = new HttpHelperOptModel();
		// Fetched in the background without a progress dialog; an empty picUrl leaves the default
		// background.
		opt.setShowDialog(false);
		HttpHelper.postMvc("mobileLeave/getCurrentDatePic", null, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject result) {

				String path = result.getString("picUrl");
				if (!ObjectUtil.isEmpty(path)) {
					// The server returns a relative path, which is prefixed with the configured
					// base path.
					path = HttpHelper.getHttpConfig(getContext()).getBasePath() + path;

					loadBackgorundResouce(path);
				}
			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, getContext(), opt);
	}

	private void loadBackgorundResouce(String path) {

		DisplayImageOptions options = DisplayImageOptionsConfig.builder().build();
		ImageLoaderHelper.getInstance(getContext()).getImageLoader().loadImage(path, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a loaded image changes the background; a failed or cancelled load keeps the
				// old one.
				container.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Fills the radio group with up to 4 reasons drawn at random from a copy. Each picked entry is
	 * removed, so none appears twice. Example: 6 reasons give 4 picks from copies of size 6, 5, 4
	 * and 3. An empty list leaves the current buttons in place.
	 */
	private void doExceptionReasons() {
		int len = exceptionReasons.size();
		int max = len;

		// The JSON round trip makes a separate copy, so removals do not shrink exceptionReasons,
		// which "change a batch" draws from again.
		JSONArray copyArray = JSONArray.parseArray(exceptionReasons.toJSONString());

		if (len != 0) {
			if (len > 4)
				max = 4;

			rbReasonSelect.removeAllViews();

			while (max > 0) {

				int random = MathUtil.random(0, copyArray.size());

				JSONObject o = copyArray.getJSONObject(random);
				UnSelectedRadioButton usrb = (UnSelectedRadioButton) View.inflate(getContext(), R.layout.widget_sign_unselected_radiaobutton, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				usrb.setLayoutParams(params);
				usrb.setText(o.getString("text"));
				usrb.registerInstance(usrb);
				rbReasonSelect.addView(usrb);

				max--;
				copyArray.remove(random);
			}
		}
	}

	/**
	 * Starts the reason-list request, which fills the radio group later, then fills the result
	 * screen from o straight away. One remaining reason gives the compact "setting vs actual"
	 * area; any other count gives the full time and address comparison.
	 */
	private void doSignResult(JSONObject o) {

		// 准备异常原因数据
		HttpHelperOptModel opt = new HttpHelperOptModel();
		opt.setShowDialog(false);
		HttpHelper.postMvc("mobileLeave/getDefinedRegisterReasons", null, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject result) {

				exceptionReasons = result.getJSONArray("data");

				// With no predefined reasons, the handwriting button is clicked programmatically
				// so that the text input shows at once.
				if (exceptionReasons.size() == 0)
					bHandlerInput.performClick();
				else
					doExceptionReasons();
			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, getContext(), opt);

		// Works on a copy, so dropping DEVICE_ERR does not change o's array, which the description
		// below still reads in full.
		JSONArray array = JSON.parseArray(o.getJSONArray("reason").toJSONString());

		// 设备异常
		if (array.contains(AttendanceExceptionType.DEVICE_ERR.toString()))
			array.remove(AttendanceExceptionType.DEVICE_ERR.toString());

		// Example: reasons [DEVICE_ERR, TIME_ERR] leave len 1, so the compact time comparison is
		// shown while the description still names both reasons.
		int len = array.size();// 异常原因
		
		String settingAdress = o.getString("normalAddr");
		String settingTime = o.getString("normalDate");
		
		settingAdress = settingAdress == null ? "" : settingAdress;
		settingTime = settingTime == null ? "" : settingTime;
		
		// 只有一处异常
		if (len == 1) {
			
			vAbnormalArea.setVisibility(View.VISIBLE);
			tvControllerReasonDetail.setVisibility(View.GONE);
			
			// Spaces are stripped before the code is compared with the enum names.
			String reason = array.getString(0).replace(" ", "");
			
			String typeName = AbnormalAttendanceConstant.getAttendanceName(getContext(), registerType == 2 ? 1 : 2);// 签到签退
			String resultType = AbnormalAttendanceConstant.getAttendanceExceptionDetail(getContext(), array);// 异常详情

			tvAbnormalNormalLable.setText(String.format(getResources().getString(R.string.normal_attendance_detail), typeName, resultType));
			tvAbnormalAbnormalLable.setText(String.format(getResources().getString(R.string.abnormal_attendance_warming_detail), typeName, resultType));
			
			// 地点异常或时间异常
			if (AttendanceExceptionType.LOCAL_ERR.toString().equals(reason)) 
			{
				tvAbnormalNormalDetail.setText(settingAdress);
				tvAbnormalAbnormalDetail.setText(address);
			}
			else if(AttendanceExceptionType.TIME_ERR.toString().equals(reason))
			{
				tvAbnormalNormalDetail.setText(settingTime);
				// The actual time is the phone's clock when the screen is filled, not a value from
				// the response.
				tvAbnormalAbnormalDetail.setText(DateUtil.getDate(new Date().getTime(), "HH:mm"));
			}

			// 缩进1格
			TextViewHelper.indent(tvAbnormalNormalLable, 1);
			TextViewHelper.indent(tvAbnormalAbnormalLable, 1);
		}
		else// 异常签到或异常签退
		{
			vAbnormalArea.setVisibility(View.GONE);
			tvControllerReasonDetail.setVisibility(View.VISIBLE);
			
			tvSettingTime.setText(getResources().getString(R.string.system_setting) + ":" + settingTime);
			tvRealTime.setText(getResources().getString(R.string.real_time) + ":" + DateUtil.getDate(new Date().getTime(), "HH:mm"));
			tvSettingAddress.setText(TextViewHelper.toText(getResources().getString(R.string.system_setting) + ":" + settingAdress));
			tvRealAddress.setText(TextViewHelper.toText(getResources().getString(R.string.real_address) + ":" + address));
			
		}
		// The title is formatted with getChnName of the current user from UserFactory.
		tvExceptionTitle.setText(String.format(getResources().getString(R.string.exception_title), UserFactory.getUser().getChnName()));
		tvExceptionDescription.setText(String.format(getResources().getString(R.string.exception_description), AbnormalAttendanceConstant.getAttendanceName(getContext(),
				registerType == 2 ? 1 : 2), AbnormalAttendanceConstant.getAttendanceExceptionDetail(getContext(), o.getJSONArray("reason"))));

		TextViewHelper.indent(tvExceptionDescription, 1);// 正文缩进1个字符
		
	}

	/**
	 * The pivot is the centre of mainContainer when it is first called; at that point the sign
	 * card is hidden and the result card is shown.
	 */
	private void toSignResult() {

		if (rotateAnim == null) {
			float centerX = mainContainer.getWidth() / 2.0f;
			float centerY = mainContainer.getHeight() / 2.0f;

			rotateAnim = new RotateAnimation(centerX, centerY, true);
			rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
				@Override
				public void interpolatedTime(float interpolatedTime) {
					if (interpolatedTime > 0.5f) {
						signContainer.setVisibility(View.GONE);
						resultContainer.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		mainContainer.startAnimation(rotateAnim);
	}

	/**
	 * Reverse flip back to the sign card. It also resets the reason panel, so that the next
	 * abnormal result opens on the choice list.
	 */
	private void toSign() {
		if (rotateAnim2 == null) {

			float centerX = mainContainer.getWidth() / 2.0f;
			float centerY = mainContainer.getHeight() / 2.0f;
			rotateAnim2 = new RotateAnimation(centerX, centerY, false);
			rotateAnim2.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
				@Override
				public void interpolatedTime(float interpolatedTime) {
					if (interpolatedTime > 0.5f) {
						signContainer.setVisibility(View.VISIBLE);
						resultContainer.setVisibility(View.GONE);
					}
				}
			});
		}
		mainContainer.startAnimation(rotateAnim2);

		vReasonDetail.setVisibility(View.GONE);
		tvHandlerInput.setVisibility(View.GONE);
		vExceptionReasonContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}

		if(myCountDownTimer != null){
			myCountDownTimer.cancel();
			myCountDownTimer = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void afterInit() {
		super.afterInit();

		// Sets the status bar tint alpha to 0.
		getSystemBarTint().setStatusBarAlpha(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SCAN_CODE://扫码签到/签退(无调用详细页面)
				if (data != null) {
					String result = data.getStringExtra("result");
					
					try{
						// Text that is not a valid record leaves scanSignRecord null, which ends
						// in the "scan the given code" toast below.
						scanSignRecord = JSON.parseObject(result, RegisterRecordModel.class);
					}catch(Exception e){
						scanSignRecord = null;
					}
					
					
					// A scan is accepted only when ObjectUtil.isEmpty reports false for the
					// address and uuid and both coordinates are non-zero.
					if(scanSignRecord != null && (!ObjectUtil.isEmpty(scanSignRecord.getRegAddr(),scanSignRecord.getUuid())) && scanSignRecord.getLat() != 0 && scanSignRecord.getLng() != 0){
						
						scanSignRecord.setRegisterType(registerType == 2 ? 1:2);//设置签到/签退
						scanSignRecord.setMobDeviceNum(DeviceHelper.getIMEI(getContext()));//设备号
						
						//显示扫码确认界面
						mainContainer.setVisibility(View.INVISIBLE);
						scanSignContainer.setVisibility(View.VISIBLE);
						
						tvScanTime.setText(DateUtil.getDate(DateUtil.getTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
						tvScanAddress.setText(scanSignRecord.getRegAddr());
						
						
						// Counts down 10 000 ms in 1 000 ms ticks; the same timer is restarted for
						// each valid scan.
						if(myCountDownTimer == null)
							myCountDownTimer = new MyCountDownTimer(MAX_TIME, 1000);
						
						myCountDownTimer.start();
						
					}else
						ToastHelper.show(getContext(), "请扫描指定的二维码.");
				}

				break;
			case BLUETOOTH_CODE://蓝牙签到/签退
				if (data != null) {

					JSONObject o = JSON.parseObject(data.getStringExtra("data"));

					// Reads the fragment's result JSON the same way as a scan response: recordId,
					// or -1, then isError.
					recordId = o.containsKey("recordId") ? o.getLong("recordId") : -1;

					if (o.getBooleanValue("isError")) {// 签到异常或签退异常

						toSignResult();

						doSignResult(o);
					} else {

						// The toast label uses the registerType from before the fragment's value
						// replaces it on the next lines.
						ToastHelper.show(getActivity(), getResources().getString(registerType == 2 ? R.string.sign_bluetooth : R.string.signout_bluetooth) + "操作成功.");
					}

					// Here registerType is taken from the fragment's result rather than flipped; a
					// missing extra gives 0, which shows the sign-out texts.
					registerType = data.getIntExtra("registerType", 0);

					doTip();
				}
				break;
			}

		}
	}

	/**
	 * Time the scan confirmation stays open before it closes by itself, in milliseconds.
	 */
	long MAX_TIME = 10 * 1000;
	/**
	 * Set from a valid scan and sent by bScanSubmit; cleared after the request, whether it
	 * succeeds or fails.
	 */
	RegisterRecordModel scanSignRecord;
	
	/* 定义一个倒计时的内部类 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			
			// The text update is posted through a Handler created on the thread that runs onTick.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {

					// The cast applies before the division, so 9990 ms left shows 9 seconds.
					int seconds = (int)millisUntilFinished/1000;
					tvScanTip.setText(String.format(getResources().getString(R.string.scan_sign_tip), seconds));
					// Recolours the seconds figure inside the tip with the theme colour.
					TextViewHelper.changePartText(tvScanTip,""+seconds, getResources().getColor(R.color.theme_logo), -1);
				}
			});
		}

		@Override
		public void onFinish() {

			// Time ran out: the card closes and nothing is sent, and scanSignRecord stays until
			// the next scan replaces it.
			scanSignContainer.setVisibility(View.INVISIBLE);
			mainContainer.setVisibility(View.VISIBLE);
		}
	}
}
