/*
 * A callback carrying a window's connection status code and its index.
 */
package com.dalvafen.listener;

/**
 * Connection status of a window: 0 connecting, 2 failed, 3 logging in, 6 logged in, 8 disconnected.
 */
public interface ConnectStatusListener {
	void onStatus(int error, int nIndex);
}
