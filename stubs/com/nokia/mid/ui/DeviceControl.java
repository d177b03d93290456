/*
 * Stand-in for Nokia's UI API, which no registry serves: the emulator has no lights or vibra to
 * drive, so both calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int num, int level) {
	}

	public static void startVibra(int freq, long duration) {
	}
}
