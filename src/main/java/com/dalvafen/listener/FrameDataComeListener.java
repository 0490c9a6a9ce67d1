package com.dalvafen.listener;

/**
 * A frame of a window has been received.
 */
public interface FrameDataComeListener {
	void OnFrameDataComeListner(int index);
}
