/*
 * Drives the pay screens end to end against the test server. A logged-in user opens a main-menu
 * tile, and the test waits for rows to render before checking their contents and what a row tap
 * starts. Every test reaches its screen through menuTile. The row helper lets assertions and
 * clicks target one line of a list by one of its texts rather than the whole screen.
 */
package com.selsalin.iEmployee.pay.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.iEmployee.socical.activity.DetailSocialActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestSupport {

	/** Logs in as zhangsan and opens the main-menu tile of that name once the menu shows. */
	private <T extends Activity> T menuTile(String name) throws Exception {
		Activity index = login("zhangsan", "123456");
		// Waiting for the tile's text before calling tile keeps it from searching a menu that has
		// not rendered yet.
		await(() -> text(index.getWindow().getDecorView(), name) != null);
		return tile(index, name);
	}

	/** The shown row holding that text. */
	private static View row(Activity a, String text) {
		// Takes the direct parent of the matched text as the row, so it only works where the text
		// sits directly in the row layout. A text that is not shown makes text return null and
		// this line throw.
		return (View) text(a.getWindow().getDecorView(), text).getParent();
	}

	@Test
	public void historyListsPeriodsWithNetPayAndOpensOne() throws Exception {
		HistoryPayActivity history = menuTile("历史工资");
		await(() -> text(history.getWindow().getDecorView(), "2026年10月") != null);
		// Each period is checked inside its own row, so a net pay shown on the wrong line fails
		// the test.
		assertNotNull(text(row(history, "2026年11月"), "7455.00"));
		assertNotNull(text(row(history, "2026年10月"), "7995.00"));
		row(history, "2026年10月").performClick();
		DetailPayActivity detail = next();
		await(() -> text(detail.getWindow().getDecorView(), "加班费") != null);
		// Deductions are shown with a leading minus.
		assertNotNull(text(row(detail, "个人所得税"), "-305.00"));
		// The detail screen shows the chosen period as its title, in a custom action-bar view.
		assertEquals("2026年10月", ((TextView) detail.getActionBar().getCustomView().findViewById(R.id.title)).getText());
	}

	@Test
	public void detailOfTheLatestPeriodOpensAnItemsBreakdown() throws Exception {
		DetailPayActivity detail = menuTile("工资明细");
		await(() -> text(detail.getWindow().getDecorView(), "社会保险") != null);
		// The latest period has no overtime item, which tells its detail apart from the October
		// one opened in the test above.
		assertNull(text(detail.getWindow().getDecorView(), "加班费"));
		row(detail, "社会保险").performClick();
		DetailSocialActivity breakdown = next();
		View shown = row(breakdown, "养老保险");
		assertNotNull(text(shown, "640.00"));
		assertNotNull(text(shown, "1280.00"));
		assertNotNull(text(breakdown.getWindow().getDecorView(), "失业保险"));
	}

	@Test
	public void onlyItemsWithABreakdownAreClickable() throws Exception {
		DetailPayActivity detail = menuTile("工资明细");
		await(() -> text(detail.getWindow().getDecorView(), "社会保险") != null);
		for (String item : new String[] { "基本工资", "岗位津贴", "社会保险", "住房公积金", "个人所得税" }) {
			View row = row(detail, item);
			// Only the two insurance items are expected to open a breakdown. Every other row must
			// have no click listener and an arrow that is INVISIBLE (still taking its layout
			// space), not VISIBLE.
			boolean breakdown = item.equals("社会保险") || item.equals("住房公积金");
			assertEquals(item, breakdown, row.hasOnClickListeners());
			assertEquals(item, breakdown ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.arrow).getVisibility());
		}
		// performClick returns false when no listener is set, and no activity may have been
		// started by the tap.
		assertFalse(row(detail, "基本工资").performClick());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
