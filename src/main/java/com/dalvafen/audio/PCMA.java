/*
 * Each sample is cut to 13 bits, folded to a magnitude, matched to a segment of SEG_END and packed
 * with 4 mantissa bits, then XORed with a sign mask.
 */
package com.dalvafen.audio;

/**
 * G.711 A-law encoding: one byte a 16-bit sample.
 */
public class PCMA {
	private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

	/**
	 * Encodes count samples of pcm, from offset on, into alaw and returns alaw.
	 */
	public static byte[] linear2alaw(short[] pcm, int offset, byte[] alaw, int count) {
		for (int i = 0; i < count; i++) {
			alaw[i] = linear2alaw(pcm[offset + i]);
		}
		return alaw;
	}

	public static byte linear2alaw(short sample) {
		int value = sample >> 3;
		int mask;
		if (value >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			// -value - 1 folds negatives onto the positive range without overflow, so -4096
			// becomes 4095.
			value = -value - 1;
		}
		int seg = 0;
		// seg ends at the first entry that the value does not exceed.
		while (seg < SEG_END.length && value > SEG_END[seg]) {
			seg++;
		}
		if (seg >= SEG_END.length) {
			return (byte) (0x7F ^ mask);
		}
		// Sample 100 gives value 12, segment 0 and aval 6, and 6 ^ 0xD5 = 0xD3. Sample -100 also
		// gives 12, but with mask 0x55 the result is 0x53.
		int aval = seg << 4;
		aval |= (seg < 2 ? value >> 1 : value >> seg) & 0x0F;
		return (byte) (aval ^ mask);
	}
}
