package com.talvoto.common.help;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

//动画助手类
public class AnimationHelper {

	/**
	 * 闪烁动画
	 * 
	 * @param duration 片段时间
	 * @return 闪烁动画
	 */
	public static Animation twinkle(long duration) {
		// Fades from opaque to transparent over duration, then REVERSE plays it back. It repeats
		// until cancelled.
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);// You can manage the blinking time with this parameter
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());// 匀速
		return animation;
	}
}
