/*
 * Stand-in for the camera vendor's P2P SDK listener (no registry serves the SDK).
 */
package com.juan.listener;

public interface VconRecvListener {
	void onVconRecvListener(int p2pHandle, byte[] buffer);
}
