/*
 * Shows one day's sign-in records. It hides the toolbar handler, the expand toggle and the sign
 * entry, converts the bundle's datetime into epoch seconds, and posts it through the parent's
 * request.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renvitix.base.util.DateUtil;

import java.text.ParseException;

public class FieldSignByDayFragment extends FieldSignFragment {

	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);

		getTbarViewHelper().getHandlerView().setVisibility(View.GONE);
		cbMoreless.setChecked(false);
		cbMoreless.setVisibility(View.GONE);
		vToSign.setVisibility(View.GONE);

		JSONObject params = new JSONObject();
		String datetime = bundle.getString("datetime");
		if (null != datetime && !"".equals(datetime)) {
			try {
				// The date's milliseconds divided by 1000 give seconds. A missing, empty or
				// unparseable datetime leaves params empty, but the request is still posted.
				params.put("date", DateUtil.s2d(datetime, "yyyy-MM-dd")
						.getTime() / 1000);
			} catch (ParseException e) {
			}
		}

		doPostMvc(params);
	}

	@Override
	public void doPostMvc(JSONObject params) {
		// Null params are skipped here instead of being passed to the parent.
		if (null != params) {
			super.doPostMvc(params);
		}
	}
}
