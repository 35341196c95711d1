/*
 * Work-history form for BaseInformationFragment in two groups. The first covers the job itself:
 * company, department, position, dates, a salary field using InputType.TYPE_CLASS_NUMBER, and the
 * reason for leaving. The second covers a reference person: name, position, a relationship select
 * with typeCode Relationship, contact, and an "sp_time" acquaintance length. Every reference field
 * has a trailing true flag, and records are keyed by expId.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import android.text.InputType;

import com.talvoto.common.util.MapUtil;

public class WorkExperienceFragment extends BaseInformationFragment {

    @Override
	protected void doModelArray() {
		modelArray = new Model[][]{
			new Model[]{

				new Model("companyName", "公司名称", null, "text", null, "公司全称"),
				new Model("department", "所在部门", null, "text"),
				new Model("position", "职位", null, "text"),
				new Model("startDate", "开始日期", null, "time"),
				new Model("endDate", "结束日期", null, "time",null,"至今"),
				new Model("monthlySalary", "月薪", null, "text", InputType.TYPE_CLASS_NUMBER, null),
				new Model("reason4leaving", "离职原因", null, "textarea"),

			}, new Model[]{
				new Model("witness", "证明人", null, "text", true),
				new Model("witnessPosition", "证明人职位", null, "text", true),
				new Model("relation", "关系", null, "select", new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Relationship"}})), true),
				new Model("contactNo", "联系方式", null, "text", true),
				new Model("acqLength", "相识时间", null, "sp_time", true)
			}
		};
	}

	@Override
	protected void doListener() {
		super.doListener();
	}

    @Override
    protected String getIdKey() {
        return "expId";
    }

    @Override
    protected String getOptTitle() {
        return "工作经历";
    }
    
}
