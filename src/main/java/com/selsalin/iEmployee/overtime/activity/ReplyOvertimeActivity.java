/*
 * Runs the leave reply screen with type set to "2".
 */
package com.selsalin.iEmployee.overtime.activity;

import com.selsalin.iEmployee.leave.activity.ReplyLeaveActivity;

public class ReplyOvertimeActivity extends ReplyLeaveActivity{
	@Override
	protected void doHandler() {
		// Assigned before super.doHandler() so the value is already set when the inherited handler
		// runs.
		type = "2";
		super.doHandler();
	}
}
