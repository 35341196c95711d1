/*
 * Shows toasts through a custom inflated layout, centered on screen, instead of the default toast
 * view.
 */
package com.selsalin.iEmployee.base.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalin.iEmployee.sign.R;

@SuppressLint("InflateParams")
public class ToastHelper {

    /**
     * 消息提示
     * @param context
     * @param str
     */
    public static void show(Context context, CharSequence str) {
        // Defaults to the short duration.
        show(context, str, Toast.LENGTH_SHORT);
    }

    /**
     * 消息提示
     * @param context
     * @param str
     * @param duration
     */
    public static void show(Context context, CharSequence str, int duration) {
        // The layout is inflated fresh for each call, so every toast gets its own view.
        View layout = View.inflate(context, R.layout.widget_toast_4sign, null);
        TextView tv = (TextView) layout.findViewById(R.id.widget_toast_textview);
        tv.setText(str);
        Toast toast = new Toast(context);
        // Gravity CENTER with zero offsets puts the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
