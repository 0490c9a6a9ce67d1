/*
 * Turns raw little-endian PCM bytes into 16-bit samples, ready for encoding.
 */
package com.dalvafen.audio;

/**
 * Conversions between PCM byte buffers and 16-bit samples.
 */
public class BytesTransUtil {

	/**
	 * Reads little-endian 16-bit samples, two bytes each; an odd last byte is dropped.
	 */
	public static short[] Bytes2Shorts(byte[] buf) {
		short[] samples = new short[buf.length / 2];
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked so its sign does not spread; bytes E8 03 give 0x03E8, which
			// is 1000.
			samples[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
		}
		return samples;
	}
}
