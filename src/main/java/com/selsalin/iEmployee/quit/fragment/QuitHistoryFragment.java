/*
 * Shows the resignation history as four status sections, keyed "2", "1", "5" and "4". Each section
 * is a permanently open ContractionLayout whose content is a QuitInfomationFragment that receives
 * the key in __key_. A static map links those keys to listeners, so QuitApplyFragment can notify a
 * section after a save or submit through sendBroadcast. The map is emptied when this fragment is
 * destroyed.
 */
package com.selsalin.iEmployee.quit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.widget.ContractionLayout;
import com.selsalin.R;

import java.util.HashMap;
import java.util.Map;

public class QuitHistoryFragment extends BFragment
{
	/**
	 * Static, so it is shared across all instances; each key holds one listener, and a later
	 * addBroadcast with the same key replaces the earlier one.
	 */
	private static Map<String,CustomBroadcast> map =new HashMap<String,CustomBroadcast>();
	
	LinearLayout container;
	
	public static void addBroadcast(String key,CustomBroadcast cast)
	{
		map.put(key, cast);
	}
	
	public static void sendBroadcast(String key)
	{
		// Keys with no registered listener are ignored silently.
		if(map.containsKey(key))
			map.get(key).onSend(key);
	}
	
	public static void delBroadcast(String key)
	{
		map.remove(key);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_quit_history, container, false);
	}
	
	@Override
	protected void doView()
	{
		super.doView();
		container =(LinearLayout)getView().findViewById(R.id.fragment_quit_history);
	}
	
	@Override
	protected void doListener()
	{
		super.doListener();
	}
	
	@Override
	protected void doHandler()
	{
		super.doHandler();
		
		// Keys "2" and "1" match the processStatus values QuitApplyFragment sends, and "4" is the
		// key that enables apply-again in the detail view.
		Model[] models = new Model[]
		{
					new Model("2","进行中"),
					new Model("1","未提交的申请"),
					new Model("5","已批准"),
					new Model("4","未批准")
			
		};
		
		int len = models.length;
		for(int i=0;i<len;i++)
		{
			Model model = models[i];
			
			ContractionLayout cl = new ContractionLayout($context);
			cl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			cl.setText(model.title);
			cl.setTag(model);
			cl.setOnInitFragmentListener(clInitFragment);
			cl.setDrawableDefault(null);
			cl.setDrawableOpen(null);
			// Sections cannot be collapsed and have no open or closed drawables; forbidHideBottom
			// is called for every section except the last.
			cl.forbidContraction();
			
			if(i !=len -1)
				cl.forbidHideBottom();
			
			container.addView(cl);
			
			// Each section is opened right after being added to the container.
			cl.open();
			
		}
		
	}
	
	ContractionLayout.OnInitFragmentListener clInitFragment = new ContractionLayout.OnInitFragmentListener()
	{
		
		@Override
		public Fragment getFragment(ContractionLayout cl)
		{
			// Each section builds its own QuitInfomationFragment, carrying the section's key in
			// the "__key_" argument.
			Fragment fragment = new QuitInfomationFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("__key_", ((Model)cl.getTag()).key);
			fragment.setArguments(bundle);
			
			return fragment;
		}
	};
	
	class Model
	{
		public Model(String key,String title)
		{
			this.key =key;
			this.title =title;
		}
		
		String key =null;
		String title =null;
	}
	
	public interface CustomBroadcast
	{
		public void onSend(String key);
	}
	
	@Override
	public void onDestroy()
	{
		// Clearing the static map also drops listeners added by any other instance, so later
		// broadcasts do nothing until listeners register again.
		map.clear();
		super.onDestroy();
	}
}
