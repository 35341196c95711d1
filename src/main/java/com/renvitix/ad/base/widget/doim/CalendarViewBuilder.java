/*
 * Creates a batch of calendar views that share one adapter and one starting Calendar, keeps them
 * in an array, and passes later calls on to each view in it. createMassCalendarViews must run
 * first; before that, setCustomObject and notifyDataSetChanged do nothing.
 */
package com.renvitix.ad.base.widget.doim;

import android.content.Context;

import com.example.calendar.widget.CalendarView;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;

import java.util.Calendar;

public class CalendarViewBuilder {

    private CalendarView[] calendarViews;

    public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack,
            CalendarAdapter adapter, Calendar calendar) {
        calendarViews = new CalendarView[count];
        for (int i = 0; i < count; i++) {
            calendarViews[i] = new CalendarView(context, callBack, adapter, calendar);
            // Only the first view gets fireChangeDate at creation.
            if (0 == i) {
                calendarViews[i].fireChangeDate();
            }
        }
        return calendarViews;
    }

    public void backTodayCalendarViews() {
    }

    public void setCustomObject(Object customObject) {
        if (null != calendarViews) {
            for (CalendarView cv : calendarViews) {
                cv.setCustomObject(customObject);
            }
        }
    }

    public void notifyDataSetChanged() {
        if (null != calendarViews) {
            for (CalendarView cv : calendarViews) {
                cv.currentMonth();
            }
        }
    }

}
