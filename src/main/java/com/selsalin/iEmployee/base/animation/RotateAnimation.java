/*
 * Builds each frame's matrix from a Camera rotation about the Y axis, shifted so the pivot is
 * (centerX, centerY). The frame's time is reported to the listener first.
 */
package com.selsalin.iEmployee.base.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Card flip around the vertical axis through (centerX, centerY). The first half turns the shown
 * face away up to 90 degrees, the second half turns the other face in from the opposite side, so
 * neither face is ever drawn mirrored. The listener gets the interpolated time of every frame, so
 * the caller can swap the faces once it passes 0.5.
 */
public class RotateAnimation extends Animation {

	/** Callers never set a duration, so the flip takes this long. */
	public static final long DURATION = 600;

	private final float centerX;
	private final float centerY;
	/** false turns the opposite way, so a flip back undoes a forward flip. */
	private final boolean forward;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// A new Camera per initialize, so each run of the animation starts from an untransformed
		// camera.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 0 -> 90 degrees in the first half, -90 -> 0 in the second.
		float degrees = interpolatedTime < 0.5f ? 180f * interpolatedTime : 180f * interpolatedTime - 180f;
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's rotation from adding onto the last one.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the pivot to the origin before the rotation and back after it, so the view turns
		// about that point instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
