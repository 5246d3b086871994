package iScreen.SoftKey;

import javax.microedition.lcdui.Canvas;

public abstract class SoftKeyCanvas extends Canvas {

	public SoftKeyCanvas() {
		// Full-screen mode is set before the size is read, so width and height cover the whole
		// screen.
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();	
	}

	public static int width, height;
	
	public static byte[] screenBuffer = null;
	public static byte[] cacheBuffer = null;
}
