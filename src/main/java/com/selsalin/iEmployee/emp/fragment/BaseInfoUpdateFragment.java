/*
 * Inflates the base-info update layout and adds no view binding, request or listener of its own.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvoto.common.fragment.BFragment;
import com.selsalin.R;

public class BaseInfoUpdateFragment extends BFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emp_baseinfo_update, container,false);
	}
}
