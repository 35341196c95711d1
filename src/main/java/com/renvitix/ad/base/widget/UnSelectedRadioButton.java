/*
 * RadioButton subclass that keeps the three standard view constructors and holds a reference set
 * through registerInstance. toggle only calls RadioButton's version, so checking behaves the same
 * as in RadioButton.
 */
package com.renvitix.ad.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class UnSelectedRadioButton extends RadioButton {

	UnSelectedRadioButton radiobutton = null;

	public UnSelectedRadioButton(Context context) {
		super(context);
	}

	public UnSelectedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnSelectedRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void registerInstance(UnSelectedRadioButton radiobutton) {
		this.radiobutton = radiobutton;
	}

	@Override
	public void toggle() {
		super.toggle();
	}

}
