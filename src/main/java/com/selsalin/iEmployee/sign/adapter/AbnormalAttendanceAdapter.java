/*
 * Fills one list row per attendance record. Every bind clears the row's texts, restores the
 * default detail colours and writes the date. A branch on the record's result type then fills the
 * status line, the action label and the two detail lines. Timestamps from the model are in seconds
 * and are multiplied by 1000 before formatting. Exception kinds come from the comma-separated
 * result description: AbnormalAttendanceConstant turns them into labels, and the code tests them
 * for AttendanceExceptionType names.
 */
package com.selsalin.iEmployee.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.constant.AbnormalAttendanceConstant;
import com.selsalin.iEmployee.sign.eumns.AttendanceExceptionType;
import com.selsalin.iEmployee.sign.model.AbnormalAttendanceModel;
import com.renvitix.ad.base.adapter.TBaseAdapter;
import com.renvitix.ad.base.adapter.ViewHolder;
import com.renvitix.base.util.DateUtil;

import java.util.List;

/**
 * Binds one attendance record per row. Text is set only for TYPE_ALLOWED and TYPE_UNHANDLER rows;
 * other result types get just the text and colour resets below.
 */
public class AbnormalAttendanceAdapter extends TBaseAdapter<AbnormalAttendanceModel> {

	public AbnormalAttendanceAdapter(Context context, List<AbnormalAttendanceModel> listData) {
		super(context, R.layout.item_sign_abnormal_attendance, listData);
	}

	@Override
	public void doHandler(ViewHolder holder, int position, View convertView, ViewGroup parent) {
		AbnormalAttendanceModel model = getItem(position);
		TextView handler = holder.getView(R.id.item_abnormal_attendance_handler);
		TextView datetime = holder.getView(R.id.sign_datetime);
		TextView exDes = holder.getView(R.id.sign_exception_description);
		TextView norDetail = holder.getView(R.id.sign_normal_detail);
		TextView exDetail = holder.getView(R.id.sign_exception_detail);
		// The texts and both detail colours are reset on every bind. The branches below only change
		// them for some cases, so nothing from an earlier position carries over.
		handler.setText(null);
		exDes.setText(null);
		norDetail.setText(null);
		exDetail.setText(null);
		// By default the normal detail uses the normal colour and the exception detail uses the
		// warning colour; the allowed branch and the both-errors branch override these.
		norDetail.setTextColor(getContext().getResources().getColor(R.color.sign_exception_normal_textcolor));
		exDetail.setTextColor(getContext().getResources().getColor(R.color.sign_exception_warming_textcolor));
		int resultType = model.getResultType();
		// regDateTime is in seconds, so for example 1378000000 becomes 1378000000000 ms before
		// being formatted as yyyy.MM.dd.
		datetime.setText(DateUtil.getDate(model.getRegDateTime() * 1000l, "yyyy.MM.dd"));
		if (resultType == AbnormalAttendanceConstant.TYPE_ALLOWED) {
			exDes.setText("正常");
			// The action label is the sign or sign-out name followed by 成功; register type 1 gives
			// the sign string and any other value gives sign-out.
			handler.setText(AbnormalAttendanceConstant.getAttendanceName(getContext(), model.getRegisterType()) + "成功");
			norDetail.setText(DateUtil.getDate(model.getRegDateTime() * 1000l, "yyyy.MM.dd HH:mm"));
			exDetail.setText(model.getRegAddr());
			exDetail.setTextColor(getContext().getResources().getColor(R.color.sign_exception_normal_textcolor));
		} else if (resultType == AbnormalAttendanceConstant.TYPE_UNHANDLER) {
			// The status line joins the register name, the exception labels and 异常; for example
			// TIME_ERR,LOCAL_ERR yields the labels 时间、位置.
			exDes.setText(AbnormalAttendanceConstant.getAttendanceName(getContext(), model.getRegisterType())
					+ AbnormalAttendanceConstant.getAttendanceExceptionDetail(getContext(), model.getResultDesc()) + "异常");
			// A record with no reason yet offers submitting one; otherwise it offers viewing the
			// details.
			handler.setText(model.getReason() == null ? "提交说明" : "查看详情");
			String resultDesc = model.getResultDesc();
			// A missing description is treated as empty, so the contains checks below cannot throw
			// and none of the detail branches match.
			if (resultDesc == null) {
				resultDesc = "";
			}
			// When both the time and the place are wrong, the row shows the recorded time and
			// address, both in the warning colour.
			if (resultDesc.contains(AttendanceExceptionType.TIME_ERR.toString())
					&& resultDesc.contains(AttendanceExceptionType.LOCAL_ERR.toString())) {
				norDetail.setTextColor(getContext().getResources().getColor(R.color.sign_exception_warming_textcolor));
				exDetail.setTextColor(getContext().getResources().getColor(R.color.sign_exception_warming_textcolor));
				norDetail.setText(DateUtil.getDate(model.getRegDateTime() * 1000l, "yyyy.MM.dd HH:mm"));
				exDetail.setText(model.getRegAddr());
			} else if (resultDesc.contains(AttendanceExceptionType.TIME_ERR.toString())) {
				norDetail.setText(model.getNormalDate());
				exDetail.setText(DateUtil.getDate(model.getRegDateTime() * 1000l, "yyyy.MM.dd HH:mm"));
			} else if (resultDesc.contains(AttendanceExceptionType.LOCAL_ERR.toString())) {
				norDetail.setText(model.getNormalAddr());
				exDetail.setText(model.getRegAddr());
			}
		}

	}
}
