/*
 * Inflates the layout for editing a labor contract and adds no behavior of its own.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvoto.common.fragment.BFragment;
import com.selsalin.R;

public class LaborContractUpdateFragment extends BFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_emp_labor_contract_update,
				container, false);
	}
}
