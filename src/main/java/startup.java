/*
 * MIDlet that starts the game and adapts keys and soft-key drawing to the device. The first
 * startApp launches a Loader thread; later calls only run update, and pause and destroy just set
 * SystemUtil flags. initGame makes a new GameScreen current and loads the sound list, and onShow
 * repeats this through refresh. The static key helpers translate between device key codes and
 * Canvas game actions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import iScreen2.ExtMidlet;

public class startup extends ExtMidlet {
	GameScreen gameView;
	public static int launchCount = 0;
	// a soft-key code left for the game thread, read and cleared by GameScreen.flushFrame
	public int pendingKey;
	
	public void initGame() {
		Display.getDisplay(this).setCurrent(
				gameView = new GameScreen(this)
		);
		// GameHelper.initSounds stores these names and then calls release and createPlayers, so
		// each initGame run repeats the whole sound setup.
		GameHelper.initSounds(new String[] { "sound01", "sound02", "sound03",
				"sound04", "sound05", "sound06", "sound07", "sound08",
				"sound09", "sound10", "sound15", "sound21", "sound22",
				"sound23", "sound24", "sound25", "sound26", "sound27",
				"sound28", "sound29", "sound30", "sound31", "sound32",
				"sound35", "sound36", });		
	}
	
	public void attachView(GameScreen view) {
		gameView = view;
		initCanvas(view);
	}

	/**
	 * Shows the view only when another displayable is current: setCurrent queues a hide and a
	 * show on every call.
	 */
	public void present(GameScreen view) {
		Display display = Display.getDisplay(this);
		if (display.getCurrent() != view)
			display.setCurrent(view);
	}

	public void startApp() {
		SystemUtil.suspended = false;
		// launchCount is static, so a resume after pauseApp does not create a second Loader.
		if (launchCount == 0) {
			new Loader(this).start();
			launchCount++;
		} else
			update();
	}

	public void pauseApp() {
		SystemUtil.suspended = true;
	}

	public void destroyApp(boolean unconditional) {
		SystemUtil.stopRequested = true;
	}

	public void quit() {
		try {
			destroyApp(true);
			// Exceptions from destroyApp or notifyDestroyed are swallowed here.
			notifyDestroyed();
		} catch (Exception ex) {
		}
	}

	public void paintSoftKeys(Graphics g) {
		// Nothing is drawn unless at least 4 pixels remain below the first 195 rows. If that spare
		// height also holds three quarters of lineHeight (12 for a lineHeight of 16), labels are
		// written as text; otherwise only small corner marks show.
		if (gameView.screenHeight - 195 < 4)
			return;
		boolean verticalSoftKey = TextMetrics.lineHeight * 3 / 4 <= gameView.screenHeight - 195;
		g.setFont(TextMetrics.font);
		if (labels[1] != null || labels[0] != null) {
			// Undoes any translation and resets the clip, so the keys are drawn in absolute screen
			// coordinates whatever state the caller left.
			g.translate(-g.getTranslateX(), -g
					.getTranslateY());
			g.setClip(0, 0, gameView.screenWidth, gameView.screenHeight);

			g.setColor(0, 0, 0);
			if (verticalSoftKey)
				g.fillRect(0, gameView.screenHeight - TextMetrics.lineHeight * 3 / 4,
						gameView.screenWidth, TextMetrics.lineHeight * 3 / 4);
			else {
				g.fillRect(0, gameView.screenHeight - 4, 8, 4);
				g.fillRect(gameView.screenWidth - 8, gameView.screenHeight - 4, 8, 4);
			}
			g.setColor(0xffffff);
			if (labels[0] != null) {
				if (verticalSoftKey)
					g.drawString(labels[0], 4, gameView.screenHeight - TextMetrics.lineHeight * 3 / 4, Graphics.TOP | Graphics.LEFT);
				else if (labels[0].length() >= 2)
					for (int i = 0; i < 4; i++) {
						// Four lines shrinking from 8 to 2 pixels wide form a small wedge in the
						// bottom-left corner, drawn only for labels of two or more characters.
						g.drawLine(4 + i, gameView.screenHeight - 1 - i,
									11 - i, gameView.screenHeight - 1 - i);
					}
			}

			if (labels[1] != null) {
				if (verticalSoftKey)
					g.drawString(labels[1], gameView.screenWidth - 4, gameView.screenHeight - TextMetrics.lineHeight * 3 / 4, Graphics.TOP | Graphics.RIGHT);
				else if (labels[1].length() >= 2)
					for (int i = 0; i < 4; i++) {
						g.drawLine(gameView.screenWidth - 12 + 4 + i, gameView.screenHeight - 1 - i,
									gameView.screenWidth - 12 + 11 - i, gameView.screenHeight - 1 - i);
					}
			}
		}
	}

	public void refresh() {
		initGame();
	}

	public void update() {
	}

	public void onShow() {
		refresh();
	}

	public void onHide() {
		update();
	}
	
	public static int minisoyoKeyConvert(int keyCode) {
		if (keyCode == -6)
			return -6;
		if (keyCode == -7)
			return -7;
		if (keyCode == -5)
			return -5;
		// Only '2' and '8' change, to -1 and -2; Canvas.KEY_NUM7 and KEY_NUM9 equal '7' and '9',
		// so those keys return unchanged.
		if (keyCode == '2')
			return -1;
		if (keyCode == '8')
			return -2;
		if (keyCode == '7')
			return Canvas.KEY_NUM7;
		if (keyCode == '9')
			return Canvas.KEY_NUM9;
		return keyCode;
	}

	public static int minisoyoGameAction(int keyCode) {
		int varKeyAction = 0;
		// Soft keys -6 and -7 give 0, the same as an unmapped key; digits 4, 6, 7 and 9 double as
		// left and right.
		if (keyCode == -6)
			varKeyAction = 0;
		else if (keyCode == -7)
			varKeyAction = 0;
		else if (keyCode == -5 || keyCode == '5')
			varKeyAction = Canvas.FIRE;
		else if (keyCode == -1 || keyCode == '2')
			varKeyAction = Canvas.UP;
		else if (keyCode == -2 || keyCode == '8')
			varKeyAction = Canvas.DOWN;
		else if (keyCode == -3 || keyCode == '7' || keyCode == '4')
			varKeyAction = Canvas.LEFT;
		else if (keyCode == -4 || keyCode == '9' || keyCode == '6')
			varKeyAction = Canvas.RIGHT;
		else if (keyCode == Canvas.KEY_POUND)
			varKeyAction = Canvas.GAME_D;
		else if (keyCode == Canvas.KEY_STAR)
			varKeyAction = Canvas.GAME_C;
		else if (keyCode == Canvas.KEY_NUM9)
			varKeyAction = Canvas.GAME_B;
		else if (keyCode == Canvas.KEY_NUM7)
			varKeyAction = Canvas.GAME_A;
		return varKeyAction;
	}

	public static int minisoyoKeyCode(int action) {
		int varKeyCode = 0;
		// Reverses minisoyoGameAction for movement and fire: UP maps to -1, which
		// minisoyoGameAction turns back into UP. Unknown actions yield 0.
		if (action == Canvas.UP)
			varKeyCode = -1;
		else if (action == Canvas.DOWN)
			varKeyCode = -2;
		else if (action == Canvas.LEFT)
			varKeyCode = Canvas.KEY_NUM7;
		else if (action == Canvas.RIGHT)
			varKeyCode = Canvas.KEY_NUM9;
		else if (action == Canvas.FIRE)
			varKeyCode = -5;
		else if (action == Canvas.GAME_A)
			varKeyCode = Canvas.KEY_NUM7;
		else if (action == Canvas.GAME_B)
			varKeyCode = Canvas.KEY_NUM9;
		else if (action == Canvas.GAME_C)
			varKeyCode = Canvas.KEY_STAR;
		else if (action == Canvas.GAME_D)
			varKeyCode = Canvas.KEY_POUND;
		return varKeyCode;
	}
}
