/*
 * Draws a volume bar whose length follows a level held in GameScreen.globals and whose icon
 * follows a second global value. The constructor sets the bar length from the current level. Each
 * paint then moves the length one pixel toward the target, so repeated paint calls animate the
 * change, and paint returns false when nothing needs redrawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class VolumeBar { // 音量调节条
	private int levelIndex;
	private int valueIndex;
	private Image trackImage;
	private Image barImage;
	private Image iconImage;

	private int barWidth;
	private int lastValue;
	private String text;

	VolumeBar(int trackImgIndex, int levelSrcIndex, int valueSrcIndex, int barImgIndex, int iconImgIndex) {
		levelIndex = levelSrcIndex;
		valueIndex = valueSrcIndex;
		int value = GameScreen.globals[levelSrcIndex];
		if (value < 0)
			value = 0;
		// Scales 0..100 to 0..120 pixels in 8-bit fixed point: value 50 gives 12800 / 100 = 128,
		// times 120 is 15360, and shifting right by 8 gives 60.
		barWidth = (value << 8) / 100 * 120 >> 8;
		lastValue = GameScreen.globals[valueSrcIndex];

		// the images are always taken from fixed slots
		trackImage = GameScreen.loadImage(183);
		barImage = GameScreen.loadImage(184);
		iconImage = GameScreen.loadImage(187);

		text = null;
	}

	public void setText(String text) {
		if (text != null)
			if (text.equals(""))
				text = null;
		this.text = text;
	}

	public boolean paint(Graphics g, boolean paintAll) {
		int value = GameScreen.globals[levelIndex];
		if (value < 0)
			value = 0;
		int newWidth;
		if (value < 100) {
			newWidth = (value << 8) / 100 * 120 >> 8;
			// Any nonzero level stays visible: value 1 computes to 0 and is raised to 2.
			if (newWidth < 2 && value > 0)
				newWidth = 2;
		} else
			newWidth = 120;
		if (newWidth > barWidth) {
			barWidth++;
			if (barWidth > newWidth)
				barWidth = newWidth;
		} else if (newWidth < barWidth) {
			barWidth--;
			if (barWidth < newWidth)
				barWidth = newWidth;
		} else if (!paintAll && lastValue == GameScreen.globals[valueIndex])
			return false;
		GameHelper.drawImage(g, trackImage, 0, 0);

		// Thresholds 33 and 66 pick one of three 30-pixel icon cells, at source x 60, 30 or 0.
		if (GameScreen.globals[valueIndex] < 33)
			GameHelper.drawRegion(g, iconImage, 210, 0, 60, 0, 30, 30);
		else if (GameScreen.globals[valueIndex] < 66)
			GameHelper.drawRegion(g, iconImage, 210, 0, 30, 0, 30, 30);
		else
			GameHelper.drawRegion(g, iconImage, 210, 0, 0, 0, 30, 30);
		if (barWidth > 0)
			GameHelper.drawRegion(g, barImage, 85, 10, 0, 0, barWidth, 11);

		if (text != null) {
			int textX = 120 / 3 - GameTexts.measureText(text) / 2;
			if (textX < 0)
				textX = 4;
			int textY = (30 - TextMetrics.lineHeight) / 2;
			g.setColor(0x000000);
			// Two black copies, offset right and down, give the white text a shadow.
			GameHelper.drawText(g, text, textX + 1, textY + 0);
			GameHelper.drawText(g, text, textX + 1, textY + 1);
			g.setColor(0xffffff);
			GameHelper.drawText(g, text, textX, textY);
		}
		return true;
	}
}
