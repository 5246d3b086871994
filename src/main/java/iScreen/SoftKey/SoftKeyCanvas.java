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
	
	// device key codes that act as the left and right soft keys (-6 and -7)
	public static byte[] leftSoftKeys = null;
	public static byte[] rightSoftKeys = null;
}
