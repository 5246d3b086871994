/*
 * Small system font metrics, scaled by 4/3 into the logical units that GameHelper drawing reduces
 * by 3/4.
 */
import javax.microedition.lcdui.Font;

public interface TextMetrics {
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	static final int cjkWidth = font.stringWidth("字") * 4 / 3;
	static final int lineHeight = (font.getHeight() + 1) * 4 / 3;
}
