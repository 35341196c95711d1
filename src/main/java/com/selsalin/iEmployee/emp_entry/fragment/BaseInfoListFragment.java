/*
 * Builds the employee-entry screen as a vertical list of collapsible sections, one
 * ContractionLayout per Model, from the entry record saved in shared preferences. A userStatus of
 * 3 or more adds the emergency and family sections. Opening a section fades the others out,
 * records its key in openedFragment and makes its form, supplied by clInitFragment, the activity's
 * current fragment. Collapsing fades the others back and fires "fragment_update_save" on that
 * fragment. A back press collapses an open section first, and the opened keys go back as JSON in
 * the activity result. The host must be a SingleFragmentActivity, because the listeners cast
 * getActivity() to it.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.widget.ContractionLayout;
import com.selsalin.R;
import com.selsalin.iEmployee.emp_entry.activity.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoListFragment extends BFragment {
	/**
	 * Parsed entry record; it stays null when nothing is stored, and onOpen reads its userStatus.
	 */
	JSONObject data;
	boolean isOpen = false; // 标记对应的 ContractionLayout 是开启还是关闭
	boolean isWillback = false; // 标记是否强制返回
	/**
	 * Every section in display order; a section's position sets its step in the staggered fade
	 * animations.
	 */
	List<ContractionLayout> list = new ArrayList<ContractionLayout>();
	View v = null; // 新增修改的提示位
	/**
	 * Starts as the section whose key matches default_open_key, then tracks the section last
	 * opened or collapsed; onBackPressed collapses it.
	 */
	ContractionLayout dfOpenCl = null;
	List<String> openedFragment = new ArrayList<String>(); // 打开过编辑的 Fragment

	/**
	 * The fade delay for the n-th section in list, counting from 1, is minDuration + interval * n,
	 * so the third section waits 100 + 50 * 3 = 250.
	 */
	private int minDuration = 100;
	private int interval = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_emp_entry_baseinfolist, container, false);
    }

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Key of the section to open at start; when it is absent, no Model key equals it and no
		// section opens.
		String key = $bundle.getString("default_open_key");

		LinearLayout container = (LinearLayout) getView().findViewById(R.id.baseinfolist_container);

		v = findViewById(R.id.action_1);

		String perEntryEmpData = (String) SharedPreferencesHelper.getParam($context,
				"_key_user_per_entry_data", new String());

		// When nothing is stored, no sections are built and data stays null.
		if (perEntryEmpData.length() == 0)
			return;

		data = JSON.parseObject(perEntryEmpData);

		Model[][] modelArray;

		// A status below 3 gets three groups; 3 and above adds the emergency and family group,
		// giving four.
		if (data.getInteger("userStatus") < 3) {
			modelArray = new Model[][] {
					new Model[] { new Model("baseinfo", "基本信息"), new Model("edu", "教育经历", true),
							new Model("training", "培训经历", true) },
					new Model[] { new Model("workexp", "工作经历", true), new Model("a_s", "语言&技能", true) },
					new Model[] { new Model("files", "附件信息", R.drawable.upload_gray, R.drawable.upload_gray, true) }, };
		} else {
			modelArray = new Model[][] {
					new Model[] { new Model("baseinfo", "基本信息"), new Model("edu", "教育经历", true),
							new Model("training", "培训经历", true) },
					new Model[] { new Model("workexp", "工作经历", true), new Model("a_s", "语言&技能", true) },
					new Model[] { new Model("emergency", "紧急联系人", true), new Model("family", "家庭关系", true) },
					new Model[] { new Model("files", "附件信息", R.drawable.upload_gray, R.drawable.upload_gray, true) }, };
		}

		for (Model[] ma : modelArray) {
			for (int j = 0, len = ma.length; j < len; j++) {
				final Model m = ma[j];
				ContractionLayout cl = new ContractionLayout($context);
				cl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				cl.setText(m.getText());
				cl.setDrawableDefault(m.getDefalut());
				cl.setDrawableOpen(m.getOpen());

				// Ends each group except the files group with a spacer in the page background
				// colour; for example, training (j = 2, len = 3) closes the first group.
				if (j == len - 1 && !"files".equals(m.getKey())) {
					cl.setBottomHeight(R.dimen.hw_view_interval_h);
					cl.setBottomBgDrawable(R.color.bg_emp_entry_main);
				}

				// The section's form comes from clInitFragment, and the Model tag lets both
				// listeners read its key and isBlock.
				cl.setOnInitFragmentListener(clInitFragment);
				cl.setOnContractionStateChangeListener(clStateChange);
				cl.setTag(m);

				container.addView(cl);
				list.add(cl);

				if (m.getKey().equals(key)) {
					dfOpenCl = cl;
				}
			}
		}

		// isOpen is set here as well, so the first back press collapses the preset section.
		if (dfOpenCl != null) {
			dfOpenCl.open();
			isOpen = true;
		}
    }

	/**
	 * Maps a section's Model key to its form fragment and passes the key in the fragment's
	 * arguments under "key".
	 */
	ContractionLayout.OnInitFragmentListener clInitFragment = new ContractionLayout.OnInitFragmentListener() {

		@Override
		public Fragment getFragment(ContractionLayout cl) {
			Fragment fragment = null;
			String key = ((Model) cl.getTag()).getKey();

			if ("baseinfo".equals(key)) {
				fragment = new BaseInformationFragment();
			} else if ("e_i".equals(key)) {
				fragment = new EmploymentInfoFragment();
			} else if ("c_i".equals(key)) {
				fragment = new ContractInfoFragment();
			} else if ("edu".equals(key)) {
				fragment = new EducationBackgroudFragment();
			} else if ("emergency".equals(key)) {
				fragment = new EmergencyContactFragment();
			} else if ("workexp".equals(key)) {
				fragment = new WorkExperienceFragment();
			} else if ("training".equals(key)) {
				fragment = new TrainingExperienceFragment();
			} else if ("family".equals(key)) {
				fragment = new FamilyBackgroundFragment();
			} else if ("a_s".equals(key)) {
				fragment = new AbilitySkillFragment();
			} else if ("files".equals(key)) {
				fragment = new UploadAnnexFragment();
			}

			Bundle bundle = new Bundle();
			bundle.putString("key", key);
			fragment.setArguments(bundle);

			return fragment;
		}
	};

	ContractionLayout.OnContractionStateChangeListener clStateChange = new ContractionLayout.OnContractionStateChangeListener() {
		Model m = null;

		@Override
		public void onOpen(ContractionLayout cl) {
			int i = 0;
			// Fades out every other section, each one step later than the one above it.
			for (ContractionLayout c : list) {
				i++;
				if (c != cl) {
					ViewHelper.fadeOut(c, minDuration + interval * i);
				}
			}

			isOpen = true;
			dfOpenCl = cl;

			m = (Model) cl.getTag();

			// The hint view appears only for isBlock sections, and not when userStatus is 9;
			// baseinfo never shows it.
			if (m.isBlock && v != null) {
				if (data.getInteger("userStatus") != 9) {
					v.setVisibility(View.VISIBLE);
				}
			}

			// Keeps each key once, in the order the sections were first opened.
			if (!openedFragment.contains(m.key)) {
				openedFragment.add(m.key);
			}

			((SingleFragmentActivity) getActivity()).setCurrentActivatedFragment((BFragment) cl.getFragment());
		}

		@Override
		public void onContraction(ContractionLayout cl) {
			// On a normal collapse the list is restored and the hint is hidden; on a forced back
			// only the save below runs. Both paths fire fragment_update_save on the activity's
			// current fragment.
			if (!isWillback) {
				DeviceHelper.hideSoftKeyBoard($act);
				int i = 0;
				for (ContractionLayout c : list) {
					i++;
					if (c != cl) {
						ViewHelper.fadeIn(c, minDuration + interval * i);
					}
				}

				isOpen = false;
				dfOpenCl = cl;
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
				BFragment bf = ((SingleFragmentActivity) getActivity()).getCurrentActivatedFragment();
				if (bf != null) {
					bf.fireListener("fragment_update_save");
				}
			} else {
				BFragment bf = ((SingleFragmentActivity) getActivity()).getCurrentActivatedFragment();
				if (bf != null) {
					bf.fireListener("fragment_update_save");
				}
			}
		}
	};

	/**
	 * Returns false whenever a section is open, after collapsing it, and true when all sections
	 * are closed.
	 */
	@Override
	public boolean onBackPressed() {
		boolean b = true;
		if (isOpen) {
			if (dfOpenCl != null) {
				// Set before contraction() so that onContraction sees whether this is a forced
				// back.
				isWillback = ((SingleFragmentActivity) getActivity()).isForce();
				dfOpenCl.contraction();
				if (isWillback) {
					Intent intent = new Intent();
					// For example, opening edu, then workexp, then edu again sends
					// ["edu","workexp"].
					intent.putExtra("openedFragment", JSON.toJSONString(openedFragment));
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
			}
			b = false;
		} else {
			// 即使当前 ContractionLayout 为关闭状态也触发更新列表操作
			Intent intent = new Intent();
			intent.putExtra("openedFragment", JSON.toJSONString(openedFragment));
			getActivity().setResult(Activity.RESULT_OK, intent);
		}

		return b;
	}

	/**
	 * Describes one section: key, label, isBlock for the hint view, and icons for the closed and
	 * open states, which default to edit_black and arrow_top_red; the constructors chain, so each
	 * one sets only what differs.
	 */
	private class Model {
		public String key;
		public String text;
		public boolean isBlock = false;
		public Integer defalut = R.drawable.edit_black;// 默认图标
		public Integer open = R.drawable.arrow_top_red;// 打开状态箭头

		public Model(String key, String text) {
			super();
			this.key = key;
			this.text = text;
		}

		public Model(String key, String text, boolean isBlock) {
			this(key, text);
			this.isBlock = isBlock;
		}

		public Model(String key, String text, Integer defalut, Integer open) {
			this(key, text);
			this.defalut = defalut;
			this.open = open;
		}

		public Model(String key, String text, Integer defalut, Integer open, boolean isBlock) {
			this(key, text, defalut, open);
			this.isBlock = isBlock;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		public Integer getDefalut() {
			return defalut;
		}

		public Integer getOpen() {
			return open;
		}
	}
}
