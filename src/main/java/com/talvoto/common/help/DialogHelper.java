/*
 * Builds and shows an AlertDialog in one call. The two-listener overload delegates to the
 * six-argument one with touch true, so that dialog is cancelable and shows only the positive
 * button. The array overload always shows both buttons, taking text and listener from the first
 * two rows. Any missing listener falls back to the static sure or cancel listener at the end of
 * the class, and both of those only dismiss the dialog.
 */
package com.talvoto.common.help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

//对话框助手类
public class DialogHelper {
	
	/**
	 * 对话框提示
	 * 
	 * @param context 直接作为AlertDialog构造方法的第一个参数
	 * @param title 对话框的标题
	 * @param reasonMsg 对话框的正文信息
	 * @param sure 对话框的确定按钮对应的确定事件
	 * @param cancel 对话框的取消按钮对应的取消事件
	 */
	public static void show(Context context, String title, String reasonMsg, OnClickListener sure, OnClickListener cancel) {
		// With touch true no negative button is added, so the cancel argument has no effect
		// through this overload.
		show(context, title, reasonMsg, sure, cancel, true);
	}

	/**
	 * 对话框提示
	 * 
	 * @param context 直接作为AlertDialog构造方法的第一个参数
	 * @param title 对话框的标题,title为null时,将提示语“提示”作为对话框的标题
	 * @param reasonMsg 对话框的正文信息
	 * @param sure 对话框的确定按钮对应的确定事件,为null时点击后关闭对话框
	 * @param cancel 对话框的取消按钮对应的取消事件,仅在对话框不可取消且不为null时显示取消按钮
	 * @param touch true 对话框可取消;false 对话框不可取消
	 */
	public static void show(Context context, String title, String reasonMsg, OnClickListener sure, OnClickListener cancel, boolean touch) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(reasonMsg);
		builder.setTitle(title == null ? "提示" : title);
		builder.setPositiveButton("确认", sure == null ? DialogHelper.sure : sure);
		if (!touch && cancel != null) // 可取消时，没有取消按钮
		builder.setNegativeButton("取消", cancel == null ? DialogHelper.cancel : cancel);
		AlertDialog ad = builder.create();
		// With touch false the dialog cannot be closed by cancelling, so its buttons are the only
		// way to close it.
		ad.setCancelable(touch);
		ad.show();
	}

	/**
	 * 对话框提示
	 * 
	 * @param context
	 * @param title 对话框的标题,title为null时,将提示语“提示”作为对话框的标题
	 * @param reasonMsg
	 * @param buttons 
	 * Object[i][0] 肯定是String类型，即对话框的相应按钮上显示的文本;
	 * object[i][1] 肯定是DialogInterface.OnClickListener类型，即点击事件;意味着缺省数组中的文本和事件
	 */
	public static void show(Context context, String title, String reasonMsg, Object[][] buttons) {
		String sure = null;
		String cancel = null;
		OnClickListener sureCl = null;
		OnClickListener cancelCl = null;

		// Row 0 sets the positive button and row 1 the negative one. Rows after index 1 are
		// ignored. A null or short row keeps the defaults, and elements of the wrong type throw
		// ClassCastException.
		if (buttons != null) {
			if (buttons.length > 0) {
				Object[] c = buttons[0];
				if (c != null) {
					if (c.length > 0)
						sure = (String) c[0];
					if (c.length > 1)
						sureCl = (OnClickListener) c[1];
				}
			}
			if (buttons.length > 1) {
				Object[] c = buttons[1];
				if (c != null) {
					if (c.length > 0)
						cancel = (String) c[0];
					if (c.length > 1)
						cancelCl = (OnClickListener) c[1];
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(reasonMsg);
		builder.setTitle(title == null ? "提示" : title);
		// For example, buttons {{"OK", l}} give a positive "OK" button calling l and a negative
		// "取消" button that only dismisses.
		builder.setPositiveButton(sure == null ? "确认" : sure, sureCl == null ? DialogHelper.sure : sureCl);
		builder.setNegativeButton(cancel == null ? "取消" : cancel, cancelCl == null ? DialogHelper.cancel
				: cancelCl);
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * 默认的确定事件：关闭对话框
	 */
	private static OnClickListener sure = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * 默认的取消事件：关闭对话框
	 */
	private static OnClickListener cancel = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

}
