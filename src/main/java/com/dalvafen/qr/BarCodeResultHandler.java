/*
 * A single shared instance holds the listener and the runtime callback. Nothing clears them, so
 * the last ones set serve every later scan.
 */
package com.dalvafen.qr;

/**
 * Hands the scan's outcome from BarCodeActivity to whoever started the scan.
 */
public class BarCodeResultHandler {
	private static final BarCodeResultHandler instance = new BarCodeResultHandler();

	private BarCodeResultListener listener;
	/**
	 * This field is public and set directly, unlike listener.
	 */
	public BarCodeRuntimeExceptionCallback runtime;

	public static BarCodeResultHandler getInstance() {
		return instance;
	}

	public void setListener(BarCodeResultListener listener) {
		this.listener = listener;
	}

	public BarCodeResultListener getListener() {
		return listener;
	}
}
