/*
 * Stand-in for Titanium's KrollProxy, which the host (Titanium) brings: only what this module
 * calls, plus what the host's part needs (adding listeners, setting the activity).
 */
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KrollProxy {
	/** A JavaScript listener, as the host hands events to it. */
	public interface EventListener {
		void onEvent(String event, Object data);
	}

	private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<String, List<EventListener>>();
	private Activity activity;

	public void addEventListener(String event, EventListener listener) {
		List<EventListener> list = listeners.get(event);
		if (list == null) {
			list = new CopyOnWriteArrayList<EventListener>();
			listeners.put(event, list);
		}
		list.add(listener);
	}

	public boolean hasListeners(String event) {
		List<EventListener> list = listeners.get(event);
		return list != null && !list.isEmpty();
	}

	/** Delivers the event to its listeners on the calling thread, from any thread. */
	public boolean fireEvent(String event, Object data) {
		List<EventListener> list = listeners.get(event);
		if (list == null) {
			return false;
		}
		for (EventListener listener : list) {
			listener.onEvent(event, data);
		}
		return !list.isEmpty();
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Empty here; Titanium copies these options into the proxy's properties.
	 */
	public void handleCreationDict(KrollDict options) {
	}

	public void onDestroy(Activity activity) {
	}
}
