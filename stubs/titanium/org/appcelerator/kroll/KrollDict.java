/*
 * Stand-in for Titanium's KrollDict, which the host (Titanium) brings: the creation options.
 */
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object> {
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
