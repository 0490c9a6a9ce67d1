/*
 * Stand-in for the camera vendor's P2P SDK listener (no registry serves the SDK).
 */
package com.juan.listener;

public interface LanSearchDeviceListener {
	void onLanSearchDeviceListener(String eseeId, String ip, int port, int maxCh, String devModel);
}
