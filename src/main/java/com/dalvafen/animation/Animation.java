/*
 * Rotation parameters are packed into a float array and started through the renderer's
 * StartAnimation on its parametric manager. This class keeps no state beyond the renderer it was
 * given.
 */
package com.dalvafen.animation;

import com.dalvafen.video.GLVideoRender;

/**
 * Builds animations and has the renderer's native manager run them. An animation given an end id
 * other than -1 reports it through the renderer's OnAnimationEnd when it finishes.
 */
public class Animation {
	/** Model number of a rotation for StartAnimation. */
	public static final int ROTATE = 0;

	private final GLVideoRender mRender;

	public Animation(GLVideoRender render) {
		mRender = render;
	}

	/**
	 * Turns window index by the given angles (degrees about x, y and z) in steps frames over
	 * duration milliseconds; revert plays it backwards, isLeft turns the other way, original
	 * returns the window to its original place at the end. Returns the animation's id.
	 */
	public long rotate(float angleX, float angleY, float angleZ, int steps, int duration, boolean revert,
					   boolean isLeft, int index, boolean original, int endId) {
		// steps and duration are widened to float so they can share the array with the angles;
		// steps 30 and duration 500 become 30.0f and 500.0f.
		float[] dataSet = {angleX, angleY, angleZ, steps, duration};
		return mRender.StartAnimation(mRender.mParametricManager, dataSet, ROTATE, index, revert, 0,
				isLeft, original ? 1 : 0, false, endId);
	}
}
