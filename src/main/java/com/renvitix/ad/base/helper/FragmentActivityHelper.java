/*
 * Switches one container between fragments chosen by index into a class array. onChanged looks for
 * a fragment of that class already in the activity's manager; it adds a new instance if none is
 * found, otherwise it shows the found one, and in the same transaction it hides the last shown
 * fragment. Fragments are hidden, not removed, so each keeps its state between switches.
 */
package com.renvitix.ad.base.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * fragment切换帮助类
 *
 */
public class FragmentActivityHelper {

	FragmentActivity activity;
	Class<?>[] clses = null;
	/**
	 * The fragment this helper showed last, in its own activity's manager.
	 */
	Fragment lastFragment = null;
	int resId;
	public FragmentActivityHelper(FragmentActivity activity,Class<?>[] fragment,int resId){
		this.activity = activity;
		this.clses = fragment;
		this.resId = resId;
		// In a recreated activity the restored fragment still shown counts as the last one.
		for(Class<?> clz : fragment){
			Fragment fg = retrieveFromCache(clz);
			if(fg != null && !fg.isHidden()) lastFragment = fg;
		}
	}
	
	public Fragment onChanged(int index){
		
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		
		// An index outside the class array throws ArrayIndexOutOfBoundsException.
		Class<?> clz = clses[index];
		Fragment fragment = retrieveFromCache(clz);
		
		if(fragment==null){
			try {
				fragment = (Fragment) clz.newInstance();
			} catch (Exception e) {
			}
			// Hiding and adding in one transaction means only the new fragment is visible once it
			// commits.
			if(lastFragment!=null) transaction.hide(lastFragment);
			transaction.add(resId, fragment).commit();
		}else{
			if(lastFragment!=null) transaction.hide(lastFragment);
			transaction.show(fragment).commit();
		}
		// Remembered so the next switch knows which fragment to hide.
		lastFragment = fragment;
		return fragment;
	}
	
	/**
	 * Matches the exact class only, so a subclass instance is not found, and the first match in
	 * the manager's list wins.
	 */
	private Fragment retrieveFromCache(Class<?> clz){
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		if (null != fragments) {
			for (Fragment fg : fragments) {
				if (null != fg && fg.getClass().equals(clz))
					return fg;
			}
		}
		return null;
	}
	
}
