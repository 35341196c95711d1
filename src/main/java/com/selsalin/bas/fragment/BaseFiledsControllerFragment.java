/*
 * Binds form input views to Model records, then collects, checks and resets their values. add tags
 * each view with its Model and, by xtype, attaches one shared click handler: date fields open a
 * date dialog, combobox fields start SpinnerActivity, and custom blocks start the Activity class
 * named in the Model. Picker results come back through onActivityResult and are written into the
 * Model of the field held in etTemp or vTemp. isVal checks the registered fields in the order they
 * were added, and getValues gathers each Model's name and value into one JSON object.
 */
package com.selsalin.bas.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.bas.activity.SpinnerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subclasses register their fields with add before the user touches them, because the click
 * handler, isVal, getValues and reset all find a field's Model through the view tag that add sets.
 */
public abstract class BaseFiledsControllerFragment extends BFragment {
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
     * combobox result from a custom-block result.
     */
    public static final int CODE_COMBOBOX = 1001;
    public static final int CODE_CUSTOM_BLOCK = 1003;
    /**
     * Values for Model.xtype; add and the click handler compare them exactly, so a view with an
     * unknown xtype gets no click handling.
     */
    public static final String COMBOBOX = "combox";
    public static final String DATE = "date";
    public static final String TEXT = "text";
    public static final String CUSTOM_BLOCK = "custom_block";


    /**
     * The last date or combobox field clicked; a combobox result is written into whichever field
     * this holds when the result arrives.
     */
    EditText etTemp;
    /**
     * The last custom block clicked; CODE_CUSTOM_BLOCK results are written into its Model.
     */
    View vTemp;
    private OnValueChangeListener listener;
    private OnValListener valListerner;
    /**
     * Registered views in order of add; isVal, getValues and reset walk them in this order.
     */
    private List<View> list = new ArrayList<View>();


    View.OnClickListener edittextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Model comes from the view tag, so a view that reaches this handler without going
            // through add would fail here.
            final Model m = (Model) v.getTag();

            if ("date".equals(m.xtype)) {
                etTemp = (EditText) v;
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on the stored day when rowVal parses as yyyy-MM-dd; an empty or
                // unparsable rowVal leaves it on the current day, and a parse failure is only
                // printed.
                try {
                    if(!ObjectUtil.isEmpty(m.rowVal))
                        calendar.setTime(DateUtil.s2d(m.rowVal, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // No date-set listener is given; the chosen day is read in the custom positive
                // button instead.
                final DatePickerDialog datePickerDialog = new DatePickerDialog($context, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etTemp.setError(null);
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        Date d = DateUtil.i2d(year, month, day);
                        // value keeps epoch milliseconds while rowVal keeps the display text, so
                        // getValues exports a number for date fields.
                        m.value = d.getTime();

                        m.rowVal = DateUtil.d2s(d, "yyyy-MM-dd");

                        etTemp.setText(m.rowVal);


                        // Only a confirmed date and a custom-block result notify the change
                        // listener; combobox picks and typed text do not.
                        if (listener != null) {
                            listener.onChange(v);
                        }
                    }
                });
                // Cancelling leaves both the Model and the shown text unchanged.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePickerDialog.dismiss();
                        datePickerDialog.cancel();
                    }
                });
                datePickerDialog.setTitle(m.tip);
                datePickerDialog.show();
            } else if ("combox".equals(m.xtype)) {
                etTemp = (EditText) v;
                etTemp.setError(null);
                Intent intent = new Intent();
                // SpinnerActivity receives the Model's typeCode and is expected to return a JSON
                // string under the extra named value.
                intent.putExtra("typeCode", m.typeCode);
                intent.setClass(getActivity(), SpinnerActivity.class);
                startActivityForResult(intent, CODE_COMBOBOX);

            } else if (CUSTOM_BLOCK.equals(m.xtype)) {
                vTemp = v;
                Intent intent = new Intent();
                // The Activity to open comes from the Model's cls, set by the four-argument
                // constructor; its result lands in Model.data.
                intent.setClass(getActivity(), m.cls);
                startActivityForResult(intent, CODE_CUSTOM_BLOCK);
            }
        }
    };

    /**
     * 添加输入框的值
     */
    public void add(View v, Model m) {
        // The tag is the only link between the view and its Model.
        v.setTag(m);
        if (DATE.equals(m.xtype) || COMBOBOX.equals(m.xtype)) {
            // Date and combobox views must be EditText because of the casts; focus is turned off
            // so a tap opens the picker instead of the keyboard.
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);
            v.setOnClickListener(edittextClick);
            ((EditText) v).setText(m.rowVal);

        } else if (CUSTOM_BLOCK.equals(m.xtype)) {

            v.setOnClickListener(edittextClick);

        } else if (TEXT.equals(m.xtype)) {
            ((EditText) v).setText(m.rowVal);


        }
        // Every view is listed whatever its xtype, so a view with an unknown type is still checked
        // and exported; adding the same view twice lists it twice.
        list.add(v);
    }

    /**
     * 判断是否通过
     */
    public boolean isVal() {
        // Text fields copy their current text into the Model first. Other kinds rely on a picker
        // or the constructor having set value. Fields marked allowBlank may stay empty. Checking
        // stops at the first blank, so onValueBlank fires at most once per call.
        boolean val = true;
        for (View v : list) {
            Model m = (Model) v.getTag();
            if (TEXT.equals(m.xtype)) {
                m.rowVal=((EditText) v).getText().toString();
                m.value=m.rowVal;
            }
            // Example: a required combobox that was never picked still has value null, so the loop
            // stops here and isVal returns false. A custom block counts as filled only if its
            // value was set in the constructor, since its result goes to data.
            if (m.allowBlank || !ObjectUtil.isEmpty(m.value))
                continue;
            if (valListerner != null)
                valListerner.onValueBlank(v);

            val = false;
            break;
        }
        return val;
    }

    /**
     * 得到对应的参数值
     */
    @Override
    public JSONObject getValues() {
        JSONObject values = new JSONObject();
        for (View v : list) {
            Model m = (Model) v.getTag();

            // Keys come from Model.name; two fields with the same name leave only the later
            // field's value, and Model.data is not exported.
            values.put(m.name, m.value);

        }
        return values;
    }

    /**
     * 初始化
     */
    public void reset() {
        // Only EditText views are cleared; custom blocks keep their value and data.
        for (View v : list) {
            Model m = (Model) v.getTag();
            if (v instanceof EditText) {
                m.rowVal = null;
                m.value = null;
                ((EditText) v).setText(m.rowVal);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the Model as it was.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == CODE_COMBOBOX) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Example: a returned JSON object with dict_id 7 stores 7 in value, and its
                    // dict_chn_name becomes rowVal and the field's text.
                    JSONObject json = JSON.parseObject(bundle.getString("value"));
                    Model m = (Model) etTemp.getTag();
                    m.value = json.get("dict_id");
                    m.rowVal = json.getString("dict_chn_name");
                    etTemp.setText(m.rowVal);
                }
            } else if (requestCode == CODE_CUSTOM_BLOCK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Model m = (Model) vTemp.getTag();
                    m.data = bundle.get("value");
                    if (listener != null)
                        listener.onChange(vTemp);
                }
            }
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener l) {
        this.listener = l;
    }

    public void setOnValListener(OnValListener l) {
        valListerner = l;
    }

    public interface OnValListener {
        public void onValueBlank(View view);
    }


    /**
     * 值变更监听器<br>
     * 当日期控件，自定义控件进行内容变更时触发。<br>
     */
    public interface OnValueChangeListener {
        public abstract void onChange(View view);
    }

    /**
     * Per-field state: rowVal is the text shown, value is what getValues exports and isVal checks,
     * and data holds a custom-block result. Being a non-static inner class, it can only be created
     * through an instance of the fragment.
     */
    public class Model {
        public boolean allowBlank = false;
        public String xtype, name, rowVal, tip, typeCode;
        public Object value, data;
        public Class<?> cls;

        public Model(String xtype, String name, Object value, String rowVal, String tip) {
            this.xtype = xtype;
            this.name = name;
            this.rowVal = rowVal;
            this.tip = tip;
            this.value = value;
        }
        /**
         * typeCode is what a combobox field passes to SpinnerActivity.
         */
        public Model(String xtype, String name, Object value, String rowVal, String tip,String typeCode) {
            this(xtype, name, value, rowVal, tip);
            this.typeCode=typeCode;
        }

        /**
         * Used for custom blocks: there is no display text or tip, and cls names the Activity to
         * open.
         */
        public Model(String xtype, String name, Object value, Class<?> cls) {
            this(xtype, name, value, null, null);
            this.cls = cls;
        }
    }

}
