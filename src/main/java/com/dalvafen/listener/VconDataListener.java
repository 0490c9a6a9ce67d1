/*
 * A callback with a virtual-channel reply: the window index, the raw bytes and the device string.
 */
package com.dalvafen.listener;

/**
 * Data that a device answers on its virtual channel.
 */
public interface VconDataListener {
	void OnVconDataListener(int index, byte[] data, String dev);
}
