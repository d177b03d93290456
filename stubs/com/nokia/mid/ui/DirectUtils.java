/*
 * Stand-in for Nokia's UI API, which no registry serves.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics() {
		};
	}

	/**
	 * A mutable image of that size filled with the colour; MIDP's mutable images are opaque, so the
	 * alpha byte is dropped.
	 */
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xffffff);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
