/*
 * Binds an EditText to a Model that holds the field's value, its shown text (rowVal) and its
 * settings. The view carries the Model as its tag, which Form reads to get the field name.
 * Validation here copies the current text into both value and rowVal. setValue fires the setvalue
 * listener, while setRowValue fires nothing, and neither updates the view.
 */
package com.selsalin.bas.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitix.base.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

public class TextFiled implements IFiled {

	protected Context context;
	
	protected TextView v;
	protected Model model;

	/**
	 * Field settings and state, shared with the view through its tag; orignValue and orignRowVal
	 * are filled in by the TextFiled constructor.
	 */
	public static class Model {
		public boolean allowBlank = false;
		public Object value;
		public Class<?> cls;
		
		public Object data;
		public String typeCode;
		
		public FiledType xtype;
		public String name;
		public String rowVal;
		public String tip;
		public Object orignValue;
		public String orignRowVal;
		
		public Model(FiledType xtype, String name, Object value, String rowVal, String tip) {
			this.xtype = xtype;
			this.name = name;
			
			this.rowVal = rowVal;
			this.tip = tip;
			
			this.value = value;
		}
		public Model(FiledType xtype, String name, Object value,
				String rowVal, String tip, String typeCode) {
			this(xtype, name, value, rowVal, tip);
			this.typeCode = typeCode;
		}
		/**
		 * Leaves rowVal and tip null, so the view starts with empty text.
		 */
		public Model(FiledType xtype, String name, Object value, Class<?> cls) {
			this(xtype, name, value, null, null);
			this.cls = cls;
		}
	}

	public TextFiled(EditText v, Model model) {
		this.model = model;
		this.v = v;
		context = v.getContext();
		
		// Snapshot taken once, at construction; reset restores value and the shown text from it.
		this.model.orignValue = this.model.value;
		this.model.orignRowVal = this.model.rowVal;

		v.setTag(model);

		v.setText(model.rowVal);
	}

	@Override
	public boolean isValidate() {
		// Reads the Model from the tag, which the constructor set to this field's model.
		Model model = (Model) v.getTag();
		model.value = model.rowVal = v.getText().toString();
		boolean isVal = true;
		if(!model.allowBlank && ObjectUtil.isEmpty(model.value))
			isVal = false;
		
		return isVal;
	}

	@Override
	public Object getValue() { 
		return model.value;
	}

	@Override
	public Object getRowValue() {
		return model.rowVal;
	}
	
	@Override
	public Object getOriginalValue() {
		return model.orignValue;
	}

	@Override
	public void setValue(Object value) {
		model.value = value;
		fireListener(ListenerType.setvalue);
	}

	@Override
	public void setRowValue(Object rowValue) {
		// null stays null; any other object is stored as its toString(), e.g. 5 becomes "5".
		model.rowVal = rowValue == null ? null : rowValue.toString();
	}

	@Override
	public void reset() {
		model.value = model.orignValue;
		if(model.orignValue != null) {
			// Any type of original value (text, epoch millis, an id) gets back the text shown at
			// construction.
			model.rowVal = model.orignRowVal;
		} else {
			// With no original value the text is cleared, even if text was given at construction.
			model.rowVal = null;
		}
		v.setText(model.rowVal);
	}
	
	@Override
	public View getView() {
		return v;
	}
	
	/**
	 * Holds one listener per ListenerType; adding another under the same key replaces the earlier
	 * one.
	 */
	private Map<ListenerType, OnListener> maps = new HashMap<ListenerType, OnListener>();
	@Override
	public void addListener(ListenerType key, OnListener listener) {
		maps.put(key, listener);
	}
	@Override
	public void fireListener(ListenerType key) {
		OnListener l = maps.get(key);
		if(l != null) l.fireListener();
	}
}
