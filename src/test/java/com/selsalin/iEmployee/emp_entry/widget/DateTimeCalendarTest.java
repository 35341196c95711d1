/*
 * Drives the overtime apply form's start-time field into the date-time picker and checks its month
 * grid. Today's day cell starts with white text, tapping another day of the month moves the white
 * text to that cell, and confirming writes the picked day back into the form. grid finds the shown
 * GridView by a depth-first search of the view tree. cell maps a day of the month to its on-screen
 * day TextView through the adapter's items and the view holders stored as tags.
 */
package com.selsalin.iEmployee.emp_entry.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.iEmployee.emp_entry.adapter.DateTimeCalendarAdapter;
import com.renvitix.ad.base.widget.adapter.CalendarAdapter;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DateTimeCalendarTest extends AppTestSupport {

	/** The shown month grid of the calendar under v, or null. */
	private static GridView grid(View v) {
		// Only a shown grid counts, so grids of hidden months in the same tree are skipped, and
		// the first match in depth-first order wins.
		if (v instanceof GridView && v.isShown()) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** The day text of the shown cell of the day of this month. */
	private static TextView cell(GridView grid, int day) {
		DateTimeCalendarAdapter adapter = (DateTimeCalendarAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Date d = (Date) adapter.getItem(i);
			if (adapter.isSameMonth(d) && d.getDate() == day) {
				// GridView keeps child views only for visible items, so the adapter position is
				// turned into a child index by subtracting the first visible position; the cell
				// must be on screen for getChildAt to find it.
				return ((CalendarAdapter.ViewHolder) grid.getChildAt(i - grid.getFirstVisiblePosition()).getTag()).tvDay;
			}
		}
		return null;
	}

	@Test
	public void formPicksADayOnTheCalendar() throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.getWindow().getDecorView(), "加班") != null);
		Activity menu = tile(index, "加班");
		await(() -> text(menu.getWindow().getDecorView(), "申请加班") != null);
		View row = text(menu.getWindow().getDecorView(), "申请加班");
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Activity apply = next();
		TextView start = (TextView) apply.findViewById(R.id.overtime_apply_starttime);
		start.performClick();
		Intent request = shadowOf(apply).getNextStartedActivityForResult().intent;
		Activity picker = next();
		GridView grid = grid(picker.getWindow().getDecorView());
		// Picks the 15th, or the 16th when today is the 15th. The picked cell then always differs
		// from today's and exists in every month.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH), day = today == 15 ? 16 : 15;
		int white = picker.getResources().getColor(R.color.white);
		assertEquals(white, cell(grid, today).getCurrentTextColor());
		TextView picked = cell(grid, day);
		grid.performItemClick((View) picked.getParent(), grid.getPositionForView(picked), 0);
		assertEquals(white, picked.getCurrentTextColor());
		// Selection is single: after the tap, today's cell no longer has the white text.
		assertNotEquals(white, cell(grid, today).getCurrentTextColor());
		picker.getWindow().getDecorView().findViewById(R.id.action_1).performClick();
		// Robolectric does not deliver the picker's result to the form by itself, so the result
		// code and intent are handed back against the captured request.
		shadowOf(apply).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		// Only the date prefix is compared, in dotted year.month.day form, since the field may
		// carry a time after it.
		assertTrue(start.getText().toString().startsWith(new SimpleDateFormat("yyyy.MM.dd").format(c.getTime())));
	}
}
