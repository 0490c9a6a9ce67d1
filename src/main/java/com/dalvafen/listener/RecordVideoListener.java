/*
 * A callback giving a recording state and the window index it concerns.
 */
package com.dalvafen.listener;

/**
 * Recording of a window started (state 1) or stopped (state 0).
 */
public interface RecordVideoListener {
	void OnRecordVideo(int state, int index);
}
