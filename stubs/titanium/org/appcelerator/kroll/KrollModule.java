/*
 * Stand-in for Titanium's KrollModule, which the host (Titanium) brings.
 */
package org.appcelerator.kroll;

import android.app.Activity;

public class KrollModule extends KrollProxy {
	public void onStart(Activity activity) {
	}
}
