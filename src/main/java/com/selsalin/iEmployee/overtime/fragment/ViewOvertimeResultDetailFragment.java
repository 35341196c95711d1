/*
 * Shows a detail screen through the parent holiday detail logic, with type set to "2" first.
 */
package com.selsalin.iEmployee.overtime.fragment;

import com.selsalin.iEmployee.leave.fragment.HolidayDetailFragment;

/**
 * 查看加班结果详情
 * 
 */
public class ViewOvertimeResultDetailFragment extends HolidayDetailFragment {

	@Override
	protected void doHandler() {
		this.type = "2";
		super.doHandler();
	}
}
