/*
 * Static view utilities with no shared state: id generation, margins, a press-dim touch listener,
 * focus blocking, dp-to-pixel conversion, and fade animations that also set visibility.
 */
package com.talvoto.common.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;

/**
 * View utilities. Sizes are in pixels unless named dp.
 */
public class ViewHelper {

	/**
	 * A view id unused by aapt ids and by the framework's own generated ids.
	 */
	public static int generateViewId() {
		// View.generateViewId exists from API 17, so callers need that level.
		return View.generateViewId();
	}

	/**
	 * The view must already be in its parent, so it has margin layout params.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Other or missing params, as on a view not yet added, leave the margins unchanged.
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins(l, t, r, b);
			v.setLayoutParams(lp);
		}
	}

	public static void setMargins(View v, int margin) {
		setMargins(v, margin, margin, margin, margin);
	}

	/**
	 * Dims the view while it is pressed.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static void setTouchEvent(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					view.setAlpha(0.6f);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					view.setAlpha(1f);
				}
				// Returning false leaves the event to the view, so clicks and long clicks still
				// fire.
				return false;
			}
		});
	}

	/**
	 * The fields take no focus (so no keyboard); a tap still reaches their click listener.
	 */
	public static void prohibitionFocus(EditText... ets) {
		for (EditText et : ets) {
			et.setFocusable(false);
		}
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, plus 0.5 is 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void fadeIn(View v, long duration) {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(duration);
		v.startAnimation(anim);
		// Made visible at once so the fade from 0 to 1 is seen.
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * The view is gone once it has faded out.
	 */
	public static void fadeOut(final View v, long duration) {
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(duration);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Set to GONE only after the animation ends, so the view stays drawn while it
				// fades.
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(anim);
	}
}
