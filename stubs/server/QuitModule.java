/*
 * Part of the small working replacement of the app's HR server (see HrServer): dictionaries,
 * approvers and resignation applications (data.dictionaries, data.quit). An application belongs to
 * the session user; processStatus 1 saved, 2 submitted (awaiting its approver), 3 HR stage,
 * 4 not approved, 5 approved. Dates: demissionDate and replyDate in epoch seconds, the replyDate of
 * each approval in epoch milliseconds, as the app reads them.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class QuitModule {

	public static void register(final HrServer s) {
		final JSONObject quit = s.data.getJSONObject("quit");
		// typeCode: the rows {dict_id, dict_chn_name} of that dictionary (none for an unknown code)
		s.secure("mobilePersonnel/getParmDictByTypeCode", r -> {
			JSONArray rows = s.data.getJSONObject("dictionaries").getJSONArray(r.get("typeCode"));
			return HrServer.ok(rows == null ? new JSONArray() : rows);
		});
		// the session user's lead {approvalEmpId, empName, positionName, mobile, photoUrl}, or null
		s.secure("mobile/getEmpLeadInfo", r -> {
			JSONObject lead = emp(quit, quit.getJSONObject("leads").getInteger(r.account));
			if (lead == null) {
				return HrServer.ok(null);
			}
			JSONObject info = card(lead);
			info.put("approvalEmpId", info.remove("empid"));
			return HrServer.ok(info);
		});
		// approvalEmpid, or worknoOrEmpName (part of the work number or name), or nothing: the
		// employees who may approve, less the session user
		s.secure("mobile/searchMobileApprovalEmpList", r -> {
			String id = r.get("approvalEmpid"), key = r.get("worknoOrEmpName");
			JSONArray list = new JSONArray();
			for (Object o : quit.getJSONArray("approvers")) {
				JSONObject emp = (JSONObject) o;
				if (r.account.equals(emp.getString("account"))
						|| id != null && !id.equals(emp.getString("empid"))
						|| key != null && !emp.getString("workno").contains(key) && !emp.getString("empName").contains(key)) {
					continue;
				}
				list.add(card(emp));
			}
			return HrServer.ok(list);
		});
		// demissionReason, reasonDesc, demissionDate (yyyy-MM-dd), handoverDesc, approvalEmpid,
		// processStatus (1 save, 2 submit), demissionId when editing a saved application
		s.secure("mobilePersonnel/submitOrSaveDemission", r -> {
			String approver = r.get("approvalEmpid");
			Integer empid = approver == null || "null".equals(approver) ? null : Integer.valueOf(approver);
			if ("2".equals(r.get("processStatus")) && emp(quit, empid) == null) {
				return HrServer.fail("请选择审批人.");
			}
			JSONObject record;
			if (r.get("demissionId") != null) {
				record = record(quit, r.account, r.get("demissionId"));
				if (record == null || record.getIntValue("processStatus") != 1) {
					return HrServer.fail("该申请不能修改.");
				}
			} else {
				record = new JSONObject();
				int id = 0;
				for (Object o : quit.getJSONArray("demissions")) {
					id = Math.max(id, ((JSONObject) o).getIntValue("demissionId"));
				}
				record.put("demissionId", id + 1);
				record.put("account", r.account);
				record.put("approvals", new JSONArray());
				quit.getJSONArray("demissions").add(record);
			}
			record.put("demissionReason", r.get("demissionReason"));
			record.put("reasonDesc", r.get("reasonDesc"));
			record.put("demissionDate", new SimpleDateFormat("yyyy-MM-dd").parse(r.get("demissionDate")).getTime() / 1000);
			record.put("handoverDesc", r.get("handoverDesc"));
			record.put("approvalEmpid", empid);
			record.put("processStatus", 1);
			return "2".equals(r.get("processStatus")) ? submit(quit, record) : HrServer.ok(null);
		});
		// submitUpdate/<demissionId>: submits a saved application
		s.secure("mobilePersonnel/submitUpdate/", r -> {
			JSONObject record = record(quit, r.account, r.tail);
			if (record == null || record.getIntValue("processStatus") != 1) {
				return HrServer.fail("该申请不能提交.");
			}
			return submit(quit, record);
		});
		// demissionId and isApproval (true adds approvals and approvalType): that application, as
		// a one-row list; else prcessStatus (one status) or prcessStas (a comma list): the session
		// user's applications in those statuses, newest first
		s.secure("mobilePersonnel/findMobileDemissionInfo", r -> {
			List<String> statuses = Arrays.asList(String.valueOf(r.get("prcessStas") != null ? r.get("prcessStas") : r.get("prcessStatus")).split(","));
			JSONArray list = new JSONArray();
			for (Object o : quit.getJSONArray("demissions")) {
				JSONObject record = (JSONObject) o;
				if (record.getString("account").equals(r.account) && (r.get("demissionId") != null
						? record.getString("demissionId").equals(r.get("demissionId")) : statuses.contains(record.getString("processStatus")))) {
					JSONObject row = (JSONObject) record.clone();
					row.remove("account");
					if (!"true".equals(r.get("isApproval"))) {
						row.remove("approvals");
						row.remove("approvalType");
					}
					for (Object d : s.data.getJSONObject("dictionaries").getJSONArray("ZD_Demission")) {
						if (((JSONObject) d).getString("dict_id").equals(record.getString("demissionReason"))) {
							row.put("demissionReasonName", ((JSONObject) d).getString("dict_chn_name"));
						}
					}
					list.add(0, row);
				}
			}
			return HrServer.ok(list);
		});
		// delDemission/<demissionId>: deletes the session user's application
		s.secure("mobilePersonnel/delDemission/", r -> {
			JSONObject record = record(quit, r.account, r.tail);
			if (record == null) {
				return HrServer.fail("申请不存在.");
			}
			quit.getJSONArray("demissions").remove(record);
			return HrServer.ok(null);
		});
	}

	/** Moves a saved application to its approver (status 2), who gets an unanswered approval row. */
	private static JSONObject submit(JSONObject quit, JSONObject record) {
		JSONObject approver = emp(quit, record.getInteger("approvalEmpid"));
		if (approver == null) {
			return HrServer.fail("请选择审批人.");
		}
		JSONObject approval = new JSONObject();
		approval.put("approvalEmpName", approver.getString("empName"));
		approval.put("approvalPhotoUrl", approver.getString("photoUrl"));
		record.getJSONArray("approvals").add(approval);
		record.put("approvalEmpName", approver.getString("empName"));
		record.put("approvalType", "leader");
		record.put("processStatus", 2);
		return HrServer.ok(null);
	}

	/** The account's application with that id, or null. */
	private static JSONObject record(JSONObject quit, String account, String id) {
		for (Object o : quit.getJSONArray("demissions")) {
			JSONObject record = (JSONObject) o;
			if (record.getString("demissionId").equals(id) && record.getString("account").equals(account)) {
				return record;
			}
		}
		return null;
	}

	/** The approver with that empid, or null. */
	private static JSONObject emp(JSONObject quit, Integer empid) {
		for (Object o : quit.getJSONArray("approvers")) {
			if (((JSONObject) o).getInteger("empid").equals(empid)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** An approver as the app shows it: empid, empName, positionName, mobile, photoUrl. */
	private static JSONObject card(JSONObject emp) {
		JSONObject card = new JSONObject();
		for (String key : new String[] {"empid", "empName", "positionName", "mobile", "photoUrl"}) {
			card.put(key, emp.get(key));
		}
		return card;
	}
}
