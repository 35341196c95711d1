/*
 * Hosts one fragment under a custom action bar. Its action_1 button starts invisible, and each
 * click forwards "addview_click" to whichever fragment last registered through
 * setCurrentActivatedFragment.
 */
package com.selsalin.iEmployee.emp_entry.activity;

import android.os.Bundle;
import android.view.View;

import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.model.CustomActionBarOption;
import com.selsalin.R;
import com.selsalin.bas.activity.BaseSingleFragmentActivity;

public class SingleFragmentActivity extends BaseSingleFragmentActivity {
	/**
	 * Set by the hosted fragment; stays null until one registers, and clicks are then ignored.
	 */
	private BFragment currentActivatedFragment = null;

	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		cabo.setResId(R.layout.actionbar_emp_entry_basesinglefragment);
		return super.onCreateCustomActionBar(cabo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the custom action bar view exists.
		this.findAndSetViewListener();
	}

	protected void findAndSetViewListener() {
		View actionbarView = this.getActionBarView();
		View addView = actionbarView.findViewById(R.id.action_1);
		if (addView != null) {
			addView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Moves focus onto the button before notifying the fragment.
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
					view.requestFocus();
					if (currentActivatedFragment != null) {
						currentActivatedFragment.fireListener("addview_click");
					}
				}
			});
			// Hidden here; only a later setVisibility call can reveal it.
			addView.setVisibility(View.INVISIBLE);
		}
	}

	public void setCurrentActivatedFragment(BFragment fragment) {
		this.currentActivatedFragment = fragment;
	}

	public BFragment getCurrentActivatedFragment() {
		return this.currentActivatedFragment;
	}

	public boolean isForce() {
		return isForce;
	}
}
