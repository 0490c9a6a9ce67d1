/*
 * A callback for each device found, giving its id, ip, port, ent and model.
 */
package com.dalvafen.listener;

/**
 * A device found on the local network.
 */
public interface SearchDeviceListener {
	void OnSearchDevice(String eseeId, String ip, int port, int ent, String model);
}
