package com.selsalin.bas.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvoto.common.activity.CustomFragmentActivity;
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
		onCreateTabs(tabs);

		RadioGroup rgTabs = (RadioGroup) findViewById(R.id.base_tab_radiogroup);
		int len = tabs.size();
		Class<?>[] clses = new Class<?>[len];
		for (int i = 0; i < len; i++) {
			RadioButton rb = new RadioButton($context);
			rb.setId(tabs.get(i).id);
			rb.setText(tabs.get(i).title);
			rgTabs.addView(rb, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
			clses[i] = tabs.get(i).fragment.getClass();
		}
		// The helper shows one tab's fragment and hides the last one; it keeps one fragment per class.
		fragmentHelper = new FragmentActivityHelper(this, clses, R.id.base_tab_container);

		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabs.size(); i++) {
					if (tabs.get(i).id == checkedId) {
						fragmentHelper.onChanged(i);
						onRadioGroupCheckedChanged(tabs.get(i));
					}
				}
			}
		});
		if (len > 0) {
			rgTabs.check(tabs.get(0).id);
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
