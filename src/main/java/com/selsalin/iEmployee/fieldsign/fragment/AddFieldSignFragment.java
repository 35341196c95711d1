/*
 * Screen for submitting one field sign-in. It tracks the device location, lets the user attach
 * photos, and posts the form to the server. The location listener updates latitude, longitude and
 * address and redraws the map image, and submit is refused until an address has arrived. With
 * photos, doUploadPic uploads them first and joins the returned values into a comma list before
 * doSubmitPost sends the form; without photos, the form goes straight to doSubmitPost. The
 * location client starts in doHandler and onResume and stops in onPause.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selsalin.bas.helper.ActivityHelper;
import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.fieldsign.R;
import com.selsalin.iEmployee.fieldsign.adapter.FieldSignImgsAdapter;
import com.selsalin.iEmployee.fieldsign.constant.ModuleFieldSignConstant;
import com.selsalin.iEmployee.fieldsign.model.FieldSignFormModel;
import com.renvitix.ad.base.helper.DeviceHelper;
import com.renvitix.ad.base.helper.ImageLoaderHelper;
import com.renvitix.ad.base.helper.ToastHelper;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.inter.MvcCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 外勤考核
 * 
 */
public class AddFieldSignFragment extends BaseFragment {

	ImageView ivSelectPhoto, locationImg;
	TextView tvAddress, tvTime;
	EditText etRemarks;
	Button bSubmit;
	GridView gvImgs;
	View vImgsContainer;
	String bSubmitText;

	/**
	 * The value -1 marks that no fix has arrived yet. Submit checks address, not these values.
	 */
	double latitude = -1;
	double longitude = -1;

	String address = null;

	LocationClient mLocationClient;
	BDLocationListener mLocationClientListener;

	/**
	 * The scan interval passed to setScanSpan, so the client repeats location requests at this
	 * period.
	 */
	int UPDATE_TIME = 5000;

	/**
	 * These request codes tell the picker result apart from the viewer result in onActivityResult.
	 */
	final int CODE_ADD_IMG = 1000;
	final int CODE_EDIT_DONE_IMG = 1001;

	List<String> listData = new ArrayList<String>();
	FieldSignImgsAdapter adapter;

	{
		// Built in an instance initializer so the listener exists before initLocationClient
		// registers it. The listener writes to views, so callbacks rely on doView having run
		// first.
		mLocationClientListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (null != location) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();

					address = location.getAddrStr();
					tvAddress.setText(String.format(
							getResources().getString(
									R.string.fieldsign_address_detail), address));

					// Longitude goes first to match the template's center order, the same as in
					// the list adapter.
					String path = String
							.format(ModuleFieldSignConstant.BDMAP_STATIC_IMAGE,
									longitude, latitude);
					ImageLoaderHelper.getInstance(getActivity()).displayImage(
							path, locationImg);
				}
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fieldsign_addfieldsign,
				container, false);
	}

	@Override
	protected void doView() {
		super.doView();

		locationImg = (ImageView) this.findView(R.id.item_location_img);
		ivSelectPhoto = (ImageView) this.findView(R.id.addfieldsign_select_photo);
		tvAddress = (TextView) this.findView(R.id.item_address_detail);
		tvTime = (TextView) this.findView(R.id.item_time_detail);
		vImgsContainer = this.findViewById(R.id.item_imgs_container);
		etRemarks = (EditText) this.findView(R.id.fieldsign_remarks_information);
		gvImgs = (GridView) this.findView(R.id.addfieldsign_imgs);
		bSubmit = (Button) this.findView(R.id.fieldsign_add_submit);
	}

	@Override
	protected void doListeners() {
		super.doListeners();

		ivSelectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper
						.startBSingleCFrgmentActivityForResult(
								AddFieldSignFragment.this.getFragment(),
								getRefClass(ModuleFieldSignConstant.RefClass.photoPicker
										.toString()), CODE_ADD_IMG,
								new TbarViewModel("", true),
								new OnIntentListener() {
									@Override
									public void doCreate(Intent intent) {
										ArrayList<String> data = new ArrayList<String>();
										for (int i = 0, len = adapter
												.getCount(); i < len; i++) {
											data.add(adapter.getItem(i)
													.replace("file://", ""));
										}
										intent.putStringArrayListExtra("data",
												data);
										intent.putExtra("limit", 8);
										intent.putExtra(
												"__bgcolor_",
												getResources()
														.getColor(
																R.color.theme_logo));

									}
								});
			}
		});

		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// address stays null until the first location callback delivers a fix, so this
				// check blocks submission before then.
				if (null != address) {
					// The button is made unclickable and relabeled to block repeat submissions;
					// both onFail handlers restore the label saved in bSubmitText.
					bSubmit.setText("提交中...");
					bSubmit.setClickable(false);

					String[] data = new String[adapter.getCount()];

					for (int i = 0, len = adapter.getCount(); i < len; i++) {
						data[i] = adapter.getItem(i).replace("file://", "");
					}

					if (data.length > 0) {
						doUploadPic(data);
					} else {
						// With no photos, the picture list argument is null and no upload happens.
						FieldSignFormModel fm = new FieldSignFormModel(
								longitude, latitude, address,
								DeviceHelper.getIMEI(getActivity()),
								etRemarks.getText().toString(), null);
						doSubmitPost(fm);
					}
				} else {
					ToastHelper.show(getActivity(), "系统定位中,请检查GPS是否开启后再次尝试.");
				}

			}
		});

		gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				ActivityHelper
						.startBSingleFrgmentActivityForResult(
								AddFieldSignFragment.this.getFragment(),
								getRefClass(ModuleFieldSignConstant.RefClass.cPhotoView
										.toString()), CODE_EDIT_DONE_IMG,
								new TbarViewModel("图片查看", true),
								new OnIntentListener() {
									@Override
									public void doCreate(Intent intent) {
										ArrayList<String> data = new ArrayList<String>();
										for (int i = 0, len = adapter
												.getCount(); i < len; i++) {
											data.add(adapter.getItem(i));
										}
										intent.putExtra("selectItem", position);
										intent.putStringArrayListExtra("imgs",
												data);
									}
								});
			}
		});
	}

	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);

		// The image container from the shared row layout is hidden, since photos are shown in the
		// grid instead.
		vImgsContainer.setVisibility(View.GONE);
		tvAddress.setText(String.format(getResources().getString(
				R.string.fieldsign_address_detail), getResources().getString(
				R.string.positioning)));

		tvTime.setText(String.format(
				getResources().getString(R.string.fieldsign_time_detail),
				getResources().getString(R.string.fieldsign_submit_server_time)));

		adapter = new FieldSignImgsAdapter(getActivity(), listData);
		gvImgs.setAdapter(adapter);

		// Also called from onResume; the guards in both methods keep the client from being built
		// or started twice.
		initLocationClient();
		startLocation();

		// Read here, after the view is set up, so that the failure handlers can restore the
		// original label after it is changed to the in-progress text.
		bSubmitText = bSubmit.getText().toString();
	}

	public void doUploadPic(String[] imgs) {
		HttpHelper.upload("mobileLeave/multiFilesUpload", imgs, null,
				new MvcCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						// Joins every value of the response's data object with commas and no
						// trailing comma; for example, the values x and y give "x,y".
						StringBuffer uploadedImgs = new StringBuffer();
						Collection<Object> values = result
								.getJSONObject("data").values();
						int i = 0, len = values.size();
						for (Object value : values) {
							uploadedImgs.append(value.toString());
							if (i != len - 1)
								uploadedImgs.append(",");
							i++;
						}

						FieldSignFormModel fm = new FieldSignFormModel(
								longitude, latitude, address,
								DeviceHelper.getIMEI(getActivity()),
								etRemarks.getText().toString(), null);
						// The comma-joined upload results replace the null picture list given to
						// the constructor.
						fm.setPicList(uploadedImgs.toString());
						doSubmitPost(fm);
					}

					@Override
					public void onFail(int state, String msg) {
						bSubmit.setClickable(true);
						bSubmit.setText(bSubmitText);
					}

				}, getActivity());
	}

	public void doSubmitPost(FieldSignFormModel fm) {
		JSONObject params = JSONObject.parseObject(JSON.toJSONString(fm));

		HttpHelper.postMvc("mobileLeave/outWorkerRegister", params,
				new MvcCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						// Reuses onFail to restore the button before the activity reports
						// RESULT_OK and closes.
						onFail(0, null);

						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}

					@Override
					public void onFail(int state, String msg) {
						bSubmit.setClickable(true);
						bSubmit.setText(bSubmitText);
					}

				}, getActivity(), null);
	}

	protected void startLocation() {
		// Starts only when the client exists and is not already running, so repeated calls from
		// doHandler and onResume are harmless.
		if (null != mLocationClient && !mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	protected void initLocationClient() {
		// Only the first call builds the client and registers the listener; later calls do
		// nothing, so the listener is registered once.
		if (null == mLocationClient) {
			mLocationClient = new LocationClient(getActivity());

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// Requests bd09ll coordinates with address lookup enabled; the listener needs the
			// address from getAddrStr.
			option.setCoorType("bd09ll");
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(true);

			option.setScanSpan(UPDATE_TIME);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(mLocationClientListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initLocationClient();
		startLocation();
	}

	@Override
	public void onPause() {
		// Stopped while the screen is hidden or closed; onResume starts it again.
		if (null != mLocationClient && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes replace the adapter's data with the returned result list. A non-OK
		// result leaves the list as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CODE_ADD_IMG:
				adapter.updateData(data
						.getStringArrayListExtra("result"));
				break;
			case CODE_EDIT_DONE_IMG:
				adapter.updateData(data
						.getStringArrayListExtra("result"));
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
