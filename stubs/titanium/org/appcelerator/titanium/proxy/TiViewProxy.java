/*
 * Stand-in for Titanium's TiViewProxy, which the host (Titanium) brings: the host calls
 * handleCreationDict, then createView.
 */
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy extends KrollProxy {
	public abstract TiUIView createView(Activity activity);
}
