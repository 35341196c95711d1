/*
 * Builds a two-tab resignation screen, with an application tab and a history tab each backed by
 * its own fragment, under a custom action bar layout.
 */
package com.selsalin.iEmployee.quit.activity;

import android.view.View;
import android.widget.TextView;

import com.talvoto.common.model.CustomActionBarOption;
import com.selsalin.R;
import com.selsalin.bas.activity.BaseTabActivity;
import com.selsalin.iEmployee.quit.fragment.QuitApplyFragment;
import com.selsalin.iEmployee.quit.fragment.QuitHistoryFragment;

import java.util.List;

public class QuitMainActivity extends BaseTabActivity {
	TextView tv = null;

	@Override
	public void onCreateTabs(List<TabModel> tabs) {
		tabs.add(new TabModel(1, "离职申请", new QuitApplyFragment()));
		tabs.add(new TabModel(2, "历史记录", new QuitHistoryFragment()));
	}

	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption options) {
		options.setResId(R.layout.actionbar_common_center_text1);
		return super.onCreateCustomActionBar(options);
	}

	@Override
	public void onRadioGroupCheckedChanged(TabModel tab) {
		// The action_1 view is looked up and given a left search icon only once, then hidden on
		// every tab change, so it stays GONE whichever tab is selected.
		if (tv == null) {
			tv = (TextView) getActionBarView().findViewById(R.id.action_1);
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.abc_ic_search), null, null, null);
		}

		tv.setVisibility(View.GONE);
	}
}
