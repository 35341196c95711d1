/*
 * Configures the shared BaseInformationFragment form for education entries as eight fields in one
 * group. Its two select fields take their options through typeCode EduExp and EduDegree, and the
 * last three fields carry a trailing true flag. Records are keyed by eduId, and
 * getNotInvolvedFileds names perBaseId and fileId.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import com.talvoto.common.util.MapUtil;

public class EducationBackgroudFragment extends BaseInformationFragment {

	@Override
	protected void doModelArray() {
		modelArray = new Model[][] { new Model[] {

				new Model("schoolName", "学校名称", null, "text", null, "您的毕业学校"),
				new Model("major", "专业", null, "text", null, "所属专业"),
				new Model("startDate", "开始日期", null, "time", null, "入学日期"),
				new Model("endDate", "结束日期", null, "time", null, "毕业日期"),
				new Model("eduLevel", "学历", "请选择", "select", new ChildModel(MapUtil.toMap(new String[][] {
						{ "typeCode", "EduExp" }
				}))),
				new Model("degree", "学位", "请选择", "select", new ChildModel(MapUtil.toMap(new String[][] {
						{ "typeCode", "EduDegree" }
				})), true),
				new Model("leadMessage", "曾经担任过学生干部或社团领导", null, "textarea", null, "是否担任该职位", true),
				new Model("awards", "在校期间是否获得嘉奖/奖学金", null, "textarea", null, "是否获奖", true)

		}
		};
	}

	@Override
	protected void doListener() {
		super.doListener();
	}

	@Override
	protected String[] getNotInvolvedFileds() {
		return new String[] { "perBaseId", "fileId" };
	}

	@Override
	protected String getIdKey() {
		return "eduId";
	}

	@Override
	protected String getOptTitle() {
		return "教育经历";
	}
}
