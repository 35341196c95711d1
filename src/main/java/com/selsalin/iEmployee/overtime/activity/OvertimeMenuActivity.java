/*
 * Builds the overtime menu screen by reusing the leave menu and replacing its request name and
 * item-click handling after the parent's doView has run. Each tapped row's menu_code picks a
 * screen: "15" opens ReplyOvertimeActivity, "14" opens the trial-calculation fragment in a
 * single-fragment host, and "11" to "13" open overtime fragments inside BaseHolidayActivity.
 */
package com.selsalin.iEmployee.overtime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvoto.common.help.inter.OnIntentListener;
import com.selsalin.bas.activity.BaseSingleFragmentActivity;
import com.selsalin.iEmployee.leave.activity.BaseHolidayActivity;
import com.selsalin.iEmployee.leave.activity.LeaveMenuActivity;
import com.selsalin.iEmployee.overtime.fragment.OvertimeApplyFragment;
import com.selsalin.iEmployee.overtime.fragment.OvertimeRecordsFragment;
import com.selsalin.iEmployee.overtime.fragment.TrialCalculationOvertimeFragment;
import com.selsalin.iEmployee.overtime.fragment.ViewOvertimeResultDetailFragment;

import java.util.Map;

public class OvertimeMenuActivity extends LeaveMenuActivity {
	@Override
	protected void doView() {
		super.doView();
		
		postUrl = "overtimeMenu";
		
		// Each row of data must have non-null menu_code and chn_name entries, because toString()
		// is called on both.
		lvContainerItemClick = new AdapterView.OnItemClickListener() {
			Map<String, Object> m = null;
			Class<?> cls = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reset on every tap so a code with no mapping, such as "16", opens nothing
				// instead of reusing the fragment from the previous tap.
				cls = null;
				m = data.get(position);
				String menuCode = m.get("menu_code").toString();
				String title = m.get("chn_name").toString();
				if("15".equals(menuCode)){
					startActivity(ReplyOvertimeActivity.class, title, null);
				}else if("14".equals(menuCode)){
					startActivity(BaseSingleFragmentActivity.class, title, new OnIntentListener() {
							@Override
							public void doCreate(Intent intent) {
								intent.putExtra("__classname_", TrialCalculationOvertimeFragment.class.getName());
							}
					});
				}else{
					// For example, code "12" sets cls to OvertimeApplyFragment, and the listener
					// then passes "__type_" "2" together with that class name.
					if("11".equals(menuCode)){
						cls = ViewOvertimeResultDetailFragment.class;
					} else if("12".equals(menuCode)){
						cls = OvertimeApplyFragment.class;
					} else if("13".equals(menuCode)){
						cls = OvertimeRecordsFragment.class;
					}
					if(cls!=null){
						startActivity(BaseHolidayActivity.class, title, new OnIntentListener() {
									@Override
									public void doCreate(Intent intent) {
										intent.putExtra("__type_", "2");
										intent.putExtra("__classname_", cls.getName());
									}
								});
					}
				}
			}
		};
	}
}
