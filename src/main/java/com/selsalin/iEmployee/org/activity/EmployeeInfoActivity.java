/*
 * Shows one employee's details. The setup step fetches the record, using the emp_id passed in the
 * bundle or, when there is none, the getSelEmp call with no parameters. The success callback then
 * builds one table row per entry of fileds and fills the name and photo header. Each row carries
 * its label and value as a tag, and tapping a row copies a non-empty value to the clipboard and
 * shows a toast. doTableLayout relies on tlContainer being looked up in doView and on fileds and
 * options being set in doHandler before the reply arrives.
 */
package com.selsalin.iEmployee.org.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

@SuppressLint("InflateParams")
public class EmployeeInfoActivity extends CustomActionBarActivity {

	private TableLayout tlContainer = null;

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_org_employeeinfo);
		tlContainer = (TableLayout) findViewById(R.id.container);
	}

	DisplayImageOptions options;

	@Override
	protected void doHandler() {
		super.doHandler();
		// Each entry holds a label, a response key and a flag. doTableLayout reads only the first
		// two elements and renders the rows in this order.
		fileds = new Object[][] { { $res.getString(R.string.employee_number), "workno", true },
				{ $res.getString(R.string.department), "dept", true },
				{ $res.getString(R.string.mobile), "mobile", true },
				{ $res.getString(R.string.office_tel), "office_tel", true },
				{ $res.getString(R.string.email), "email", true } };

		// Corners are rounded with radius 20. An empty photo URL shows the default head image, and
		// a failed load shows the gray rectangle.
		options = $builder.showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.rect_gray)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		String empId = $bundle.getString("emp_id");
		if (!ObjectUtil.isEmpty(empId)) {
			JSONObject params = new JSONObject();
			params.put("emp_id", empId);
			doPostEmpInfo("getEmp", params);
		} else {
			doPostEmpInfo("getSelEmp", null);
		}
	}

	Object[][] fileds = null;

	private void doPostEmpInfo(String method, JSONObject params) {
		HttpHelper.postMVC(method, params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				// Serializing and reparsing turns whatever object the callback delivers into a
				// JSONObject, so its fields can be read by key.
				JSONObject json = JSONObject.parseObject(JSONObject.toJSONString(object));
				doTableLayout(json);
			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, $context);
	}

	private void doTableLayout(JSONObject json) {

		for (int i = 0, len = fileds.length; i < len; i++) {
			Object[] o = fileds[i];
			String key = (String) o[1];
			String ch_name = (String) o[0];
			String value = json.getString(key);
			// A missing key yields null, which is shown as an empty cell. That empty value also
			// makes the row's click do nothing, because of the emptiness check in childVClick.
			value = ObjectUtil.isEmpty(value) ? "" : value;
			JSONObject tagObject = new JSONObject();
			tagObject.put("name", ch_name);
			tagObject.put("value", value);
			View v = $li.inflate(R.layout.tablerow_org_employeeinfo, null);
			((TextView) v.findViewById(R.id.filedname)).setText(ch_name);
			((TextView) v.findViewById(R.id.value)).setText(value);
			// The tag holds the label and value, so the shared listener needs no lookup back into
			// fileds or the response.
			v.setTag(tagObject);
			v.setOnClickListener(childVClick);
			tlContainer.addView(v);
		}
		((TextView) findViewById(R.id.emp_name)).setText(json.getString("emp_name"));
		$imageLoader.displayImage(json.getString("photo_url"), (ImageView) findViewById(R.id.head), options, null);
	}

	private View.OnClickListener childVClick = new View.OnClickListener() {
		JSONObject tag = null;

		@Override
		public void onClick(View v) {
			tag = (JSONObject) v.getTag();
			if (!ObjectUtil.isEmpty(tag.get("value"))) {
				DeviceHelper.copyToClipboard($context, tag.getString("value"));
				ToastHelper.show($context, tag.getString("name") + " 已复制");
			}
		}
	};
}
