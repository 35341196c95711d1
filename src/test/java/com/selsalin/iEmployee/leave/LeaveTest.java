/*
 * Drives the leave module's screens against the local test server: the leave menu, the apply form
 * with its time slots, date-time picker and attachment, the results screen with four status
 * sections, detail, modify and delete, the remaining-leave and statutory-holiday lists, and the
 * approver's reply screen. post logs in for a session cookie and sends a form over HTTP, so seed
 * and review can set up drafts, pending, approved and refused orders without the UI. Server state
 * is read back through orders and order. UI steps go through tap, row and pick, which wait on the
 * looper with await. Every leave date comes from d, so it falls in next month and stays in the
 * future on any day the tests run.
 */
package com.selsalin.iEmployee.leave;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.activity.BaseSingleFragmentActivity;
import com.selsalin.iEmployee.emp_entry.adapter.DateTimeCalendarAdapter;
import com.selsalin.iEmployee.leave.activity.BaseHolidayActivity;
import com.selsalin.iEmployee.leave.activity.DateTimeActivity;
import com.selsalin.iEmployee.leave.activity.ReplyLeaveActivity;
import com.selsalin.iEmployee.leave.fragment.HolidayApplyFragment;
import com.selsalin.iEmployee.leave.fragment.HolidayDetailFragment;
import com.selsalin.iEmployee.leave.fragment.StatutoryHolidaysFragment;
import com.selsalin.iEmployee.leave.fragment.SurplusHolidaysFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends AppTestSupport {

	/** Logs in and opens the 请假 tile; returns the leave menu once its rows show. */
	private Activity leaveMenu(String account, String password) throws Exception {
		Activity index = login(account, password);
		await(() -> text(index.getWindow().getDecorView(), "请假") != null);
		Activity menu = tile(index, "请假");
		// The approval row is the awaited one, so the menu rows have been built before the caller
		// taps any of them.
		await(() -> text(menu.getWindow().getDecorView(), "休假审批") != null);
		return menu;
	}

	/** Taps the list row showing that text under root and opens the screen it starts. */
	private <T extends Activity> T row(View root, String text) throws Exception {
		tap(root, text);
		return next();
	}

	/** Taps the list row showing that text under root. */
	private void tap(View root, String text) throws Exception {
		await(() -> text(root, text) != null);
		View v = text(root, text);
		// Climbs from the text to the view that is a direct child of the ListView, since only that
		// view has a list position to click.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		ListView list = (ListView) v.getParent();
		list.performItemClick(v, list.getPositionForView(v), 0);
		await(() -> true);
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** zhangsan's leave results, once loaded. */
	private Activity results() throws Exception {
		Activity results = row(root(leaveMenu("zhangsan", "123456")), "休假结果");
		// The results screen counts as loaded once its first section row title exists.
		await(() -> view(results, R.id.row_title) != null);
		return results;
	}

	/** The list row text of a leave of 年假 of that many days. */
	private static String span(String start, String end, int days) {
		// E.g. start on the 1st, end on the 2nd and days 2 give start, " 至 ", end, " 年假 2天", the
		// text of one row in the results list.
		return start + " 至 " + end + " 年假 " + days + "天";
	}

	/** lisi answers the order: "1" approves, "0" refuses. */
	private void review(String id, String approval, String opinion) throws Exception {
		// Sent on a session of the approver account, which post obtains by logging in first;
		// approval "1" approves and "0" refuses.
		post("lisi", "654321", "mobileLeave2/reviewApplyOrder", "orderId", id, "approvalStatus", approval, "opinion", opinion, "type", "1", "nextApprovalEmpid", "0");
	}

	private static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	/** The apply screen from the menu, once the first time slot is built. */
	private Activity apply() throws Exception {
		Activity apply = row(leaveMenu("zhangsan", "123456").getWindow().getDecorView(), "申请休假");
		// The form is ready once exactly one time slot sits in the slot area.
		await(() -> slots(apply) == 1);
		return apply;
	}

	/** The number of time slots on the apply form, or -1 before it shows. */
	private static int slots(Activity a) {
		View area = view(a, R.id.apply_startendtime_area);
		// -1 tells a form not yet laid out apart from one with zero slots, as after a failed type
		// load.
		return area == null ? -1 : ((ViewGroup) area).getChildCount();
	}

	private static EditText field(Activity a, int slot, int id) {
		// Each slot is a child of the slot area holding its own start and end fields, so slot is
		// the child index.
		return (EditText) ((ViewGroup) view(a, R.id.apply_startendtime_area)).getChildAt(slot).findViewById(id);
	}

	/** Taps a date field, sets the picker (day, then hour and minute step if given) and returns its answer. */
	private void pick(Activity host, View field, String day, int hour, int minuteStep) throws Exception {
		field.performClick();
		// The form's request is captured before the picker starts, so the picker's result can be
		// routed back to that same request.
		Intent forResult = shadowOf(host).getNextStartedActivityForResult().intent;
		DateTimeActivity picker = next();
		if (day != null) {
			// Pages forward up to 24 months until a shown grid holds the day within its own month;
			// the bound ends the loop when the day is never found.
			for (int i = 0; i < 24 && grid(picker.getWindow().getDecorView(), day) == null; i++) {
				view(picker, R.id.calendar_next_month).performClick();
				await(() -> true);
			}
			GridView grid = grid(picker.getWindow().getDecorView(), day);
			DateTimeCalendarAdapter adapter = (DateTimeCalendarAdapter) grid.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// A date appears at most once in a month grid, so at most one cell is clicked.
				if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(adapter.getItem(i)))) {
					grid.performItemClick(adapter.getView(i, null, grid), i, i);
				}
			}
		}
		if (hour >= 0) {
			TimePicker tp = (TimePicker) view(picker, R.id.datetime_timepicker);
			// minuteStep is set as the picker's minute value. It is a step index, not minutes:
			// step 2 reads back as :30 in the picker test.
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minuteStep);
		}
		view(picker, R.id.action_1).performClick();
		// Robolectric does not deliver results by itself, so the picker's code and intent are
		// handed to the host against the captured request.
		shadowOf(host).receiveResult(forResult, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		await(() -> true);
	}

	/** The calendar grid that shows that day in its month. */
	private static GridView grid(View v, String day) {
		if (v instanceof GridView && v.isShown()) {
			DateTimeCalendarAdapter adapter = (DateTimeCalendarAdapter) ((GridView) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Only a shown grid that holds the day inside its own month counts, so a
				// neighbouring month's filler cell does not end the paging in pick.
				if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(adapter.getItem(i))) && adapter.isSameMonth((Date) adapter.getItem(i))) {
					return (GridView) v;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i), day);
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** That day (two digits) of next month, as yyyy-MM-dd. */
	private static String d(String day) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		// One month is added to now, so any day built here lies in the future.
		c.add(java.util.Calendar.MONTH, 1);
		// Only year and month come from the calendar. E.g. "05" gives the 5th of next month; the
		// caller must pass two digits and a day that exists in that month.
		return new SimpleDateFormat("yyyy-MM-").format(c.getTime()) + day;
	}

	/** Waits for the approver dialog that submit opens, its list in, and confirms it. */
	private void confirmApprover() throws Exception {
		// The dialog counts only when it is showing and its approver list has arrived, so confirm
		// is never pressed on an empty list.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "李四(E0105)") != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private JSONArray orders() {
		return server.data.getJSONArray("orders");
	}

	/** Posts the form to the server on a session of the account, as the app does; the answer. */
	private JSONObject post(String account, String password, String path, String... fields) throws Exception {
		// Logs in afresh on every call and keeps only the cookie's name=value part, up to the
		// first semicolon.
		String cookie = send("mobile/mobLogin", null, "account", account, "password", password, "code", "1").getHeaderField("Set-Cookie");
		HttpURLConnection c = send(path, cookie.split(";")[0], fields);
		try (InputStream in = c.getInputStream()) {
			// The whole answer body is read and parsed as UTF-8 JSON.
			return JSONObject.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private HttpURLConnection send(String path, String cookie, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		// setDoOutput makes the connection a POST with the form as its body.
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// fields alternates name and value, so its length must be even. Values are URL-encoded
			// and names are sent as given.
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// getResponseCode completes the exchange, so headers such as the login cookie can be read
		// at once.
		c.getResponseCode();
		return c;
	}

	/** zhangsan saves (or submits) a leave of 年假 for the days; returns the order's id. */
	private String seed(boolean isSave, String start, String end, String reason, String files) throws Exception {
		// isSave true keeps the order as a draft and false submits it for approval; leavetime is a
		// one-slot JSON array with period 1.
		post("zhangsan", "123456", "mobileLeave2/saveLeave", "leaveTypeId", "1", "reason", reason, "myFiles", files, "isSave", String.valueOf(isSave),
				"leavetime", "[{\"period\":1,\"starttime\":\"" + start + "\",\"endtime\":\"" + end + "\"}]");
		// The server appends each new order, so the last element is the one just made.
		return orders().getJSONObject(orders().size() - 1).getString("id");
	}

	private JSONObject order(String id) {
		for (Object o : orders()) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		// Null means the order is gone from the server, as after a delete.
		return null;
	}

	@Test
	public void menuRowsOpenTheirScreensTitledByTheRow() throws Exception {
		// An extra menu row with a code the app does not map, added to the server's leave menu
		// before login.
		JSONObject unknown = new JSONObject();
		unknown.put("menu_code", "16");
		unknown.put("chn_name", "休假统计");
		server.data.getJSONObject("leave").getJSONArray("menu").add(unknown);
		Activity menu = leaveMenu("zhangsan", "123456");
		ListView list = (ListView) view(menu, R.id.container_listview);
		// Each row with its fragment class; all three open in the same holiday host activity with
		// type "1" and the row text as title.
		Object[][] rows = {{"休假结果", HolidayDetailFragment.class}, {"申请休假", HolidayApplyFragment.class}, {"剩余假期", SurplusHolidaysFragment.class}};
		for (Object[] r : rows) {
			tap(list, (String) r[0]);
			// getNextStartedActivity also takes the intent off the queue, so each loop turn sees
			// only its own row's start.
			Intent i = shadowOf(app).getNextStartedActivity();
			assertEquals(BaseHolidayActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(((Class<?>) r[1]).getName(), i.getStringExtra("__classname_"));
			assertEquals("1", i.getStringExtra("__type_"));
			assertEquals(r[0], i.getStringExtra("__title_"));
		}
		tap(list, "法定节假日");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(BaseSingleFragmentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(StatutoryHolidaysFragment.class.getName(), i.getStringExtra("__classname_"));
		// The approval row opens its own reply activity, not the shared host.
		Activity reply = row(list, "休假审批");
		assertEquals(ReplyLeaveActivity.class, reply.getClass());
		assertNotNull(text(reply.getWindow().getDecorView(), "休假审批"));

		// a code the app does not know only says so
		tap(list, "休假统计");
		assertEquals("该功能即将开放,敬请期待.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void applySubmitsTypeSlotsReasonAndUploadedAttachment() throws Exception {
		Activity apply = apply();
		// the first submit asks for the approvers; with an empty reason their dialog's confirm shows the
		// reason's hint as a toast and sends nothing
		view(apply, R.id.apply_submit).performClick();
		confirmApprover();
		await(() -> true);
		assertEquals("请填写休假事由", ShadowToast.getTextOfLatestToast());
		assertEquals(0, orders().size());

		// Day only: hour -1 leaves the time picker untouched.
		pick(apply, field(apply, 0, R.id.apply_starttime), d("01"), -1, 0);
		assertEquals(d("01"), field(apply, 0, R.id.apply_starttime).getText().toString());
		// The end is typed in directly; only the start goes through the picker.
		field(apply, 0, R.id.apply_endtime).setText(d("02"));
		// a second slot, by half days: 03-05 morning to 03-05 afternoon
		view(apply, R.id.apply_add_time).performClick();
		ViewGroup slot = (ViewGroup) ((ViewGroup) view(apply, R.id.apply_startendtime_area)).getChildAt(1);
		// The switch puts this slot into half-day input, which the stored detail shows as morning
		// to afternoon.
		slot.findViewById(R.id.apply_condition_switch).performClick();
		field(apply, 1, R.id.apply_starttime).setText(d("05"));
		field(apply, 1, R.id.apply_endtime).setText(d("05"));
		((Spinner) slot.findViewById(R.id.apply_endtime_halfday)).setSelection(1);
		((EditText) view(apply, R.id.apply_leave_reason)).setText("回家探亲");

		// the attachment from the file chooser
		File file = new File(app.getCacheDir(), "证明.txt");
		Files.write(file.toPath(), "ok".getBytes());
		view(apply, R.id.apply_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_dialog_gallery).performClick();
		Intent chooser = shadowOf(apply).getNextStartedActivityForResult().intent;
		// The chooser's start is also queued app-wide; it is taken off here so later reads of the
		// app queue only see later starts.
		shadowOf(app).getNextStartedActivity();
		shadowOf(apply).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The chosen file's absolute path is what the attachment field shows.
		assertEquals(file.getAbsolutePath(), ((TextView) view(apply, R.id.apply_annex_url)).getText().toString());

		view(apply, R.id.apply_submit).performClick();
		confirmApprover();
		await(apply::isFinishing);
		assertEquals("提交成功,等待审核!", ShadowToast.getTextOfLatestToast());
		JSONObject order = orders().getJSONObject(0);
		assertEquals("1", order.getString("status"));
		assertEquals("zhangsan", order.getString("account"));
		assertEquals("lisi", order.getString("approver"));
		assertEquals("年假", order.getString("name"));
		assertEquals("回家探亲", order.getString("reason"));
		// Slot one spans the 1st to the 2nd (2 days) and slot two the morning to afternoon of the
		// 5th (1 day), so the length is 3 days; slots are joined by semicolons.
		assertEquals(d("01") + " 至 " + d("02") + ";" + d("05") + " 上午 至 " + d("05") + " 下午", order.getString("detail"));
		assertEquals("3天", order.getString("length"));
		assertTrue(order.getString("files").endsWith("txt"));
		// the detail's link, base path + "/" + files, serves the uploaded file
		HttpURLConnection link = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "//" + order.getString("files")).openConnection();
		assertEquals(200, link.getResponseCode());
		try (InputStream in = link.getInputStream()) {
			assertEquals("ok", new String(in.readAllBytes()));
		}
	}

	@Test
	public void resultsShowFourSectionsMoreListsAndDetail() throws Exception {
		// One order per section: a draft, a pending one, one approved and one refused by the
		// approver.
		seed(true, d("01"), d("01"), "事由一", "");
		seed(false, d("03"), d("04"), "事由二", "");
		review(seed(false, d("06"), d("06"), "事由三", ""), "1", "");
		review(seed(false, d("08"), d("08"), "事由四", ""), "0", "");
		Activity results = results();
		View root = root(results);
		for (String title : new String[] {"尚未提交(1)", "审批中(1)", "已批准(1)", "未通过审核(1)"}) {
			assertNotNull(title, text(root, title));
		}
		assertNotNull(text(root, span(d("01"), d("01"), 1)));
		assertNotNull(text(root, "马上提交"));
		// "more" of the orders in review lists them all; a row opens its detail
		((View) text(root, "审批中(1)").getParent()).findViewById(R.id.row_more).performClick();
		await(() -> text(root, "返回") != null);
		// The full list replaces the four sections, so the draft section's title is gone.
		assertNull(text(root, "尚未提交(1)"));
		tap(root, span(d("03"), d("04"), 2));
		await(() -> text(root, "事由二") != null);
		assertNotNull(text(root, d("03") + " 至 " + d("04")));
		// back to the list, then to the results, where the apply button shows again
		results.onBackPressed();
		await(() -> text(root, "返回") != null);
		results.onBackPressed();
		await(() -> text(root, "尚未提交(1)") != null);
		// action_1, the apply button, shows again once neither a list nor a detail is open.
		assertTrue(view(results, R.id.action_1).isShown());
	}

	@Test
	public void detailOpensAttachmentSubmitsAndDeletesSavedOrders() throws Exception {
		String b = seed(true, d("05"), d("05"), "事由二", "");
		String a = seed(true, d("01"), d("02"), "事由一", "upload/1/a.txt");
		Activity results = results();
		View root = root(results);
		tap(root, span(d("01"), d("02"), 2));
		await(() -> text(root, "事由一") != null);
		assertNotNull(text(root, d("01") + " 至 " + d("02")));
		text(root, "upload/1/a.txt").performClick();
		// The attachment link starts a view intent for base path, a slash and the stored path,
		// hence the double slash.
		assertEquals("http://127.0.0.1:" + server.port() + "//upload/1/a.txt", shadowOf(app).getNextStartedActivity().getDataString());
		text(root, "马上提交").performClick();
		await(() -> text(root, "审批中(1)") != null);
		// Submitting the draft from its detail moves it to status 1, pending.
		assertEquals("1", order(a).getString("status"));

		tap(root, span(d("05"), d("05"), 1));
		await(() -> text(root, "事由二") != null);
		view(results, R.id.approval_handler_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(root, "尚未提交(0)") != null);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// The delete removed the order from the server.
		assertNull(order(b));
	}

	@Test
	public void detailLeftBeforeTheAnswerStaysLeft() throws Exception {
		String a = seed(true, d("01"), d("01"), "事由一", "");
		Activity results = results();
		View root = root(results);
		tap(root, span(d("01"), d("01"), 1));
		await(() -> text(root, "事由一") != null);
		text(root, "马上提交").performClick();
		// Back is pressed before the submit's answer arrives; the answer's toast still comes and
		// the results screen stays open.
		results.onBackPressed();
		await(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", order(a).getString("status"));
		assertFalse(results.isFinishing());
	}

	@Test
	public void addTimeBeforeTheLeaveTypesAddsNoSlot() throws Exception {
		// Every leave-type request fails, so the form never builds its first slot.
		server.open("mobileLeave2/getLeaveTypes", r -> HrServer.fail("加载失败"));
		Activity apply = row(root(leaveMenu("zhangsan", "123456")), "申请休假");
		await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		view(apply, R.id.apply_add_time).performClick();
		// Without a type list, adding a time does nothing.
		assertEquals(0, slots(apply));
	}

	@Test
	public void modifyFillsTheFormAndUpdatesTheSavedOrder() throws Exception {
		String a = seed(true, d("01"), d("02"), "事由一", "upload/1/a.txt");
		Activity results = results();
		View root = root(results);
		tap(root, span(d("01"), d("02"), 2));
		await(() -> text(root, "事由一") != null);
		view(results, R.id.approval_handler_edit).performClick();
		// Edit loads the saved order into an apply form inside the results screen, with one slot.
		await(() -> slots(results) == 1);
		assertEquals("事由一", ((TextView) view(results, R.id.apply_leave_reason)).getText().toString());
		assertEquals(d("01"), field(results, 0, R.id.apply_starttime).getText().toString());
		assertEquals("upload/1/a.txt", ((TextView) view(results, R.id.apply_annex_url)).getText().toString());
		// Moving the end from the 2nd to the 3rd makes the order 3 days long.
		field(results, 0, R.id.apply_endtime).setText(d("03"));
		((EditText) view(results, R.id.apply_leave_reason)).setText("事由改");
		view(results, R.id.apply_save).performClick();
		// the form's own field shows 事由改 too: wait for the answer first
		await(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> text(root, "事由改") != null);
		JSONObject order = order(a);
		// Saving keeps the order a draft, status 0, and keeps its attachment path.
		assertEquals("0", order.getString("status"));
		assertEquals("3天", order.getString("length"));
		assertEquals("upload/1/a.txt", order.getString("files"));

		// a failed update leaves the buttons usable
		view(results, R.id.approval_handler_edit).performClick();
		await(() -> slots(results) == 1);
		// The attachment is cleared here; the final submit shows it by the files key being gone.
		view(results, R.id.apply_cancel_annex).performClick();
		// Marking the order as submitted on the server makes the next save fail with a toast.
		order.put("status", "1");
		view(results, R.id.apply_save).performClick();
		await(() -> "该申请已提交,不能修改.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(view(results, R.id.apply_save).isClickable() && view(results, R.id.apply_submit).isClickable());
		// Back to draft, so the following submit goes through.
		order.put("status", "0");
		view(results, R.id.apply_submit).performClick();
		confirmApprover();
		await(() -> "1".equals(order.getString("status")));
		assertFalse(order.containsKey("files"));
	}

	@Test
	public void remainingLeaveIsTheAllowanceLessApprovedLeave() throws Exception {
		// An approved 2-day leave and a pending 1-day one; only the approved days are taken off,
		// so 年假 shows 3 days.
		review(seed(false, d("01"), d("02"), "事由一", ""), "1", "");
		seed(false, d("05"), d("05"), "事由二", "");
		Activity remaining = row(root(leaveMenu("zhangsan", "123456")), "剩余假期");
		View root = root(remaining);
		await(() -> text(root, "3天") != null);
		assertNotNull(text(root, "年假"));
		assertNotNull(text(root, "16小时"));
		assertNotNull(text(root, "婚假"));
	}

	@Test
	public void statutoryHolidaysAreListed() throws Exception {
		Activity holidays = row(root(leaveMenu("zhangsan", "123456")), "法定节假日");
		View root = root(holidays);
		await(() -> text(root, "春节") != null);
		assertNotNull(text(root, "2027-02-06 至 2027-02-13"));
		assertNotNull(text(root, "共8天,2月14日上班"));
		assertNotNull(text(root, "暂无内容."));
	}

	@Test
	public void approverRefusesOneAndApprovesCheckedOnes() throws Exception {
		String o1 = seed(false, d("01"), d("01"), "事由一", "");
		String o2 = seed(false, d("03"), d("03"), "事由二", "");
		String o3 = seed(false, d("05"), d("05"), "事由三", "");
		Activity reply = row(root(leaveMenu("lisi", "654321")), "休假审批");
		View root = root(reply);
		// The approver sees all three of the applicant's pending orders.
		await(() -> text(root, "共有待审批记录 3 条") != null);
		assertNotNull(text(root, "张三"));

		// Tapping a row starts the single-order reply screen for a result.
		tap(root, "年假," + d("01") + " 至 " + d("01") + ",共计1天.");
		Intent forResult = shadowOf(reply).getNextStartedActivityForResult().intent;
		Activity single = next();
		// the order itself shows read-only above the reply
		await(() -> text(root(single), "事由一") != null);
		assertNotNull(text(root(single), d("01") + " 至 " + d("01")));
		// The order's own action label is hidden on the reply screen.
		assertFalse(view(single, R.id.approval_action).isShown());
		view(single, R.id.reply_disagree).performClick();
		((EditText) view(single, R.id.reply_opinion)).setText("时间冲突");
		view(single, R.id.reply_submit).performClick();
		await(single::isFinishing);
		// Only the result code is passed back; the list then reloads to two pending orders.
		shadowOf(reply).receiveResult(forResult, shadowOf(single).getResultCode(), null);
		await(() -> text(root, "共有待审批记录 2 条") != null);
		// A refusal sets status 3, and the opinion is stored on the order's first flow entry.
		assertEquals("3", order(o1).getString("status"));
		assertEquals("时间冲突", order(o1).getJSONArray("flows").getJSONObject(0).getString("opinion"));

		// long press: check one row and approve it
		ListView list = (ListView) view(reply, R.id.reply_order_all);
		// The long-click listener is called directly with the first child, which puts the list
		// into check mode.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		await(() -> true);
		View row = text(root, "年假," + d("03") + " 至 " + d("03") + ",共计1天.");
		// Climbs to the list's direct child to reach that row's checkbox.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.reply_item_checked).performClick();
		assertEquals("已选择1项.", ((TextView) view(reply, R.id.reply_check_num)).getText().toString());
		view(reply, R.id.reply_submit).performClick();
		await(() -> text(root, "共有待审批记录 1 条") != null);
		// Approving in check mode sets status 2.
		assertEquals("2", order(o2).getString("status"));

		// again, with nothing checked: nothing is sent
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		await(() -> true);
		view(reply, R.id.reply_submit).performClick();
		await(() -> true);
		// With nothing checked, submit only toasts, and the third order keeps status 1, pending.
		assertEquals("请至少选择一项.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order(o3).getString("status"));
	}

	@Test
	public void dateTimePickerReturnsDayAndTimeInMinuteSteps() throws Exception {
		Activity apply = apply();
		// 调休 is counted in hours; unchecking the switch asks for times
		((Spinner) view(apply, R.id.apply_type)).setSelection(1);
		await(() -> "调休".equals(((Spinner) view(apply, R.id.apply_type)).getSelectedItem()) && field(apply, 0, R.id.apply_starttime) != null);
		view(apply, R.id.apply_condition_switch).performClick();
		// a field holding a time keeps it when the picker is confirmed untouched
		String held = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()) + ":45";
		field(apply, 0, R.id.apply_starttime).setText(held);
		// A null day and hour -1 confirm the picker without touching it.
		pick(apply, field(apply, 0, R.id.apply_starttime), null, -1, 0);
		assertEquals(held, field(apply, 0, R.id.apply_starttime).getText().toString());
		// a day and a time picked
		pick(apply, field(apply, 0, R.id.apply_endtime), d("10"), 9, 2);
		// Hour 9 with step 2 reads back as 09:30, so each minute step is a quarter hour.
		assertEquals(d("10") + " 09:30", field(apply, 0, R.id.apply_endtime).getText().toString());
		// on the minimum's day, its hour with a lower minute is raised to the minimum
		DateTimeActivity picker = open(new Intent(app, DateTimeActivity.class).putExtra("__pattern_", "yyyy-MM-dd HH:mm")
				.putExtra("__default_value_", "2027-01-10 10:00").putExtra("__min_value_", "2027-01-10 09:30"));
		((TimePicker) view(picker, R.id.datetime_timepicker)).setCurrentHour(9);
		// Opened directly with a default of 10:00 and a minimum of 09:30 on the same day. Setting
		// only the hour to 9 keeps the default's minute 00, giving 09:00, below the minimum.
		view(picker, R.id.action_1).performClick();
		// The answer is raised to the minimum itself.
		assertEquals("2027-01-10 09:30", shadowOf(picker).getResultIntent().getStringExtra("value"));
	}

	@Test
	public void slotRulesLimitDeleteAndOrder() throws Exception {
		Activity apply = apply();
		ViewGroup area = (ViewGroup) view(apply, R.id.apply_startendtime_area);
		// A long press on the only slot is refused with a toast.
		area.getChildAt(0).performLongClick();
		assertEquals("至少保留一个时间段.", ShadowToast.getTextOfLatestToast());
		// The form starts with one slot. Four of the five presses add a slot and the fifth is
		// refused, leaving five in all.
		for (int i = 0; i < 5; i++) {
			view(apply, R.id.apply_add_time).performClick();
		}
		assertEquals(5, area.getChildCount());
		assertEquals("最多添加5段时间段.", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			// A long press on the last slot asks for confirmation and the positive button deletes
			// it; three deletions take five slots down to two.
			area.getChildAt(area.getChildCount() - 1).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> true);
		}
		assertEquals(2, area.getChildCount());
		((EditText) view(apply, R.id.apply_leave_reason)).setText("事由");

		// a start after its end
		field(apply, 0, R.id.apply_starttime).setText(d("05"));
		field(apply, 0, R.id.apply_endtime).setText(d("01"));
		view(apply, R.id.apply_save).performClick();
		// An end before its start is flagged on the end field and also explained in a dialog.
		assertEquals("结束时间需 晚于开始时间.", field(apply, 0, R.id.apply_endtime).getError().toString());
		assertEquals("请保证开始时间早于结束时间,前一个时间段的结束时间早于后一个时间段的开始时间.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a slot that overlaps the one before
		field(apply, 0, R.id.apply_starttime).setText(d("01"));
		field(apply, 0, R.id.apply_endtime).setText(d("05"));
		field(apply, 1, R.id.apply_starttime).setText(d("03"));
		field(apply, 1, R.id.apply_endtime).setText(d("04"));
		view(apply, R.id.apply_save).performClick();
		// Slot two starting on the 3rd, inside slot one's 1st to 5th, is flagged on its start
		// field.
		assertEquals("开始时间需晚于上一个时间段的结束时间.", field(apply, 1, R.id.apply_starttime).getError().toString());
		await(() -> true);
		assertEquals(0, orders().size());

		field(apply, 1, R.id.apply_starttime).setText(d("06"));
		field(apply, 1, R.id.apply_endtime).setText(d("07"));
		view(apply, R.id.apply_save).performClick();
		await(apply::isFinishing);
		assertEquals("0", orders().getJSONObject(0).getString("status"));
		// The 1st to the 5th is 5 days and the 6th to the 7th is 2, so the saved draft has 7 days.
		assertEquals("7天", orders().getJSONObject(0).getString("length"));
	}

	@Test
	public void detailActionFollowsTheStatus() throws Exception {
		seed(true, d("01"), d("01"), "草稿", "");
		seed(false, d("03"), d("03"), "审批中的", "");
		review(seed(false, d("05"), d("05"), "批准的", ""), "1", "好");
		review(seed(false, d("07"), d("07"), "拒绝的", ""), "0", "");
		Activity results = results();
		View root = root(results);
		// Each case gives day, reason, expected action visibility and expected label; only the
		// draft shows its button, and the refused one keeps its space as INVISIBLE.
		Object[][] cases = {{"01", "草稿", View.VISIBLE, "马上提交"}, {"03", "审批中的", View.GONE, "审批中"},
				{"05", "批准的", View.GONE, "审批通过"}, {"07", "拒绝的", View.INVISIBLE, "审批被拒绝"}};
		for (Object[] c : cases) {
			String day = d((String) c[0]), name = (String) c[1], label = (String) c[3];
			tap(root, span(day, day, 1));
			await(() -> text(root, name) != null);
			assertEquals(name, c[2], view(results, R.id.approval_action).getVisibility());
			// The edit and delete area shows for the draft only.
			assertEquals(name, "草稿".equals(name), view(results, R.id.approval_handler_area).isShown());
			if ("草稿".equals(name)) {
				assertEquals(label, ((TextView) view(results, R.id.approval_action)).getText().toString());
			} else {
				// Every other order shows the approver's name and its status label.
				assertNotNull(name, text(root, "李四"));
				assertNotNull(name, text(root, label));
			}
			if ("拒绝的".equals(name)) {
				// A refusal with an empty opinion shows the fallback no-reason text.
				assertNotNull(text(root, "未说明缘由."));
			}
			results.onBackPressed();
			// Back returns to the section view, recognised by the draft section's title.
			await(() -> text(root, "尚未提交(1)") != null);
		}
	}
}
