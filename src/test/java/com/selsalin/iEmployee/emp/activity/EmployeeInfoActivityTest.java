/*
 * Opens the my-information screen from the settings tile and checks the card, employment, contract
 * and privacy details loaded from the test server. Tapping the email copies it to the clipboard.
 * Each of the four edit buttons then has to start BaseUpdateActivity with the matching title and
 * fragment class; the three arrays are read by the same index.
 */
package com.selsalin.iEmployee.emp.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.iEmployee.emp.fragment.BaseInfoUpdateFragment;
import com.selsalin.iEmployee.emp.fragment.EmployeeinfoUpdateFragment;
import com.selsalin.iEmployee.emp.fragment.LaborContractUpdateFragment;
import com.selsalin.iEmployee.emp.fragment.PrivacyInformationUpdateFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmployeeInfoActivityTest extends AppTestSupport {

	/** Logs in as zhangsan and opens the main-menu tile of that name once the menu shows. */
	private <T extends Activity> T menuTile(String name) throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.getWindow().getDecorView(), name) != null);
		return tile(index, name);
	}

	@Test
	public void myInformationShowsCardEmploymentContractsAndPrivacyAndOpensEachForm() throws Exception {
		Activity setting = menuTile("系统设置");
		setting.findViewById(R.id.my_infomation).performClick();
		EmployeeInfoActivity info = next();
		View root = info.getWindow().getDecorView();
		// The details arrive asynchronously, so the test waits until values from every section are
		// shown.
		await(() -> text(root, "张三  San Zhang") != null && text(root, "HT-2023-0102") != null
				&& text(root, "110101199001011234") != null && text(root, "2020-03-02") != null);
		assertNotNull(text(root, "人力资源部  人事主管"));
		assertNotNull(text(root, "13800000001"));
		assertNotNull(text(root, "3个月,转正日:2020-06-02"));
		assertNotNull(text(root, "第2次"));
		assertNotNull(text(root, "3个月(转正日:2020-06-02)"));

		text(root, "zhangsan@company.example").performClick();
		assertEquals("zhangsan@company.example已复制.", ShadowToast.getTextOfLatestToast());
		assertEquals("zhangsan@company.example", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());

		int[] edits = { R.id.edit, R.id.edit_emp_info, R.id.edit_labor, R.id.edit_pri_info };
		Class<?>[] forms = { BaseInfoUpdateFragment.class, EmployeeinfoUpdateFragment.class, LaborContractUpdateFragment.class,
				PrivacyInformationUpdateFragment.class };
		String[] titles = { "个人信息-修改", "员工信息-修改", "劳动合同-修改", "隐私信息-修改" };
		for (int i = 0; i < edits.length; i++) {
			assertTrue(info.findViewById(edits[i]).performClick());
			// getNextStartedActivity removes the intent from the queue, so each pass reads the
			// intent its own button started.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(titles[i], started.getStringExtra("__title_"));
			BaseUpdateActivity update = open(started);
			Class<?> form = forms[i];
			// The fragment is attached after the activity starts, so the test waits for the
			// container to hold one.
			await(() -> update.getSupportFragmentManager().findFragmentById(R.id.container_framelayout) != null);
			assertEquals(form, update.getSupportFragmentManager().findFragmentById(R.id.container_framelayout).getClass());
		}
	}
}
