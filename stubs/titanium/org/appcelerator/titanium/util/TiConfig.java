/*
 * Stand-in for Titanium's TiConfig, which the host (Titanium) brings.
 */
package org.appcelerator.titanium.util;

public class TiConfig {
	public static boolean LOGD = false;
}
