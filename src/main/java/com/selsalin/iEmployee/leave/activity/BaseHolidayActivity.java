/*
 * Hosts leave and overtime fragments in one container. The intent names a root fragment class and
 * a type; onCreate shows that class and wires the action bar, whose button opens another instance
 * of this activity rooted at the apply fragment for that type. Fragments opened through
 * switchFragment are kept as class and bundle records on a stack, and onBackPressed walks that
 * stack back to the root before the activity closes. The home button sets isForceBack so that it
 * closes the screen at once.
 */
package com.selsalin.iEmployee.leave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvoto.common.activity.CustomFragmentActivity;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.model.FragmentModel;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.iEmployee.leave.fragment.HolidayApplyFragment;
import com.selsalin.iEmployee.overtime.fragment.OvertimeApplyFragment;

import java.util.Stack;

/**
 * @description 假期基本类
 * @category FragmentActivity
 */
public class BaseHolidayActivity extends CustomFragmentActivity{
	/**
	 * Root fragment class read from the intent; onBackPressed shows it again once the stack is
	 * empty.
	 */
	private Class<?> cls;
	/** 类型字段名称 */
	public static final String KEY_TYPE = "__type_";
	/** 类名字段名称 */
	public static final String KEY_FRAGMENT_CLASSNAME = "__classname_";
	/** 请假类型 */
	public static final String VALUE_TYPE_HOLIDAY = "1";
	/** 加班类型 */
	public static final String VALUE_TYPE_OVERTIME = "2";
	/**
	 * Set only by the home button and never cleared, so after it is set every back press finishes
	 * the activity instead of popping the stack.
	 */
	boolean isForceBack = false;
	/**
	 * Fragments opened after the root; the root shown in onCreate is not pushed here.
	 */
	Stack<FragmentModel> stack = new Stack<FragmentModel>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_base_holiday);
		String className = $bundle.getString(KEY_FRAGMENT_CLASSNAME);
	    try {
			// An unknown class name is only printed, which leaves cls null and shows no root
			// fragment.
			cls = Class.forName(className);
			replaceFragment(cls, R.id.fragment_container, false);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	    
	    // 设置ActionBar 
	    final View actionView = getActionBarView();
		if(actionView != null){
			
			// A missing or empty type counts as holiday, so the button reads 申请休假 and opens
			// HolidayApplyFragment; "2" or any other value selects overtime.
			final String type = ObjectUtil.isEmpty($bundle.getString(KEY_TYPE)) ? "1" : $bundle.getString(KEY_TYPE);
			final boolean isHoliday = "1".equals(type);
			View home = actionView.findViewById(R.id.home);
			final TextView text = (TextView)actionView.findViewById(R.id.action_1);
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Makes the next back press skip the stack, so home closes the screen even
					// when fragments have been pushed.
					isForceBack = true;
					BaseHolidayActivity.this.onBackPressed();
				}
			});
			text.setText(isHoliday ? "申请休假" : "申请加班");
			final String clsName = isHoliday ? HolidayApplyFragment.class.getName() : OvertimeApplyFragment.class.getName();
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ActivityHelperOpt opt = new ActivityHelperOpt();
					opt.setBgColor(getBgColor());
					opt.setTitle(text.getText().toString());
					// Starts a separate BaseHolidayActivity instead of pushing onto this one's
					// stack, passing the same type and the apply fragment as its root.
					ActivityHelper.startActivity($context, BaseHolidayActivity.class, new OnIntentListener() {
						@Override
						public void doCreate(Intent intent) {
							intent.putExtra(KEY_TYPE, type);
							intent.putExtra(KEY_FRAGMENT_CLASSNAME, clsName);
						}
					}, opt);
				}
			});
		}
	}
	
	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		cabo.setResId(R.layout.actionbar_leave_surplus_holiday);
		return super.onCreateCustomActionBar(cabo);
	}
	
	public void switchFragment(Class<?> cls, Bundle bundle){
		switchFragment(cls, bundle, true);
	}
	
	/**
	 * Each call builds a new fragment from cls and bundle, so a fragment shown again starts from
	 * its arguments, not its old state. add is false when onBackPressed shows an entry already on
	 * the stack, which keeps it from being pushed twice.
	 */
	public void switchFragment(Class<?> cls, Bundle bundle, boolean add){
		FragmentModel fm = new FragmentModel(null, cls, bundle);
		fm.setInstance(BFragment.newInstance(fm.getCls(), bundle));
		
		BFragment bFragment = fm.getInstance();
		bFragment.setArguments(bundle);
		// The transaction is not added to the system back stack; going back is handled through
		// stack in onBackPressed.
		$fragmentTransaction = $fragmentManager.beginTransaction();
		$fragmentTransaction.replace(R.id.fragment_container, bFragment).commit();
		if(add)
			stack.add(fm);
	}
	
	@Override
	public void onBackPressed() {
		
		// Drops the top entry, then shows the new top entry, or the root class once nothing
		// remains. Entries shown again are new instances rebuilt from the saved class and bundle.
		// The apply button is shown again; a detail or apply fragment shown again hides it itself.
		if(stack.size() > 0 && !isForceBack){
			
			stack.removeElementAt(stack.size() - 1);
			getActionBarView().findViewById(R.id.action_1).setVisibility(View.VISIBLE);
			
			if(stack.size() == 0){
				
				replaceFragment(cls, R.id.fragment_container, true);
			}else{
				
				FragmentModel fm = stack.get(stack.size() - 1);
				switchFragment(fm.getCls(), fm.getBundle(), false);
			}
	
		}else{
			
			super.onBackPressed();
		}
	}
}
