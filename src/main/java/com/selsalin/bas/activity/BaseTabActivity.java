/*
 * Builds a tab screen. The subclass fills tabs in onCreateTabs, then one equal-width radio button
 * per tab is added and each tab's fragment class is handed to FragmentActivityHelper. Checking a
 * button maps its position back to a tab index, switches the helper to that fragment and then
 * calls onRadioGroupCheckedChanged. The first tab is checked last, after the listener is set, so
 * it is shown through the same path.
 */
package com.selsalin.bas.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvoto.common.activity.CustomFragmentActivity;
import com.talvoto.common.help.ViewHelper;
import com.selsalin.R;
import com.renvitix.ad.base.helper.FragmentActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡容器：顶部单选按钮组，选中哪个选项卡就显示它的 Fragment.
 */
public abstract class BaseTabActivity extends CustomFragmentActivity {
	protected List<TabModel> tabs = new ArrayList<TabModel>();

	private FragmentActivityHelper fragmentHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_tab);
		// Runs before any button exists, so the tab list is final from here on.
		onCreateTabs(tabs);

		RadioGroup rgTabs = (RadioGroup) findViewById(R.id.base_tab_radiogroup);
		int len = tabs.size();
		Class<?>[] clses = new Class<?>[len];
		for (int i = 0; i < len; i++) {
			RadioButton rb = new RadioButton($context);
			// Generated like ContractionLayout's ids, so no view id in the tab fragments equals a tab's.
			rb.setId(ViewHelper.generateViewId());
			rb.setText(tabs.get(i).title);
			// Width 0 with weight 1 splits the row equally between the buttons.
			rgTabs.addView(rb, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
			clses[i] = tabs.get(i).fragment.getClass();
		}
		// The helper shows one tab's fragment and hides the last one; it keeps one fragment per class.
		fragmentHelper = new FragmentActivityHelper(this, clses, R.id.base_tab_container);

		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Buttons were added in tabs order, so the child index is also the tab index, e.g.
				// the third button maps to tabs.get(2).
				int index = group.indexOfChild(group.findViewById(checkedId));
				fragmentHelper.onChanged(index);
				onRadioGroupCheckedChanged(tabs.get(index));
			}
		});
		// Checking the button itself fires the listener once; RadioGroup.check(id) would fire it twice.
		if (len > 0) {
			((RadioButton) rgTabs.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * 添加选项卡
	 */
	public abstract void onCreateTabs(List<TabModel> tabs);

	/**
	 * 选项卡切换后调用
	 */
	public void onRadioGroupCheckedChanged(TabModel tab) {
	}

	public static class TabModel {
		public int id;

		public String title;

		public Fragment fragment;

		public TabModel(int id, String title, Fragment fragment) {
			this.id = id;
			this.title = title;
			this.fragment = fragment;
		}
	}
}
