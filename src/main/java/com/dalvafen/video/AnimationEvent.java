package com.dalvafen.video;

/**
 * Told when an animation started with an end id has finished.
 */
public interface AnimationEvent {
	void AnimationEndEvent(int msgid);
}
