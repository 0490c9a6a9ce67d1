/*
 * A callback giving a window's on-screen time value and its index.
 */
package com.dalvafen.listener;

/**
 * The on-screen time of a window's live video.
 */
public interface OSDTimeListener {
	void onOSDTimeListener(int time, int index);
}
