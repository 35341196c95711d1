/*
 * Calendar widget whose only difference from the base Calendar is the adapter it returns from
 * onCreateCalendarAdapter, a FieldSignCalendarAdapter built on the widget's context.
 */
package com.selsalin.iEmployee.fieldsign.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.selsalin.iEmployee.fieldsign.adapter.FieldSignCalendarAdapter;
import com.renvitix.ad.base.widget.Calendar;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;

public class FieldSignCalendar extends Calendar{

	public FieldSignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected CalendarAdapter onCreateCalendarAdapter(){
		return new FieldSignCalendarAdapter(getContext());
	}
}
