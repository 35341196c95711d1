/*
 * Covers the attendance-exception screens reached from the sign screen: the pending count and
 * list, the month calendar, the per-day and per-type lists, and the explanation form. All of them
 * are fed by the server's signRecords array. Tests seed that array with today before calling open,
 * then tap rows through tapRow. Screens shown by the same host activity are told apart by the
 * fragment class name it was started with. The change broadcast makes the screens reload, and
 * several tests check that pages refresh on it and not otherwise.
 */
package com.selsalin.iEmployee.sign.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.adapter.AbnormalAttendanceAdapter;
import com.selsalin.iEmployee.sign.constant.BroadcastReceiverConstant;
import com.selsalin.iEmployee.sign.fragment.AbnormalAttendanceAllowedFragment;
import com.selsalin.iEmployee.sign.fragment.AbnormalAttendanceByTypeFragment;
import com.selsalin.iEmployee.sign.fragment.AbnormalAttendanceFragment;
import com.selsalin.iEmployee.sign.fragment.AbnormalAttendanceUnHandlerFragment;
import com.selsalin.iEmployee.sign.model.AbnormalAttendanceModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AbnormalAttendanceActivityTest extends AppTestSupport {

	/** Logs in, opens 考勤签到 and its 考勤异常信息 button. */
	AbnormalAttendanceActivity open() throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.getWindow().getDecorView(), "考勤签到") != null);
		Activity sign = tile(index, "考勤签到");
		// The sign screen's skip button leads to the exception list, which is taken as the next
		// started activity.
		sign.findViewById(R.id.sign_skip).performClick();
		return next();
	}

	/** Taps the row (of a list or a calendar) that holds the view. */
	static void tapRow(View inRow) {
		View row = inRow;
		// Walks up until the parent is an AdapterView, so the view must lie inside a list or
		// calendar row. Otherwise the walk fails at the root.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// Position and id are read from the AdapterView, so the item listener receives what a real
		// tap would send.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	static String fragment(Activity host) {
		// The screens share one host activity, which names the fragment to show in this extra.
		return host.getIntent().getStringExtra("__cls_name_");
	}

	JSONArray records() {
		return server.data.getJSONArray("signRecords");
	}

	/** A sign of zhangsan today, put in the store. */
	JSONObject today(int id, int registerType, String resultDesc, String reason) {
		JSONObject r = new JSONObject();
		r.put("recordId", id);
		r.put("account", "zhangsan");
		r.put("registerType", registerType);
		// Stamped now in seconds, so the record falls on today's calendar cell.
		r.put("regDateTime", System.currentTimeMillis() / 1000);
		r.put("regAddr", "北京市朝阳区建国路88号");
		// An empty resultDesc marks a normal sign (resultType 1) and anything else an exception
		// (resultType 2).
		r.put("resultType", resultDesc.isEmpty() ? 1 : 2);
		r.put("resultDesc", resultDesc);
		r.put("normalDate", "09:00");
		r.put("normalAddr", "北京市东城区东长安街1号");
		r.put("reason", reason);
		records().add(r);
		return r;
	}

	@Test
	public void pendingExceptionIsExplained() throws Exception {
		AbnormalAttendanceActivity list = open();
		TextView count = list.findViewById(R.id.abnormal_attendance_unhanlder_num);
		// With no seeds, the store already holds one pending exception, so the count must read 1.
		await(() -> "1".equals(count.getText().toString()) && text(list.findViewById(R.id.abnormal_attendance_unhandler_listview), "提交说明") != null);
		assertNotNull(text(list.getWindow().getDecorView(), "签到时间异常"));
		tapRow(text(list.getWindow().getDecorView(), "提交说明"));
		Activity explain = next();
		assertEquals(AbnormalAttendanceUnHandlerFragment.class.getName(), fragment(explain));
		TextView what = explain.findViewById(R.id.sign_abnormal_reasion);
		await(() -> "时间异常".equals(what.getText().toString()));
		assertEquals("09:00 北京市东城区东长安街1号", ((TextView) explain.findViewById(R.id.sign_normal_content)).getText().toString());
		// The signed time is formatted in the local zone, so the expected text is built the same
		// way instead of being fixed.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1764637500000L)) + "北京市东城区东长安街1号",
				((TextView) explain.findViewById(R.id.sign_abnormal_content)).getText().toString());
		RadioGroup reasons = explain.findViewById(R.id.sign_exception_reason_select);
		// Four predefined reasons are offered, but the test chooses handwriting instead.
		await(() -> reasons.getChildCount() == 4);
		explain.findViewById(R.id.sign_exception_handwriting_input).performClick();
		((TextView) explain.findViewById(R.id.handwriting_input_edittext)).setText("路上堵车");
		explain.findViewById(R.id.sign_update_submit).performClick();
		await(explain::isFinishing);
		// Toasts of the sign module use their own view, so they are read through
		// SignActivityTest.toast.
		assertEquals("操作成功.", SignActivityTest.toast());
		// The explanation is written to the first stored record.
		assertEquals("路上堵车", records().getJSONObject(0).getString("reason"));
		await(() -> list.findViewById(R.id.abnormal_attendance_unhandler_container).getVisibility() == View.GONE);
		// Once the exception is explained, the pending section hides and the count drops to 0.
		assertEquals("0", count.getText().toString());
	}

	/** Opens the second tab and waits for a cell with that text. */
	TextView calendarCell(AbnormalAttendanceActivity list, String cellText) throws Exception {
		RadioGroup tabs = list.findViewById(R.id.abnormal_attendance_radiogroup);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		View calendar = list.findViewById(R.id.sign_abnormal_calendar);
		await(() -> text(calendar, cellText) != null);
		return text(calendar, cellText);
	}

	@Test
	public void monthCalendarOpensTheDayRecords() throws Exception {
		today(10, 1, "", null);
		// A normal sign and an exception that already has a reason. The day's cell is expected to
		// read as handled.
		today(11, 2, "LOCAL_ERR", "外出办事");
		AbnormalAttendanceActivity list = open();
		tapRow(calendarCell(list, "已处理"));
		Activity day = next();
		assertEquals(AbnormalAttendanceByTypeFragment.class.getName(), fragment(day));
		// The day list is requested by its date in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), day.getIntent().getStringExtra("datetime"));
		ListView rows = day.findViewById(R.id.abnormal_attendance_listview);
		await(() -> text(rows, "查看详情") != null);
		assertNotNull(text(rows, "签到成功"));
		assertNotNull(text(rows, "签退位置异常"));
		tapRow(text(rows, "查看详情"));
		Activity detail = next();
		assertEquals(AbnormalAttendanceAllowedFragment.class.getName(), fragment(detail));
		await(() -> text(detail.getWindow().getDecorView(), "外出办事") != null);
	}

	@Test
	public void hundredPendingShowAsHundredPlus() throws Exception {
		// 99 seeds plus the one pending record already in the store make 100, shown as 百+.
		// Removing one record and broadcasting brings the count to 99.
		for (int i = 0; i < 99; i++) {
			today(100 + i, 1, "TIME_ERR", null);
		}
		AbnormalAttendanceActivity list = open();
		TextView count = list.findViewById(R.id.abnormal_attendance_unhanlder_num);
		await(() -> "百+".equals(count.getText().toString()));
		records().remove(0);
		// The count only refreshes on this broadcast.
		list.sendBroadcast(new Intent(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE));
		await(() -> "99".equals(count.getText().toString()));
		// the section opens the list of its type
		list.findViewById(R.id.abnormal_attendance_unhandler_container).performClick();
		Activity byType = next();
		assertEquals(AbnormalAttendanceByTypeFragment.class.getName(), fragment(byType));
		// The pending section opens the by-type list for resultType 2, the exception type.
		assertEquals(2, byType.getIntent().getIntExtra("resultType", 0));
	}

	@Test
	public void changeReachesAPageNeverShown() throws Exception {
		AbnormalAttendanceActivity list = open();
		AbnormalAttendanceFragment page = new AbnormalAttendanceFragment();
		page.setUserVisibleHint(false);
		// A page added while not marked visible must still react to the change broadcast and load
		// its count.
		list.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
		ShadowToast.reset();
		list.sendBroadcast(new Intent(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE));
		TextView count = page.getView().findViewById(R.id.abnormal_attendance_unhanlder_num);
		await(() -> "1".equals(count.getText().toString()));
		// Refreshing a page that was never shown must not raise a toast.
		assertNull(SignActivityTest.toast());
	}

	@Test
	public void recycledRowKeepsNothingOfTheRecordBefore() {
		// Three records share one row. The second has no normalDate and the third has an unknown
		// resultType, so every text set for an earlier record must be cleared.
		List<AbnormalAttendanceModel> records = JSON.parseArray("[{resultType:2,registerType:1,resultDesc:'TIME_ERR',normalDate:'09:00'},"
				+ "{resultType:2,registerType:1,resultDesc:'DEVICE_ERR',reason:'换了手机'},{resultType:-99,registerType:1}]", AbnormalAttendanceModel.class);
		AbnormalAttendanceAdapter adapter = new AbnormalAttendanceAdapter(app, records);
		ListView parent = new ListView(app);
		View row = adapter.getView(0, null, parent);
		assertEquals("09:00", ((TextView) row.findViewById(R.id.sign_normal_detail)).getText().toString());
		// Passing the returned row back as convertView makes the adapter reuse it for the next
		// record.
		row = adapter.getView(1, row, parent);
		assertEquals("", ((TextView) row.findViewById(R.id.sign_normal_detail)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.sign_exception_detail)).getText().toString());
		row = adapter.getView(2, row, parent);
		assertEquals("", ((TextView) row.findViewById(R.id.item_abnormal_attendance_handler)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.sign_exception_description)).getText().toString());
	}

	@Test
	public void eachMonthLoadsOnceUntilItChanges() throws Exception {
		JSONObject handled = today(10, 1, "TIME_ERR", "外出办事");
		AbnormalAttendanceActivity list = open();
		await(() -> "1".equals(((TextView) list.findViewById(R.id.abnormal_attendance_unhanlder_num)).getText().toString()));
		// Removing the array makes the next load fail with a toast. The array is kept so it can be
		// put back.
		Object all = server.data.remove("signRecords");
		ShadowToast.reset();
		RadioGroup tabs = list.findViewById(R.id.abnormal_attendance_radiogroup);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		View calendar = list.findViewById(R.id.sign_abnormal_calendar);
		// the first load fails; the month is asked again when it is shown again
		await(() -> SignActivityTest.toast() != null);
		server.data.put("signRecords", all);
		// Stepping a month forward and back shows the month again, and after the failed load it is
		// requested again.
		calendar.findViewById(R.id.calendar_next_month).performClick();
		calendar.findViewById(R.id.calendar_pre_month).performClick();
		await(() -> text(calendar, "已处理") != null);
		// loaded once: a change in the store shows only after the change broadcast
		handled.put("reason", null);
		calendar.findViewById(R.id.calendar_next_month).performClick();
		calendar.findViewById(R.id.calendar_pre_month).performClick();
		await(() -> text(calendar, "已处理") != null);
		list.sendBroadcast(new Intent(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE));
		await(() -> text(calendar, "已处理") == null);
	}
}
