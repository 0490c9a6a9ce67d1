/*
 * Receives the decoded text once per successful scan; it is not called when a scan fails.
 */
package com.dalvafen.qr;

/**
 * Told the text of the first QR code that BarCodeActivity decodes.
 */
public interface BarCodeResultListener {
	void result(String result);
}
