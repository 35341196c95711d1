/*
 * Runs the overtime screens end to end against the orders array in server.data. seed() stores
 * orders directly, and the app changes those same objects, so the tests can read statuses straight
 * off them. menu() logs in and opens the 加班 tile, tap() and open() click list rows and take the
 * screen they start, and fill() and confirm() drive forms and dialogs. All dates are relative to
 * today through day(), and span() builds the "start-end" string the app stores and shows, so
 * assertions compare strings built the same way. As the assertions show, status "0" is saved, "1"
 * submitted, "2" approved and "3" refused.
 */
package com.selsalin.iEmployee.overtime.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.iEmployee.leave.activity.SingleReplyLeaveActivity;
import com.selsalin.iEmployee.overtime.activity.ReplyOvertimeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OvertimeTest extends AppTestSupport {

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The day daysAgo before today, as yyyy.MM.dd. */
	static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		// This is the same yyyy.MM.dd pattern the date fields take, and fill() appends " HH:mm" to
		// it.
		return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
	}

	/** The overtime of that day from 18:00 for hours hours, as the app sends it. */
	static String span(int daysAgo, int hours) {
		// The end hour is 18 plus hours without wrapping, so hours must stay at 5 or below to
		// remain within the day. For example, span(2, 3) gives day(2) + " 18:00-" + day(2) + "
		// 21:00".
		return day(daysAgo) + " 18:00-" + day(daysAgo) + " " + (18 + hours) + ":00";
	}

	JSONArray orders() {
		return server.data.getJSONArray("orders");
	}

	/** Stores an overtime order of zhangsan (approver lisi) in that status. */
	JSONObject seed(String status, int daysAgo, int hours) {
		JSONObject o = new JSONObject();
		// The id is one more than the current count, so seeds made in a row get increasing ids.
		o.put("id", String.valueOf(orders().size() + 1));
		// Type "2" matches the "__type_" extra that the overtime rows pass, so the app treats the
		// order as overtime.
		o.put("type", "2");
		o.put("account", "zhangsan");
		o.put("approver", "lisi");
		o.put("status", status);
		// The creation time is stored in seconds, not milliseconds.
		o.put("created", System.currentTimeMillis() / 1000);
		o.put("flows", new JSONArray());
		o.put("name", "加班");
		o.put("time", span(daysAgo, hours));
		o.put("start", day(daysAgo));
		o.put("amount", new BigDecimal(hours));
		// Length is the display text, hours followed by 小时. The result and approval rows are
		// matched against this text.
		o.put("length", hours + "小时");
		o.put("reason", "版本上线");
		orders().add(o);
		return o;
	}

	/** Logs in and opens the 加班 tile, its rows loaded. */
	Activity menu(String account, String password) throws Exception {
		Activity index = login(account, password);
		await(() -> text(root(index), "加班") != null);
		Activity menu = tile(index, "加班");
		// The tile's rows load after the activity starts, so this waits for a row label before
		// returning.
		await(() -> text(root(menu), "加班审批") != null);
		return menu;
	}

	/** Taps the list row that shows text. */
	void tap(Activity a, String text) throws Exception {
		await(() -> text(root(a), text) != null);
		View row = text(root(a), text);
		// Climbs from the label up to the view that is a direct child of the ListView, because
		// getPositionForView only knows row views.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	Activity open(Activity menu, String row) throws Exception {
		tap(menu, row);
		// The tap starts a new screen, and next() hands back that started activity.
		return next();
	}

	static void fill(Activity a, String start, String end, String reason) {
		((EditText) a.findViewById(R.id.overtime_apply_starttime)).setText(start);
		((EditText) a.findViewById(R.id.overtime_apply_endtime)).setText(end);
		((EditText) a.findViewById(R.id.overtime_apply_reason)).setText(reason);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so work posted by the button's click runs before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		Activity menu = menu("zhangsan", "123456");
		// Each pair holds a row label and the fragment class name that the started intent should
		// carry. The approval row has no class name.
		String[][] rows = {{"加班结果", ViewOvertimeResultDetailFragment.class.getName()}, {"申请加班", OvertimeApplyFragment.class.getName()},
				{"加班记录", OvertimeRecordsFragment.class.getName()}, {"加班试算", TrialCalculationOvertimeFragment.class.getName()}, {"加班审批", null}};
		Intent started = null;
		for (String[] row : rows) {
			tap(menu, row[0]);
			started = shadowOf(app).getNextStartedActivity();
			assertEquals(row[0], started.getStringExtra("__title_"));
			assertEquals(row[1], started.getStringExtra("__classname_"));
			// Only the fragment rows other than 加班试算 pass "__type_" "2". The trial calculation and
			// approval rows pass none.
			assertEquals(row[1] == null || row[0].equals("加班试算") ? null : "2", started.getStringExtra("__type_"));
		}
		// After the loop, started holds the approval row's intent, which opens
		// ReplyOvertimeActivity directly.
		assertEquals(ReplyOvertimeActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void applySavesOrSubmits() throws Exception {
		Activity menu = menu("zhangsan", "123456");
		Activity apply = open(menu, "申请加班");
		// 18:00 to 21:30 is 3.5 hours, which is stored as "3.5小时".
		fill(apply, day(1) + " 18:00", day(1) + " 21:30", "版本上线");
		apply.findViewById(R.id.overtime_apply_save).performClick();
		await(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = orders().getJSONObject(0);
		assertEquals("0", saved.getString("status"));
		assertEquals(day(1) + " 18:00-" + day(1) + " 21:30", saved.getString("time"));
		assertEquals("3.5小时", saved.getString("length"));
		assertTrue(apply.isFinishing());

		Activity again = open(menu, "申请加班");
		// An empty reason is accepted, because only the times are checked on submit.
		fill(again, day(0) + " 09:00", day(0) + " 11:00", "");
		again.findViewById(R.id.overtime_apply_submit).performClick();
		await(() -> "申请成功,等待审批!".equals(ShadowToast.getTextOfLatestToast()));
		// Submitting stores status "1" and assigns the approver.
		assertEquals("1", orders().getJSONObject(1).getString("status"));
		assertEquals("lisi", orders().getJSONObject(1).getString("approver"));
	}

	@Test
	public void resultsSubmitAndDeleteSavedOrders() throws Exception {
		JSONObject first = seed("0", 2, 3), second = seed("0", 1, 2);
		Activity results = open(menu("zhangsan", "123456"), "加班结果");
		// Both seeded orders are saved (status "0"), so the unsubmitted section counts 2.
		await(() -> text(root(results), "尚未提交(2)") != null);
		// A result row shows the span, the order name and the length, separated by spaces.
		tap(results, span(2, 3) + " 加班 3小时");
		await(() -> text(root(results), span(2, 3)) != null && text(root(results), "马上提交") != null);
		results.findViewById(R.id.approval_action).performClick();
		// "马上提交" submits the order shown, which moves it from the unsubmitted section to the
		// pending one.
		await(() -> "1".equals(first.getString("status")) && text(root(results), "审批中(1)") != null);

		// the section's "more" list, then the row's detail, deleted
		((View) text(root(results), "尚未提交(1)").getParent()).findViewById(R.id.row_more).performClick();
		tap(results, span(1, 2) + " 加班 2小时");
		await(() -> text(root(results), span(1, 2)) != null);
		results.findViewById(R.id.approval_handler_delete).performClick();
		// Delete asks first, and confirm() accepts the dialog.
		confirm();
		await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, orders().size());
		// Only the second order is removed, and the submitted first one stays in the store.
		assertTrue(orders().contains(first) && !orders().contains(second));
	}

	@Test
	public void modifyFillsTheFormAndUpdates() throws Exception {
		// An order from 3 days ago lasting 2 hours means the form should open at 18:00 to 20:00.
		JSONObject order = seed("0", 3, 2);
		Activity results = open(menu("zhangsan", "123456"), "加班结果");
		tap(results, span(3, 2) + " 加班 2小时");
		await(() -> text(root(results), span(3, 2)) != null);
		results.findViewById(R.id.approval_handler_edit).performClick();
		// Edit swaps the detail for the apply form inside the same activity, so the fields are
		// looked up on results.
		await(() -> results.findViewById(R.id.overtime_apply_starttime) != null);
		EditText end = (EditText) results.findViewById(R.id.overtime_apply_endtime);
		assertEquals(day(3) + " 18:00", ((TextView) results.findViewById(R.id.overtime_apply_starttime)).getText().toString());
		assertEquals(day(3) + " 20:00", end.getText().toString());
		assertEquals("版本上线", ((TextView) results.findViewById(R.id.overtime_apply_reason)).getText().toString());

		end.setText(day(3) + " 22:30");
		results.findViewById(R.id.overtime_apply_save).performClick();
		await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(day(3) + " 18:00-" + day(3) + " 22:30", order.getString("time"));
		// Changing the end to 22:30 gives 4.5 hours, and saving an edit keeps status "0".
		assertEquals("4.5小时", order.getString("length"));
		assertEquals("0", order.getString("status"));
	}

	@Test
	public void recordsListApprovedOvertimeInTheRange() throws Exception {
		seed("2", 0, 3);
		// This approved order from 40 days ago lies outside the default month-long range. The
		// saved one below is never listed, so the first total is 3.
		seed("2", 40, 2);
		seed("0", 0, 1);
		Activity records = open(menu("zhangsan", "123456"), "加班记录");
		// the default range: the same day a month back (December in January) to today
		Calendar monthBack = Calendar.getInstance();
		monthBack.set(Calendar.MONTH, monthBack.get(Calendar.MONTH) - 1);
		EditText from = (EditText) records.findViewById(R.id.records_start_date);
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(monthBack.getTime()), from.getText().toString());
		assertEquals(day(0), ((TextView) records.findViewById(R.id.records_end_date)).getText().toString());
		// The total covers only the approved order from today: 3 hours.
		await(() -> text(root(records), "共计 3 小时") != null);
		assertNotNull(text(root(records), span(0, 3)));
		assertNull(text(root(records), span(40, 2)));

		// Moving the start to 45 days back takes in the 40-day-old order: 3 + 2 = 5 hours.
		from.setText(day(45));
		records.findViewById(R.id.records_search).performClick();
		await(() -> text(root(records), "共计 5 小时") != null);
		((View) text(root(records), span(0, 3)).getParent()).performClick();
		// Tapping a record opens its detail screen, which shows the span and reason.
		Activity detail = next();
		await(() -> text(root(detail), span(0, 3)) != null && text(root(detail), "版本上线") != null);
	}

	@Test
	public void trialCalculationFillsDefaults() throws Exception {
		Activity calc = open(menu("zhangsan", "123456"), "加班试算");
		((EditText) calc.findViewById(R.id.calculation_basesalary)).setText("4350");
		((EditText) calc.findViewById(R.id.calculation_normal_time)).setText("10");
		calc.findViewById(R.id.calculation_submit).performClick();
		// 4350 / (21.75 × 8) = 25 an hour, × 10 h × 1.5
		assertEquals("375.0", ((TextView) calc.findViewById(R.id.calculation_reslut)).getText().toString());
		// After the first calculation the empty fields show the defaults used: 21.75 days, 8.0
		// hours, 2.0 for rest days and 0.0 for holidays.
		assertEquals("21.75", ((TextView) calc.findViewById(R.id.calculation_workday)).getText().toString());
		assertEquals("8.0", ((TextView) calc.findViewById(R.id.calculation_worktime)).getText().toString());
		assertEquals("2.0", ((TextView) calc.findViewById(R.id.calculation_rest_times)).getText().toString());
		assertEquals("0.0", ((TextView) calc.findViewById(R.id.calculation_holiday_time)).getText().toString());

		// zero work days and hours count as 1; a negative figure counts as positive
		((EditText) calc.findViewById(R.id.calculation_basesalary)).setText("-100");
		((EditText) calc.findViewById(R.id.calculation_workday)).setText("0");
		((EditText) calc.findViewById(R.id.calculation_worktime)).setText("0");
		((EditText) calc.findViewById(R.id.calculation_normal_time)).setText("");
		((EditText) calc.findViewById(R.id.calculation_rest_time)).setText("1");
		// Traced: 100 / (1 × 1) = 100 an hour, with no normal hours, and 1 rest hour × 2.0 gives
		// 200.
		calc.findViewById(R.id.calculation_submit).performClick();
		assertEquals("200.0", ((TextView) calc.findViewById(R.id.calculation_reslut)).getText().toString());
		// a field holding no number takes its default, as an empty one does
		((EditText) calc.findViewById(R.id.calculation_workday)).setText(".");
		calc.findViewById(R.id.calculation_submit).performClick();
		// "." is not a number, so the default 21.75 is written back into the field.
		assertEquals("21.75", ((TextView) calc.findViewById(R.id.calculation_workday)).getText().toString());
	}

	@Test
	public void approverApprovesAndRefuses() throws Exception {
		// Both orders are submitted (status "1") and wait for the approver, so the pending count
		// is 2.
		JSONObject first = seed("1", 2, 3), second = seed("1", 1, 2);
		Activity reply = open(menu("lisi", "654321"), "加班审批");
		await(() -> text(root(reply), "共有待审批记录 2 条") != null);
		// An approval row reads name, span and total hours, separated by commas and ending with a
		// period.
		tap(reply, "加班," + span(2, 3) + ",共计3小时.");
		// The row starts its reply screen for a result, and the intent carries type "2" so the
		// screen treats it as overtime.
		Intent request = shadowOf(reply).getNextStartedActivityForResult().intent;
		assertEquals("2", request.getStringExtra("__type_"));
		// The requested screen is started from that intent.
		SingleReplyLeaveActivity single = open(request);
		await(() -> text(root(single), "版本上线") != null);
		assertNotNull(text(root(single), span(2, 3)));
		((EditText) single.findViewById(R.id.reply_opinion)).setText("同意");
		single.findViewById(R.id.reply_submit).performClick();
		await(single::isFinishing);
		assertEquals("2", first.getString("status"));
		// Approving sets status "2" and appends a flow entry holding the opinion.
		assertEquals("同意", first.getJSONArray("flows").getJSONObject(0).getString("opinion"));

		// Returning RESULT_OK makes the list reload, so the approved order drops out.
		shadowOf(reply).receiveResult(request, Activity.RESULT_OK, null);
		await(() -> text(root(reply), "共有待审批记录 1 条") != null);
		ListView list = (ListView) reply.findViewById(R.id.reply_order_all);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// A long click switches the list to multi-select. Idling lets the checkboxes appear before
		// one is ticked.
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) list.getChildAt(0).findViewById(R.id.reply_item_checked)).setChecked(true);
		reply.findViewById(R.id.reply_disagree).performClick();
		reply.findViewById(R.id.reply_submit).performClick();
		// Disagree followed by submit refuses every checked order, setting status "3".
		await(() -> "3".equals(second.getString("status")) && text(root(reply), "共有待审批记录 0 条") != null);
	}

	@Test
	public void applyFormValidates() throws Exception {
		Activity apply = open(menu("zhangsan", "123456"), "申请加班");
		EditText start = (EditText) apply.findViewById(R.id.overtime_apply_starttime);
		EditText end = (EditText) apply.findViewById(R.id.overtime_apply_endtime);
		View submit = apply.findViewById(R.id.overtime_apply_submit);
		fill(apply, "", day(1) + " 20:00", "");
		submit.performClick();
		// An empty start fails first, before any comparison with the end.
		assertEquals("此项为必填项!", start.getError().toString());
		start.setText(day(1) + " 25:00");
		submit.performClick();
		// Hour 25 does not parse, so the field reports a format error rather than the
		// required-field error.
		assertEquals("日期格式不正确", start.getError().toString());
		start.setText(day(1) + " 20:00");
		submit.performClick();
		// Equal start and end times are refused: the end must be strictly later.
		assertEquals("结束时间应晚于开始时间!", end.getError().toString());

		// start after end: swapped on confirmation, then sent with the next press
		start.setText(day(1) + " 22:00");
		// A start after the end raises a dialog instead of sending. Accepting it swaps the two
		// fields and nothing is stored yet.
		submit.performClick();
		confirm();
		assertEquals(day(1) + " 20:00", start.getText().toString());
		assertEquals(day(1) + " 22:00", end.getText().toString());
		assertEquals(0, orders().size());
		// The second press sends the swapped times as one span.
		submit.performClick();
		await(() -> orders().size() == 1);
		assertEquals(day(1) + " 20:00-" + day(1) + " 22:00", orders().getJSONObject(0).getString("time"));
	}
}
