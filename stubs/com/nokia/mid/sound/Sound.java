/*
 * Stand-in for Nokia's sound API, which no registry serves: the emulator has no tone player for
 * the tune data, so the sound is silent.
 */
package com.nokia.mid.sound;

public class Sound {
	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
