/*
 * Soft-key MIDlet base that fixes the shared font at small size on construction, measuring one
 * reference character.
 */
package iScreen2;

import iScreen.SoftKey.SoftKeyMidlet;

import javax.microedition.lcdui.Font;

public abstract class ExtMidlet extends SoftKeyMidlet {

	public ExtMidlet() {
		setFont(Font.SIZE_SMALL, "\u5b57");
	}

	protected static boolean active = false;

	protected boolean visible = true;
}
