/*
 * Stand-in for Titanium's TiUIView, which the host (Titanium) brings: holds the native view that
 * the host lays out.
 */
package org.appcelerator.titanium.view;

import android.view.View;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;

public class TiUIView {
	/** The host's layout options of the view. */
	public static class LayoutParams {
		public boolean autoFillsWidth;
		public boolean autoFillsHeight;
	}

	private final LayoutParams layoutParams = new LayoutParams();
	private View nativeView;

	public TiUIView(TiViewProxy proxy) {
	}

	public LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public void setNativeView(View view) {
		nativeView = view;
	}

	public View getNativeView() {
		return nativeView;
	}

	/**
	 * Empty here; Titanium applies these properties to the native view.
	 */
	public void processProperties(KrollDict d) {
	}
}
