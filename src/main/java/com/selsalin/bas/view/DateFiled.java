/*
 * Date field that opens a date picker when tapped instead of taking typed input. The picker starts
 * at the date parsed from the model's text in yyyy-MM-dd form, or at today. Confirming stores the
 * date as epoch milliseconds through setValue, which fires the setvalue listener, then writes the
 * formatted text to the model and to the EditText.
 */
package com.selsalin.bas.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renvitix.base.util.DateUtil;
import com.renvitix.base.util.ObjectUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateFiled extends TextFiled {
	
	/**
	 * The EditText last tapped, kept so the dialog's button callback can update it.
	 */
	EditText etTemp;
	View.OnClickListener vClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			etTemp = (EditText)v;
			
			final Calendar c = Calendar.getInstance();
			try {
				// Empty or unparsable text leaves the calendar at the current date; a parse
				// failure is only logged.
				if(!ObjectUtil.isEmpty(model.rowVal))
					c.setTime(DateUtil.s2d(model.rowVal, "yyyy-MM-dd"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// No date-set callback is passed; the chosen date is read from the picker when the
			// positive button is pressed. Calendar.MONTH is zero-based, the same convention the
			// picker uses.
			final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears any error marker the field is showing.
					etTemp.setError(null);
					DatePicker datePicker = datePickerDialog.getDatePicker();
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    Date sDate = DateUtil.i2d(year, month, day);
                    //更新EditText控件日期 小于10加0
                    setValue(sDate.getTime());
                    setRowValue(DateUtil.d2s(sDate, "yyyy-MM-dd"));
					etTemp.setText(model.rowVal);
				}
			});
			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					datePickerDialog.dismiss();
					datePickerDialog.cancel();
				}
			});
			datePickerDialog.setTitle(model.tip);
			datePickerDialog.show();
		}
	};
	
	public DateFiled(EditText v, Model model) {
		super(v, model);
		
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
		
		v.setOnClickListener(vClick);
	}
	
	@Override
	public boolean isValidate() {
		return model.value != null || model.allowBlank;
	}
}
