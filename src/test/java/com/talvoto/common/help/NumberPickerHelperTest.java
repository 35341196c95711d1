/*
 * Checks that NumberPickerHelper reads the hour and minute from a TimePicker whose minute spinner
 * it has reset to 15-minute steps, without the user touching the picker.
 */
package com.talvoto.common.help;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TimePicker;

import com.talvoto.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerHelperTest {

	@Test
	public void untouchedGettersReadThePickersTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimePicker tp = (TimePicker) LayoutInflater.from(activity).inflate(R.layout.activity_leave_datetime, null)
				.findViewById(R.id.datetime_timepicker);
		tp.setIs24HourView(true);
		tp.setCurrentHour(14);
		tp.setCurrentMinute(50);
		NumberPickerHelper nph = NumberPickerHelper.newInstance();
		// the minute spinner now offers 00/15/30/45 and shows the last step
		nph.setMinuteSpinnerInterval(tp);
		assertEquals(14, (int) nph.getCurrentHour());
		// The minute 50 falls in the last quarter-hour step, 45 to 59, so the minute reads back as
		// 45, not 50.
		assertEquals(45, (int) nph.getCurrentMinute());
	}
}
