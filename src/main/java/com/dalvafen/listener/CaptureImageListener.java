/*
 * A callback reporting a screenshot's state and the window index it concerns.
 */
package com.dalvafen.listener;

/**
 * Result of a screenshot: state 1 when it was written.
 */
public interface CaptureImageListener {
	void OnCaptureImage(int state, int index);
}
