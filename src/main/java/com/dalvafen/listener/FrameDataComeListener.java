/*
 * A callback naming the window index whose frame has just arrived.
 */
package com.dalvafen.listener;

/**
 * A frame of a window has been received.
 */
public interface FrameDataComeListener {
	void OnFrameDataComeListener(int index);
}
