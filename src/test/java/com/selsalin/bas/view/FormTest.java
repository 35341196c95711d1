/*
 * Unit-tests Form with three fields bound to plain EditTexts: a text field, a date field and a
 * combox field. Fields are registered in order, and validation walks that order, reporting only
 * the first blank field to the validation listener each time. Changes made through the date picker
 * or setValue reach the value-change listener, getValues maps each field's name to its value, and
 * reset restores each field to the value and text it was built with.
 */
package com.selsalin.bas.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric alone with a bare Activity, without the app's test server.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	@Test
	public void formValidatesInOrderReturnsValuesFiresListenersAndResets() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText etText = new EditText(activity), etDate = new EditText(activity), etCombox = new EditText(activity);
		// The third and fourth model arguments are the starting value and shown text, so
		// registering fills the field with its preset text.
		TextFiled text = new TextFiled(etText, new TextFiled.Model(FiledType.text, "reasonDesc", "原因", "原因", null));
		DateFiled date = new DateFiled(etDate, new TextFiled.Model(FiledType.date, "demissionDate", null, null, "期望离职时间"));
		ComboxFiled combox = new ComboxFiled(etCombox, new TextFiled.Model(FiledType.combox, "demissionReason", null, null, null, "ZD_Demission"));
		Form form = new Form();
		final List<IFiled> changed = new ArrayList<IFiled>(), blank = new ArrayList<IFiled>();
		form.setOnValueChangeListener(changed::add);
		form.setOnValListener(blank::add);
		form.register(text);
		form.register(date);
		form.register(combox);
		assertEquals("原因", etText.getText().toString());
		// The combox field is made unfocusable, so its value can only come from setValue.
		assertFalse(etCombox.isFocusable());

		// the first blank field fails and only it is reported; typed text is what counts
		etText.setText("");
		// The preset text was erased, so the text field is now the first blank one.
		assertFalse(form.isValidate());
		etText.setText("另有发展");
		assertFalse(form.isValidate());
		// Each failed check added one entry: first the text field, then, once that was filled, the
		// date field.
		assertEquals(2, blank.size());
		assertTrue(blank.get(0) == text && blank.get(1) == date);

		// the date picker sets millis, shows yyyy-MM-dd and reports the change
		etDate.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(2027, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2027-01-15", etDate.getText().toString());
		// The date now has a value, so the combox field is the one reported.
		assertFalse(form.isValidate());
		assertTrue(blank.get(2) == combox);
		combox.setValue(3);
		// The text field's setText is not in the list, so typing does not fire the change
		// listener; only the picker and setValue do.
		assertTrue(changed.get(0) == date && changed.get(1) == combox);
		assertTrue(form.isValidate());

		Map<String, Object> values = form.getValues();
		assertEquals("另有发展", values.get("reasonDesc"));
		// The date value is a millisecond time, formatted here back to the picked day.
		assertEquals("2027-01-15", new SimpleDateFormat("yyyy-MM-dd").format(values.get("demissionDate")));
		assertEquals(3, values.get("demissionReason"));

		// reset gives back the values the fields were built with
		EditText etPreset = new EditText(activity);
		// A date field built with both a millis value and its shown text, to check that reset
		// restores both.
		form.register(new DateFiled(etPreset, new TextFiled.Model(FiledType.date, "entryDate", 1800000000000L, "2027-01-15", null)));
		form.reset();
		assertEquals("2027-01-15", etPreset.getText().toString());
		assertEquals(1800000000000L, form.getValues().get("entryDate"));
		assertEquals("原因", etText.getText().toString());
		// Fields built with no value come back empty or null after reset.
		assertEquals("", etDate.getText().toString());
		assertEquals(null, form.getValues().get("demissionReason"));
	}
}
