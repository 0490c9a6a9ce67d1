/*
 * A callback with no arguments, fired when the GL surface is ready.
 */
package com.dalvafen.listener;

/**
 * The GL surface and its native manager exist, so windows can be connected.
 */
public interface GLVideoSurfaceCreateListener {
	void onGLVideoSurfaceCreate();
}
