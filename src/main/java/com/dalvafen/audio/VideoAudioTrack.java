/*
 * init must run before play, stop or playAudioTrack, because it creates the AudioTrack they all
 * use. The track's buffer is the platform minimum for the given format.
 */
package com.dalvafen.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams the device's decoded PCM audio to the speaker.
 */
public class VideoAudioTrack {
	private final int sampleRate;
	private final int channelConfig;
	private final int audioFormat;
	private AudioTrack audioTrack;

	/**
	 * Sample rate in Hz, an AudioFormat channel configuration and an AudioFormat encoding.
	 */
	public VideoAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
	}

	public void init() {
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
				bufferSize, AudioTrack.MODE_STREAM);
	}

	public void play() {
		audioTrack.play();
	}

	public void stop() {
		audioTrack.stop();
	}

	/**
	 * Writes the bytes only while playing; returns the count written.
	 */
	public int playAudioTrack(byte[] data, int offset, int length) {
		// Data that arrives while the track is stopped is dropped, not queued, so nothing stale
		// plays once play resumes.
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			return 0;
		}
		return audioTrack.write(data, offset, length);
	}
}
