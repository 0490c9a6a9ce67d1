/*
 * Called with no data when the camera cannot be permitted or opened.
 */
package com.dalvafen.qr;

/**
 * Told when BarCodeActivity cannot open the camera.
 */
public interface BarCodeRuntimeExceptionCallback {
	void RuntimeExceptionCallback();
}
