/*
 * Loading dialog whose content view is inflated lazily by init. Every text setter and show call
 * init first, so tvContent exists before it is used. A click anywhere on the content closes the
 * dialog unless setCancelable(false) was called, and show puts in default text when none has been
 * set.
 */
package com.renvitix.ad.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	private View view;
	private TextView tvContent;
	private boolean cancelable = true;
	private CharSequence text;
	/**
	 * Read while fields are initialised, after super() and before the constructor body; reused for
	 * the animation and for positioning in show(int, int).
	 */
	private Window w = this.getWindow();

	public LoadingDialog(Context context) {
		super(context, R.style.WidgetLoadingDialog);
		w.setWindowAnimations(R.style.widget_loading_dialog_animstyle);// 设置窗口弹出动画(参数：动画样式，进入动画为alpha_widget_loading_dialog_in)
	}

	private void init() {
		// The null check makes init run its work only once, so the view is inflated and set a
		// single time.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.widget_loading_dialog, null);
			this.setContentView(view);
			view.setOnClickListener(viewClick);
			tvContent = (TextView) view.findViewById(R.id.loading_dialog_content);
		}
	}

	private View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cancelable) {
				LoadingDialog.this.dismiss();
			}
		}
	};

	@Override
	public void setCancelable(boolean flag) {
		// Kept here because the content click handler checks it, as well as being passed on to
		// Dialog.
		cancelable = flag;
		super.setCancelable(flag);
	}

	public void setText(CharSequence text) {
		init();
		this.text = text;
		tvContent.setText(text);
	}

	public void setText(int resid) {
		init();
		tvContent.setText(resid);
		// Reads back the resolved text, so getText returns the string rather than the resource id.
		text = tvContent.getText();
	}

	public CharSequence getText() {
		return text;
	}

	@Override
	public void show() {
		init();
		if (this.text == null) {
			setText(text = getContext().getResources().getString(R.string.please_later));
		}
		super.show();
	}

	public void show(int x, int y) {
		WindowManager.LayoutParams wl = w.getAttributes();
		// x and y are window offsets, and what they mean depends on the window gravity.
		wl.x = x;
		wl.y = y;
		w.setAttributes(wl);
		this.show();
	}
}
