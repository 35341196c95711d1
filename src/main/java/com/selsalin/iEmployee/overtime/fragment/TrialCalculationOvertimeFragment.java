/*
 * Overtime pay calculator: on submit it reads nine fields, putting a default back into any empty
 * or non-numeric one, and shows the result unrounded. The hourly rate is base salary divided by
 * workdays times daily hours, and the result is that rate times the sum of each kind of overtime
 * hours multiplied by its rate. With 8700 salary, 21.75 days and 8 hours, the rate is 8700 / 174 =
 * 50; 10 normal hours at 1.5 plus 4 rest-day hours at 2 give 23, so the result is 1150.0.
 */
package com.selsalin.iEmployee.overtime.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;

/**
 * 加班试算－无版式
 * 
 */
public class TrialCalculationOvertimeFragment extends BFragment {
	EditText etBaseSalary; // 基本工资
	EditText etWorkday; // 每月工作日
	EditText etWorktime; // 工时基数
	EditText etNormaltime; // 正常工作日加班时间
	EditText etNormaltimes; // 正常工作日加班倍数
	EditText etResttime; // 休息日加班时间
	EditText etResttimes; // 休息日加班倍数
	EditText etHolidaytime; // 节假日加班时间
	EditText etHolidaytimes; // 节假日加班倍数

	Button bSubmit; // 提交
	TextView tvResult; // 试算结果

	/**
	 * These defaults serve both as hint text and as the values used when a field is empty.
	 */
	private float dfWorkday = 21.75f; // 每月工作日（21.75）
	private float dfWorktime = 8f; // 工时基数（8）
	private float dfNormaltimes = 1.5f; // 正常工作日加班倍数（1.5）
	private float dfResttimes = 2f; // 休息日加班倍数（2）
	private float dfHolidaytimes = 3f; // 节假日加班倍数（3）

	/**
	 * Zero is the default for salary and hour counts, so an empty hour field adds nothing.
	 */
	private float dfZero = 0f;
	private float dfOne = 1f;

	View.OnClickListener bSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			float baseSalary = getEditViewTextValue(etBaseSalary, dfZero);
			float workday = getEditViewTextValue(etWorkday, dfWorkday);
			float worktime = getEditViewTextValue(etWorktime, dfWorktime);

			float normaltime = getEditViewTextValue(etNormaltime, dfZero);
			float normaltimes = getEditViewTextValue(etNormaltimes, dfNormaltimes);

			float resttime = getEditViewTextValue(etResttime, dfZero);
			float resttimes = getEditViewTextValue(etResttimes, dfResttimes);

			float holidaytime = getEditViewTextValue(etHolidaytime, dfZero);
			float holidaytimes = getEditViewTextValue(etHolidaytimes, dfHolidaytimes);

			// A field holding 0 is replaced by 1 here so the division below never divides by zero;
			// the field itself still shows 0.
			workday = workday > 0 ? workday : dfOne; // 工作日不为零
			worktime = worktime > 0 ? worktime : dfOne; // 工时不为零

			float averageHourly = baseSalary / (workday * worktime); // 时薪
			float result = averageHourly * ((normaltime * normaltimes) + (resttime * resttimes) + (holidaytime * holidaytimes));

			// Shown as the raw float string, such as "1150.0", with no rounding.
			tvResult.setText(String.valueOf(result));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_overtime_trial_calculation, container, false);
	}

	@Override
	protected void doView() {
		this.etBaseSalary = (EditText) this.findViewById(R.id.calculation_basesalary);
		this.etWorkday = (EditText) this.findViewById(R.id.calculation_workday);
		this.etWorktime = (EditText) this.findViewById(R.id.calculation_worktime);
		this.etNormaltime = (EditText) this.findViewById(R.id.calculation_normal_time);
		this.etNormaltimes = (EditText) this.findViewById(R.id.calculation_normal_times);
		this.etResttime = (EditText) this.findViewById(R.id.calculation_rest_time);
		this.etResttimes = (EditText) this.findViewById(R.id.calculation_rest_times);
		this.etHolidaytime = (EditText) this.findViewById(R.id.calculation_holiday_time);
		this.etHolidaytimes = (EditText) this.findViewById(R.id.calculation_holiday_times);
		this.bSubmit = (Button) this.findViewById(R.id.calculation_submit);
		tvResult = (TextView) this.findViewById(R.id.calculation_reslut);
	}

	@Override
	protected void doListener() {
		this.bSubmit.setOnClickListener(this.bSubmitClick);
	}

	@Override
	protected void doHandler() {
		// 默认数据
		this.etWorkday.setHint(String.valueOf(this.dfWorkday));
		this.etWorktime.setHint(String.valueOf(this.dfWorktime));
		this.etNormaltimes.setHint(String.valueOf(this.dfNormaltimes));
		this.etResttimes.setHint(String.valueOf(this.dfResttimes));
		this.etHolidaytimes.setHint(String.valueOf(this.dfHolidaytimes));

		ViewHelper.setTouchEvent(bSubmit);
	}

	/**
	 * An empty field, or one that holds no number, is refilled with the default, so the figures
	 * used stay on screen.
	 */
	float getEditViewTextValue(EditText et, float defalutValue) {
		// Starts at the default so a failed parse in the catch branch returns it unchanged.
		float result = defalutValue;
		String etStr = et.getText().toString();
		boolean bEmpty = ObjectUtil.isEmpty(etStr);

		if (bEmpty) {
			et.setText(String.valueOf(defalutValue));
			result = defalutValue;
		} else {
			// Negative input counts as positive, "-8" as 8.
			try {
				result = Math.abs(Float.valueOf(etStr));
			} catch (NumberFormatException e) {
				et.setText(String.valueOf(defalutValue));
			}
		}

		return result;
	}
}
