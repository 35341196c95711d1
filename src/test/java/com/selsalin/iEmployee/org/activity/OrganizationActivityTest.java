/*
 * Drives OrganizationActivity through Robolectric. open() logs in, opens the organization tile and
 * waits for the user's own department to show in the action-bar title. After that, the shared org
 * field feeds every other helper, so open() must run first. rows() reads the list through its
 * adapter, and tapRow() and menu() act on the screen and then poll until the title or a toast
 * changes. The tests cover the department header, search, drilling down to an employee card, and
 * moving up, to the top and back to the user's department, including the toasts shown at the
 * limits.
 */
package com.selsalin.iEmployee.org.activity;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selsalin.AppTestSupport;
import com.selsalin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrganizationActivityTest extends AppTestSupport {

	/** Logs in as zhangsan and opens the main-menu tile of that name once the menu shows. */
	private <T extends Activity> T menuTile(String name) throws Exception {
		Activity index = login("zhangsan", "123456");
		// The tile can only be found once the menu has rendered its labels, so this polls for the
		// text before tile() looks it up.
		await(() -> text(index.getWindow().getDecorView(), name) != null);
		return tile(index, name);
	}

	private OrganizationActivity org;

	private String title() {
		// The title lives in the action bar's custom view rather than the activity title, so every
		// wait on a department change reads it from here.
		return ((TextView) org.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	/** The names of the listed rows, joined by ",". */
	private String rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) org.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a Map, and the row's label is stored under "name". A row
			// without one joins as "null".
			rows.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
		}
		return String.join(",", rows);
	}

	/** Taps the row of that name and waits for the department it opens. */
	private void tapRow(String name, String dept) throws Exception {
		ListView list = (ListView) org.findViewById(R.id.listview);
		// Positions come from rows(), which walks the adapter in order, so the index equals the
		// adapter position. A name not in the list gives -1, and a name containing "," would shift
		// every later index.
		int at = Arrays.asList(rows().split(",")).indexOf(name);
		list.performItemClick(null, at, at);
		await(() -> dept.equals(title()));
	}

	/** Picks the options-menu item and waits until the title is dept (or a toast shows). */
	private void menu(int id, String dept) throws Exception {
		// The toast is cleared first, so a toast left by an earlier step cannot satisfy the wait
		// for a refused move.
		ShadowToast.reset();
		org.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(org).getOptionsMenu().findItem(id));
		// A null dept means the move is expected to be refused, so the wait ends on any toast
		// instead of a title change.
		await(() -> dept == null ? ShadowToast.getTextOfLatestToast() != null : dept.equals(title()));
	}

	private void open() throws Exception {
		org = menuTile("组织架构");
		await(() -> "人力资源部".equals(title()));
	}

	@Test
	public void showsMyDepartmentSearchesAndOpensTheContactCard() throws Exception {
		open();
		// The header shows counts for the user's own department: no sub-departments, 3 posts and 2
		// people, so the list holds only employees.
		assertEquals("下属部门:0", ((TextView) org.findViewById(R.id.sub_dept_count)).getText().toString());
		assertEquals("编制岗位:3", ((TextView) org.findViewById(R.id.pos_count)).getText().toString());
		assertEquals("实际人数:2", ((TextView) org.findViewById(R.id.emp_count)).getText().toString());
		assertEquals("负责人:张三", ((TextView) org.findViewById(R.id.head)).getText().toString());
		assertEquals("张三,钱七", rows());

		SearchView search = (SearchView) shadowOf(org).getOptionsMenu().findItem(R.id.search).getActionView();
		// Calling setQuery with submit set to true runs the search at once, and the list is
		// replaced by the matches.
		search.setQuery("e0104", true);
		await(() -> "孙八".equals(rows()));
		// 20 characters are searched, as the refusal's message allows; 21 are refused
		ShadowToast.reset();
		search.setQuery("e0104e0104e0104e0104", true);
		// At exactly 20 characters the search runs, finds nothing and leaves the list empty, with
		// no toast.
		await(() -> "".equals(rows()));
		assertNull(ShadowToast.getTextOfLatestToast());
		search.setQuery("e0104e0104e0104e01045", true);
		assertEquals(org.getString(R.string.search_error_tip), ShadowToast.getTextOfLatestToast());
		search.setQuery("研发", true);
		await(() -> "研发部".equals(rows()));

		tapRow("研发部", "研发部");
		assertEquals("移动开发组,孙八,李四", rows());
		((ListView) org.findViewById(R.id.listview)).performItemClick(null, 2, 2);
		// Index 2 is the third row, "李四", an employee rather than a sub-department, so the click
		// starts EmployeeInfoActivity instead of changing the title.
		EmployeeInfoActivity card = next();
		await(() -> text(card.getWindow().getDecorView(), "李四") != null);
		for (String shown : new String[] { "E0105", "研发部", "13800000002", "lisi@company.example" }) {
			assertNotNull(shown, text(card.getWindow().getDecorView(), shown));
		}
		((View) text(card.getWindow().getDecorView(), "13800000002").getParent()).performClick();
		// The tap goes to the phone number's parent view, which copies the value and reports it in
		// a toast.
		assertEquals("手机 已复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goesUpDownAndToTheTop() throws Exception {
		open();
		menu(R.id.pre_department, "总公司");
		// Going up one level from 人力资源部 lists its siblings and a direct employee of 总公司.
		assertEquals("人力资源部,研发部,赵一", rows());
		tapRow("研发部", "研发部");
		tapRow("移动开发组", "移动开发组");
		menu(R.id.pre_department, "研发部");
		menu(R.id.top_department, "总公司");
		// From the top department both "up" and "top" are refused with different toasts, and the
		// title stays 总公司.
		menu(R.id.pre_department, null);
		assertEquals("已是顶级部门.", ShadowToast.getTextOfLatestToast());
		menu(R.id.top_department, null);
		assertEquals("当前已是顶级部门", ShadowToast.getTextOfLatestToast());
		menu(R.id.my_department, "人力资源部");
		menu(R.id.my_department, null);
		assertEquals("当前已是我的部门", ShadowToast.getTextOfLatestToast());
	}
}
