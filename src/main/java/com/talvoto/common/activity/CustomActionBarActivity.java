/*
 * Builds a custom action bar from bundle extras during onBeforeDo: it reads "__bgcolor_" and
 * "__backtip_", sets the layout chosen through onCreateCustomActionBar, colours it, and binds the
 * title text and a home icon whose click calls onBackPressed. doAfterInit then tints the status
 * bar with the same colour, and startActivity forwards that colour to the next screen.
 */
package com.talvoto.common.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoto.common.R;
import com.talvoto.common.constant.ActivityConstant;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.util.ObjectUtil;

/**
 * This is custom action bar class. <br>
 * If you had a special design of action bar,you could set your design settings
 * to them.
 */
public class CustomActionBarActivity extends BActionBarActivity {

	private View actionBarView;

	protected Integer customActionBarResId = null;

	private TextView tvTitle;

	private ImageView ivIcon;

	protected String $bgColor;

	protected String $backTip;

	/**
	 * Protected and reassignable, so a subclass can replace it before onBeforeDo attaches it to
	 * the home icon.
	 */
	protected View.OnClickListener ivIconClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onBeforeDo() {
		super.onBeforeDo();

		// extras bg color
		$bgColor = $bundle.getString("__bgcolor_");

		// extras tip when back
		$backTip = $bundle.getString("__backtip_");

		if ($actionBar != null) {
			// default action bar settings
			customActionBarResId = R.layout.default_actionbar_custom;

			// Subclasses receive this option preset to the default layout; they may change its
			// resId, or return false to leave the stock bar.
			CustomActionBarOption cabo = new CustomActionBarOption();
			cabo.setResId(customActionBarResId);

			// when use custom layout,the option must be set
			$actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			// if set custom layout resId
			if (onCreateCustomActionBar(cabo)) {
				customActionBarResId = cabo.getResId();

				$actionBar.setCustomView(customActionBarResId);

				actionBarView = $actionBar.getCustomView();
				// Color.parseColor throws IllegalArgumentException for a string such as "red1",
				// while "#3366FF" parses; View.setBackground needs API 16, hence the version
				// split.
				if (!ObjectUtil.isEmpty($bgColor)) {
					int version = DeviceHelper.getSdkVersion();

					if (version >= Build.VERSION_CODES.JELLY_BEAN) {
						getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor($bgColor)));

						actionBarView.setBackground(new ColorDrawable(Color.parseColor($bgColor)));
					} else {
						actionBarView.setBackgroundColor(Color.parseColor($bgColor));
					}
				}
				actionBarView.setAlpha(ActivityConstant.VALUE_BG_ALPHA);

				tvTitle = (TextView) actionBarView.findViewById(R.id.title);
				ivIcon = (ImageView) actionBarView.findViewById(R.id.home);

				if (tvTitle != null) {
					tvTitle.setText($title);
				}

				if (ivIcon != null) {
					ivIcon.setOnClickListener(ivIconClick);
				}

				// Copies the custom view's background onto the bar, so without a colour extra the
				// layout's own background shows.
				$actionBar.setBackgroundDrawable(actionBarView.getBackground());
			}
		}
	}

	/**
	 * Has effect only after onBeforeDo found R.id.home; INVISIBLE keeps the icon's space so the
	 * title does not shift.
	 */
	protected void setDisplayHomeAsUpEnabled(boolean visiable) {
		if (ivIcon != null) {
			ivIcon.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setTitle(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		return cabo.getResId() != null;
	}

	/**
	 * start activity with default settings
	 */
	protected void startActivity(Class<?> cls, String title, OnIntentListener listener) {
		// Passes this screen's colour on so the next bar matches; an empty title is left unset.
		ActivityHelperOpt opt = new ActivityHelperOpt();
		opt.setBgColor($bgColor);

		if (!ObjectUtil.isEmpty(title)) {
			opt.setTitle(title);
		}

		ActivityHelper.startActivity($context, cls, listener, opt);
	}

	protected View getActionBarView() {
		return actionBarView;
	}

	@Override
	protected void doAfterInit() {
		if (!ObjectUtil.isEmpty($bgColor)) {
			getSystemBarTint().setStatusBarTintColor(Color.parseColor($bgColor));
		}
	}
}
