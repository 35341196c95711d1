/*
 * Defines the family form for BaseInformationFragment: a name field, a relationship select from
 * typeCode RelationshipFamily, and a company field built with a trailing true flag. Records are
 * keyed by familyId, and getNotInvolvedFileds is not overridden.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import com.talvoto.common.util.MapUtil;

public class FamilyBackgroundFragment extends BaseInformationFragment {

	@Override
	protected void doModelArray() {
		modelArray = new Model[][] { new Model[] {

				new Model("name", "家人姓名", null, "text", null, "输入家人姓名"),
				new Model("relationship", "关系", "请选择与您的", "select", new ChildModel(MapUtil.toMap(new String[][] {
						{ "typeCode", "RelationshipFamily" }
				}))),
				new Model("company", "工作单位", null, "text", true)

		}
		};
	}

	@Override
	protected void doListener() {
		super.doListener();
	}

	@Override
	protected String getOptTitle() {
		return "家庭关系";
	}

	@Override
	protected String getIdKey() {
		return "familyId";
	}
}
