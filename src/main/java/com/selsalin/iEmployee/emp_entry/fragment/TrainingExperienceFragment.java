/*
 * Describes the training form for BaseInformationFragment: agency and course text fields, start
 * and end "time" fields, and a certificate "textarea" built with a trailing true flag. Records use
 * trainingExpId as their id, and getNotInvolvedFileds names perBaseId and fileId.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

public class TrainingExperienceFragment extends BaseInformationFragment {


    @Override
	protected void doModelArray() {
		modelArray = new Model[][]{
			new Model[]{

				new Model("trainingAgency", "培训单位", null, "text", null, "输入培训单位名称"),
				new Model("className", "课程名称", null, "text", null, "输入课程名称"),
				new Model("startDate", "开始日期", null, "time"),
				new Model("endDate", "结束日期", null, "time"),
				new Model("certificatation", "所获证书", null, "textarea", null, "期间获得的证书", true),

		}
		};
	}

	@Override
	protected void doListener() {
		super.doListener();
	}

	@Override
	protected String getIdKey() {
		return "trainingExpId";
	}

	@Override
	protected String getOptTitle() {
		return "培训经历";
	}

    @Override
    protected String[] getNotInvolvedFileds() {
        return new String[]{"perBaseId","fileId"};
    }
}
