/*
 * Overtime record detail screen that reuses HolidayApprovalDetailFragment and adds no members.
 */
package com.selsalin.iEmployee.overtime.fragment;

import com.selsalin.iEmployee.leave.fragment.HolidayApprovalDetailFragment;

public class OvertimeRecordDetailFragment extends HolidayApprovalDetailFragment {
}
