/*
 * Part of the small working replacement of the app's HR server (see HrServer): the organisation,
 * the employees' cards, the session user's employment, contracts and private data, payroll and
 * social security. They live in data.org: depts (dept_id, dept_name, parent_id (null at the top),
 * pos_count (planned positions), chief (an emp_id)) and employees (emp_id, dept_id, emp_name,
 * eng_name, workno, position, mobile, office_tel, email, photo_url; those of the users in
 * data.users also have account, employ, contracts, privacy and payroll). A payroll period is
 * {period_id, period, items: [{name, amount (signed), child_item2: [{name, amountPerson,
 * amountCompany}]}]}; its net pay is the sum of the amounts, and its social security is the
 * child_item2 breakdown of its items. Ids are digit strings.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

public class EmpModule {

	public static void register(final HrServer s) {
		// the session user's card: emp_name, eng_name, workno, dept, mobile, telephone, office_tel,
		// email, photo_url
		s.secure("mobile/getSelEmp", r -> HrServer.ok(card(s, self(s, r.account))));
		// emp_id: that employee's card
		s.secure("mobile/getEmp", r -> {
			JSONObject emp = emp(s, r.get("emp_id"));
			return emp == null ? HrServer.fail("员工不存在.") : HrServer.ok(card(s, emp));
		});
		// the session user's department
		s.secure("mobile/getSelOrg", r -> HrServer.ok(dept(s, dept(s, self(s, r.account).getString("dept_id")))));
		// the top department
		s.secure("mobile/getTopOrg", r -> {
			for (Object o : s.data.getJSONObject("org").getJSONArray("depts")) {
				if (((JSONObject) o).getString("parent_id") == null) {
					return HrServer.ok(dept(s, (JSONObject) o));
				}
			}
			return HrServer.fail("没有顶级部门.");
		});
		// dept_id: that department
		s.secure("mobile/getOrg", r -> {
			JSONObject dept = dept(s, r.get("dept_id"));
			return dept == null ? HrServer.fail("部门不存在.") : HrServer.ok(dept(s, dept));
		});
		// dept_id (none: the user's own department): the parent of that department; the top
		// department has none
		s.secure("mobile/getPreOrg", r -> {
			JSONObject dept = dept(s, r.get("dept_id") != null ? r.get("dept_id") : self(s, r.account).getString("dept_id"));
			if (dept == null) {
				return HrServer.fail("部门不存在.");
			}
			JSONObject parent = dept(s, dept.getString("parent_id"));
			return parent == null ? HrServer.fail("已是顶级部门.") : HrServer.ok(dept(s, parent));
		});
		// search_content: the departments whose name holds it (sub_dept) and the employees whose
		// name or work number holds it (employees); no dept_id
		s.secure("mobile/getSearch", r -> {
			String text = r.get("search_content").trim();
			JSONArray subDept = new JSONArray(), employees = new JSONArray();
			for (Object o : s.data.getJSONObject("org").getJSONArray("depts")) {
				if (((JSONObject) o).getString("dept_name").contains(text)) {
					subDept.add(row(s, (JSONObject) o));
				}
			}
			for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
				JSONObject emp = (JSONObject) o;
				if (emp.getString("emp_name").contains(text) || emp.getString("workno").toUpperCase().contains(text.toUpperCase())) {
					employees.add(row(emp));
				}
			}
			JSONObject found = new JSONObject();
			found.put("dept_name", "");
			found.put("sub_dept_count", subDept.size());
			found.put("pos_count", "");
			found.put("emp_count", employees.size());
			found.put("head", "");
			found.put("sub_dept", subDept);
			found.put("employees", employees);
			return HrServer.ok(found);
		});
		// emp_id (none: the session user): the employment data, with the department and position
		// from the organisation
		s.secure("mobilePersonnel/getEmpEmployInfo", r -> {
			JSONObject emp = r.get("emp_id") != null ? emp(s, r.get("emp_id")) : self(s, r.account);
			if (emp == null) {
				return HrServer.fail("员工不存在.");
			}
			JSONObject employ = new JSONObject();
			if (emp.containsKey("employ")) {
				employ.putAll(emp.getJSONObject("employ"));
			}
			employ.put("department", dept(s, emp.getString("dept_id")).getString("dept_name"));
			employ.put("position_name", emp.getString("position"));
			return HrServer.ok(employ);
		});
		// emp_id (none: the session user): the labour contracts
		s.secure("mobilePersonnel/getEmpContracts", r -> {
			JSONObject emp = r.get("emp_id") != null ? emp(s, r.get("emp_id")) : self(s, r.account);
			if (emp == null) {
				return HrServer.fail("员工不存在.");
			}
			return HrServer.ok(emp.containsKey("contracts") ? emp.getJSONArray("contracts") : new JSONArray());
		});
		// the session user's private data
		s.secure("mobilePersonnel/getEmpPrivacy", r -> {
			JSONObject self = self(s, r.account);
			return HrServer.ok(self.containsKey("privacy") ? self.getJSONObject("privacy") : new JSONObject());
		});
		// the session user's payroll periods, newest first: period_id, period, salary (net pay)
		s.secure("mobile/getPeriodList", r -> {
			JSONArray list = new JSONArray();
			for (Object o : payroll(s, r.account)) {
				JSONObject period = (JSONObject) o;
				JSONObject item = new JSONObject();
				item.put("period_id", period.getString("period_id"));
				item.put("period", period.getString("period"));
				item.put("salary", net(period));
				list.add(item);
			}
			return HrServer.ok(list);
		});
		// period_id (none: the latest period): the items of that payroll period
		s.secure("mobile/getPayroll", r -> {
			JSONObject period = period(s, r.account, r.get("period_id"));
			return HrServer.ok(period == null ? new JSONArray() : period.getJSONArray("items"));
		});
		// the session user's social-security periods: period_id, period, salary (personal and
		// company payments together)
		s.secure("mobile/getSocSecurity", r -> {
			JSONArray list = new JSONArray();
			for (Object o : payroll(s, r.account)) {
				JSONObject period = (JSONObject) o;
				BigDecimal sum = BigDecimal.ZERO;
				for (Object c : breakdown(period)) {
					sum = sum.add(new BigDecimal(((JSONObject) c).getString("amountPerson")))
							.add(new BigDecimal(((JSONObject) c).getString("amountCompany")));
				}
				JSONObject item = new JSONObject();
				item.put("period_id", period.getString("period_id"));
				item.put("period", period.getString("period"));
				item.put("salary", sum.toPlainString());
				list.add(item);
			}
			return HrServer.ok(list);
		});
		// period_id: child_item2, the social-security breakdown of that period
		s.secure("mobile/getSocSecurityDetail", r -> {
			JSONObject period = period(s, r.account, r.get("period_id"));
			if (period == null) {
				return HrServer.fail("没有这一期的社保.");
			}
			JSONObject detail = new JSONObject();
			detail.put("period", period.getString("period"));
			detail.put("child_item2", breakdown(period));
			return HrServer.ok(detail);
		});
	}

	/** The employee of the account. */
	private static JSONObject self(HrServer s, String account) {
		for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
			if (account.equals(((JSONObject) o).getString("account"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject emp(HrServer s, String empId) {
		for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
			if (((JSONObject) o).getString("emp_id").equals(empId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject dept(HrServer s, String deptId) {
		for (Object o : s.data.getJSONObject("org").getJSONArray("depts")) {
			if (((JSONObject) o).getString("dept_id").equals(deptId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject card(HrServer s, JSONObject emp) {
		JSONObject card = new JSONObject();
		for (String key : new String[] { "emp_id", "emp_name", "eng_name", "workno", "mobile", "office_tel", "email", "photo_url" }) {
			card.put(key, emp.getString(key));
		}
		card.put("telephone", emp.getString("office_tel"));
		card.put("dept", dept(s, emp.getString("dept_id")).getString("dept_name"));
		return card;
	}

	/** A department as the org screen shows it: counts, chief, sub-departments and employees. */
	private static JSONObject dept(HrServer s, JSONObject dept) {
		JSONArray subDept = new JSONArray(), employees = new JSONArray();
		for (Object o : s.data.getJSONObject("org").getJSONArray("depts")) {
			if (dept.getString("dept_id").equals(((JSONObject) o).getString("parent_id"))) {
				subDept.add(row(s, (JSONObject) o));
			}
		}
		for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
			if (dept.getString("dept_id").equals(((JSONObject) o).getString("dept_id"))) {
				employees.add(row((JSONObject) o));
			}
		}
		JSONObject chief = emp(s, dept.getString("chief"));
		int[] counts = counts(s, dept);
		JSONObject view = new JSONObject();
		view.put("dept_id", dept.getString("dept_id"));
		view.put("dept_name", dept.getString("dept_name"));
		view.put("sub_dept_count", subDept.size());
		view.put("pos_count", counts[1]);
		view.put("emp_count", counts[0]);
		view.put("head", chief == null ? "" : chief.getString("emp_name"));
		view.put("sub_dept", subDept);
		view.put("employees", employees);
		return view;
	}

	/** A sub-department row: id, name, emp_num, pos_num, photo. */
	private static JSONObject row(HrServer s, JSONObject dept) {
		int[] counts = counts(s, dept);
		JSONObject row = new JSONObject();
		row.put("id", dept.getString("dept_id"));
		row.put("name", dept.getString("dept_name"));
		row.put("emp_num", counts[0]);
		row.put("pos_num", counts[1]);
		row.put("photo", "");
		return row;
	}

	/** An employee row: emp_id, name, position, photo. */
	private static JSONObject row(JSONObject emp) {
		JSONObject row = new JSONObject();
		row.put("emp_id", emp.getString("emp_id"));
		row.put("name", emp.getString("emp_name"));
		row.put("position", emp.getString("position"));
		row.put("photo", emp.getString("photo_url"));
		return row;
	}

	/** Employees and planned positions of the department with all below it. */
	private static int[] counts(HrServer s, JSONObject dept) {
		int[] counts = { 0, dept.getIntValue("pos_count") };
		for (Object o : s.data.getJSONObject("org").getJSONArray("employees")) {
			if (dept.getString("dept_id").equals(((JSONObject) o).getString("dept_id"))) {
				counts[0]++;
			}
		}
		for (Object o : s.data.getJSONObject("org").getJSONArray("depts")) {
			if (dept.getString("dept_id").equals(((JSONObject) o).getString("parent_id"))) {
				int[] sub = counts(s, (JSONObject) o);
				counts[0] += sub[0];
				counts[1] += sub[1];
			}
		}
		return counts;
	}

	/** The account's payroll periods, newest first. */
	private static JSONArray payroll(HrServer s, String account) {
		JSONObject self = self(s, account);
		return self != null && self.containsKey("payroll") ? self.getJSONArray("payroll") : new JSONArray();
	}

	/** The account's period of that id (null id: the latest), or null. */
	private static JSONObject period(HrServer s, String account, String periodId) {
		for (Object o : payroll(s, account)) {
			if (periodId == null || ((JSONObject) o).getString("period_id").equals(periodId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static String net(JSONObject period) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : period.getJSONArray("items")) {
			sum = sum.add(new BigDecimal(((JSONObject) o).getString("amount")));
		}
		return sum.toPlainString();
	}

	/** The child_item2 rows of all the period's items. */
	private static JSONArray breakdown(JSONObject period) {
		JSONArray rows = new JSONArray();
		for (Object o : period.getJSONArray("items")) {
			rows.addAll(((JSONObject) o).getJSONArray("child_item2"));
		}
		return rows;
	}
}
