/*
 * Dialog with photograph, gallery and dismiss buttons, built entirely in the constructor through
 * init. init inflates the layout, makes the window full width and moves it down by the display
 * height, then finds the buttons and attaches one shared click handler. That handler runs the
 * caller's photograph or gallery listener, if one is set, and then always dismisses the dialog.
 */
package com.renvitix.ad.base.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 模型 ： 1、拍照 2、相册 3、取消
 * 
 */
public class UploadDialog extends Dialog {

	Button photograph;
	Button gallery;
	Button dismiss;
	private Context context;
	private View view;

	public UploadDialog(Context context) {
		this(context, -1);
	}

	public UploadDialog(Context context, int theme) {
		super(context, R.style.transparentFrameWindowStyle);
		this.context = context;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.widget_base_photo_choose_dialog, null);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Moves the window down by the full display height in pixels; where it actually lands
		// depends on the gravity from the style.
		wl.y = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		onWindowAttributesChanged(wl);
		setCanceledOnTouchOutside(true);
		doViews();
		doListeners();
	}

	/**
	 * Must run before doListeners, which uses these fields.
	 */
	private void doViews() {
		gallery = (Button) view.findViewById(R.id.photo_choose_dialog_gallery);
		photograph = (Button) view.findViewById(R.id.photo_choose_dialog_photograph);
		dismiss = (Button) view.findViewById(R.id.photo_choose_dialog_dismiss);
	}


	private void doListeners() {
		gallery.setOnClickListener(defaultClick);
		photograph.setOnClickListener(defaultClick);
		dismiss.setOnClickListener(defaultClick);
	}

	View.OnClickListener defaultClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == photograph) {
				if (photographClick != null) {
					photographClick.onClick(v);
				}
			} else if (v == gallery) {
				if (galleryClick != null) {
					galleryClick.onClick(v);
				}
			}
			// Dismiss runs after the listener for every button, including the dismiss button, so a
			// listener runs while the dialog is still showing.
			UploadDialog.this.dismiss();
		}
	};

	public Button getGallery() {
		return gallery;
	}


	public Button getPhotograph() {
		return photograph;
	}

	/**
	 * Must be set before the click to receive it; while it is null, the gallery button only closes
	 * the dialog.
	 */
	View.OnClickListener galleryClick;

	public void setGalleryClick(View.OnClickListener galleryClick) {
		this.galleryClick = galleryClick;
	}

	View.OnClickListener photographClick;

	public void setPhotographClick(View.OnClickListener photographClick) {
		this.photographClick = photographClick;
	}

}
