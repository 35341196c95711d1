/*
 * Restricts a TimePicker's minute spinner to fixed steps. setMinuteSpinnerInterval walks the
 * picker's child views to collect NumberPickers and turns the minute spinner's range into indices
 * 0 to n-1, shown with the minuts labels. values maps each index back to a real minute. A
 * time-change listener converts the chosen index into minutes in currentMinuts and then calls the
 * optional OnTimeChangedListener. setCurrentMinute snaps any minute to a step.
 */
package com.talvoto.common.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 号码选择器助手类，可以自定义TimePicker的步长
 */
public class NumberPickerHelper {

	/**
	 * Instances are made through newInstance.
	 */
	private NumberPickerHelper() {
	}
	NumberPickerHelper nph = this;
	String[] minuts;
	int[] values;
	TimePicker timePicker;
	boolean isFindMinute = false;

	public static NumberPickerHelper newInstance() {
		return new NumberPickerHelper();
	}
	
	public  void setMinuteSpinnerInterval(TimePicker timePicker) {
		setMinuteSpinnerInterval(timePicker, null, null);
	}

	/**
	 * @param timePicker
	 * @param minuts_
	 *            分钟对应的字符文本
	 * @param values_
	 *            对应分钟文本的实际时间值
	 */
	public void setMinuteSpinnerInterval(TimePicker timePicker,
			String[] minuts_, int[] values_) {
		findNumberPicker(timePicker);
		this.minuts = minuts_ == null ? new String[] { "00", "15", "30", "45" }
				: minuts_;
		this.values = values_ == null ? new int[] { 0, 15, 30, 45 } : values_;
		for (NumberPicker mMinuteSpinner : list) {
			// The spinner is picked by its toString text containing id/minute. If none matches,
			// isFindMinute stays false and the spinner keeps its normal range.
			if (mMinuteSpinner.toString().contains("id/minute")) {
				isFindMinute = true;
				mMinuteSpinner.setMinValue(0);
				// With the four default labels the range becomes 0 to 3.
				mMinuteSpinner.setMaxValue(minuts.length - 1);
				mMinuteSpinner.setDisplayedValues(minuts);
			}
		}
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() { //设置timePicker的事件监听器
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				currentHour = hourOfDay;
				if (isFindMinute) { //是否已经获得minutuPicker
					// Here minute is a spinner index. For example, index 2 gives 30; since 2
					// differs from 30, setCurrentMinute(30) snaps to position 2 again, while index
					// 0 maps to 0 and needs no call.
					currentMinuts = nph.values[minute];
					if (minute != currentMinuts) {
						nph.setCurrentMinute(currentMinuts); //通过分钟设置当前的分钟位置
					}
				} else {
					currentMinuts = minute;
					nph.timePicker.setCurrentMinute(currentMinuts);
				}
				// The listener is told last, so a time it corrects is not overwritten by this change.
				if(tcl!=null){
					// The listener gets the raw minute, which is an index when the spinner was
					// found, together with both arrays so it can map it.
					tcl.onTimeChanged(hourOfDay, minute, nph.minuts, nph.values);
				}
			}
		});
		// The listener reads nph.timePicker when it fires, so this assignment only has to be done
		// before the first change.
		this.timePicker = timePicker;
	}

	/**
	 * Both start at null, so until the time changes or is set the getters read the picker.
	 */
	Integer currentHour = null;
	Integer currentMinuts = null;
	OnTimeChangedListener tcl = null;

	public static interface OnTimeChangedListener {

		/**
		 * @param hourOfDay
		 * @param minute
		 * @param minuts_
		 *            分钟对应的字符文本
		 * @param values_
		 *            对应分钟文本的实际时间值
		 */
		public void onTimeChanged(int hourOfDay, int minute, String[] minuts_,
				int[] values_);
	}

	public void setCurrentMinute(int currentMintus_) {
		// values must be non-empty and ascending. The loop finds the step at or below the minute
		// whose next step is at or above it, or the last step once the minute reaches it.
		int pos = 0, len = values.length;
		for (int i = 0; i < len; i++) {
			if (i == len - 1 && values[i] <= currentMintus_) {
				pos = i;
				break;
			} else if (values[i] <= currentMintus_
					&& currentMintus_ <= values[i + 1]) {
				pos = i;
				break;
			}
		}

		if (pos == len - 1)
			;
		else if (values[pos] == currentMintus_)
			;
		else if (currentMintus_ == values[pos + 1])
			pos += 1;
		else{
			// Integer division rounds down, and a tie stays on the lower step. With the defaults,
			// 37 brackets as 30–45 with avg 37 and stays at 30, while 38 moves to 45.
			int avg = (values[pos] + values[pos + 1]) / 2;
			if (currentMintus_ > avg) //超过两档的中间值时取后一档
				pos += 1;
			else
				;
		}

		currentMinuts = nph.values[pos];
		// The picker receives the position, because the minute spinner's range is indices.
		timePicker.setCurrentMinute(pos);
	}

	List<NumberPicker> list = new ArrayList<NumberPicker>();

	/**
	 * Only LinearLayout children are searched recursively; other ViewGroups are skipped.
	 */
	private void findNumberPicker(ViewGroup viewGroup) {
		if (viewGroup == null)
			return;
		int totalCount = viewGroup.getChildCount(); //表示TimePicker内部的子view的个数   
		for (int i = 0; i < totalCount; i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof NumberPicker) {
				list.add((NumberPicker) child);
			} else if (child instanceof LinearLayout) {
				findNumberPicker((ViewGroup) child);
			}
		}
	}

	public void setOnTimeChangedListener(OnTimeChangedListener tcl_) {
		tcl = tcl_;
	}

	/**
	 * This only stores the value and does not move the picker.
	 */
	public void setCurrentHour(int currentHour_) {
		this.currentHour = currentHour_;
	}

	/**
	 * 返回当前的小时
	 * 
	 * @return
	 */
	public Integer getCurrentHour() {
		// The hour is read from the picker once, and then cached until the time changes or is set.
		if (currentHour == null)
			currentHour = timePicker.getCurrentHour();
		return currentHour;
	}

	/**
	 * 返回当前的分钟
	 * 
	 * @return
	 */
	public Integer getCurrentMinute() {
		if (currentMinuts == null)
			// The found minute spinner holds an index into values.
			setCurrentMinute(isFindMinute ? values[timePicker.getCurrentMinute()] : timePicker.getCurrentMinute());
		return currentMinuts;
	}
}
