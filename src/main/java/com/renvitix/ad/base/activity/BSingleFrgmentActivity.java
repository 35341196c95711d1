/*
 * Hosts exactly one fragment below a title bar. The fragment class is named in the start bundle.
 * doHandler first lets the parent read the bundle. It then sets the bar's title, back button and
 * colour, and creates the fragment by reflection. Finally, it swaps the fragment into the frame
 * container, passing the whole bundle as the fragment's arguments.
 */
package com.renvitix.ad.base.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvitix.ad.base.R;
import com.renvitix.base.util.ObjectUtil;

/**
 * 
 * 【功　　能】单Fragment主界面
 *
 * 【说　　明】
 * 			只存在一个Fragment的主界面。"__cls_name_":要生成的Fragment类名；
 *          "__title_":标题;"__back_allow_":是否允许返回;
 *          "__bgcolor_":标题栏颜色;整个Bundle作为Fragment的参数
 */
public class BSingleFrgmentActivity extends BCustomActionBarFragmentActivity {

	/**
	 * The value must be a fully qualified class name that Class.forName can resolve.
	 */
	public static final String KEY_FRAGMENT_CLASSNAME = "__cls_name_";

	protected String $title;
	protected boolean $allowBack;
	/**
	 * -1 stands for no colour, so a bundled -1 leaves the bar background unchanged.
	 */
	protected int $color = -1;

	@Override
	protected void doView() {
		// The layout is set before super.doView runs, so the parent works against this layout.
		// Subclasses can override doDefaultContentView to swap it.
		doDefaultContentView();
		super.doView();
	}

	protected void doDefaultContentView() {
		setContentView(R.layout.base_module_tbarview_framelayout);
	}

	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		doHandlerFragment(bundle);
	}

	protected void doHandlerFragment(Bundle bundle) {
		String clsName = bundle.getString(KEY_FRAGMENT_CLASSNAME);
		$title = bundle.getString("__title_");
		$allowBack = bundle.getBoolean("__back_allow_");
		// Keeps -1 when the key is absent, because getInt would otherwise return 0.
		$color = bundle.containsKey("__bgcolor_") ? bundle
				.getInt("__bgcolor_") : -1;
		try {
			if (!ObjectUtil.isEmpty($title)) {
				getTbarViewHelper().setTitle($title);
			}
			if (!$allowBack) {
				getTbarViewHelper().hideBackView();
			}
			if (-1 != $color) {
				getTbarViewHelper().setBackground(new ColorDrawable($color));
			}
			// The class needs a public no-argument constructor for newInstance to succeed.
			Class<?> cls = Class.forName(clsName);
			Fragment fragment = (Fragment) cls.newInstance();
			// The same bundle, holding the class name, title and so on, becomes the fragment's
			// arguments.
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// replace drops any fragment already in the container, so only one fragment is shown.
			fragmentTransaction.replace(R.id.base_tbar_framelayout, fragment)
					.commit();
		} catch (ClassNotFoundException e) {
			// Lookup and instantiation failures are only printed. The title bar stays configured
			// over an empty container.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
