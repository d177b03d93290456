/*
 * Stand-in for Nokia's UI API, which no registry serves: the game calls none of its members.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
