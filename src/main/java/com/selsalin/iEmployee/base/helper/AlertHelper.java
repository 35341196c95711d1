/*
 * Shows a confirm/cancel dialog with a custom layout. The buttons are configured by an array of
 * rows: the first row sets the confirm button and the second sets the cancel button. Each row
 * holds either one element, which is a label or a listener, or two elements, which are a label
 * slot and a listener. Either button runs its optional callback first and then always dismisses
 * the dialog. The title argument is accepted, but the code only fills the message view.
 */
package com.selsalin.iEmployee.base.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selsalin.iEmployee.sign.R;

public class AlertHelper {

    /**
     * 自定义对话框
     * @param context
     * @param title
     * @param msg
     * @param sureClick 确定点击事件
     */
    public static void showDc(Context context, String title, String msg, android.view.View.OnClickListener sureClick) {
        // Passes one two-element row, so only the listener is taken and the confirm label keeps
        // its default text. The cancel button keeps its default label and has no callback.
        showDC(context, title, msg, new Object[][] { new Object[]{ null, sureClick } });
    }

    /**
     * 自定义对话框
     * @param context
     * @param title
     * @param msg
     * @param btnsAndClis [ 按钮文本, 点击事件 ]
     * [
     *  [ 确定按钮文本（没有clild必写点击事件）, 点击事件 ],
     *  [ 取消按钮文本（没有clild必写点击事件）, 点击事件 ],
     * ]
     */
    public static void showDC(final Context context, String title, String msg, Object btnsAndClis[][]) {

        // The dialog is shown before its window content is replaced, because the platform alert
        // installs its own layout when it is first shown.
        final AlertDialog mDialog = new AlertDialog.Builder(context).create();
        mDialog.show();
        Window win = mDialog.getWindow();
        win.setContentView(R.layout.widget_alert_custom);
        
        // 按钮提示文本
        String sure = context.getResources().getString(R.string.sure);
        // These default labels stay in place unless a one-element row supplies a String.
        String cancel  = context.getResources().getString(R.string.cancel);

        View.OnClickListener _sureClick = null,
            _cancelClick = null;

        Object obj[];

        if(btnsAndClis != null) {
            if(btnsAndClis.length >= 1) {
                obj = btnsAndClis[0]; // 默认认为是左侧 确定按钮
                if(obj != null) {
                    // A one-element row is checked by type. A String replaces the label, a
                    // listener becomes the callback, and any other value is ignored.
                    if (obj.length == 1) { //  只有一个的时候定义，不是文本就是点击事件
                        if (obj[0] != null && obj[0] instanceof String) {
                            sure = (String) obj[0];
                        } else if (obj[0] != null && obj[0] instanceof View.OnClickListener) {
                            _sureClick = (View.OnClickListener) obj[0];
                        }
                    }if (obj.length == 2) {
                        _sureClick = (View.OnClickListener) obj[1];
                    }
                }
            } if(btnsAndClis.length == 2) {
                obj = btnsAndClis[1]; // 这里的取消按钮（第二个）
                if(obj != null) {
                    if (obj.length == 1) {
                        if (obj[0] != null && obj[0] instanceof String) {
                            cancel = (String) obj[0];
                        } else if (obj[0] != null && obj[0] instanceof View.OnClickListener) {
                            _cancelClick = (View.OnClickListener) obj[0];
                        }
                    }if (obj.length == 2) {
                        _cancelClick = (View.OnClickListener) obj[1];
                    }
                }
            }
        }

        // 显示
        TextView tvContent = (TextView) win.findViewById(R.id.alert_custom_content);
        Button bSure = (Button) win.findViewById(R.id.alert_custom_sure);
        Button bCancel = (Button) win.findViewById(R.id.alert_custom_cancel);

        bSure.setText(sure);
        bCancel.setText(cancel);

        tvContent.setText(msg);

        // Final copies let the anonymous listeners below capture the chosen callbacks.
        final View.OnClickListener __sureClick = _sureClick,
            __cancelClick = _cancelClick;


        bSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the button then only closes the dialog.
                if(__sureClick != null) __sureClick.onClick(v);
                mDialog.dismiss();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(__cancelClick != null) __cancelClick.onClick(v);
                mDialog.dismiss();
            }
        });
    }
}
