/*
 * Shows alert dialogs whose message text gets clickable links. The short entry points pack their
 * buttons into an Object[][] of {text, listener} rows, row 0 for the positive and row 1 for the
 * negative button, and hand it to the five-argument show, which builds and shows the dialog. A
 * missing listener falls back to a shared listener that only dismisses.
 */
package com.renvitix.ad.base.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class DialogHelper {
	
	
	/**
	 * Shared fallback for the negative button; it only closes the dialog.
	 */
	private static OnClickListener cancel = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Shared fallback for the positive button; it only closes the dialog.
	 */
	private static OnClickListener sure = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Passes only row 0 with allowblank true, so the dialog gets a single confirm button.
	 */
	public static void alert(Context context,String title,String message,OnClickListener sure){
		title = title==null?"提示":title;
		show(context,title, message,new Object[][]{{"确认",sure==null?DialogHelper.sure:sure}},true);
	}
	
	public static void show(Context context,String title,String message,OnClickListener sure,OnClickListener cancel){
		title = title==null?"提示":title;
		show(context,title, message,new Object[][]{{"确认",sure==null?DialogHelper.sure:sure},{"取消",cancel==null?DialogHelper.cancel:cancel}},true);
	}
	
	/**
	 * allowblank false means both buttons always appear, with default texts where rows or entries
	 * are missing.
	 */
	public static void show(Context context,String title,String message,Object[][] objects){
		show(context, title, message, objects,false);
	}
	
	/**
	 * With allowblank true, a button is added only when its row gives a text; with false, both
	 * buttons are added and null texts or listeners get defaults.
	 */
	public static void show(Context context,String title,String message,Object[][] objects,boolean allowblank){
		OnClickListener  sure = null;
		OnClickListener  cancel = null;
		String sureText = null;
		String cancelText = null;
		if(objects!=null){
			if(objects.length>0){
				Object[] obj = objects[0];
						if(obj!=null){
					if(obj.length>0){
								// The entries are cast, so a row whose first entry is not a String
								// or whose second is not an OnClickListener throws
								// ClassCastException.
								sureText=(String) obj[0];
							}
					if(obj.length>1){
								sure = (OnClickListener) obj[1];
							}
						}
					}
			if(objects.length>1){
				Object[] obj = objects[1];
						if(obj!=null){
					if(obj.length>0){
								cancelText=(String) obj[0];
							}
					if(obj.length>1){
								cancel=(OnClickListener) obj[1];
							}
						}
					}
				}
				
				// 新建一个SpannableString对象
		SpannableString stMyWeb = new SpannableString(message);
		// Adds link spans for every pattern Linkify.ALL covers, such as web addresses, e-mail
		// addresses and phone numbers.
		Linkify.addLinks(stMyWeb, Linkify.ALL);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(stMyWeb);
		// Null titles get the default title here too, since callers of the four-argument show pass
		// the title unchanged.
		builder.setTitle((null == title) ? "提示" : title);

		if(allowblank){
			if(sureText!=null){
				builder.setPositiveButton(sureText, (null == sure) ? DialogHelper.sure : sure);
			}
			if(cancelText!=null){
				builder.setNegativeButton(cancelText, (null == cancel) ? DialogHelper.cancel : cancel);
			}
		}else{
			sureText = (null == sureText) ? "确认" : sureText;
			sure = (null == sure) ? DialogHelper.sure : sure;
			builder.setPositiveButton(sureText, sure);
			cancelText = (null == cancelText) ? "取消" : cancelText;
			cancel = (null == cancel) ? DialogHelper.cancel : cancel;
			builder.setNegativeButton(cancelText, cancel);
		}

		AlertDialog ad = builder.create();
		ad.show();

		// 如果不加 ad.show() 语句 是 findViewById(). 返回的就是 空 ，需要写在 ad.show()之后
		if (ad.findViewById(android.R.id.message) != null) {
			TextView tvMs = (TextView) ad.findViewById(android.R.id.message);
			tvMs.setMovementMethod(LinkMovementMethod.getInstance()); // 设置超链接可以点击
		}
	}
}
