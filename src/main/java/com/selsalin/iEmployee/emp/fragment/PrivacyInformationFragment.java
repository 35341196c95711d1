/*
 * Shows an employee's private details as label/value rows and opens the edit screen with them.
 * doHandler may post getEmpPrivacy without a loading dialog, and every callback outcome ends in
 * doLayoutData. On failure or no network an empty JSONObject is passed, so the labels are still
 * drawn with blank values and the edit icon is still wired. The shown object is stored as the
 * icon's tag, and ivEditPriInfoClick reads it when the icon is clicked.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.emp.activity.BaseUpdateActivity;

public class PrivacyInformationFragment extends BFragment
{
	TableLayout tlContainer;
	ImageView ivEditPriInfo;

	MvcCallback callback = new MvcCallback() {

		@Override
		public void onSuccess(Object object, JSONObject result) {
			JSONObject json = JSON.parseObject(JSON.toJSONString(object));
			doLayoutData(json);
		}

		@Override
		public void onNoNetworkAccess() {
			doLayoutData(new JSONObject());
		}

		@Override
		public void onFailure(String msg, int status) {
			doLayoutData(new JSONObject());
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_emp_privacy_information,
				container, false);
	}

	@Override
	protected void doView() {
		tlContainer = (TableLayout) findViewById(R.id.container_privacy_info);
		ivEditPriInfo = (ImageView) findViewById(R.id.edit_pri_info);
	}

	@Override
	protected void doHandler() {
		// The request is sent only when emp_id is missing or empty, and then with null params.
		String empId = $bundle.getString("emp_id");
		JSONObject params = null;
		if (ObjectUtil.isEmpty(empId)) {
			HttpHelperOptModel opts = new HttpHelperOptModel();
			opts.setShowDialog(false);
			HttpHelper.postMVC2("getEmpPrivacy", params, callback,
					$context, opts);
		}
	}

	@SuppressLint("InflateParams")
	private void doLayoutData(JSONObject json) {
		// Guards against a null reply so the rows and the edit tag still get an object.
		if (json == null) {
			json = new JSONObject();
		}
		// Nine label/key pairs make nine rows in this order. A key absent from the reply leaves
		// that row's value from getString as null.
		String[][] filedKey = { 
				{ "国籍", "nationality" },
                { "护照号码", "passport" },
                {"民族","nation"},
               { "身份证号码", "card_no" }, 
               {"出生日期","birthdate"},
   			   { "户籍地址", "huji_address" }, 
               { "婚姻状态", "marriage" },
               {"紧急联系人","contact_name"},
               {"政治面貌","politics"},};
		int len = filedKey.length;
		for (int i = 0; i < len; i++) {
			String fileName = filedKey[i][0];
			String key = filedKey[i][1];
			View trView = $li.inflate(R.layout.item_emp_common, null);
			TextView tvFiledName = (TextView) trView.findViewById(R.id.filedname);
			TextView tvValue = (TextView) trView.findViewById(R.id.value);
			tvFiledName.setText(fileName);
			tvValue.setText(json.getString(key));
			tlContainer.addView(trView);
		}
		ivEditPriInfo.setTag(json);
		ivEditPriInfo.setOnClickListener(ivEditPriInfoClick);
	}
	
	View.OnClickListener ivEditPriInfoClick = new View.OnClickListener() {
		// Kept as a field so the inner OnIntentListener can read the object taken from the tag
		// when the icon is clicked.
		JSONObject json;
		@Override
		public void onClick(View v) {
			json = (JSONObject) v.getTag();
			startActivity(BaseUpdateActivity.class,
					new OnIntentListener() {
						@Override
						public void doCreate(Intent intent) {
							intent.putExtra("__title_", $res.getString(R.string.privacy_info) + "-" + $res.getString(R.string.modify));
							intent.putExtra("type",
									BaseUpdateActivity.KEY_PRIVACY_INFO);
							intent.putExtra("data", JSON.toJSONString(json));
						}
					}, null);
		}
	};
}
