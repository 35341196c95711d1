/*
 * Builds month grids through CalendarViewBuilder and CalendarAdapter and checks each one by a
 * summary of its first date, whether that date is a Sunday and how many cells fall in the shown
 * month, plus the text colour of cells at month borders.
 */
package com.example.calendar.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.renvitix.ad.base.widget.R;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.doim.CalendarViewBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * month is 1-based and converted to Calendar's 0-based field; the time of day stays the
	 * current one.
	 */
	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, dayOfMonth);
		return c;
	}

	/** First cell, its weekday and the number of cells in the shown month. */
	private static String grid(CalendarAdapter adapter) {
		Calendar first = Calendar.getInstance();
		first.setTime(adapter.getItem(0));
		int inMonth = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isSameMonth(adapter.getItem(i))) {
				inMonth++;
			}
		}
		// A start on any other weekday prints ? so the failure message shows it.
		return new SimpleDateFormat("yyyy-MM-dd").format(first.getTime())
				+ (first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? " Sun " : " ? ") + inMonth;
	}

	private int dayColor(CalendarAdapter adapter, GridView grid, int position) {
		// Builds a fresh cell view with no recycled view and reads its day text colour through the
		// holder tag.
		return ((CalendarAdapter.ViewHolder) adapter.getView(position, null, grid).getTag()).tvDay.getCurrentTextColor();
	}

	@Test
	public void monthGridStartsOnSundayAndHoldsTheDaysOfItsMonth() {
		// From 31 January 2024 the next page is the leap February: 29 days, the 31st clamped.
		CalendarAdapter adapter = new CalendarAdapter(activity);
		// Three pages share one adapter, starting at 31 January 2024.
		CalendarView[] pages = new CalendarViewBuilder().createMassCalendarViews(activity, 3, null, adapter, day(2024, 1, 31));
		// 1 January 2024 is a Monday, so the grid opens on Sunday 31 December 2023.
		assertEquals("2023-12-31 Sun 31", grid(adapter));
		pages[1].rightSilde();
		// 1 February 2024 is a Thursday, so the grid opens on Sunday 28 January.
		assertEquals("2024-01-28 Sun 29", grid(adapter));

		// Days of the neighbouring months are drawn in the second colour.
		GridView grid = new GridView(activity);
		int current = activity.getResources().getColor(R.color.widget_calendar_current_month_textcolor);
		int other = activity.getResources().getColor(R.color.widget_calendar_uncurrent_month_textcolor);
		// Cells 0 to 3 are 28 to 31 January, cell 4 is 1 February, cell 32 is 29 February and cell
		// 33 is 1 March.
		assertEquals(other, dayColor(adapter, grid, 3));
		assertEquals(current, dayColor(adapter, grid, 4));
		assertEquals(current, dayColor(adapter, grid, 32));
		assertEquals(other, dayColor(adapter, grid, 33));

		// An ordinary February has 28 days; a month whose 1st is a Sunday starts a week early.
		assertEquals("2023-01-29 Sun 28", grid(new CalendarAdapter(activity, day(2023, 2, 10))));
		assertEquals("2024-08-25 Sun 30", grid(new CalendarAdapter(activity, day(2024, 9, 10))));
	}
}
