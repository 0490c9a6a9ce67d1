/*
 * A callback giving a window's playback time and its window index.
 */
package com.dalvafen.listener;

/**
 * The time reached by a window's playback.
 */
public interface PlaybackUpdateTimeListener {
	void OnPlaybackUpdateTimeListener(int time, int index);
}
