/*
 * Supplies the BaseInformationFragment hooks for emergency contacts: a name text field, a
 * relationship select using typeCode Relationship, and a phone field with
 * InputType.TYPE_CLASS_PHONE. Records are keyed by contactId, and getNotInvolvedFileds returns
 * perBaseId.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import android.text.InputType;

import com.talvoto.common.util.MapUtil;

public class EmergencyContactFragment extends BaseInformationFragment {

	@Override
	protected void doModelArray() {
		modelArray = new Model[][]{
			new Model[]{
				new Model("contactPerson", "紧急联系人", null, "text", null, "联系人姓名"),
				new Model("relationship", "关系", null, "select", new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Relationship"}}))),
				new Model("tel", "电话", null, "text", InputType.TYPE_CLASS_PHONE, "11位手机号码"),
			}
		};
	}

	@Override
	protected void doListener() {
		super.doListener();
	}

	@Override
	protected String[] getNotInvolvedFileds() {
		return new String[]{"perBaseId"};
	}

	@Override
	protected String getOptTitle() {
		return "紧急联系人";
	}

	@Override
	protected String getIdKey() {
		return "contactId";
	}
}
