/*
 * A calendar widget subclass that changes only which adapter gets created.
 */
package com.selsalin.iEmployee.sign.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.selsalin.iEmployee.sign.adapter.SignCalendarAdapter;
import com.renvitix.ad.base.widget.Calendar;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;

/**
 * Calendar here is the imported widget class, not java.util.Calendar.
 */
public class SignCalendar extends Calendar {

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CalendarAdapter onCreateCalendarAdapter() {
		return new SignCalendarAdapter(getContext());
	}
	
}
