/*
 * Drives the quit-application form end to end against the test server to check how
 * BaseFiledsControllerFragment validates, collects and resets its fields. Submit is pressed
 * repeatedly while fields are filled one at a time, so each press shows which rule stops it next.
 * Pickers are answered through the activity-result path, the date through a real DatePickerDialog.
 * Afterwards the form's values are read straight from the fragment, and a save proves that reset
 * clears text fields but leaves the approver set.
 */
package com.selsalin.bas.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseFiledsControllerFragmentTest extends AppTestSupport {

	@Test
	public void blanksAreRefusedInOrderValuesAreCollectedAndResetKeepsTheBlock() throws Exception {
		// no lead, so the approver block starts without a value
		server.data.getJSONObject("quit").getJSONObject("leads").remove("zhangsan");
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.findViewById(R.id.menu), "离职申请") != null);
		Activity quit = tile(index, "离职申请");
		View approver = quit.findViewById(R.id.quit_apply_approver);
		await(approver::hasOnClickListeners);
		EditText reason = (EditText) quit.findViewById(R.id.quit_apply_reason), explain = (EditText) quit.findViewById(R.id.quit_apply_reason_explain);
		View submit = quit.findViewById(R.id.quit_apply_submit);
		// Only the first blank required field gets an error, so the explanation stays clean while
		// the reason is empty.
		submit.performClick();
		assertEquals("该项为必选项.", String.valueOf(reason.getError()));
		assertNull(explain.getError());

		// The picker's JSON answer sets both the shown name and the stored id; the error clears
		// because a value arrived.
		result(quit, reason, "{dict_id: 2, dict_chn_name: '家庭原因'}");
		assertEquals("家庭原因", reason.getText().toString());
		assertNull(reason.getError());
		submit.performClick();
		assertEquals("该项为必选项.", String.valueOf(explain.getError()));
		explain.setText("照顾家人");
		((EditText) quit.findViewById(R.id.quit_apply_project_explain)).setText("已交接");
		quit.findViewById(R.id.quit_apply_quittime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so 0 here is January and the field later formats as
		// 2027-01-15.
		date.getDatePicker().updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's posted callbacks run before the next submit reads the date field.
		shadowOf(getMainLooper()).idle();
		submit.performClick();
		// With every text field filled, the missing approver is the remaining gate, reported by
		// toast rather than a field error.
		assertEquals("请选择审批人.", ShadowToast.getTextOfLatestToast());
		// The count is unchanged from the seeded data, which shows the refused submits sent
		// nothing to the server.
		assertEquals(2, server.data.getJSONObject("quit").getJSONArray("demissions").size());

		result(quit, approver, "{empid: 1003, empName: '王芳', positionName: '总经理', mobile: '13800000003', photoUrl: ''}");
		BaseFiledsControllerFragment form = null;
		// Keeps the last fragment of this type in the manager's list; the test expects exactly
		// one.
		for (Fragment f : ((FragmentActivity) quit).getSupportFragmentManager().getFragments()) {
			form = f instanceof BaseFiledsControllerFragment ? (BaseFiledsControllerFragment) f : form;
		}
		JSONObject values = form.getValues();
		// The reason is stored as the picker's dict_id 2, not as its display name.
		assertEquals(2, values.get("demissionReason"));
		assertEquals("照顾家人", values.get("reasonDesc"));
		assertEquals("2027-01-15", new SimpleDateFormat("yyyy-MM-dd").format(values.get("demissionDate")));
		assertEquals(1003, values.get("approvalEmpid"));
		// a field marked allowBlank may stay empty
		((BaseFiledsControllerFragment.Model) explain.getTag()).allowBlank = true;
		explain.setText("");
		// Checks validity directly, without submitting, so no request is made while the rule is
		// relaxed.
		assertTrue(form.isVal());
		explain.setText("照顾家人");

		// a save resets the text fields but keeps the chosen approver
		quit.findViewById(R.id.quit_apply_save).performClick();
		// Waits for the server's success toast, since the reset follows the save's answer.
		await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", reason.getText().toString());
		values = form.getValues();
		assertNull(values.get("demissionReason"));
		assertNull(values.get("demissionDate"));
		// The approver's empid survives the reset, unlike the reason and date, which come back
		// null.
		assertEquals(1003, values.get("approvalEmpid"));
	}

	/** Taps the field and hands it the picker's answer. */
	private void result(Activity host, View field, String value) {
		field.performClick();
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("value", value));
	}
}
