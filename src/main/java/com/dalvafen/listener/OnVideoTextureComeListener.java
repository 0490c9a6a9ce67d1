/*
 * A callback naming the window whose first texture has been drawn.
 */
package com.dalvafen.listener;

/**
 * The first texture of a window has been drawn.
 */
public interface OnVideoTextureComeListener {
	void OnVideoTextureCome(int index);
}
