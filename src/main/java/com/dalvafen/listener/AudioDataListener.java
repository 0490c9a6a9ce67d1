/*
 * A callback per chunk of decoded device audio, delivered as raw bytes.
 */
package com.dalvafen.listener;

/**
 * Decoded audio that the device sends, for the selected window.
 */
public interface AudioDataListener {
	void OnAudioDataListener(byte[] data);
}
