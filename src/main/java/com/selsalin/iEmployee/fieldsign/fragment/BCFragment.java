/*
 * Fragment with a custom action bar that adds no behavior to its base class.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import com.renvitix.ad.base.fragment.BCustomActionbarFragment;

public class BCFragment extends BCustomActionbarFragment {

	@Override
	protected void beforeInit() {
		super.beforeInit();
	}

}
