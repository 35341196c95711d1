/*
 * Walks the social-insurance payment flow as a logged-in user: the menu tile opens a list of
 * monthly periods, a tapped row opens DetailSocialActivity, and amounts are checked item by item.
 */
package com.selsalin.iEmployee.socical.activity;

import android.app.Activity;
import android.view.View;

import com.selsalin.AppTestSupport;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SocialPaymenActivityTest extends AppTestSupport {

	/** Logs in as zhangsan and opens the main-menu tile of that name once the menu shows. */
	private <T extends Activity> T menuTile(String name) throws Exception {
		Activity index = login("zhangsan", "123456");
		// tile() runs only once the label is found, so a menu that fills in after login returns is
		// not missed.
		await(() -> text(index.getWindow().getDecorView(), name) != null);
		return tile(index, name);
	}

	@Test
	public void listsPeriodsAndOpensABreakdown() throws Exception {
		Activity social = menuTile("社保缴纳");
		await(() -> text(social.getWindow().getDecorView(), "2026年10月") != null);
		// Amounts are searched within the label's parent, so a row's period and its total must sit
		// in the same parent view.
		View row = (View) text(social.getWindow().getDecorView(), "2026年11月").getParent();
		assertNotNull(text(row, "4920.00"));
		row.performClick();
		DetailSocialActivity detail = next();
		await(() -> text(detail.getWindow().getDecorView(), "住房公积金") != null);
		View housing = (View) text(detail.getWindow().getDecorView(), "住房公积金").getParent();
		assertNotNull(text(housing, "960.00"));
		View medical = (View) text(detail.getWindow().getDecorView(), "医疗保险").getParent();
		assertNotNull(text(medical, "160.00"));
		assertNotNull(text(medical, "800.00"));
	}
}
