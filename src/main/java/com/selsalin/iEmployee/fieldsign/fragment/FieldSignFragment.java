/*
 * Main field sign-in screen. It shows the user's name and photo, today's sign-in count and the
 * list from getOutWorkerRegisterByDate. listData holds the full response; the adapter gets either
 * all of it or, when the checkbox is checked, just the first record. Tapping a record opens
 * FieldSignDetailFragment with that record as JSON. The form button starts AddFieldSignFragment
 * for a result, and on RESULT_OK the list collapses and reloads. The toolbar handler view opens
 * the calendar screen.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.bas.helper.ActivityHelper;
import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.bas.po.UserPo;
import com.selsalin.bas.sys.UserFactory_;
import com.selsalin.iEmployee.fieldsign.R;
import com.selsalin.iEmployee.fieldsign.adapter.FieldSignAdapter;
import com.selsalin.iEmployee.fieldsign.model.FieldSignModel;
import com.renvitix.ad.base.config.DisplayImageOptionsConfig;
import com.renvitix.ad.base.helper.ImageLoaderHelper;
import com.renvitix.ad.base.helper.TextViewHelper;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.ad.base.widget.expand.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/***
 * 外勤界面
 */
public class FieldSignFragment extends BCFragment {

	View vToSign;

	TextView tvTimes;
	TextView tvName;
	ImageView ivHeadImg;
	ListView lvSign;
	CheckBox cbMoreless;
	ImageView ivLocationMark;
	FieldSignAdapter adapter;
	DisplayImageOptions options;
	/**
	 * Request code for the add-sign screen, matched in onActivityResult.
	 */
	final int CODE_ADD_SIGN=1000;
	/**
	 * The number of records in the last successful response. It shows as 0 until the first one
	 * arrives.
	 */
	int todayTimes=0;
	/**
	 * The full record list from the last successful response. The adapter is given either this
	 * list or a one-element sublist of it.
	 */
	List<FieldSignModel> listData=new ArrayList<FieldSignModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fieldsign_fieldsign, container,	false);
	}

	protected void doView() {
		super.doView();
		vToSign=findViewById(R.id.to_fieldsign_form);
		tvTimes=(TextView) findView(R.id.fieldsign_today_times);
		tvName=(TextView) findView(R.id.fieldsign_user_name);
		ivHeadImg=(ImageView) findView(R.id.fieldsign_user_headimg);
		lvSign=(ListView) findView(R.id.base_module_listview);
		cbMoreless=(CheckBox) findView(R.id.fieldsign_show_moreorless);
		ivLocationMark=(ImageView) findView(R.id.location_mark);
	}

	protected void doListeners() {
		super.doListeners();

		vToSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.startBSingleFrgmentActivityForResult(
						FieldSignFragment.this.getFragment(),
						AddFieldSignFragment.class, CODE_ADD_SIGN,new TbarViewModel("外勤签到",true),null);
			}
		});
		cbMoreless.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked){
					// Checked means collapsed. With two or more records only the first is shown;
					// with zero or one the list is passed whole.
					adapter.updateData(listData.size()>1?listData.subList(0, 1):listData);
				}
				else
					adapter.updateData(listData);
			}
		});

		lvSign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The tapped record is kept in a field so the intent builder below can serialise it.
			FieldSignModel model;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				FieldSignAdapter adapter = (FieldSignAdapter) parent.getAdapter();
				model=adapter.getItem(position);
				ActivityHelper.startBSingleFrgmentActivity(FieldSignFragment.this.getFragment(), FieldSignDetailFragment.class,new TbarViewModel(model.getDatetime(),true), new OnIntentListener() {
					@Override
					public void doCreate(Intent intent) {
						// The record is sent as a JSON string under "model", which
						// FieldSignDetailFragment parses back into a FieldSignModel.
						intent.putExtra("model", JSON.toJSONString(model));

					}
				});
			}
		});

		getTbarViewHelper().getHandlerView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityHelper.startBSingleFrgmentActivity(
								FieldSignFragment.this.getFragment(),
								FieldSignCalendarFragment.class, new TbarViewModel(
										getResources().getString(R.string.sign_list), true),
								null);
					}
				});
	}

	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		// The adapter starts empty and is filled by doPostMvc.
		adapter=new FieldSignAdapter(getActivity(), new ArrayList<FieldSignModel>());
		// The head image is drawn with a circular displayer.
		options=DisplayImageOptionsConfig.builder().displayer(new CircleBitmapDisplayer()).build();
		TextView tvHandler=((TextView)getTbarViewHelper().getHandlerView());
		tvHandler.setVisibility(View.VISIBLE);
		tvHandler.setText(getResources().getString(R.string.sign_list));
		Animation shake=AnimationUtils.loadAnimation(getActivity(), R.anim.translate_up_down_shake);
		ivLocationMark.startAnimation(shake);
		// The count text is styled with the tip colour and sp_15 size before any data arrives, so
		// it first shows 0.
		tvTimes.setText(String.format(getResources().getString(R.string.fieldsign_today_times),todayTimes));
		TextViewHelper.changePartText(tvTimes, ""+todayTimes, getResources().getColor(R.color.fieldsign_text_tip_red), (int)getResources().getDimension(R.dimen.sp_15));
		UserPo user=UserFactory_.getUser(getActivity());
		if(user!=null){
			tvName.setText(user.getChnName());
			// The user's photo path is appended to the server base path to build the image URL.
			ImageLoaderHelper.getInstance(getActivity()).getImageLoader().displayImage(HttpHelper.getHttpConfig(getActivity()).getBasePath()+user.getPhoto(), ivHeadImg, options);
		}
		lvSign.setAdapter(adapter);
		// The list request is sent with null parameters.
		doPostMvc(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CODE_ADD_SIGN:
				// After a new sign-in the checkbox is set first, so the reload shows only the
				// first record.
				cbMoreless.setChecked(true);
				doPostMvc(null);
				break;
			}
		}
		// super runs for every request and result code, not only CODE_ADD_SIGN.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void doPostMvc(JSONObject params){
		HttpHelper.postMvc("mobileLeave/getOutWorkerRegisterByDate",params, new MvcCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				listData.clear();
				// The data array is converted to a JSON string and parsed into FieldSignModel
				// objects, which replace the old contents.
				listData.addAll(JSONArray.parseArray(result.getJSONArray("data").toJSONString(),FieldSignModel.class));
				if (cbMoreless.isChecked())
					adapter.updateData(listData.size()>1?listData.subList(0, 1):listData);
				else
					adapter.updateData(listData);
				// Today's count is the number of records returned, not the number shown in the
				// collapsed list.
				todayTimes=listData.size();
				tvTimes.setText(String.format(getResources().getString(R.string.fieldsign_today_times),todayTimes));
				TextViewHelper.changePartText(tvTimes, todayTimes+"", getResources().getColor(R.color.fieldsign_text_tip_red), (int)getResources().getDimension(R.dimen.sp_15));
			}

			// On failure the list and the count keep their previous values.
			@Override
			public void onFail(int state, String msg) {

			}
		}, getActivity(), null);
	}
}
