/*
 * Sets up a calendar widget. On init it stores the current calendar in a shared static field
 * before the base init runs. It then recolors the week-title cells and the date header to one gray
 * and sets the left and right arrow drawables for month navigation. Day cells come from a
 * DateTimeCalendarAdapter that the factory hook creates.
 */
package com.selsalin.iEmployee.emp_entry.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.selsalin.R;
import com.selsalin.iEmployee.emp_entry.adapter.DateTimeCalendarAdapter;
import com.renvitix.ad.base.widget.Calendar;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;

import java.util.ArrayList;
import java.util.List;

public class DateTimeCalendar extends Calendar {

    public static List<CalendarAdapter.ViewHolder> viewHolders = new ArrayList<CalendarAdapter.ViewHolder>();
    public static java.util.Calendar selectedCal = null;

    ImageView ivPre, ivNext;
    TableRow mTableRow;
    TextView mTextView;

    public DateTimeCalendar(Context context, java.util.Calendar calendar) {
        super(context, calendar);
    }

    @Override
    protected void init() {
        // This is assigned before super.init() so that anything the base init triggers already
        // sees it. The field is static, so all instances share one value and the last one to init
        // wins.
        selectedCal = getCurrentCalendar();
        super.init();

        mTableRow = (TableRow) getRootView().findViewById(R.id.calendar_week_title);
        mTextView = (TextView) getRootView().findViewById(R.id.calendar_datetime_show_container);
        ivPre = (ImageView) getRootView().findViewById(R.id.calendar_pre_month);
        ivNext = (ImageView) getRootView().findViewById(R.id.calendar_next_month);

        int len = mTableRow.getChildCount();
        for (int i = 0; i < len; i++) {
            // Every child of the week-title row is cast to TextView, so any other view type placed
            // in that row throws ClassCastException here.
            TextView childView = (TextView) mTableRow.getChildAt(i);
            childView.setTextColor(Color.parseColor("#FF6F6F6F"));
        }
        mTextView.setTextColor(Color.parseColor("#FF6F6F6F"));

        ivPre.setImageDrawable(getResources().getDrawable(R.drawable.arrow_calendar_left));
        ivNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_calendar_right));
    }

    @Override
    protected CalendarAdapter onCreateCalendarAdapter() {
        return new DateTimeCalendarAdapter(getContext());
    }
}
