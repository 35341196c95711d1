/*
 * Groups registered fields so they can be validated, read and reset together. Registering attaches
 * listeners to each field that forward value changes and validation failures to the form's single
 * change and validation listeners. Those can be set before or after registration, since they are
 * read only when fired.
 */
package com.selsalin.bas.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form {
	
	List<IFiled> fileds = new ArrayList<IFiled>();
	
	public void register(final IFiled filed) {
		this.fileds.add(filed);
		filed.addListener(ListenerType.setvalue, new OnListener() {
			@Override
			public void fireListener() {
				if(listener != null)
					listener.onChange(filed);
			}
		});
		filed.addListener(ListenerType.blankvalue, new OnListener() {
			@Override
			public void fireListener() {
				if(valListerner != null)
					valListerner.onVal(filed);
			}
		});
	}
	public boolean isValidate() {
		boolean val = true;
		// Stops at the first invalid field in registration order and notifies only that one; an
		// empty form is valid.
		for (IFiled iFiled : fileds) {
			val = iFiled.isValidate();
			if(!val) {
				iFiled.fireListener(ListenerType.blankvalue);
				break;
			}
		}
		
		return val;
	}
	
	public Map<String, Object> getValues() {
		Map<String, Object> values = new HashMap<String, Object>();
		for (IFiled iFiled : fileds) {
			// Each field's view must carry a TextFiled.Model tag; fields sharing a name overwrite
			// each other, and the one registered later wins.
			values.put(((TextFiled.Model)iFiled.getView().getTag()).name, iFiled.getValue());
		}
		return values;
	}
	
	public void reset() {
		for (IFiled iFiled : fileds) {
			iFiled.reset();
		}
	}
	
	public interface OnValueChangeListener {
		void onChange(IFiled origin);
	}
	
	public interface OnValListener {
		void onVal(IFiled origin);
	}
	
	private OnValueChangeListener listener;
	private OnValListener valListerner;
	
	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener; 
	}
	
	public void setOnValListener(OnValListener valListerner) {
		this.valListerner = valListerner; 
	}
	
	
}
