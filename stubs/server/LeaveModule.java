/*
 * Part of the small working replacement of the app's HR server (see HrServer): leave (mobileLeave2/).
 * Leave and overtime orders share one store, data.orders, told apart by "type" ("1" leave, "2"
 * overtime). Each order: id, type, account (the applicant), approver (account, from
 * data.leave.approvers), status ("0" saved, "1" in review, "2" approved, "3" refused), created
 * (epoch seconds), name (the leave type's name, or what the overtime module puts), start (its first
 * day), time (its period text), detail (optional: the detail screen's span when it differs from
 * time), amount and length (its duration as a number and as text), reason, files (only when there
 * is an attachment), flows (the approval history) and the fields of its kind. The package-visible
 * helpers below take the order type, so the overtime module reuses them; getAllOrders,
 * reviewAllOrders and reviewApplyOrder cover both types.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaveModule {

	public static void register(final HrServer s) {
		// the leave menu: rows {menu_code, chn_name}
		s.secure("mobileLeave2/leaveMenu", r -> HrServer.ok(leave(s).getJSONArray("menu")));
		// the leave types: {leaveType, leaveName, isContinulyCount, acctTimeType, roundTimeUnit}
		s.secure("mobileLeave2/getLeaveTypes", r -> HrServer.ok(leave(s).getJSONArray("types")));
		// multipart part "file": kept and served back; its url at the top level of the answer
		s.secure("mobileLeave2/uploadFile", r -> {
			String url = r.files.get("file");
			if (url == null) {
				return HrServer.fail("没有上传文件.");
			}
			JSONObject answer = HrServer.ok(null);
			answer.put("url", url);
			return answer;
		});
		// the approvers the session user may choose: the other employees who have an account,
		// {empId, empName, workNo}
		s.secure("mobileLeave2/getApprovers", r -> {
			JSONArray approvers = new JSONArray();
			for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
				JSONObject emp = (JSONObject) o;
				if (emp.getString("account") != null && !emp.getString("account").equals(r.account)) {
					JSONObject row = new JSONObject();
					row.put("empId", emp.getString("emp_id"));
					row.put("empName", emp.getString("emp_name"));
					row.put("workNo", emp.getString("workno"));
					approvers.add(row);
				}
			}
			return HrServer.ok(approvers);
		});
		// leaveTypeId, leavetime (JSON array of periods), reason, transferReasons, myFiles, isSave,
		// approvalId (an approver's empId, or "0" for the default one): a new order of the session
		// user, saved (0) or submitted (1)
		s.secure("mobileLeave2/saveLeave", r -> {
			JSONObject order = newOrder(s, r, "1");
			String error = fill(s, order, r);
			if (error != null) {
				return HrServer.fail(error);
			}
			orders(s).add(order);
			return HrServer.ok(null);
		});
		// the saveLeave fields plus leaveId: replaces a saved order of the session user
		s.secure("mobileLeave2/updateLeave", r -> {
			JSONObject order = order(s, r, "1", r.get("leaveId"));
			if (order == null || !"0".equals(order.getString("status"))) {
				return HrServer.fail("该申请已提交,不能修改.");
			}
			String error = fill(s, order, r);
			return error == null ? HrServer.ok(null) : HrServer.fail(error);
		});
		// the session user's leave orders in four sections by status: {count, array of the newest 3}
		s.secure("mobileLeave2/viewLeaveResult", r -> HrServer.ok(results(s, r, "1", "leaveId")));
		// type (status): all the session user's leave orders of that status
		s.secure("mobileLeave2/viewMoreLeaves", r -> HrServer.ok(rows(mine(s, r, "1", r.get("type")), "leaveId")));
		// leaveId: the order (to its applicant or approver) with its periods, flows and (saved ones)
		// what the modify screen needs
		s.secure("mobileLeave2/viewLeaveInformation", r -> {
			JSONObject order = shown(s, r, "1", r.get("leaveId"));
			if (order == null) {
				return HrServer.fail("该申请不存在.");
			}
			JSONObject info = information(s, order);
			info.put("leaveType", order.getString("leaveType"));
			info.put("transferReasons", order.getString("transferReasons"));
			info.put("timePeriod", order.getJSONArray("timePeriod"));
			return HrServer.ok(info);
		});
		// leaveId: submits a saved order
		s.secure("mobileLeave2/applySaveLeave", r -> {
			String error = submit(s, order(s, r, "1", r.get("leaveId")));
			return error == null ? HrServer.ok(null) : HrServer.fail(error);
		});
		// leaveId: deletes a saved order
		s.secure("mobileLeave2/deleteLeave", r -> {
			String error = delete(s, order(s, r, "1", r.get("leaveId")));
			return error == null ? HrServer.ok(null) : HrServer.fail(error);
		});
		// per leave type of the user's allowance: the allowance less the approved leave of that type
		s.secure("mobileLeave2/getRemainLeaves", r -> {
			JSONObject allowances = leave(s).getJSONObject("allowances").getJSONObject(r.account);
			JSONArray remains = new JSONArray();
			for (Object o : leave(s).getJSONArray("types")) {
				JSONObject type = (JSONObject) o;
				String id = type.getString("leaveType");
				if (allowances == null || !allowances.containsKey(id)) {
					continue;
				}
				BigDecimal remain = allowances.getBigDecimal(id);
				for (JSONObject order : mine(s, r, "1", "2")) {
					if (id.equals(order.getString("leaveType"))) {
						remain = remain.subtract(order.getBigDecimal("amount"));
					}
				}
				JSONObject row = new JSONObject();
				row.put("leaveName", type.getString("leaveName"));
				row.put("remain", number(remain) + unit(type));
				remains.add(row);
			}
			return HrServer.ok(remains);
		});
		// the statutory holidays: {leaveName, span, info}
		s.secure("mobileLeave2/getLeaveAnnouncement", r -> HrServer.ok(leave(s).getJSONArray("holidays")));
		// type, search_content: the orders of that type in review waiting for the session user,
		// matched on the applicant's name or the order's name
		s.secure("mobileLeave2/getAllOrders", r -> {
			String search = r.get("search_content") == null ? "" : r.get("search_content").trim();
			JSONArray rows = new JSONArray();
			for (Object o : orders(s)) {
				JSONObject order = (JSONObject) o;
				JSONObject person = s.user(order.getString("account")).getJSONObject("person");
				if (order.getString("type").equals(r.get("type")) && "1".equals(order.getString("status"))
						&& r.account.equals(order.getString("approver"))
						&& (person.getString("chnName").contains(search) || order.getString("name").contains(search))) {
					JSONObject row = new JSONObject();
					row.put("order_id", order.getString("id"));
					row.put("empid", order.getString("account"));
					row.put("photo", person.getString("photo"));
					row.put("name", person.getString("chnName"));
					row.put("status", "待审批");
					row.put("time_line", order.getLongValue("created"));
					row.put("leave_name", order.getString("name"));
					row.put("time", order.getString("time"));
					row.put("span", order.getString("length"));
					rows.add(row);
				}
			}
			return HrServer.ok(rows);
		});
		// approvalStatus ("1" approve, "0" refuse), opinion, orderIds ("5,9"), type
		s.secure("mobileLeave2/reviewAllOrders", r -> {
			for (String id : r.get("orderIds").split(",")) {
				String error = review(s, r, id);
				if (error != null) {
					return HrServer.fail(error);
				}
			}
			return HrServer.ok(null);
		});
		// approvalStatus, opinion, orderId, type, nextApprovalEmpid (always 0)
		s.secure("mobileLeave2/reviewApplyOrder", r -> {
			String error = review(s, r, r.get("orderId"));
			return error == null ? HrServer.ok(null) : HrServer.fail(error);
		});
	}

	static JSONObject leave(HrServer s) {
		return s.data.getJSONObject("leave");
	}

	/** The store of leave and overtime orders. */
	static JSONArray orders(HrServer s) {
		return s.data.getJSONArray("orders");
	}

	/**
	 * A new order of the session user (not yet stored): the next id, the type, the applicant, the
	 * approver, status from isSave ("true" saved, else submitted), the time and no flows.
	 */
	static JSONObject newOrder(HrServer s, Request r, String type) {
		int id = 0;
		for (Object o : orders(s)) {
			id = Math.max(id, ((JSONObject) o).getIntValue("id"));
		}
		JSONObject order = new JSONObject();
		order.put("id", String.valueOf(id + 1));
		order.put("type", type);
		order.put("account", r.account);
		order.put("approver", leave(s).getJSONObject("approvers").getString(r.account));
		order.put("status", "true".equals(r.get("isSave")) ? "0" : "1");
		order.put("created", System.currentTimeMillis() / 1000);
		order.put("flows", new JSONArray());
		return order;
	}

	/** The session user's order of that type and id, or null. */
	static JSONObject order(HrServer s, Request r, String type, String id) {
		JSONObject order = shown(s, r, type, id);
		return order != null && order.getString("account").equals(r.account) ? order : null;
	}

	/** The order of that type and id that the session user applied for or answers, or null. */
	static JSONObject shown(HrServer s, Request r, String type, String id) {
		for (Object o : orders(s)) {
			JSONObject order = (JSONObject) o;
			if (order.getString("type").equals(type) && order.getString("id").equals(id)
					&& (order.getString("account").equals(r.account) || r.account.equals(order.getString("approver")))) {
				return order;
			}
		}
		return null;
	}

	/** The session user's orders of that type and status, newest first. */
	static List<JSONObject> mine(HrServer s, Request r, String type, String status) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : orders(s)) {
			JSONObject order = (JSONObject) o;
			if (order.getString("type").equals(type) && order.getString("status").equals(status) && order.getString("account").equals(r.account)) {
				list.add(0, order);
			}
		}
		return list;
	}

	/** List rows {idKey: id, start, span} of the orders. */
	static JSONArray rows(List<JSONObject> orders, String idKey) {
		JSONArray rows = new JSONArray();
		for (JSONObject order : orders) {
			JSONObject row = new JSONObject();
			row.put(idKey, order.getString("id"));
			row.put("start", order.getString("start"));
			row.put("span", order.getString("time") + " " + order.getString("name") + " " + order.getString("length"));
			rows.add(row);
		}
		return rows;
	}

	/** The four result sections of the session user's orders of that type. */
	static JSONObject results(HrServer s, Request r, String type, String idKey) {
		String[] keys = {"notSubmitted", "inReview", "approved", "rejected"};
		JSONObject results = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			List<JSONObject> list = mine(s, r, type, String.valueOf(i));
			JSONObject section = new JSONObject();
			section.put("count", list.size());
			section.put("array", rows(list.subList(0, Math.min(3, list.size())), idKey));
			results.put(keys[i], section);
		}
		return results;
	}

	/**
	 * The detail of an order: approveStatus, reason, files (left out without an attachment), flows
	 * (the history, then the approver still to answer while in review) and span, the order's
	 * "detail" field when it has one (the periods of a leave), else its time.
	 */
	static JSONObject information(HrServer s, JSONObject order) {
		JSONObject info = new JSONObject();
		info.put("approveStatus", order.getString("status"));
		info.put("span", order.containsKey("detail") ? order.getString("detail") : order.getString("time"));
		info.put("reason", order.getString("reason"));
		if (order.containsKey("files")) {
			info.put("files", order.getString("files"));
		}
		JSONArray flows = new JSONArray();
		flows.addAll(order.getJSONArray("flows"));
		if ("1".equals(order.getString("status"))) {
			flows.add(flow(s, order.getString("approver"), "1", ""));
		}
		info.put("flows", flows);
		return info;
	}

	/** Submits a saved order; the error text, or null. */
	static String submit(HrServer s, JSONObject order) {
		if (order == null || !"0".equals(order.getString("status"))) {
			return "该申请不能提交.";
		}
		order.put("status", "1");
		return null;
	}

	/** Deletes a saved order; the error text, or null. */
	static String delete(HrServer s, JSONObject order) {
		if (order == null || !"0".equals(order.getString("status"))) {
			return "该申请不能删除.";
		}
		orders(s).remove(order);
		return null;
	}

	/**
	 * The session user answers the order with that id (approvalStatus "1" approves, else refuses,
	 * with opinion): it must be in review and waiting for them. The error text, or null.
	 */
	static String review(HrServer s, Request r, String id) {
		for (Object o : orders(s)) {
			JSONObject order = (JSONObject) o;
			if (order.getString("id").equals(id) && "1".equals(order.getString("status")) && r.account.equals(order.getString("approver"))) {
				String status = "1".equals(r.get("approvalStatus")) ? "2" : "3";
				order.getJSONArray("flows").add(flow(s, r.account, status, r.get("opinion")));
				order.put("status", status);
				return null;
			}
		}
		return "该申请不在您的待审批记录中.";
	}

	/** A flow entry {name, photo, approveStatus, opinion} of the account. */
	static JSONObject flow(HrServer s, String account, String status, String opinion) {
		JSONObject person = s.user(account).getJSONObject("person");
		JSONObject flow = new JSONObject();
		flow.put("name", person.getString("chnName"));
		flow.put("photo", person.getString("photo"));
		flow.put("approveStatus", status);
		flow.put("opinion", opinion == null ? "" : opinion);
		return flow;
	}

	/**
	 * Fills a leave order from the saveLeave fields: type, periods (with leaveTimeIds), their texts
	 * and amount, reason, handover, attachment and status. The error text, or null.
	 */
	private static String fill(HrServer s, JSONObject order, Request r) throws ParseException {
		JSONObject type = null;
		for (Object o : leave(s).getJSONArray("types")) {
			if (((JSONObject) o).getString("leaveType").equals(r.get("leaveTypeId"))) {
				type = (JSONObject) o;
			}
		}
		JSONArray periods = JSON.parseArray(r.get("leavetime"));
		if (type == null || periods == null || periods.isEmpty()) {
			return "请选择请假类型并填写请假时间.";
		}
		for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
			JSONObject emp = (JSONObject) o;
			if (emp.getString("emp_id").equals(r.get("approvalId")) && emp.getString("account") != null) {
				order.put("approver", emp.getString("account"));
			}
		}
		if (order.getString("approver") == null) {
			return "没有您的审批人.";
		}
		BigDecimal amount = BigDecimal.ZERO;
		List<String> texts = new ArrayList<String>();
		int timeId = 0;
		for (Object o : periods) {
			timeId = Math.max(timeId, ((JSONObject) o).getIntValue("leaveTimeId"));
		}
		for (Object o : periods) {
			JSONObject period = (JSONObject) o;
			if (!period.containsKey("leaveTimeId")) {
				period.put("leaveTimeId", String.valueOf(++timeId));
			}
			String start = period.getString("starttime"), end = period.getString("endtime");
			int kind = period.getIntValue("period");
			if (kind == 3) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				amount = amount.add(BigDecimal.valueOf(f.parse(end).getTime() - f.parse(start).getTime()).divide(BigDecimal.valueOf(3600000L), 1, RoundingMode.HALF_UP));
				texts.add(start + " 至 " + end);
				continue;
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			BigDecimal days = BigDecimal.valueOf((f.parse(end).getTime() - f.parse(start).getTime()) / 86400000L + 1);
			if (kind == 9) {
				days = days.subtract(new BigDecimal("P".equals(period.getString("shalfday")) ? "0.5" : "0"))
						.subtract(new BigDecimal("A".equals(period.getString("ehalfday")) ? "0.5" : "0"));
				texts.add(start + ("A".equals(period.getString("shalfday")) ? " 上午" : " 下午") + " 至 " + end
						+ ("A".equals(period.getString("ehalfday")) ? " 上午" : " 下午"));
			} else {
				texts.add(start + " 至 " + end);
			}
			amount = amount.add(kind == 4 ? days.multiply(BigDecimal.valueOf(8)) : days);
		}
		order.put("leaveType", type.getString("leaveType"));
		order.put("name", type.getString("leaveName"));
		order.put("timePeriod", periods);
		order.put("start", periods.getJSONObject(0).getString("starttime"));
		order.put("time", periods.getJSONObject(0).getString("starttime") + " 至 " + periods.getJSONObject(periods.size() - 1).getString("endtime"));
		order.put("detail", String.join(";", texts));
		order.put("amount", amount);
		order.put("length", number(amount) + unit(type));
		order.put("reason", r.get("reason"));
		order.put("transferReasons", r.get("transferReasons") == null ? "" : r.get("transferReasons"));
		String files = r.get("myFiles");
		if (files == null || files.isEmpty() || "null".equals(files)) {
			order.remove("files");
		} else {
			order.put("files", files);
		}
		order.put("status", "true".equals(r.get("isSave")) ? "0" : "1");
		return null;
	}

	/** "天" for a type counted in days, "小时" for one counted in hours. */
	private static String unit(JSONObject type) {
		return type.getIntValue("acctTimeType") == 2 ? "小时" : "天";
	}

	/** 2.0 as "2", 1.50 as "1.5". */
	private static String number(BigDecimal n) {
		return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
	}
}
