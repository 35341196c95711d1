/*
 * Container activity that shows one fragment named in its extras. The static start methods put the
 * fragment class name into the intent next to the toolbar model. doHandler then styles the toolbar
 * from the extras, instantiates that class by reflection and places it in the frame layout,
 * passing the whole bundle as the fragment's arguments.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selsalin.bas.helper.ActivityHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.base.R;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.base.util.ObjectUtil;

/**
 * 单独的fragment容器
 * 
 */
public class BSingleFrgmentActivity extends BCustomActionBarFragmentActivity {
	public static final String KEY_FRAGMENT_CLASSNAME = "__cls_name_";

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_base_tbar_framelayout);
	}

	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		// Missing keys read as their defaults. No back flag hides the back view. No colour reads
		// as 0, which is not -1, so a transparent ColorDrawable is set.
		String clsName = bundle.getString(KEY_FRAGMENT_CLASSNAME);
		String title = bundle.getString("__title_");
		boolean allowBack = bundle.getBoolean("__back_allow_");
		int color = bundle.getInt("__bgcolor_");
		try {
			if (!ObjectUtil.isEmpty(title))
				getTbarViewHelper().setTitle(title);
			if (!allowBack)
				getTbarViewHelper().hideBackView();
			if (-1 != color)
				getTbarViewHelper().setBackground(new ColorDrawable(color));

			// The fragment class needs an accessible no-argument constructor. On the caught errors
			// the stack trace is printed and the container stays empty.
			Class<?> cls = Class.forName(clsName);
			Fragment fragment = (Fragment) cls.newInstance();
			fragment.setArguments(bundle);
			FragmentTransaction fft = getSupportFragmentManager()
					.beginTransaction();
			fft.replace(R.id.base_tbar_framelayout, fragment).commit();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开启单fragment容器
	 * 
	 * @param context
	 * @param fragmentCls
	 */
	public static void startActivity(Context context, final Class<?> fragmentCls,TbarViewModel tbarViewModel) {
		startActivity(context, fragmentCls, tbarViewModel, null);
	}

	/**
	 * 开启单fragment容器
	 * 
	 * @param context
	 * @param fragmentCls
	 * @param listener
	 */
	public static void startActivity(Context context, final Class<?> fragmentCls,TbarViewModel tbarViewModel,
			final OnIntentListener listener) {
		// A color of -1 is replaced by R.color.theme_logo inside the caller's own model before the
		// start; a null model is passed on unchanged.
		if(tbarViewModel != null && tbarViewModel.color == -1){
			tbarViewModel.color = context.getResources().getColor(R.color.theme_logo);
		}
		ActivityHelper.startActivity(context, BSingleFrgmentActivity.class,tbarViewModel,
				new OnIntentListener() {
					@Override
					public void doCreate(Intent iIntent) {
						// The class name is written before the caller's listener runs, so that
						// listener can add extras or overwrite this key.
						iIntent.putExtra(KEY_FRAGMENT_CLASSNAME,
								fragmentCls.getName());
						if (null != listener)
							listener.doCreate(iIntent);
					}
				});

	}

	/**
	 * 开启单fragment容器
	 * 
	 * @param context
	 * @param fragmentCls
	 * @param listener
	 */
	public static void startActivityForResult(Activity activity,
			final Class<?> fragmentCls, int requestCode,TbarViewModel tbarViewModel,
			final OnIntentListener listener) {
		// Unlike startActivity, this passes tbarViewModel.color on without replacing -1.
		ActivityHelper.startActivityForResult(activity,
				BSingleFrgmentActivity.class, requestCode,tbarViewModel,
				new OnIntentListener() {
					@Override
					public void doCreate(Intent iIntent) {
						iIntent.putExtra(KEY_FRAGMENT_CLASSNAME,
								fragmentCls.getName());
						if (null != listener)
							listener.doCreate(iIntent);
					}
				});

	}
}
