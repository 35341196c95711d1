/*
 * Shows one saved field sign-in record read-only, reusing the form and widgets of
 * AddFieldSignFragment. The record comes as a JSON string under "model". It fills the address,
 * time, a static map, the photos and the remarks. The photo picker and submit button are hidden,
 * and the location hooks are emptied. Tapping a photo opens a viewer with every photo as a full
 * path.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.selsalin.bas.helper.ActivityHelper;
import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.fieldsign.R;
import com.selsalin.iEmployee.fieldsign.constant.ModuleFieldSignConstant;
import com.selsalin.iEmployee.fieldsign.model.FieldSignModel;
import com.renvitix.ad.base.helper.ImageLoaderHelper;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.base.util.DateUtil;

import java.util.ArrayList;

/***
 * 外勤界面
 */
public class FieldSignDetailFragment extends AddFieldSignFragment {

	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		ivSelectPhoto.setVisibility(View.GONE);
		bSubmit.setVisibility(View.GONE);
		if (bundle.containsKey("model")) {
			FieldSignModel model = JSON.parseObject(bundle.getString("model"),FieldSignModel.class);
			tvAddress.setText(String.format(getResources().getString(R.string.fieldsign_address_detail),model.getAddress()));
			// regDateTime is multiplied by 1000, so it is taken as seconds and turned into
			// milliseconds before formatting.
			tvTime.setText(String.format(getResources().getString(R.string.fieldsign_time_detail),DateUtil.getDate(model.getRegDateTime()*1000L,"yyyy-MM-dd HH:mm")));
			// Baidu static map image, 185x160 at zoom 10, centred on the record. The centre is
			// given as longitude then latitude.
			String pathLoc = String.format("http://api.map.baidu.com/staticimage?width=185&height=160&center=%f,%f&zoom=10&copyright=1",model.getLng(), model.getLat());
			ImageLoaderHelper.getInstance(getActivity()).displayImage(pathLoc, locationImg);
			adapter.updateData(model.getPaths());
			etRemarks.setText(model.getOwRmk());
			// The remarks field is made display-only: the hint is cleared and the field can't be
			// clicked or focused.
			etRemarks.setHint(null);
			etRemarks.setClickable(false);
			etRemarks.setFocusable(false);
		}
	}
	/**
	 * The empty overrides stop the parent's location code from running, since the position comes
	 * from the record.
	 */
	@Override
	protected void startLocation() {
	}
	@Override
	protected void initLocationClient() {
	}
	protected void doListeners(){
		super.doListeners();
		gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Keeps the tapped position so the intent builder can pass it as "selectItem".
			int item=0;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				item=position;
				ActivityHelper.startBSingleFrgmentActivity(FieldSignDetailFragment.this.getFragment(), getRefClass(ModuleFieldSignConstant.RefClass.cPhotoView.toString()), new TbarViewModel("图片查看", true), new OnIntentListener() {
					@Override
					public void doCreate(Intent intent) {
						ArrayList<String> data = new ArrayList<String>();
						for (int i = 0, len = adapter.getCount(); i < len; i++) {
							String path = adapter.getItem(i);
							if (!path.startsWith("file://"))
								path = HttpHelper.getHttpConfig(getActivity()).getBasePath()+ path;
							data.add(path);
						}
						intent.putExtra("selectItem", item);
						intent.putStringArrayListExtra("imgs", data);
						// The viewer is opened with editing turned off.
						intent.putExtra("editable", false);
					}
				});
			}
		});
	}
}
