/*
 * Builds a title bar into a container view and wraps its back view, title and right-hand action
 * view. newInstance must run before any other method, since only it fills the view fields. Callers
 * reach the back and action views through the getters to change listeners or visibility.
 */
package com.renvitix.ad.base.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitix.ad.base.R;

/**
 * 自定义标题栏：返回、标题、右侧操作按钮
 *
 * The bar is inflated into the container view (R.id.custom_actionbar_container). The back view
 * finishes the activity unless a caller sets its own listener.
 */
public class TbarViewHelper {

	public interface OnHandlerClickListener {
		void onClick(View handlerView);
	}

	private View tbarView;

	private View backView;

	private TextView tvTitle;

	private TextView tvHandler;

	private String title;

	public static TbarViewHelper newInstance(final Activity activity, View container) {
		TbarViewHelper helper = new TbarViewHelper();
		// The container must be a ViewGroup; anything else throws ClassCastException, and a null
		// container fails at addView.
		ViewGroup group = (ViewGroup) container;
		// Inflating with attachToRoot false and then adding keeps the container's layout params
		// while returning the bar's own root.
		helper.tbarView = LayoutInflater.from(activity).inflate(R.layout.base_module_tbarview, group, false);
		group.addView(helper.tbarView);
		helper.backView = helper.tbarView.findViewById(R.id.base_module_tbar_back);
		helper.tvTitle = (TextView) helper.tbarView.findViewById(R.id.base_module_tbar_title);
		helper.tvHandler = (TextView) helper.tbarView.findViewById(R.id.base_module_tbar_handler);
		helper.backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaced when a caller sets another listener on getBackView.
				activity.finish();
			}
		});
		return helper;
	}

	/**
	 * @return the title set on the bar, or null when none has been set
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Kept so getTitle returns the text as given, not the TextView's CharSequence.
		this.title = title;
		tvTitle.setText(title);
	}

	public void hideBackView() {
		backView.setVisibility(View.GONE);
	}

	public void setBackground(Drawable drawable) {
		// setBackgroundDrawable is the older name of setBackground and still works on later API
		// levels.
		tbarView.setBackgroundDrawable(drawable);
	}

	public View getBackView() {
		return backView;
	}

	/**
	 * @return the right-hand action view, a TextView
	 */
	public View getHandlerView() {
		return tvHandler;
	}

	public void setOnClickListener(final OnHandlerClickListener listener) {
		tvHandler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so passing null fails only on the first
				// click.
				listener.onClick(v);
			}
		});
	}
}
