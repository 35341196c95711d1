/*
 * Shows the Calendar widget in a Robolectric activity and checks its header, today's highlight,
 * tap reporting and month paging. SharedAdapterCalendar keeps the adapter the widget creates
 * through onCreateCalendarAdapter, so the test can build cells and read their dates directly.
 * findGrid walks the view tree to reach the GridView the widget shows. One calendar starts on
 * today; a second starts in a December, so paging crosses a year boundary both ways.
 */
package com.renvitix.ad.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvitix.ad.base.widget.adapter.CalendarAdapter;
import com.renvitix.ad.base.widget.doim.CustomDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/** Gives all pages one adapter, as the app's SignCalendar and FieldSignCalendar do. */
	static class SharedAdapterCalendar extends Calendar {
		/**
		 * Set on every onCreateCalendarAdapter call, so it holds the most recently created
		 * adapter; the check on grid.getAdapter below confirms the shown grid uses this one.
		 */
		CalendarAdapter adapter;

		SharedAdapterCalendar(Context context) {
			// The cast chooses the AttributeSet constructor, because a bare null would be
			// ambiguous with the constructor that takes a java.util.Calendar.
			super(context, (AttributeSet) null);
		}

		SharedAdapterCalendar(Context context, java.util.Calendar start) {
			super(context, start);
		}

		@Override
		protected CalendarAdapter onCreateCalendarAdapter() {
			return adapter = new CalendarAdapter(getContext());
		}
	}

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private <T extends Calendar> T show(T calendar) {
		activity.setContentView(calendar);
		// Idling runs layout and anything posted during setContentView before the test reads any
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return calendar;
	}

	private static GridView findGrid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		// The search is depth first and returns the first GridView in child order; it returns null
		// when the subtree has none.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = findGrid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	private static String header(Calendar calendar) {
		return ((TextView) calendar.findViewById(R.id.calendar_datetime_show_container)).getText().toString();
	}

	private static String ym(java.util.Calendar c) {
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	@Test
	public void showsMonthWithTodayMarkedPagesMonthsAndReportsTap() {
		SharedAdapterCalendar calendar = show(new SharedAdapterCalendar(activity));
		String[] months = activity.getResources().getStringArray(R.array.months);
		java.util.Calendar today = java.util.Calendar.getInstance();
		// The header is the month name at index MONTH in R.array.months, then " , ", then the
		// year, so MONTH 0 selects months[0].
		assertEquals(months[today.get(java.util.Calendar.MONTH)] + " , " + today.get(java.util.Calendar.YEAR), header(calendar));

		// Exactly today's cell has the ring.
		GridView grid = findGrid(calendar);
		assertTrue(grid.getAdapter() == calendar.adapter);
		String todayText = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
		List<String> marked = new ArrayList<String>();
		int todayPos = -1;
		// Each cell is built fresh with getView. A non-null day background marks a cell, and the
		// loop records every marked date and the last marked position.
		for (int i = 0; i < calendar.adapter.getCount(); i++) {
			View cell = calendar.adapter.getView(i, null, grid);
			if (((CalendarAdapter.ViewHolder) cell.getTag()).tvDay.getBackground() != null) {
				marked.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.adapter.getItem(i)));
				todayPos = i;
			}
		}
		assertEquals(1, marked.size());
		assertEquals(todayText, marked.get(0));

		// A tap on a day reports that day.
		final CustomDate[] tapped = new CustomDate[1];
		calendar.setItemClickListener(new Calendar.CalendarClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, CustomDate date) {
				tapped[0] = date;
			}
		});
		// The tapped cell is nine cells past today, wrapped at 42, the six-by-seven grid the test
		// assumes, so it is never today's cell. For example, today at 38 gives (38 + 9) % 42 = 5.
		int pos = (todayPos + 9) % 42;
		// performItemClick goes through the AdapterView's click listener, which the widget is
		// expected to turn into a CustomDate for that cell.
		grid.performItemClick(calendar.adapter.getView(pos, null, grid), pos, calendar.adapter.getItemId(pos));
		assertNotNull(tapped[0]);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(calendar.adapter.getItem(pos)), tapped[0].getDate("yyyy-MM-dd"));

		// Paging from December crosses into January of the next year and back.
		java.util.Calendar start = java.util.Calendar.getInstance();
		// The DECEMBER constant avoids the zero-based month mistake; MONTH reads back 0 for
		// January and 10 for November.
		start.set(2023, java.util.Calendar.DECEMBER, 15);
		SharedAdapterCalendar december = show(new SharedAdapterCalendar(activity, start));
		final List<String> told = new ArrayList<String>();
		december.setCalendarChangeListener(new Calendar.CalendarChangeListener() {
			@Override
			public void onShowNextMonth(java.util.Calendar cal) {
				told.add("next " + ym(cal));
			}

			@Override
			public void onShowPreMonth(java.util.Calendar cal) {
				told.add("pre " + ym(cal));
			}
		});
		assertEquals("十二月 , 2023", header(december));
		// Going forward from December must roll the year over, both in the header and in the
		// adapter's current Calendar.
		december.findViewById(R.id.calendar_next_month).performClick();
		assertEquals("一月 , 2024", header(december));
		assertEquals(0, december.adapter.getCurrentCal().get(java.util.Calendar.MONTH));
		assertEquals(2024, december.adapter.getCurrentCal().get(java.util.Calendar.YEAR));
		// Two steps back: first to December, then to November, and each step is reported to the
		// listener.
		december.findViewById(R.id.calendar_pre_month).performClick();
		december.findViewById(R.id.calendar_pre_month).performClick();
		assertEquals("十一月 , 2023", header(december));
		assertEquals(10, december.adapter.getCurrentCal().get(java.util.Calendar.MONTH));
		// The listener is told after each page change, in order, with the month now shown.
		assertEquals("[next 2024-01, pre 2023-12, pre 2023-11]", told.toString());
	}
}
