/*
 * Part of the small working replacement of the app's HR server (see HrServer): overtime (mobileLeave2/).
 * Overtime orders are orders of type "2" in LeaveModule's store, made and changed with its helpers
 * (LeaveModule's getAllOrders, reviewAllOrders and reviewApplyOrder serve their approval). An overtime
 * order also holds span ("yyyy.MM.dd HH:mm-yyyy.MM.dd HH:mm", as the app sent it; its time), start
 * (its first day) and hours (amount).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OvertimeModule {

	public static void register(final HrServer s) {
		// the overtime menu: rows {menu_code, chn_name}
		s.secure("mobileLeave2/overtimeMenu", r -> HrServer.ok(s.data.getJSONObject("overtime").getJSONArray("menu")));
		// isSave, reason, span, empid (never sent): a new overtime order of the session user, saved (0)
		// or submitted (1)
		s.secure("mobileLeave2/applyOvertime", r -> {
			JSONObject order = LeaveModule.newOrder(s, r, "2");
			String error = fill(order, r);
			if (error != null) {
				return HrServer.fail(error);
			}
			LeaveModule.orders(s).add(order);
			return HrServer.ok(null);
		});
		// the applyOvertime fields plus otId: changes a saved order of the session user
		s.secure("mobileLeave2/updateOvertime", r -> {
			JSONObject order = LeaveModule.order(s, r, "2", r.get("otId"));
			if (order == null || !"0".equals(order.getString("status"))) {
				return HrServer.fail("该申请已提交,不能修改.");
			}
			JSONObject copy = (JSONObject) order.clone();
			String error = fill(copy, r);
			if (error != null) {
				return HrServer.fail(error);
			}
			order.putAll(copy);
			return HrServer.ok(null);
		});
		// the session user's overtime orders in four sections by status: {count, array of the newest 3}
		s.secure("mobileLeave2/viewOvertimeResult", r -> HrServer.ok(LeaveModule.results(s, r, "2", "otId")));
		// type (status): all the session user's overtime orders of that status
		s.secure("mobileLeave2/viewMoreOvertime", r -> HrServer.ok(LeaveModule.rows(LeaveModule.mine(s, r, "2", r.get("type")), "otId")));
		// otId: the order (to its applicant or approver) with its span, reason and flows
		s.secure("mobileLeave2/viewOvertimeInformation", r -> {
			JSONObject order = LeaveModule.shown(s, r, "2", r.get("otId"));
			return order == null ? HrServer.fail("该申请不存在.") : HrServer.ok(LeaveModule.information(s, order));
		});
		// otId: submits a saved order
		s.secure("mobileLeave2/applySaveOvertime", r -> {
			String error = LeaveModule.submit(s, LeaveModule.order(s, r, "2", r.get("otId")));
			return error == null ? HrServer.ok(null) : HrServer.fail(error);
		});
		// otId: deletes a saved order
		s.secure("mobileLeave2/deleteOvertime", r -> {
			String error = LeaveModule.delete(s, LeaveModule.order(s, r, "2", r.get("otId")));
			return error == null ? HrServer.ok(null) : HrServer.fail(error);
		});
		// startDate, endDate (yyyy.MM.dd): the session user's approved overtime that starts and ends
		// within those days, rows {otId, start, span}, and their hours summed in totalTime
		s.secure("mobileLeave2/getOvertime", r -> {
			String from = r.get("startDate"), to = r.get("endDate");
			JSONArray rows = new JSONArray();
			BigDecimal total = BigDecimal.ZERO;
			for (JSONObject order : LeaveModule.mine(s, r, "2", "2")) {
				String[] span = order.getString("time").split("-");
				if (span[0].substring(0, 10).compareTo(from) >= 0 && span[1].substring(0, 10).compareTo(to) <= 0) {
					JSONObject row = new JSONObject();
					row.put("otId", order.getString("id"));
					row.put("start", order.getString("start"));
					row.put("span", order.getString("time"));
					rows.add(row);
					total = total.add(order.getBigDecimal("amount"));
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("array", rows);
			answer.put("totalTime", hours(total) + " 小时");
			return HrServer.ok(answer);
		});
	}

	/**
	 * Fills an overtime order from the applyOvertime fields: span (start before end), its hours,
	 * reason and status. The error text, or null.
	 */
	private static String fill(JSONObject order, Request r) {
		String[] span = r.get("span") == null ? new String[0] : r.get("span").split("-");
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		f.setLenient(false);
		Date start, end;
		try {
			start = f.parse(span[0]);
			end = f.parse(span[1]);
		} catch (Exception e) {
			return "请填写加班的开始和结束时间.";
		}
		if (!start.before(end)) {
			return "结束时间应晚于开始时间!";
		}
		if (order.getString("approver") == null) {
			return "没有您的审批人.";
		}
		BigDecimal amount = BigDecimal.valueOf(end.getTime() - start.getTime()).divide(BigDecimal.valueOf(3600000L), 2, BigDecimal.ROUND_HALF_UP);
		order.put("name", "加班");
		order.put("time", r.get("span"));
		order.put("start", span[0].substring(0, 10));
		order.put("amount", amount);
		order.put("length", hours(amount) + "小时");
		order.put("reason", r.get("reason"));
		order.put("status", "true".equals(r.get("isSave")) ? "0" : "1");
		return null;
	}

	/** 3.00 as "3", 1.50 as "1.5". */
	private static String hours(BigDecimal n) {
		return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
	}
}
