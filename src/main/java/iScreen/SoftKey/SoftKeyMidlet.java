/*
 * Abstract MIDlet base that, on construction, hands its class and Display to SoundPlayer and reads
 * text mode, debug and network flags from application properties, trying each bare key before its
 * MIDlet- prefixed form. Shared text layout state lives in static fields: setFont fixes the font,
 * its height and the width of a reference string. setLabel writes into the two-slot array that
 * initCanvas creates, so initCanvas must run first. Static helpers keep one byte record per named
 * record store and pack ints big-endian.
 */
package iScreen.SoftKey;

import iScreen.SoundPlayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class SoftKeyMidlet extends MIDlet {

	public SoftKeyMidlet() {
		SoundPlayer.mainClass = this.getClass();
		SoundPlayer.display = Display.getDisplay(this);
		try {
			textMode = Byte.parseByte(getAppProperty("TXT"));
		} catch (Throwable e) {
			try {
				textMode = Byte.parseByte(getAppProperty("MIDlet-TXT"));
			} catch (Throwable e1) {
				// do nothing
			}
		}
		try {
			// A missing property throws on charAt and falls back to the prefixed key, but a
			// present value not starting with 'Y' leaves the flag false without trying it.
			if (getAppProperty("DEBUG").charAt(0) == 'Y') {
				debug = true;
			}
		} catch (Throwable e) {
			try {
				if (getAppProperty("MIDlet-DEBUG").charAt(0) == 'Y') {
					debug = true;
				}
			} catch (Throwable e2) {
				// do nothing
			}
		}
		try {
			if (getAppProperty("Network").charAt(0) == 'Y') {
				network = true;
			}
		} catch (Throwable e) {
			try {
				if (getAppProperty("MIDlet-Network").charAt(0) == 'Y') {
					network = true;
				}
			} catch (Throwable e3) {
				// do nothing
			}
		}
	}

	public static void setFont(int fontType, String refer) { // fontType = Font.SIZE_*
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontType);
		fontHeight = font.getHeight();
		textWidth = font.stringWidth(refer);
	}

	public void initCanvas(Canvas canvas) {
		labels = new String[2];
	}

	public static void setLabel(int direct, String str) {
		scrollOffset = 0;
		// A null label becomes a single space; direct must be 0 or 1.
		labels[direct] = ((str == null) ? " " : str);
	}

	public void releaseCanvas(Canvas canvas) {
	}

	/**
	 * Returns an empty array when the store does not exist and null on any other failure, so
	 * callers can tell never saved from unreadable.
	 */
	public static byte[] readRecord(String recordName) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, false);
			try {
				data = rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotFoundException rsex) {
			data = new byte[0];
		} catch (Exception ex) {
			data = null;
		}
		return data;
	}

	public static boolean writeRecord(String recordName, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			try {
				// Each store holds one record: the first write adds it as record 1 and later
				// writes overwrite it.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public static int readInt(byte[] arr, int offset) {
		// Bytes 0x00,0x00,0x01,0x02 give 258; masking with 0xFF stops negative bytes from
		// sign-extending.
		return ((arr[offset] & 0xFF) << 24) + ((arr[offset + 1] & 0xFF) << 16)
				+ ((arr[offset + 2] & 0xFF) << 8) + (arr[offset + 3] & 0xFF);
	}

	public static void writeInt(byte[] arr, int offset, int num) {
		arr[offset] = (byte) (num >> 24);
		arr[offset + 1] = (byte) (num >> 16);
		arr[offset + 2] = (byte) (num >> 8);
		arr[offset + 3] = (byte) (num);
	}

	protected boolean started = false;

	public static boolean debug = false;

	public static boolean network = false;

	public static int scrollOffset;

	public static byte textMode = 0;

	protected static Font font;

	public static int SOFT_LEFT = 65568;

	public static int FLAG_UP = 8208;

	public static int FLAG_DOWN = 4100;

	public static int FLAG_FIRE = 16448;

	public static int FLAG_RIGHT = 33024;

	public static int FLAG_MASK = FLAG_UP | FLAG_FIRE | FLAG_DOWN | FLAG_RIGHT;

	protected static int fontHeight = 0;

	protected static int textWidth = 0;

	protected static int lineSpacing = 0;

	protected static int margin = 0;

	protected static String[] labels;
}
