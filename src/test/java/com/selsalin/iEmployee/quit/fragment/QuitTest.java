/*
 * Exercises the resignation module: the apply form, its pickers, and the history tab with its four
 * collapsible sections. Everything runs against the test server, whose quit.demissions array the
 * tests seed with store and read back with demission. Every test starts with quit, which logs in
 * and opens the tile. history switches to the history tab, section finds a section by its title,
 * and row taps or long-presses a list row inside it. Form input goes through fill and choose,
 * which open each picker as its own activity and hand its result back to the form by
 * receiveResult.
 */
package com.selsalin.iEmployee.quit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.widget.EmpInfoView;
import com.talvoto.common.widget.ContractionLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import server.HrServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuitTest extends AppTestSupport {

	@Test
	public void applyPicksReasonDateApproverAndSubmits() throws Exception {
		Activity quit = quit();
		EmpInfoView head = (EmpInfoView) quit.findViewById(R.id.emp_info_view);
		// The header shows the applicant's name and role.
		assertNotNull(text(head, "张三"));
		assertNotNull(text(head, "申请人"));
		// the lead is the default approver
		await(() -> text(quit.findViewById(R.id.quit_apply_approver), "李四") != null);
		fill(quit, "王芳");
		quit.findViewById(R.id.quit_apply_submit).performClick();
		await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new application is read back from the store under id 3.
		JSONObject stored = demission(3);
		// Status 2 is listed in the history as in progress and status 1 as a saved, unsubmitted
		// row, as the seeds from store and the history tests show.
		assertEquals("2", stored.getString("processStatus"));
		// The reason picked in fill is stored as its code "2", not as its label.
		assertEquals("2", stored.getString("demissionReason"));
		// Dates are stored as whole seconds: the parsed local midnight in milliseconds divided by
		// 1000. The expectation is therefore tied to the test machine's time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2027-01-15").getTime() / 1000, stored.getLongValue("demissionDate"));
		assertEquals("照顾家人", stored.getString("reasonDesc"));
		// The approver is stored by employee id and, by name, as the first entry of approvals.
		assertEquals(1003, stored.getIntValue("approvalEmpid"));
		assertEquals("王芳", stored.getJSONArray("approvals").getJSONObject(0).getString("approvalEmpName"));
		// A successful submit clears the form for a new application.
		assertEquals("", ((EditText) quit.findViewById(R.id.quit_apply_reason)).getText().toString());
	}

	@Test
	public void tabRowShowsBelowTheColouredActionBar() throws Exception {
		Activity quit = quit();
		int[] tabs = new int[2], bar = new int[2];
		quit.findViewById(R.id.base_tab_radiogroup).getLocationOnScreen(tabs);
		// The action bar container is a framework view, so it is looked up by name in the android
		// package rather than through an app R id.
		View actionBar = quit.getWindow().getDecorView().findViewById(quit.getResources().getIdentifier("action_bar_container", "id", "android"));
		actionBar.getLocationOnScreen(bar);
		assertTrue(actionBar.getHeight() > 0);
		// getLocationOnScreen fills [x, y], so index 1 compares top edges. The tab row must start
		// at or below the bottom of a bar that has real height.
		assertTrue(tabs[1] >= bar[1] + actionBar.getHeight());
	}

	@Test
	public void historyShowsFourSectionsAndSubmitsASavedRow() throws Exception {
		// Adds a saved row (id 3, status 1) and an in-progress row (id 4, status 2) beside the
		// records already in the store.
		store(3, 1, "2027-01-10");
		store(4, 2, "2027-01-20");
		Activity quit = history(quit());
		// Waits on one date per section, so every section has filled before anything is asserted.
		await(() -> text(section(quit, "进行中"), "2027.01.20") != null && text(section(quit, "未批准"), "2025.03.01") != null
				&& text(section(quit, "未提交的申请"), "2027.01.10") != null && text(section(quit, "已批准"), "2025.01.01") != null);
		assertNotNull(text(section(quit, "已批准"), "2024.12.24"));
		assertNotNull(text(section(quit, "未批准"), "王芳"));
		// the row's own submit button moves it to the in-progress section
		text(section(quit, "未提交的申请"), "提交").performClick();
		await(() -> text(section(quit, "进行中"), "2027.01.10") != null);
		assertNull(text(section(quit, "未提交的申请"), "2027.01.10"));
		assertEquals("2", demission(3).getString("processStatus"));
	}

	@Test
	public void rowsSubmittedBeforeTheAnswersMoveAndAFailedReloadKeepsNoRows() throws Exception {
		store(3, 1, "2027-01-10");
		// Both seeds are saved rows, so the unsubmitted list holds two children.
		store(4, 1, "2027-01-12");
		Activity quit = history(quit());
		await(() -> text(section(quit, "未提交的申请"), "2027.01.12") != null && text(section(quit, "已批准"), "2025.01.01") != null);
		ListView saved = (ListView) section(quit, "未提交的申请").findViewById(R.id.empty_swipe_listview);
		// both rows' submit buttons tapped before either answer
		saved.getChildAt(0).findViewById(R.id.quit_information_submit).performClick();
		saved.getChildAt(1).findViewById(R.id.quit_information_submit).performClick();
		// Both must reach the in-progress section and the saved list must end empty, so neither
		// answer may undo the other's move.
		await(() -> text(section(quit, "进行中"), "2027.01.10") != null && text(section(quit, "进行中"), "2027.01.12") != null
				&& saved.getAdapter().getCount() == 0);
		// a reload that fails leaves the approved list empty, not showing its old rows
		server.open("mobilePersonnel/findMobileDemissionInfo", r -> HrServer.fail("失败"));
		// Asks the history fragment to reload through its own broadcast helper.
		QuitHistoryFragment.sendBroadcast("5");
		await(() -> text(section(quit, "已批准"), "2025.01.01") == null);
	}

	@Test
	public void editFillsTheSavedFormAndSubmitsIt() throws Exception {
		store(3, 1, "2027-01-10");
		Activity quit = history(quit());
		await(() -> text(section(quit, "未提交的申请"), "2027.01.10") != null);
		// A plain tap on a saved row opens the form for editing as an activity started for a
		// result.
		row(section(quit, "未提交的申请"), "2027.01.10", false);
		ShadowActivity.IntentForResult request = shadowOf(quit).getNextStartedActivityForResult();
		Activity edit = open(request.intent);
		await(() -> text(edit.findViewById(R.id.quit_apply_approver), "王芳") != null);
		// Labels appear, not codes: the stored reason code 1 shows as its label, and the stored
		// seconds as a yyyy-MM-dd date.
		assertEquals("个人发展", field(edit, R.id.quit_apply_reason));
		assertEquals("2027-01-10", field(edit, R.id.quit_apply_quittime));
		assertEquals("想换个环境", field(edit, R.id.quit_apply_reason_explain));
		((EditText) edit.findViewById(R.id.quit_apply_reason_explain)).setText("另有发展");
		edit.findViewById(R.id.quit_apply_submit).performClick();
		// Submitting finishes the edit screen. Its result is handed back to the history by hand
		// below.
		await(edit::isFinishing);
		assertEquals("2", demission(3).getString("processStatus"));
		assertEquals("另有发展", demission(3).getString("reasonDesc"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2027-01-10").getTime() / 1000, demission(3).getLongValue("demissionDate"));
		// Delivers the edit screen's result to the history activity, after which the row must show
		// under in progress.
		shadowOf(quit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		await(() -> text(section(quit, "进行中"), "2027.01.10") != null);
		assertNull(text(section(quit, "未提交的申请"), "2027.01.10"));
	}

	@Test
	public void detailIsReadOnlyWithApprovalsAndAppliesAgain() throws Exception {
		Activity quit = history(quit());
		await(() -> text(section(quit, "未批准"), "2025.03.01") != null);
		row(section(quit, "未批准"), "2025.03.01", false);
		Activity detail = next();
		await(() -> text(detail.findViewById(R.id.quit_detail_info_details), "项目关键期,暂缓") != null);
		assertEquals("薪资待遇", field(detail, R.id.quit_apply_reason));
		assertEquals("2025-03-01", field(detail, R.id.quit_apply_quittime));
		// The explanation field is not focusable, so it cannot be edited.
		assertFalse(detail.findViewById(R.id.quit_apply_reason_explain).isFocusable());
		// Each approval entry shows a dotted date and, on a second line, its label.
		assertNotNull(text(detail.findViewById(R.id.quit_detail_info_details), "2025.02.03\n(HR建议)"));
		await(() -> text(detail.findViewById(R.id.quit_apply_approver), "王芳") != null);
		// neither the pickers nor the approver open on the read-only form
		while (shadowOf(detail).getNextStartedActivityForResult() != null) {
		}
		// The loop above emptied the queue of earlier start-for-result requests, so the assertNull
		// below only sees what these two taps start.
		detail.findViewById(R.id.quit_apply_reason).performClick();
		detail.findViewById(R.id.quit_apply_approver).performClick();
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		detail.findViewById(R.id.quit_detail_info_apply_again).performClick();
		Activity again = next();
		assertEquals(quit.getClass(), again.getClass());
		// Applying again starts a fresh resignation screen and finishes both the old one and the
		// detail.
		assertTrue(quit.isFinishing() && detail.isFinishing());
	}

	@Test
	public void deleteASavedApplicationAndApplyAgain() throws Exception {
		store(3, 1, "2027-01-10");
		Activity quit = history(quit());
		await(() -> text(section(quit, "未提交的申请"), "2027.01.10") != null);
		// A long press asks for confirmation in an alert dialog before deleting.
		row(section(quit, "未提交的申请"), "2027.01.10", true);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(section(quit, "未提交的申请"), "2027.01.10") == null);
		// Deleting removes the record from the store, not just the row.
		assertNull(demission(3));
		text(quit.findViewById(R.id.base_tab_radiogroup), "离职申请").performClick();
		await(() -> text(quit.findViewById(R.id.quit_apply_approver), "李四") != null);
		fill(quit, "王芳");
		// Save rather than submit stores status 1. The history then lists the row as unsubmitted,
		// with the date that fill picked.
		quit.findViewById(R.id.quit_apply_save).performClick();
		await(() -> demission(3) != null);
		assertEquals("1", demission(3).getString("processStatus"));
		history(quit);
		await(() -> text(section(quit, "未提交的申请"), "2027.01.15") != null);
	}

	/** Logs in as zhangsan and opens the resignation tile. */
	private Activity quit() throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.findViewById(R.id.menu), "离职申请") != null);
		return tile(index, "离职申请");
	}

	/** Fills the apply form as a user: reason 家庭原因, date 2027-01-15, two texts, approver found by name. */
	private void fill(Activity host, String approver) throws Exception {
		// The reason list is tapped without a search, while the approver list below is searched by
		// name first.
		choose(host, host.findViewById(R.id.quit_apply_reason), null, "家庭原因");
		((EditText) host.findViewById(R.id.quit_apply_reason_explain)).setText("照顾家人");
		((EditText) host.findViewById(R.id.quit_apply_project_explain)).setText("已交接");
		host.findViewById(R.id.quit_apply_quittime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 0 is January.
		date.getDatePicker().updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the picked date is applied before the approver is
		// chosen.
		shadowOf(getMainLooper()).idle();
		choose(host, host.findViewById(R.id.quit_apply_approver), approver, approver);
	}

	/** Taps the field, searches the picker it opens (when search is given) and taps the row shown as row. */
	private void choose(Activity host, View field, String search, String row) throws Exception {
		field.performClick();
		// The field starts its picker for a result, and the request is kept so it can be answered
		// below.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		Activity picker = open(request.intent);
		if (search != null) {
			// search once the full list is in, or its late answer replaces the search's
			await(() -> listOf(picker).getCount() > 1);
			EditText key = (EditText) picker.findViewById(R.id.quit_approver_info_search);
			key.setText(search);
			key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			// A count of 1 means the search result has replaced the full list.
			await(() -> listOf(picker).getCount() == 1);
		}
		await(() -> text(picker.getWindow().getDecorView(), row) != null);
		ListView list = listOf(picker);
		// Scans the laid-out children and uses the child index as the position. This matches
		// adapter positions only while the list shows its first row at the top.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), row) != null) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		// Takes the next started activity off the application's queue, so it is not mistaken for
		// one that a later step starts.
		shadowOf(app).getNextStartedActivity();
		// Delivers the picker's result to the form as a finished picker would.
		shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	private static ListView listOf(Activity picker) {
		View v = picker.findViewById(R.id.quit_approver_info_listview);
		// The approver picker and the generic spinner picker use different list ids, and whichever
		// one exists in this picker is used.
		return (ListView) (v != null ? v : picker.findViewById(R.id.spinner_listview));
	}

	/** Adds a stored application of zhangsan: reason 个人发展, approver 王芳, with that status and date. */
	private void store(int id, int status, String date) throws Exception {
		JSONObject record = JSON.parseObject("{account: 'zhangsan', demissionReason: '1', reasonDesc: '想换个环境', handoverDesc: '已交接',"
				+ " approvalEmpid: 1003, approvalEmpName: '王芳', approvals: []}");
		record.put("demissionId", id);
		record.put("processStatus", status);
		// Stored as epoch seconds, the same unit the form writes.
		record.put("demissionDate", new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
		// Appends to the server array that demission reads back.
		server.data.getJSONObject("quit").getJSONArray("demissions").add(record);
	}

	/** Opens the history tab. */
	private Activity history(Activity quit) {
		text(quit.findViewById(R.id.base_tab_radiogroup), "历史记录").performClick();
		return quit;
	}

	/** The history section with that title. */
	private static View section(Activity quit, String title) {
		View v = text(quit.getWindow().getDecorView(), title);
		// Climbs from the title view to its enclosing ContractionLayout. The result is null when
		// the title is not shown or has no such ancestor.
		while (v != null && !(v instanceof ContractionLayout)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps (or long-presses) the row of the section that shows text. */
	private static void row(View section, String text, boolean longPress) {
		ListView list = (ListView) section.findViewById(R.id.empty_swipe_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), text) != null) {
				if (longPress) {
					// Calls the long-click listener directly with the child index as both position
					// and id. The list must have such a listener set, or this throws.
					list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
				} else {
					// Uses the child index as both position and id, which matches the adapter only
					// while the list starts at its first row.
					list.performItemClick(list.getChildAt(i), i, i);
				}
			}
		}
	}

	private static String field(Activity host, int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/** The stored application with that id. */
	private JSONObject demission(int id) {
		for (Object o : server.data.getJSONObject("quit").getJSONArray("demissions")) {
			// Matches on demissionId and returns the stored object itself, so puts on it change
			// the store. The result is null when no record has that id.
			if (((JSONObject) o).getIntValue("demissionId") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
