/*
 * Runs a script-driven story (text box, backgrounds, portraits, chapter and choice menus,
 * selection maps) on one game thread. The constructor starts run(), which plays a logo intro and
 * then loops forever: dispatchMode updates the current mode, tick draws into the buffer and
 * presents it, and each frame lasts at least 50 ms. keyPressed and keyReleased run on the UI
 * thread and leave one key bit in registers[61]; the game thread reads it and sets registers[62]
 * so the bit is cleared after that frame. runScript executes bytecode until an instruction hands
 * control to a sub-mode, and drawing is requested through dirtyFlags and the registers[16] bit
 * mask, which tick and redrawIfNeeded consume. Saves hold registers 0..24, globals, slots, the
 * text history ring and the call stack.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import iScreen.SoftKey.SoftKeyCanvas;
import iScreen2.ExtCanvas;

/**
 * Runs the whole game on its own thread. It executes the script bytecode, steps the mode state
 * machines and draws into an off-screen buffer. All layout uses a 240x260 logical space, which is
 * 4/3 of the 180x195 buffer. That is why every image size is multiplied by 4/3 first: a
 * 120-pixel-wide image takes 160 logical units. historyOffsets is the text history: a ring of 20
 * pages, each holding up to 4 script offsets of lines, picked by registers[22] % 20. An offset of
 * 0 marks an empty line, which works because offsets below 8 are the script header.
 */
final class GameScreen extends ExtCanvas implements Runnable {

	/**
	 * Shared state for every mode. Only indexes 0..24 are written to the save, so anything that
	 * must survive a reload lives there. These include 7 (script position), 8 (background), 9..11
	 * (portraits), 13..15 (overlays), 18 (status bar text offset), 19/20 (panel images) and 22
	 * (history page count). Elsewhere, 55 is the top-level mode and 56 its step, 57 the in-game
	 * sub-mode, and 61 the current key bit (-1 for none). Setting 62 asks the loop to clear 61, 68
	 * counts frames in the current sub-mode, and 16 is the redraw bit mask.
	 */
	public int[] registers = new int[170];
	/**
	 * Indexed by the transition kind in registers[51]: 3 background change, 5 shake, 6 background
	 * removal. updateTransition ends a transition once ++registers[63] exceeds the entry, so a
	 * shake (20) ends on its 21st update. drawTransition divides by entry 3 and drawSceneExit by
	 * entry 6.
	 */
	private static final int[] frameDelays = {
		0, 20, 25, 5, 1, 20, 5
	}; // 各过渡效果动画总帧数

	/**
	 * Script variables read by opcode 129 and by %F in text, written by opSetVariable and
	 * opAddVariable. Writes to indexes 100, 101, 103..105 and 115..118 also change images or
	 * registers. All 128 go into the save.
	 */
	public static int[] globals = new int[128];
	/**
	 * Eight values read by opcode 130 and saved with the game. Slot 7 mirrors the volume level
	 * 0..3 and slot 6 the vibration toggle; the title menu sets slot 2 to 0 or 1, and slots 1 and
	 * 3 change what drawMenuItems shows.
	 */
	private static int[] slots = new int[8];

	/**
	 * Runs 0..4 for the text box; initChoiceList reuses it as the number of prompt lines above a
	 * chapter or choice list.
	 */
	private static int lineCount; // 文本框当前行数
	private static String[] lineTexts = new String[4]; // 文本框各行文本
	/* 下面这些用于章节/选项选择 */
	private static String[] itemNames;
	/**
	 * Script offset per item, filled by opAddChoice; initChoiceList allocates 20 entries and
	 * enterChapter or enterChoice drops the array after the jump.
	 */
	private static int[] itemTargets;
	/**
	 * Shared cursor: row within the current page for the chapter menu, absolute item index for the
	 * choice list, entry index for the title menu.
	 */
	private static int selectedIndex; // 选中项索引
	/**
	 * Page number in the chapter menu; in the choice list it is the index of the first visible
	 * item.
	 */
	private static int pageIndex; // 当前页面索引
	/**
	 * Items added so far; opAddChoice uses it as the next free index.
	 */
	private static int itemTotal; // 总项目数量
	/**
	 * Filled by opFinishChoices; pageSizes[0] is the full page size, used to turn page and row
	 * into an item index.
	 */
	private static int[] pageSizes = new int[10]; // 每页项目数量
	private static int pageCount; // 总页面数
	/**
	 * Items added with a zero flag byte take the running value of pageCount, which initChoiceList
	 * starts at 1, so they are numbered 1, 2, 3 in order.
	 */
	private static int[] itemNumbers; // 项目编号（0 表示无编号）
	/**
	 * Options cursor: 0 volume, 1 vibration, 2 back to title, wrapping both ways.
	 */
	private static int optionIndex; // 选项菜单光标
	/**
	 * Created by opCreateStatusBar; tick paints it every frame except in the options menu or while
	 * registers[70] is counting down.
	 */
	private VolumeBar statusBar; // 状态栏

	/**
	 * Filled by updateBoot with two entries and read by runSplash.
	 */
	String[] stageNames;

	/*
	 * 0   背景
	 * 1-3 立绘（左、中、右）
	 * 5-7 立绘附加图层
	 * 8   临时：下一张背景
	 * 9   临时：滑动用背景
	 */
	public Image[] sceneImages = new Image[10];

	/**
	 * [0] is drawn at y 30 behind the chapter menu, [1] at y 130 below short backgrounds. Globals
	 * 101 and 100 replace them through registers[20] and [19], and 0 selects ids 180 and 179.
	 */
	public Image[] panelImages = new Image[2];

	/**
	 * Every drawing call in this class targets this image through canvasGraphics; paint copies it
	 * to the real screen.
	 */
	private static Image screenImage; // 绘制缓冲区
	private static Graphics canvasGraphics; // 绘制Graphics
	static int screenWidth; // 屏幕宽度
	static int screenHeight; // 屏幕高度

	/**
	 * Feeds opcode 131, which pushes a number from 0 up to its operand.
	 */
	private static Random random = new Random(); // 随机数生成器

	/**
	 * Stepped once per frame by run; the options menu and opVibrate switch it on and off.
	 */
	public static Vibrator vibrator = new Vibrator();

	/**
	 * Each non-zero entry asks tick to draw one item and then clear the entry: 2 text box, 3
	 * chapter menu, 12/13 page arrows, 18..22 up/down arrows and erase, 26 options, 27 choice
	 * list, 33 full status bar repaint, 34 map.
	 */
	static int[] dirtyFlags = new int[35];

	/**
	 * The whole .Adv file including its 4-byte length prefix, so every jump target and stored text
	 * offset counts from the file start.
	 */
	private byte[] script; // 游戏脚本字节码
	private int scriptPos; // 脚本读取位置
	/**
	 * Opcode offset of the instruction being executed; resumeGame rewinds scriptPos here so the
	 * instruction that was pending when the options opened runs again and redraws its screen.
	 */
	private int instructionStart; // 当前指令的起始位置
	/**
	 * First int32 of the file, filled by loadScript.
	 */
	private int scriptLength; // 脚本头部数值A：脚本长度
	private int headerValue; // 脚本头部数值B

	/**
	 * Holds return offsets for opCall and opReturn, 12 deep, and is written into the save record.
	 */
	private IntStack callStack = new IntStack(12); // 调用栈
	/**
	 * Expression stack: push opcodes 128..132 feed the unary, binary, conditional and assignment
	 * opcodes. prepareScene empties it.
	 */
	private IntStack operandStack = new IntStack(32); // 操作数栈

	/**
	 * Left soft key label to restore when leaving the title menu, history view or options.
	 */
	private String currentLabel = null; // 当前标签

	/**
	 * 20 组文本记录，每组 4 行，保存各行文本在脚本中的位置
	 */
	private int[][] historyOffsets = new int[20][4];

	/**
	 * addLine sets it, addUnrecordedLine clears it. On a page turn, registers[22] advances only
	 * when it is set, so an unrecorded page's slot is reused by the next page.
	 */
	private boolean recordHistory = true; // 是否计入文本记录
	private int waitFrames; // 等待帧数
	/**
	 * Copied from the second opWait operand; updateWait reads it.
	 */
	private int waitMode; // 等待模式
	/**
	 * updateWait's state: 0 start, 1 counting frames, 2 waiting for a key.
	 */
	private int waitState; // 等待状态
	/**
	 * Style for drawTransition and drawSceneExit: 1 vertical wipe, 2 horizontal wipe, 3 blocks;
	 * any other value draws at once.
	 */
	private int transitionKind; // 过渡效果类型
	/**
	 * Palette index formatText starts each line with; opcode 19 sets it and resetState puts it
	 * back to 0.
	 */
	private int defaultColor; // 默认文字颜色索引

	// 颜色调色板
	private static final int[][] colorPalette = {
		{ 255, 255, 255 }, // 0
		{ 255, 0, 0 }, // 1
		{ 255, 255, 0 }, // 2
		{ 0, 255, 255 }, // 3
		{ 0, 255, 0 }, // 4
		{ 255, 0, 255 }, // 5
		{ 255, 150, 0 }, // 6
		{ 96, 96, 96 }, // 7
		{ 0, 143, 255 }, // 8
		{ 255, 155, 205 } // 9
	};

	/**
	 * When false, drawTextBox draws all lines at once instead of handing them to the typewriter.
	 * clearTextBox and updateWait set it, and the typewriter skip and opWait clear it.
	 */
	private boolean typing = true; // 是否显示打字效果（false直显）
	/**
	 * Formatted characters of one line, at most 40; the calls shown all format into row 0.
	 */
	private char[][] glyphBuffer = new char[4][40]; // 字符缓冲区
	private int[][] glyphColors = new int[4][40]; // 字符颜色索引
	/**
	 * Per-character %W value; updateTypewriter turns it into a frame countdown before the next
	 * character.
	 */
	private int[][] glyphDelays = new int[4][40]; // 字符延迟时间
	private int[] glyphCounts = new int[4]; // 每行字符数量

	/**
	 * Text box background (image 182), drawn at y 160 whenever showBackdrop is set.
	 */
	private Image background = null;

	/**
	 * Set when opSetBackdrop reads 0. When clear, the text area shows the lower part of the
	 * background, or black if there is none.
	 */
	private boolean showBackdrop;

	/**
	 * Reference point for clock type 7, seconds since the screen was built.
	 */
	private long startMillis; // 游戏开始时间戳

	private String statusText; // 状态栏文字

	private startup host = null; // 主应用引用
	private Image splashImage = null; // 开场Logo
	private Image[] splashFrames = null; // 开场动画帧
	private int introFrame = 0; // 当前帧
	private int introFrameCount = 0; // 总帧数
	/**
	 * Minimum milliseconds per intro frame; 24 frames take about four seconds.
	 */
	private int introDelay = 167; // 开场帧延迟

	/**
	 * Which quarter of the vertical logo strip intro frames 0..11 show. -1 moves the strip down a
	 * full quarter below the clip window, so nothing shows; 0..3 pick quarters, and 3 holds for
	 * frames 4..11.
	 */
	private byte[] splashOffsets = {
		-1, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3
	};

	/**
	 * Stack of selection maps; opCreateMap pushes, opPopMap pops, and activeMap indexes the top,
	 * -1 when empty. Two levels fit.
	 */
	private Stage[] maps = new Stage[2];

	private int activeMap = -1; // 当前选择图的索引

	/**
	 * Registers with the host before the thread starts, so the host can present this canvas and
	 * forward soft keys. Mode 0 step 0 makes the first frames run updateBoot.
	 */
	public GameScreen(startup host) {
		this.host = host;
		this.host.attachView(this);

		registers[55] = 0;
		registers[56] = 0;
		screenWidth = SoftKeyCanvas.width;
		screenHeight = SoftKeyCanvas.height;
		// 180x195 is 3/4 of the 240x260 logical space used by all drawing calls.
		screenImage = Image.createImage(180, 195);
		canvasGraphics = screenImage.getGraphics();
		// 按照TextMetrics设置当前使用字体
		canvasGraphics.setFont(TextMetrics.font);

		// -1 means no key; handlers compare against it before consuming a key.
		registers[61] = -1;

		currentLabel = GameTexts.menuLabels[1];

		// 设置启动时间
		startMillis = SystemUtil.currentMillis();

		// Starts last, after the buffer and font are set, because run() draws at once.
		new Thread(this).start();
	}

	/**
	 * 重置游戏状态变量
	 */
	private void resetState() {
		// The loop starts at 6, so registers 0..5, including the save marker in 0, survive the
		// reset; the volume level is saved and put back around it.
		int saved = registers[90]; // 保存音量等级
		for (int i = 6; i < 170; i++) {
			registers[i] = 0; // 重置寄存器
		}
		registers[90] = saved; // 恢复音量等级

		for (int i = 0; i < globals.length; i++) {
			globals[i] = 0; // 重置全局变量
		}
		for (int i = 0; i < dirtyFlags.length; i++) {
			dirtyFlags[i] = 0; // 重置脏标志
		}
		// Clears the text rows and the current history slot as well.
		clearTextBox(); // 清空文本
		callStack.clear(); // 清空调用栈
		defaultColor = 0; // 重置默认颜色
	}

	/**
	 * 准备场景资源
	 */
	private void prepareScene() {

		// Enters game mode 7 with sub-mode 1, so the next frame runs the script from scriptPos.
		registers[56] = 0;
		registers[55] = 7;
		registers[57] = 1;

		operandStack.clear(); // 清空操作栈

		// References are dropped and collected before new images are loaded, so old and new are
		// not held together.
		if (panelImages[0] != null) {
			panelImages[0] = null;
			System.gc();
		}
		if (panelImages[1] != null) {
			panelImages[1] = null;
			System.gc();
		}
		// A zero register means no custom panel was chosen, so the default id is used.
		if (registers[20] == 0) {
			panelImages[0] = GameScreen.loadImage(180);
		} else {
			panelImages[0] = GameScreen.loadImage(registers[20]);
		}
		if (registers[19] == 0) {
			panelImages[1] = GameScreen.loadImage(179);
		} else {
			panelImages[1] = GameScreen.loadImage(registers[19]);
		}

		if (this.background != null) {
			this.background = null;
			System.gc();
		}

		// Loaded again on each entry to the game; the old one is released first.
		this.background = GameScreen.loadImage(182); // 文本框背景
		this.showBackdrop = true;

		// registers[18] holds the script offset of the status bar text, restored from the save.
		// Either 0 or an empty string means no text.
		if (registers[18] == 0) {
			statusText = null; // 无状态栏文字
		} else {
			statusText = decodeStringAt(script, registers[18]); // 加载状态栏文字
			if (statusText.equals("")) {
				statusText = null;
				registers[18] = 0;
			}
		}
	}

	/**
	 * 游戏主线程运行方法
	 */
	public void run() {
		// A missing logo is ignored; the intro then shows only the white screen.
		try {
			// 先加载开机动画
			splashImage = GameHelper.loadImage("konami");
		} catch (Throwable t) {
		}

		introFrame = 0;
		introFrameCount = 24; // 默认帧数
		long lastTime = SystemUtil.currentMillis(); // 上一时间
		// Busy-waits at least introDelay ms per frame; paint picks the picture from introFrame.
		while (introFrame < introFrameCount) {
			repaint();
			this.serviceRepaints(); // 服务重绘
			long now;
			do {
				now = SystemUtil.currentMillis();
			} while (now - lastTime <= this.introDelay); // 延时控制
			lastTime = now;
			introFrame++;
		}

		// Released so the logo does not stay in memory during play.
		splashImage = null;

		// 主循环
		lastTime = SystemUtil.currentMillis();
		// Any exception in a frame is swallowed and the inner loop starts over; lastTime is kept,
		// so pacing continues.
		while (true) {
			try {
				while (true) {
					dispatchMode(); // 逻辑更新
					tick(); // 渲染
					// Counts down one per frame while positive.
					if (registers[17] > 0) {
						registers[17]--;
					}
					// The key stays in registers[61] for the whole frame, so both dispatchMode and
					// tick see it; it is cleared only after a handler asks through registers[62].
					if (registers[62] != 0) {
						registers[61] = -1;
						registers[62] = 0;
					}

					vibrator.update();

					// Collects every frame.
					System.gc();
					long now;
					int timeDiff;
					// Waits until 50 ms have passed since the last frame. A negative difference,
					// if the clock goes back, ends the wait at once instead of stalling.
					do {
						now = SystemUtil.currentMillis();
						timeDiff = (int) (now - lastTime);
					} while (timeDiff < 50 && timeDiff >= 0);

					lastTime = now;
				}
			} catch (Exception exception) {
			}
		}
	}

	private void dispatchMode() {
		// Modes: 0 boot delay, 1 startup checks, 2 first-time setup, 3 script load, 4 credits, 6
		// title menu, 7 game, 8 halt until FIRE quits, 10 flash, 11 background slide, 12 portrait
		// effect.
		switch (registers[55]) {
			case 0:
				updateBoot();
				break;
			case 1:
				// Sub-mode 7 makes runSplash load the save at once.
				registers[57] = 7;
				runSplash();
				break;
			case 2:
				drawSetupScreen();
				// Written into the save by writeSaveData(0) below; runSplash compares register 0
				// with 0x12345678 to skip this setup on later starts.
				registers[0] = 305419896; // 存档已初始化的标记

				resetState();

				canvasGraphics.setColor(0);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

				// 初始化全局变量和槽位
				for (int i = 0; i < globals.length; i++) {
					globals[i] = 0;
				}
				for (int i = 0; i < slots.length; i++) {
					slots[i] = 0;
				}
				// New installs start at volume 3 with vibration on; loadScript applies both from
				// the slots.
				slots[7] = 3; // 默认音量最大
				registers[90] = 3;
				slots[6] = 1;
				vibrator.enable();

				registers[86] = 1;

				drawLoading(0);

				// scriptPos is set before writing so the save records the script start as
				// registers[7].
				scriptPos = 8; // 设置脚本起点

				writeSaveData(0); // 写入存档

				registers[55] = 3;

				break;
			case 3:
				// The script loads once, then credits show until FIRE leads to the title menu.
				loadScript();
				registers[55] = 4;
				registers[71] = 0;
				break;
			case 4:
				updateCredits();
				break;
			case 6:
				updateMenu();
				break;
			case 7:
				updateGame();
				break;
			case 8:
				// 1048576 is the bit keyPressed sets for FIRE.
				if (registers[61] == 1048576) { // FIRE按键
					host.quit(); // 退出游戏
				}
				break;
			case 10:
				updateFlash();
				break;
			case 11:
				updateSlide();
				break;
			case 12:
				updatePortraitEffect();
				break;
			default:
				break;
		}
		// Counts frames. registers[70] is a countdown that blocks redraws, status bar painting and
		// page-turn keys while it is above 0.
		registers[68]++;
		if (registers[70] > 0) {
			registers[70]--;
		}
	}

	private void updateBoot() {
		if (SystemUtil.isStopRequested()) {
			return;
		}

		// The post-increment compares the old value, so the branch runs on the 12th call, when the
		// counter reads 11.
		if (registers[59]++ > 10) // 计数器：10帧后跳转
		{
			registers[59] = 0;

			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

			// Two entries, so runSplash case 4 takes its short path.
			stageNames = new String[2];

			stageNames[0] = "/";
			stageNames[1] = "sh01_900_";

			registers[55] = 1;
			registers[57] = 1;
		}
	}

	/**
	 * 启动流程
	 */
	private void runSplash() {
		// registers[69] remembers the last sub-mode seen; updateGame shares it for its frame
		// counter reset.
		if (registers[57] != registers[69]) // 模式变化时重置
		{
			selectedIndex = 0;
			registers[69] = registers[57];
		}

		switch (registers[57]) {
			case 1:
				registers[57] = 7;
				break;
			case 2:
				// 1 is key 0, 32 key 5 and 1048576 FIRE.
				switch (registers[61]) {
					case 1:
					case 32:
					case 1048576:
						registers[57] = 4;
						break;
					default:
						break;
				}

				// Redraws the prompt screen every frame while waiting.
				dirtyFlags[7] = 1;

				break;

			case 3:
				registers[57] = 7;
				break;
			case 4: {
				if (stageNames.length < 3) {
					registers[57] = 7;
					break;
				}
				String selectedGame = stageNames[2];

				int result = 1;
				if (result == -1) {
					registers[57] = 6;
				} else if (result == 0) {
					registers[57] = 5;
				} else {
					registers[57] = 7;
				}
				registers[61] = -1;

				break;
			}
			case 5:
				// tick draws the message and then sets mode 8, where FIRE quits.
				dirtyFlags[9] = 1; // 认证失败
				break;
			case 6:
				dirtyFlags[8] = 1; // 通信错误
				break;
			case 7:
				// Fills registers 0..24, globals, slots, history and call stack when a record
				// exists.
				loadSaveData(); // 读取存档

				canvasGraphics.setColor(0);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

				// With the marker from earlier setup, go to the script load; otherwise run
				// first-time setup.
				registers[55] = registers[0] == 0x12345678 ? 3 : 2;
				break;
			default:
				break;
		}
	}

	/**
	 * 绘制初始化中的加载画面
	 */
	private void drawSetupScreen() {
		if (SystemUtil.isSuspended()) {
			return;
		}

		// 0 picks menuLabels[7] as the line under the item labels.
		registers[86] = 0;

		drawLoading(0);

		// Draws a full bar; mode 2 adds no caption.
		this.drawProgress(100, 2);
	}

	private void updateFlash() {
		if (SystemUtil.isStopRequested()) {
			return;
		}
		// registers[137] is the phase: 0 start, 1 brighten, 2 darken, 3 count a cycle. Case 0
		// falls through to start brightening in the same frame.
		switch (registers[137]) {
			case 0:
				registers[84] = 0;
				registers[137]++;
			case 1: { // 渐亮
				// registers[123] is the step per frame from opFlash; with 51, 255 is reached in 5
				// frames, so one brighten and darken cycle takes 10 frames plus the counting
				// frame.
				registers[84] += registers[123]; // 增加渐变值
				if (registers[84] >= 255) {
					registers[84] = 255;
					registers[137]++;
				}

				// The fill scales toward (115, 31, 31) as registers[84] goes to 255; at 128, (57,
				// 15, 15).
				int r = registers[84] * 115 / 255; // 计算红色分量
				int g = registers[84] * 31 / 255; // 计算绿色分量
				int b = registers[84] * 31 / 255; // 计算蓝色分量

				canvasGraphics.setColor(r, g, b);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充渐变色背景
				// Mode 99 matches neither background branch in drawScene, so only portraits and
				// text go over the colour fill.
				drawScene(registers[84], 99);
				break;
			}
			case 2: { // 渐暗
				registers[84] -= registers[123]; // 减少渐变值
				if (registers[84] <= 0) {
					registers[84] = 0;
					registers[137]++;
				}
				int r = registers[84] * 115 / 255; // 计算红色分量
				int g = registers[84] * 31 / 255; // 计算绿色分量
				int b = registers[84] * 31 / 255; // 计算蓝色分量
				canvasGraphics.setColor(r, g, b);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充渐变色背景
				drawScene(registers[84], 99);
				break;
			}
			case 3:
				// registers[124] is the cycle count from opFlash; at 0 the plain scene is drawn
				// and the game resumes, otherwise another cycle starts.
				if (--registers[124] <= 0) {
					drawScene(registers[84], 0);
					registers[55] = 7; // 切换到游戏模式
				} else {
					registers[137] = 1; // 重复一轮
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 绘制画面（mode 0：背景，mode 1：滑动中的两张背景）
	 */
	private void drawScene(int progress, int mode) {
		int x = 0;
		// Only mode 0 draws the still background, and only when a background id is set.
		if (mode == 0 && registers[8] != 0) {
			// Backgrounds shorter than 160 logical units sit at y 30; one 90 pixels tall is 120
			// units, so it is drawn at y 30.
			if (sceneImages[0].getHeight() * 4 / 3 < 160) {
				GameHelper.drawImage(canvasGraphics, sceneImages[0], 0, 30);
				// At 100 units or less the panel image fills the gap above the text box; 120 units
				// is over that, so none is drawn.
				if (sceneImages[0].getHeight() * 4 / 3 <= 100) {
					GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
				}
			} else {
				GameHelper.drawImage(canvasGraphics, sceneImages[0], 0, 0);
			}
		}

		if (mode == 1) { // 滑动
			// registers[140] and [141] are the slide offsets that updateSlide advances.
			x += registers[140];
			int y = 0 + registers[141];
			int dx = 0;
			int dy = 0;
			// The incoming image in slot 9 is placed one full image size away, opposite to the
			// motion, so it enters as the old one leaves: 4 comes from above, 5 from below, 6 from
			// the left, 7 from the right.
			switch (registers[127]) {
				case 4:
					dy = -sceneImages[9].getHeight() * 4 / 3;
					break;
				case 5:
					dy = sceneImages[0].getHeight() * 4 / 3;
					break;
				case 6:
					dx = -sceneImages[9].getWidth() * 4 / 3;
					break;
				case 7:
					dx = sceneImages[0].getWidth() * 4 / 3;
					break;
				default:
					break;
			}

			// Clipped to the top 160 lines, 120 buffer rows, so the sliding images never touch the
			// text box.
			canvasGraphics.setClip(0, 0, 180, 120);

			if (sceneImages[0].getHeight() * 4 / 3 < 160) {
				GameHelper.drawImage(canvasGraphics, sceneImages[0], x, y + 30);
				GameHelper.drawImage(canvasGraphics, sceneImages[9], x + dx, y + 30 + dy);

				if (sceneImages[0].getHeight() * 4 / 3 <= 100) {
					GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
				}

			} else {
				GameHelper.drawImage(canvasGraphics, sceneImages[0], x, y);
				GameHelper.drawImage(canvasGraphics, sceneImages[9], x + dx, y + dy);
			}
			resetClip(canvasGraphics);
		}

		// Flags each side with a portrait so drawOverlays paints them over the scene.
		this.markDirtyFlags();
		this.drawOverlays();

		if (lineCount != 0) {
			this.drawTextBox(progress);
		}

		// Asks tick for a full status bar repaint, since the scene covered it.
		this.dirtyFlags[33] = 1;
	}

	/**
	 * 更新背景滑动切换
	 */
	private void updateSlide() {

		// Step 0 loads the new image into slot 9 and records its id in registers[128], which
		// opRemoveBackground checks to release that slot.
		if (registers[56] == 0) { // 初始化过渡
			registers[128] = registers[125];
			sceneImages[9] = loadImage(registers[125]); // 加载新背景
			registers[140] = 0;
			registers[141] = 0;
			drawScene(0, 1);
			registers[56]++;
		} else {
			drawScene(0, 1);

			// Moves registers[126] units per frame (20 from opChangeBackground) until the offset
			// reaches the full logical size; a 180-pixel-wide image is 240 units, 12 frames.
			switch (registers[127]) { // 滑动方向
				case 4:
					registers[141] += registers[126];
					if (registers[141] > sceneImages[9].getHeight() * 4 / 3) {
						registers[141] = sceneImages[9].getHeight() * 4 / 3;
						registers[55] = 7;
					}
					break;
				case 5:
					registers[141] -= registers[126];
					if (registers[141] < -sceneImages[9].getHeight() * 4 / 3) {
						registers[141] = -sceneImages[9].getHeight() * 4 / 3;
						registers[55] = 7;
					}
					break;
				case 6:
					registers[140] += registers[126];
					if (registers[140] > sceneImages[9].getWidth() * 4 / 3) {
						registers[140] = sceneImages[9].getWidth() * 4 / 3;
						registers[55] = 7;
					}
					break;
				case 7:
					registers[140] -= registers[126];
					if (registers[140] < -sceneImages[9].getWidth() * 4 / 3) {
						registers[140] = -sceneImages[9].getWidth() * 4 / 3;
						registers[55] = 7;
					}
					break;
				default:
					break;
			}

			// The slide is done: the new image becomes the current background and portraits and
			// text are redrawn on it.
			if (registers[55] == 7) { // 动画结束
				drawTextBox(0);
				sceneImages[0] = sceneImages[9]; // 更新背景
				sceneImages[9] = null; // 清除临时背景
				registers[16] |= 1;
				this.markDirtyFlags();
			}
		}
	}

	/**
	 * 更新立绘的出现/消失效果
	 */
	private void updatePortraitEffect() {

		// Effect state: registers[142] image id, [143] speed or step, [144] type (negative for
		// exits), [145] slot 0..2, [146]/[147] position.
		int slot = registers[145]; // 立绘位置

		if (registers[56] == 0) {
			// Entrances store the id in the slot register at once, so restoreImages can rebuild
			// the portrait from a save.
			registers[9 + slot] = registers[142];

			if (sceneImages[1 + slot] != null) {
				sceneImages[1 + slot] = null;
				System.gc();
			}

			// Portrait ids sit 94 above image ids.
			sceneImages[1 + slot] = loadImage(94 + registers[142]);

			int ox = this.alignX(sceneImages[1 + slot], slot);

			// 设置起始位置
			switch (registers[144]) {
				case 4:
					registers[146] = ox;
					registers[147] = 160;
					break;
				case 5:
					registers[146] = ox;
					registers[147] = -sceneImages[1 + slot].getHeight() * 4 / 3;
					break;
				case 6:
					registers[146] = 240;
					registers[147] = 0;
					break;
				case 7:
					registers[146] = -sceneImages[1 + slot].getWidth() * 4 / 3;
					registers[147] = 0;
					break;
				default:
					registers[146] = ox;
					registers[147] = 0;
					break;
			}
			registers[56]++;
		} else {
			int ox = this.alignX(sceneImages[1 + slot], slot);

			// Exits move until the image is fully off its edge and then clear the slot register;
			// at speed 20 from x 0, type -7 passes 240 on its 13th frame.
			switch (registers[144]) { // 负值为消失，正值为出现
				case -7:
					registers[146] += registers[143];
					if (registers[146] > 240) {
						registers[9 + slot] = 0;
						registers[55] = 7;
					}
					break;
				case -6:
					registers[146] -= registers[143];
					if (registers[146] < -sceneImages[1 + slot].getWidth() * 4 / 3) {
						registers[9 + slot] = 0;
						registers[55] = 7;
					}
					break;
				case -5:
					registers[147] += registers[143];
					if (registers[147] > sceneImages[1 + slot].getHeight() * 4 / 3) {
						registers[9 + slot] = 0;
						registers[55] = 7;
					}
					break;
				case -4:
					registers[147] -= registers[143];
					if (registers[147] < -sceneImages[1 + slot].getHeight() * 4 / 3) {
						registers[9 + slot] = 0;
						registers[55] = 7;
					}
					break;
				case -3: // 方块渐隐
					// registers[143] counts the block steps 1..5; step 5 ends the effect.
					if (++registers[143] >= 5) {
						registers[9 + slot] = 0;
						registers[55] = 7;
					}
					break;
				case 3: // 方块渐显
					if (++registers[143] >= 5) {
						registers[55] = 7;
					}
					break;
				// Entrances stop at their resting spot and clamp to it so no overshoot remains.
				case 4:
					registers[147] -= registers[143];
					if (registers[147] < 0) {
						registers[147] = 0;
						registers[55] = 7;
					}
					break;
				case 5:
					registers[147] += registers[143];
					if (registers[147] > 0) {
						registers[147] = 0;
						registers[55] = 7;
					}
					break;
				case 6:
					registers[146] -= registers[143];
					if (registers[146] < ox) {
						registers[146] = ox;
						registers[55] = 7;
					}
					break;
				case 7:
					registers[146] += registers[143];
					if (registers[146] > ox) {
						registers[146] = ox;
						registers[55] = 7;
					}
					break;
				case 8: // 抖动
					// registers[143] starts at 20, so the portrait alternates 3 units each side of
					// its spot for 19 frames and then settles.
					if (--registers[143] <= 0) {
						registers[146] = ox;
						registers[55] = 7;
					} else {
						if (registers[143] % 2 == 0) {
							registers[146] = ox + 3;
						} else {
							registers[146] = ox - 3;
						}
					}
					break;
				default:
					break;
			}

			// The background is repainted every frame so the moving portrait leaves no trail; with
			// none, the top area goes black under the panel.
			if (registers[8] != 0) {
				if (sceneImages[0].getHeight() * 4 / 3 < 160) {
					GameHelper.drawImage(canvasGraphics, sceneImages[0], 0, 30);
					if (sceneImages[0].getHeight() * 4 / 3 <= 100) {
						GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
					}
				} else {
					GameHelper.drawImage(canvasGraphics, sceneImages[0], 0, 0);
				}
			} else {
				canvasGraphics.setColor(0);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 160); // 填充黑色背景

				GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
			}

			// 先画位于该立绘之后的立绘
			switch (slot) {
				case 0:
					if (registers[10] != 0) {
						registers[16] |= 4;
					}
					if (registers[11] != 0) {
						registers[16] |= 8;
					}
					this.drawOverlays();
					break;
				case 1:
					if (registers[11] != 0) {
						registers[16] |= 8;
					}
					this.drawOverlays();
					break;
				default:
					break;
			}

			// Clipped to the top 120 buffer rows so the portrait never covers the text box.
			canvasGraphics.setClip(0, 0, 180, 120);

			if (registers[144] == 3) { // 方块渐显
				// Each 10x10 cell shows a centred square of side 2*step: step 2 draws 4x4 inset by
				// 3, step 5 fills the cell.
				int w = sceneImages[1 + slot].getWidth() * 4 / 3;
				int h = sceneImages[1 + slot].getHeight() * 4 / 3;
				int bx = registers[146];
				int by = registers[147] + 0;
				int step = registers[143];
				for (int y = 0; y < h; y += 10) {
					for (int x = 0; x < w; x += 10) {
						GameHelper.drawRegion(canvasGraphics, sceneImages[1 + slot], x + (5 - step) + bx,
								y + (5 - step) + by, x + (5 - step), y + (5 - step), step * 2, step * 2);
					}
				}

				// The extra layer follows the same cells so it appears together with the base
				// image.
				if (registers[13 + slot] != 0 && this.sceneImages[5 + slot] != null) {
					int gw = sceneImages[5 + slot].getWidth() * 4 / 3;
					int gh = sceneImages[5 + slot].getHeight() * 4 / 3;
					for (int y = 0; y < gh; y += 10) {
						for (int x = 0; x < gw; x += 10) {
							GameHelper.drawRegion(canvasGraphics, this.sceneImages[5 + slot], x + (5 - step) + bx,
									y + (5 - step) + by, x + (5 - step), y + (5 - step), step * 2, step * 2);
						}
					}
				}

			} else if (registers[144] == -3) { // 方块渐隐
				int w = sceneImages[1 + slot].getWidth() * 4 / 3;
				int h = sceneImages[1 + slot].getHeight() * 4 / 3;
				int bx = registers[146];
				int by = registers[147] + 0;
				// The square shrinks: inset step, side 10 - 2*step; step 5 leaves nothing.
				int step = registers[143];
				for (int y = 0; y < h; y += 10) {
					for (int x = 0; x < w; x += 10) {
						GameHelper.drawRegion(canvasGraphics, sceneImages[1 + slot], x + step + bx, y + step + by,
								x + step, y + step, 10 - step * 2, 10 - step * 2);
					}
				}

				if (registers[13 + slot] != 0 && this.sceneImages[5 + slot] != null) {
					int gw = sceneImages[5 + slot].getWidth() * 4 / 3;
					int gh = sceneImages[5 + slot].getHeight() * 4 / 3;
					for (int y = 0; y < gh; y += 10) {
						for (int x = 0; x < gw; x += 10) {
							GameHelper.drawRegion(canvasGraphics, this.sceneImages[5 + slot], x + step + bx,
									y + step + by, x + step, y + step, 10 - step * 2, 10 - step * 2);
						}
					}
				}
			} else {
				// Moving and shaking effects draw the whole image at the current position.
				GameHelper.drawImage(canvasGraphics, sceneImages[1 + slot], registers[146], registers[147] + 0);

				if (registers[13 + slot] != 0 && this.sceneImages[5 + slot] != null) {
					GameHelper.drawImage(canvasGraphics, this.sceneImages[5 + slot], registers[146],
							registers[147] + 0);
				}
			}

			resetClip(canvasGraphics);

			// 再画位于该立绘之前的立绘
			switch (slot) {
				case 1:
					if (registers[9] != 0) {
						registers[16] |= 2;
					}
					this.drawOverlays();
					break;
				case 2:
					if (registers[9] != 0) {
						registers[16] |= 2;
					}
					if (registers[10] != 0) {
						registers[16] |= 4;
					}
					this.drawOverlays();
					break;
				default:
					break;
			}

			// On the final frame the text box and portraits are redrawn so the screen is complete
			// when the script resumes.
			if (registers[55] == 7) {
				this.drawTextBox(0);
				this.markDirtyFlags();
			}
		}
		// The scene covered the status bar, so tick repaints it in full.
		this.dirtyFlags[33] = 1;
	}

	/**
	 * Resting x for a portrait by slot; a 90-pixel-wide image is 120 units, so centred it sits at
	 * (240 - 120) / 2 = 60 and on the right at 120.
	 */
	private int alignX(Image image, int slot) {
		switch (slot) {
			case 0: // 左侧
				return 0;
			case 1: // 中间
				return (240 - image.getWidth() * 4 / 3) / 2;
			case 2: // 右侧
				return 240 - image.getWidth() * 4 / 3;
			default:
				return 0;
		}
	}

	/**
	 * 绘制加载画面的文字
	 */
	private void drawLoading(int mode) {
		if (SystemUtil.isSuspended()) {
			return;
		}

		// Item labels start two lines down, centred, one line plus a pixel apart.
		int y = TextMetrics.lineHeight * 2 + lineOffset();
		canvasGraphics.setColor(0);
		GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260);
		canvasGraphics.setColor(0xFFFFFF);
		for (int i = 0; i < SystemUtil.itemLabels.length; i++) {
			GameHelper.drawText(canvasGraphics, SystemUtil.itemLabels[i],
				(240 - GameTexts.measureText(SystemUtil.itemLabels[i])) / 2, y);
			y += TextMetrics.lineHeight + 1;
		}

		y += TextMetrics.lineHeight + 1;

		String baseText;
		// registers[86] picks the line shown near the bottom: 0 menuLabels[7], 1 menuLabels[8],
		// anything else nothing.
		switch (registers[86]) {
			case 0:
				baseText = GameTexts.menuLabels[7];
				break;
			case 1:
				baseText = GameTexts.menuLabels[8];
				break;
			default:
				baseText = "";
				break;
		}

		y = 200 - TextMetrics.lineHeight;
		GameHelper.drawText(canvasGraphics, baseText, (240 - GameTexts.measureText(baseText)) / 2, y);

		// Presents at once, since these screens are drawn outside tick.
		this.flushFrame();
	}

	/**
	 * 绘制进度条（mode 为 1 时显示 SAVE）
	 */
	private void drawProgress(int v, int mode) {
		// Values above 100 draw a full bar.
		if (v > 100) {
			v = 100;
		}

		int x = 12;
		int y = 200;
		int w = 216;
		int h = 20;

		// Three nested rectangles: a white frame 216x20 at (12, 200), black inset by 2, and the
		// fill inset by 2 more, so the fill is up to 208 wide; 50 gives 104.
		canvasGraphics.setColor(0xFFFFFF); // 先绘制外层方框
		GameHelper.fillRect(canvasGraphics, x, y, w, h);

		x += 2;
		y += 2;
		w -= 4;
		h -= 4;

		canvasGraphics.setColor(0);
		GameHelper.fillRect(canvasGraphics, x, y, w, h);

		x += 2;
		y += 2;
		w -= 4;
		h -= 4;

		canvasGraphics.setColor(0xC0C0FF);
		GameHelper.fillRect(canvasGraphics, x, y, w * v / 100, h);

		// Mode 1 labels the bar as a save; writeSaveData passes 1 when saving during play.
		if (mode == 1) {
			String text = "SAVE";
			int x2 = (240 - GameTexts.measureText(text)) / 2;
			int y2 = 200 - TextMetrics.lineHeight - 2;
			canvasGraphics.setColor(0xFFFFFF);
			GameHelper.drawText(canvasGraphics, text, x2, y2);
		}

		// Presents each step, so the bar advances on screen while the work runs on this thread.
		this.flushFrame();
	}

	/**
	 * 加载游戏脚本
	 */
	private void loadScript() {

		registers[86] = 1;
		this.drawLoading(0);

		this.drawProgress(0, 0);
		// Entry 226 of the shared name table gives the script file's base name.
		this.script = this.loadScriptBytes(SystemUtil.imageNames[226]);

		this.scriptPos = 0;
		// The file starts with two little-endian int32 values, so the first instruction is at
		// offset 8. New games and opRestart use the same start.
		this.scriptLength = this.readInt32();
		this.headerValue = this.readInt32();
		this.drawProgress(50, 0);

		this.showBackdrop = true;

		this.clearTextBox();
		this.drawProgress(100, 0);

		// registers[50] = 1 marks play in progress; history, options and portrait animation check
		// it.
		registers[50] = 1; // 游戏进行中
		// Volume and vibration come from the slots so saved settings apply after the script loads.
		registers[90] = slots[7];

		GameHelper.setVolumeLevel(registers[90]);

		if (slots[6] == 0) {
			vibrator.disable();
		} else {
			vibrator.enable();
		}
		registers[61] = -1;
	}

	/**
	 * 加载脚本字节码（前 4 字节为小端长度）
	 * 
	 * @param file 文件名
	 * @return 字节码数组
	 */
	private byte[] loadScriptBytes(String file) {
		// The first four bytes are a little-endian length of what follows. The array keeps those
		// four bytes, so script offsets count from the start of the file, and scriptLength reads
		// back that same length. The stream is opened twice because the length must be known before
		// allocating. Bytes 10 00 00 00 give 16 and an array of 20. An IOException gives null.
		try {
			DataInputStream dataInputStream = new DataInputStream(
					SystemUtil.openStream(getClass(), "/" + file + ".Adv"));
			// Bytes 10 00 00 00 give 16.
			int len = ((dataInputStream.readByte() & 0xFF) |
					(dataInputStream.readByte() & 0xFF) << 8 |
					(dataInputStream.readByte() & 0xFF) << 16
					| (dataInputStream.readByte() & 0xFF) << 24);

			dataInputStream.close();
			byte[] b = new byte[len + 4];
			dataInputStream = new DataInputStream(
					SystemUtil.openStream(getClass(), "/" + file + ".Adv"));
			dataInputStream.readFully(b);
			dataInputStream.close();
			System.gc(); // 提示回收内存
			return b;
		} catch (IOException e) {
			// On a read failure the script stays null.
			return null;
		}
	}

	/**
	 * 更新菜单逻辑
	 */
	private void updateMenu() {
		if (SystemUtil.isSuspended()) {
			return;
		}

		// Step 0 sets the soft key labels, loads the title picture and draws the menu once; later
		// steps only react to keys.
		if (registers[56] == 0) {
			host.setLabel(0, GameTexts.menuLabels[3]);

			host.setLabel(1, GameHelper.getVolumeName()); // 当前音量

			if (sceneImages[0] != null) {
				sceneImages[0] = null;
				System.gc();
			}

			sceneImages[0] = loadImage(181);

			selectedIndex = 0;
			this.drawMenuItems();
			registers[68] = 0;
			registers[56] = 1;
		} else {

			if (registers[61] != -1) { // 如果有键事件发生
				registers[62] = 1;
			}

			switch (registers[61]) {
				// Key 2 and UP move up; up from the first entry wraps to the last of
				// registers[116] entries.
				case 4: // 选择前一个菜单项
				case 131072:
					if (--selectedIndex < 0) {
						selectedIndex = registers[116] - 1; // 循环到菜单底部
					}
					this.drawMenuItems();
					break;
				// Key 5 and FIRE confirm; the title picture is released before the game loads its
				// images.
				case 32: // 确认键
				case 1048576:
					sceneImages[0] = null;
					System.gc();

					host.setLabel(0, this.currentLabel);

					// Entry 0 continues from the loaded save: images from the saved registers,
					// script from the saved position registers[7].
					if (selectedIndex == 0) { // 继续
						this.restoreImages();

						scriptPos = registers[7];
					} else if (selectedIndex == 1 || selectedIndex == 2) {
						if (selectedIndex == 1) {
							slots[2] = 0;
						} else {
							slots[2] = 1;
						}

						resetState();

						scriptPos = 8;

						registers[50] = 1;
					}

					showBackdrop = true;

					clearTextBox();

					// Loads panels and text box art and switches to game mode 7, sub-mode 1.
					this.prepareScene();
					canvasGraphics.setColor(0);

					GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景
					break;
				case 256: // 选择后一个菜单项
				case 524288:
					// Key 8 and DOWN move down with wrap to the top.
					selectedIndex = (selectedIndex + 1) % registers[116]; // 循环到菜单顶部
					this.drawMenuItems();
					break;
				// Left soft key quits; right soft key cycles the volume.
				case 2097152:
					host.quit();
					break;
				case 4194304:
					this.cycleVolume();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rebuilds the scene from saved registers and sets the matching registers[16] bits so the next
	 * redraw paints it.
	 */
	private void restoreImages() {

		// Portrait and overlay ids are stored without the 94 offset that loadImage needs;
		// opShowPortrait and the overlay globals 103..105 add the same offset.
		if (registers[8] != 0) {
			sceneImages[0] = GameScreen.loadImage(registers[8]);
			registers[16] |= 1;
		}

		if (registers[9] != 0) {
			// 左侧立绘
			sceneImages[1] = GameScreen.loadImage(registers[9] + 94);
			registers[16] |= 2;
		}
		if (registers[10] != 0) {
			// 中央立绘
			sceneImages[2] = GameScreen.loadImage(registers[10] + 94);
			registers[16] |= 4;
		}
		if (registers[11] != 0) {
			// 右侧立绘
			sceneImages[3] = GameScreen.loadImage(registers[11] + 94);
			registers[16] |= 8;
		}
		for (int i = 0; i < 3; i++) {
			// 立绘附加图层
			if (registers[13 + i] != 0) {
				sceneImages[5 + i] = GameScreen.loadImage(registers[13 + i] + 94);
			}
		}
	}

	/**
	 * 更新游戏主逻辑
	 */
	private void updateGame() {
		// Sub-modes in registers[57]: 1 run script, 2 page wait, 3/4 chapter menu and confirm, 5
		// history, 6 one-frame pause, 8 load, 10 save, 12 background effects, 13 options, 14
		// typing, 16 timed wait, 17/18 choice list and confirm, 29/30 map choice and confirm.
		if (registers[61] != -1) { // 如果有键事件发生
			registers[62] = 1;
		}

		// 如果模式发生变化，重置帧计数器
		if (registers[69] != registers[57]) {
			registers[69] = registers[57];
			registers[68] = 0;
		}

		switch (registers[57]) {
			case 1: // 运行脚本
				this.runScript();
				break;
			case 2: // 等待翻页
				// registers[70] holds input for a few frames after a jump or resume, so one press
				// does not also turn the page.
				if (registers[70] != 0) {
					break;
				}

				switch (registers[61]) {
					// Keys 0, 5, 8, DOWN and FIRE turn the page.
					case 1:
					case 32:
					case 256:
					case 524288:
					case 1048576:
						// The history count grows only during play, and only for pages built with
						// addLine.
						if (registers[50] == 1 && this.recordHistory) {
							registers[22]++;
						}

						registers[57] = 1;
						dirtyFlags[22] = 1;
						this.clearTextBox();
						break;
					// Key 2 and UP open the history at the newest finished page, registers[22] -
					// 1.
					case 4:
					case 131072:
						if (registers[50] == 1 && registers[22] > 0) {
							registers[57] = 5; // 进入文本记录回看
							registers[66] = registers[22] - 1;
						}
						break;
					case 2097152:
						if (registers[50] == 1) {
							openOptions();
						}
						break;
					case 4194304:
						this.cycleVolume();
						break;
					default:
						// Blinks on an 8-frame cycle: arrows drawn on frame 0 and erased on frame
						// 5. The up arrow shows only when history exists.
						if (registers[68] % 8 == 0) { // 每8帧闪烁一次提示
							if (registers[50] == 1 && registers[22] > 0) {
								dirtyFlags[18] = 1;
							}
							dirtyFlags[20] = 1;
							break;
						}
						if (registers[68] % 8 == 5) {
							dirtyFlags[22] = 1;
						}
						break;
				}
				break;
			case 3: // 选项中
				this.updateChapterMenu();
				break;
			case 4:
				// For 5 frames the menu is redrawn with the selection in red; then the row within
				// the page becomes an item index. With pageSizes[0] = 4, page 2, row 1 gives item
				// 9.
				if (this.registers[68] < 5) {
					this.dirtyFlags[3] = 1;
					break;
				}

				this.selectedIndex += this.pageIndex * this.pageSizes[0];

				this.enterChapter(this.selectedIndex);
				break;
			case 5: { // 文本记录回看
				int action = 0; // 1：刷新记录，2：返回游戏
				// On entering, the label changes and the chosen page is shown.
				if (this.registers[68] == 0) {
					host.setLabel(0, GameTexts.menuLabels[0]);

					action = 1;

				} else {

					switch (registers[61]) {
						case 1:
						case 32:
						case 1048576:
							action = 2;
							break;
						case 4:
						case 131072:
							// Going back stops at page 0 and at registers[22] - 19: with
							// registers[22] = 30 the oldest is 11, because page 10 shares ring
							// slot 10 with the current page 30.
							if (--registers[66] < 0) {
								registers[66] = 0;
							} else if (registers[66] <= this.registers[22] - 19) {
								registers[66] = this.registers[22] - 19;
							}

							action = 1;
							break;
						case 256:
						case 524288:
							// Going forward past the newest history page returns to the game.
							if (++registers[66] >= this.registers[22]) {
								action = 2;
								break;
							}
							action = 1;
							break;
						case 4194304:
							this.cycleVolume();
							break;
						default:
							break;
					}
				}

				if (action == 1) {
					this.loadHistoryPage(registers[66]);
					this.dirtyFlags[2] = 1;
					break;
				}
				// Restores the current page and redraws it fully before going back to page wait.
				if (action == 2) { // 返回游戏
					registers[57] = 2;
					this.loadHistoryPage(this.registers[22]);

					this.drawTextBox(0);

					host.setLabel(0, this.currentLabel);
					break;
				}

				// Blue up arrow while older pages remain, white down arrow on the newest page,
				// blue down arrow otherwise, on an 8-frame blink.
				if (this.registers[68] % 8 == 0) {
					if (this.registers[66] > Math.max(0, this.registers[22] - 19)) {
						this.dirtyFlags[19] = 1;
					}
					if (this.registers[66] == this.registers[22] - 1) {
						this.dirtyFlags[20] = 1;
						break;
					}
					this.dirtyFlags[21] = 1;
					break;
				}
				if (this.registers[68] % 8 == 5) {
					this.dirtyFlags[22] = 1;
				}
				break;
			}
			case 6:
				// Waits one frame so pending redraws reach the screen before the script continues.
				registers[57] = 1;
				break;

			case 8: { // 读取存档
				// The volume level is kept across the load; registers[90] is otherwise taken from
				// the save.
				int savedVolume = registers[90];

				registers[55] = 6;
				registers[56] = 0;
				loadSaveData();

				registers[90] = savedVolume;

				break;
			}
			case 10:
				// writeSaveData(1) shows a SAVE bar over the text area; scriptPos is already past
				// the save opcode, so a load resumes after it.
				this.writeSaveData(1); // 写入存档

				registers[57] = 6;

				break;
			case 12:
				updateTransition();
				break;
			case 13:
				updateOptions();
				break;
			case 14:
				updateTypewriter();
				break;
			case 16:
				updateWait();
				break;
			case 17:
				updateChoice();
				break;
			case 18:
				if (this.registers[68] < 5) {
					this.dirtyFlags[27] = 1;
					break;
				}
				this.enterChoice(this.selectedIndex);
				break;
			case 29:
				updateMap();
				break;
			case 30:
				updateMapConfirm();
				break;
			default:
				break;
		}
	}

	private void updateTransition() {
		// registers[51] is the transition kind and registers[63] its frame counter; a kind of 0
		// does nothing.
		if (registers[51] != 0) { // 如果有过渡效果
			if (++registers[63] > frameDelays[registers[51]]) {
				switch (registers[51]) {
					case 6: // 移除背景
						registers[8] = 0;
						if (sceneImages[0] != null) {
							sceneImages[0] = null;
							System.gc();
						}
						// Falls through to case 5 for the redraw requests.
						registers[16] &= 0xfe;
					case 5:
						registers[16] |= 1;

						this.markDirtyFlags();

						registers[16] |= 0x10;
						break;
					case 3: // 切换背景
						// The prepared image in slot 8 and id in registers[12] become the current
						// background.
						registers[8] = registers[12];
						registers[12] = 0;
						if (sceneImages[0] != null) {
							sceneImages[0] = null;
						}
						sceneImages[0] = sceneImages[8];
						sceneImages[8] = null;

						System.gc();
						registers[16] |= 1;
						this.markDirtyFlags();
						break;
					default:
						break;
				}

				registers[51] = 0; // 重置过渡效果
				registers[63] = 0; // 重置时间
				// Sub-mode 6 holds one frame before the script continues.
				registers[57] = 6;
			} else {
				// Setting a registers[16] bit makes tick draw the next effect frame.
				registers[16] |= 0x20;
				this.markDirtyFlags();
			}
		}
	}

	/**
	 * 更新章节选择菜单
	 */
	private void updateChapterMenu() {
		// The menu draws itself through dirtyFlags[3], so pending scene redraw bits are dropped.
		registers[16] = 0; // 清空渲染标志
		int count = 0; // 数字键对应的序号

		if (registers[61] != -1) { // 如果有键事件发生
			registers[62] = 1;
		}

		// Digit keys fall through, counting up: key 1 gives 1, key 9 gives 9; key 0 leaves 0.
		switch (registers[61]) {
			case 512: // 按键9
				count++;
			case 256: // 按键8
				count++;
			case 128: // 按键7
				count++;
			case 64: // 按键6
				count++;
			case 32: // 按键5
				count++;
			case 16: // 按键4
				count++;
			case 8: // 按键3
				count++;
			case 4: // 按键2
				count++;
			case 2: // 按键1
				count++;
			case 1: // 按键0
				// Key 0 selects the first unnumbered item on any page; with a page size of 4, item
				// 6 is page 1, row 2.
				if (count == 0) { // 按键0：跳到第一个无编号的项目
					for (int i = 0; i < itemTotal; i++) {
						if (itemNumbers[i] == 0) {
							pageIndex = i / pageSizes[0];
							selectedIndex = i % pageSizes[0];
							registers[57] = 4;
							break;
						}
					}
				} else {
					// A digit picks a row on the current page only if that item has a number;
					// digit 3 selects row 2.
					int index = count - 1;
					if (index < pageSizes[pageIndex]
							&& itemNumbers[index + pageIndex * pageSizes[0]] != 0) {
						selectedIndex = index;
						registers[57] = 4;
					}
				}
				break;
			// LEFT goes to the previous page with wrap, clamping the cursor to the new page's
			// size.
			case 65536:
				// 上一页
				pageIndex = (pageIndex - 1 + pageCount) % pageCount;
				if (selectedIndex >= pageSizes[pageIndex]) {
					selectedIndex = pageSizes[pageIndex] - 1;
				}
				dirtyFlags[3] = 1;
				break;
			// UP moves within the page with wrap; keys 2 and 8 count as digits here.
			case 131072:
				// 上一个
				selectedIndex = (selectedIndex - 1 + pageSizes[pageIndex]) % pageSizes[pageIndex];
				dirtyFlags[3] = 1;
				break;
			case 262144:
				// 下一页
				pageIndex = (pageIndex + 1) % pageCount;
				if (selectedIndex >= pageSizes[pageIndex]) {
					selectedIndex = pageSizes[pageIndex] - 1;
				}
				dirtyFlags[3] = 1;
				break;
			case 524288:
				// 下一个
				selectedIndex = (selectedIndex + 1) % pageSizes[pageIndex];
				dirtyFlags[3] = 1;
				break;
			// FIRE confirms the current row.
			case 1048576:
				registers[57] = 4;
				break;
			case 2097152:
				if (registers[50] == 1) {
					openOptions();
				}
				break;
			case 4194304:
				this.cycleVolume();
				break;
			default:
				break;
		}

		// On frames that are multiples of 5, odd multiples draw the page arrows and even ones
		// erase them, a 10-frame blink.
		if (registers[68] % 5 == 0) {
			if (registers[68] % 2 != 0) {
				this.dirtyFlags[12] = 1;
			} else {
				this.dirtyFlags[13] = 1;
			}
		}
	}

	private void enterChapter(int idx) {
		this.clearTextBox();

		// itemTargets holds the script offset each item jumps to. The lists are dropped afterwards,
		// so this runs once per menu.
		this.scriptPos = this.itemTargets[idx]; // 跳转到所选项目的脚本位置
		selectedIndex = idx;

		this.registers[57] = 6;
		if (this.registers[8] != 0) {
			registers[16] |= 1;
		} else {
			registers[16] |= 0x80;
		}
		this.markDirtyFlags();
		// Holds redraws and page-turn keys for 3 frames after the jump.
		this.registers[70] = 3;
		itemNames = null;

		itemTargets = null;
	}

	/**
	 * 更新选项选择
	 */
	private void updateChoice() {
		if (this.registers[61] != -1) { // 如果有键事件发生
			registers[62] = 1;
		}
		switch (this.registers[61]) {
			case 4: // 向上
			case 131072:
				// 4 - lineCount rows show below the prompt. With 1 prompt line and 5 items, 3 rows
				// show; up from item 0 wraps to item 4 with the window starting at 2.
				if (selectedIndex > 0) {
					--selectedIndex;
					// Here pageIndex is the first visible item, not a page; 4 - lineCount rows
					// are available.
					if (selectedIndex - pageIndex < 0) {
						--pageIndex;
					}
				} else {
					selectedIndex = itemTotal - 1;
					pageIndex = itemTotal - (4 - this.lineCount);
					if (pageIndex < 0) {
						pageIndex = 0;
					}
				}

				this.dirtyFlags[27] = 1;
				break;
			case 32:
			// Sub-mode 18 shows the choice in red for 5 frames, then enterChoice jumps.
			case 1048576:
				this.registers[57] = 18;
				break;
			case 256: // 向下
			case 524288:
				// Down from item 2 with 3 rows moves the window start to 1; down from the last
				// item wraps to the top.
				if (selectedIndex < itemTotal - 1) {
					++selectedIndex;

					if (selectedIndex - pageIndex >= (4 - this.lineCount)) {
						++pageIndex;
					}
				} else {
					selectedIndex = 0;
					pageIndex = 0;
				}

				this.dirtyFlags[27] = 1;
				break;
			case 2097152:
				if (registers[50] == 1) {
					openOptions();
				}
				break;
			case 4194304:
				this.cycleVolume();
				break;
			default:
				break;
		}

		// Same 10-frame blink as the chapter menu, for the scroll arrows.
		if (this.registers[68] % 5 == 0) {
			if (this.registers[68] % 2 != 0) {
				this.dirtyFlags[28] = 1;
			} else {
				this.dirtyFlags[29] = 1;
			}
		}
	}

	/**
	 * Same jump as enterChapter, without its redraw requests or input hold.
	 */
	private void enterChoice(int idx) {
		this.clearTextBox();

		this.scriptPos = this.itemTargets[idx]; // 跳转到所选项目的脚本位置
		selectedIndex = idx;

		this.registers[57] = 6;

		itemNames = null;

		itemTargets = null;
	}

	private void updateMap() {
		// Assumes opCreateMap has made a map; activeMap indexes it.
		Stage map = this.maps[this.activeMap];
		if (registers[61] != -1) {
			registers[62] = 1;
		}

		switch (registers[61]) {
			case 4: // 上一个
			case 131072:
				// Both directions wrap.
				if (--map.selected < 0) {
					map.selected = map.entryCount - 1;
				}

				this.dirtyFlags[34] = 1;
				break;
			case 32: // 确认
			case 1048576:
				this.registers[57] = 30;
				break;
			case 256: // 下一个
			case 524288:
				if (++map.selected >= map.entryCount) {
					map.selected = 0;
				}
				this.dirtyFlags[34] = 1;
				break;
			case 2097152:
				if (registers[50] == 1) {
					openOptions();
				}
				break;
			case 4194304:
				this.cycleVolume();
				break;
			default:
				break;
		}
	}

	private void updateMapConfirm() {
		Stage map = this.maps[this.activeMap];
		// For 10 frames the map is redrawn so drawMap can flash the confirmed icon, then the
		// script jumps to the entry's target.
		if (this.registers[68] < 10) {
			this.dirtyFlags[34] = 1;
		} else {
			this.scriptPos = map.entries[map.selected].target;
			this.registers[57] = 6;
			// A full redraw follows the jump: background if one is set, else black.
			this.registers[16] |= registers[8] != 0 ? 1 : 128;
			this.markDirtyFlags();
		}
	}

	/**
	 * 执行游戏脚本指令，直到某条指令要求暂停
	 */
	private void runScript() {
		// Runs until an instruction sets a sub-mode or needs a frame to draw; those clear the
		// flag, the rest continue in the same frame.
		boolean continueExecution = true; // 控制执行继续标志
		while (continueExecution) {
			instructionStart = scriptPos;
			// Bytes read as signed, so the mask gives opcodes 0..255.
			int instruction = readByte() & 255; // 读取指令

			switch (instruction) {
				case 1:
					opSetVariable(); // 变量赋值
					continue;
				case 2:
					opAddVariable(); // 变量累加
					continue;
				case 16:
					addLine(); // 添加一行文本
					continueExecution = false;
					continue;
				case 17:
					waitPage(); // 等待翻页
					continueExecution = false;
					continue;
				case 18:
					turnPage(); // 翻页
					continue;
				case 19:
					opSetDefaultColor(); // 设置默认文字颜色
					continue;
				case 20:
					addUnrecordedLine(); // 添加一行不计入记录的文本
					continueExecution = false;
					continue;
				case 21:
					opSetBackdrop(); // 设置文本框背景显示
					continue;
				case 23:
					opSetStatusText(); // 设置状态栏文字
					continue;
				case 32:
					opChangeBackground(); // 切换背景
					continueExecution = false;
					continue;
				case 33:
					opRemoveBackground(); // 移除背景
					continueExecution = false;
					continue;
				case 34:
					// Immediate portrait changes return true and keep running; animated ones
					// return false so the effect mode can take frames.
					continueExecution = opShowPortrait(); // 显示立绘
					continue;
				case 35:
					continueExecution = opHidePortrait(); // 隐藏立绘
					continue;
				case 38:
					opSetAnimation(); // 设置立绘动画
					continue;
				case 48:
					opSoundPlay(); // 播放音效
					continue;
				case 49:
					opSoundStop(); // 停止音效
					continue;
				case 50:
					opMusicPlay(); // 播放背景音乐
					continue;
				case 51:
					opMusicStop(); // 停止背景音乐
					continue;
				case 64:
					opJump(); // 跳转
					continue;
				case 65:
					opWait(); // 等待
					continueExecution = false;
					continue;
				case 66:
					opJumpIfZero(); // 条件跳转
					continue;
				case 67:
					opReturn(); // 子程序返回
					continue;
				case 68:
					resetToTitle(); // 返回标题画面
					continueExecution = false;
					continue;
				case 69:
					opCall(); // 子程序调用
					continue;
				case 80:
					opShake(); // 画面抖动
					continueExecution = false;
					continue;
				case 81:
					opFlash(); // 画面闪烁
					continueExecution = false;
					continue;
				case 82:
					opVibrate(); // 振动/声音控制
					continue;
				case 96:
					opSave(); // 存档
					continueExecution = false;
					continue;
				case 112:
					initChoiceList(); // 初始化章节菜单
					continue;
				case 113:
					opAddChoice(); // 添加章节项
					continue;
				case 114:
					opFinishChoices(); // 显示章节菜单
					continueExecution = false;
					continue;
				case 118:
					opStartChoiceList(); // 初始化选项列表
					continue;
				case 119:
					opAddChoiceItem(); // 添加选项
					continue;
				case 120:
					opShowChoiceList(); // 显示选项列表
					continueExecution = false;
					continue;
				case 128: // 压入整数常量
					// Little-endian constant from the next four bytes.
					operandStack.push(readInt32());
					continue;
				case 129: // 压入全局变量
					operandStack.push(globals[readByte()]);
					continue;
				case 130: // 压入槽位值
					operandStack.push(slots[readByte()]);
					continue;
				case 131: // 压入随机数
					// Pushes a value from 0 to the operand inclusive; operand 5 gives 0..5.
					operandStack.push(Math.abs(random.nextInt()) % (readInt32() + 1));
					continue;
				case 132: // 压入时钟值
					operandStack.push(getClockValue(readByte()));
					continue;
				case 145: // 取负
					operandStack.push(-operandStack.pop());
					continue;
				case 146: // 逻辑非
					operandStack.push(operandStack.pop() == 0);
					continue;
				case 147: // 按位非
					operandStack.push(~operandStack.pop());
					continue;
				case 160:
				case 161:
				case 162:
				case 163:
				case 164:
				case 165:
				case 166:
				case 167:
				case 168:
				case 169:
				case 170:
				case 171:
				case 172:
				case 173:
				case 174:
				case 175:
				case 176:
				case 177:
					// 160..177 pop two operands and push one result.
					applyBinaryOp(instruction);
					continue;
				case 235:
					opCreateStatusBar(); // 创建状态栏
					continue;
				case 247:
					opCreateMap(); // 创建选择图
					continue;
				case 248:
					opAddMapEntry(); // 添加选择图项目
					continue;
				case 249:
					opEnterMapMode(); // 进入选择图模式
					continueExecution = false;
					continue;
				case 250:
					opPopMap(); // 移除选择图
					continueExecution = false;
					continue;
				case 255:
					opRestart(); // 回到脚本起点
					continue;
				// Unknown opcodes advance past their own byte only.
				default:
					continue;
			}
		}

		System.gc();
	}

	/**
	 * 获取系统时钟值
	 * 
	 * @param type 时钟类型
	 * @return 时钟值
	 */
	private int getClockValue(int type) {
		Calendar calendar = Calendar.getInstance();
		switch (type) {
			case 0: // 年
				return calendar.get(Calendar.YEAR);
			case 1: // 月
				return calendar.get(Calendar.MONTH) + 1;
			case 2: // 日
				return calendar.get(Calendar.DAY_OF_MONTH);
			case 3: // 星期（0=周日）
				return calendar.get(Calendar.DAY_OF_WEEK) - 1;
			case 4: // 时
				return calendar.get(Calendar.HOUR_OF_DAY);
			case 5: // 分
				return calendar.get(Calendar.MINUTE);
			case 6: // 秒
				return calendar.get(Calendar.SECOND);
			case 7: // 自启动以来的秒数
				// Whole seconds since the constructor ran.
				return (int) ((SystemUtil.currentMillis() - startMillis) / 1000L);
			default:
				return -1;
		}
	}

	/**
	 * 应用二元运算
	 * 
	 * @param op 运算类型
	 */
	private void applyBinaryOp(int op) {
		// The right operand is on top: push 10, push 3, then 161 leaves 7. A zero divisor for 163
		// or 164 throws, and run's catch ends that frame.
		int b = operandStack.pop(); // 右操作数
		int a = operandStack.pop(); // 左操作数
		switch (op) {
			case 160: // 加法
				operandStack.push(a + b);
				break;
			case 161: // 减法
				operandStack.push(a - b);
				break;
			case 162: // 乘法
				operandStack.push(a * b);
				break;
			case 163: // 除法
				operandStack.push(a / b);
				break;
			case 164: // 取模
				operandStack.push(a % b);
				break;
			case 165: // 左移
				operandStack.push(a << b);
				break;
			case 166: // 右移
				operandStack.push(a >> b);
				break;
			case 167: // 等于
				operandStack.push(a == b);
				break;
			case 168: // 不等于
				operandStack.push(a != b);
				break;
			case 169: // 大于
				operandStack.push(a > b);
				break;
			case 170: // 大于等于
				operandStack.push(a >= b);
				break;
			case 171: // 小于
				operandStack.push(a < b);
				break;
			case 172: // 小于等于
				operandStack.push(a <= b);
				break;
			case 173: // 按位与
				operandStack.push(a & b);
				break;
			case 174: // 按位或
				operandStack.push(a | b);
				break;
			case 175: // 按位异或
				operandStack.push(a ^ b);
				break;
			case 176: // 逻辑与
				operandStack.push(a != 0 && b != 0);
				break;
			case 177: // 逻辑或
				operandStack.push(a != 0 || b != 0);
				break;
			default:
				break;
		}
	}

	/**
	 * 变量赋值（类型 0：全局变量，1：槽位）
	 */
	private void opSetVariable() {
		// Operands: a type byte, an index byte; the value comes from the stack.
		int type = this.readByte();
		int index = this.readByte();
		int value = operandStack.pop();
		switch (type) {
			case 0:
				globals[index] = value;
				break;
			case 1:
				slots[index] = value;
				onSlotChanged(index);
				break;
			default:
				break;
		}
		// The extra effects below apply to globals only.
		if (type != 0) {
			return;
		}
		// 部分全局变量同时控制画面资源
		switch (index) {
			// Global 100 swaps the lower panel image through registers[19]; 0 restores the
			// default.
			case 100:
				registers[19] = value;
				panelImages[1] = null;
				System.gc();
				if (registers[19] == 0) {
					panelImages[1] = loadImage(179);
					break;
				}
				panelImages[1] = loadImage(registers[19]);
				break;
			case 101:
				registers[20] = value;
				panelImages[0] = null;
				System.gc();
				if (registers[20] == 0) {
					panelImages[0] = loadImage(180);
					break;
				}
				panelImages[0] = loadImage(registers[20]);
				break;
			case 103:
			case 104:
			case 105: {
				// Globals 103..105 set the overlay layer of portraits 0..2; global 104 = 5 stores
				// 5 in registers[14] and loads image 99 into slot 6. 0 removes the layer.
				int slot = index - 103;
				registers[13 + slot] = value;
				if (sceneImages[5 + slot] != null) {
					sceneImages[5 + slot] = null;
					System.gc();
				}
				if (value != 0) {
					sceneImages[5 + slot] = loadImage(94 + value);
				}
				registers[16] |= 1;
				this.markDirtyFlags();
				break;
			}
			case 115:
			case 116:
			case 117:
			case 118:
				// Globals 115..118 are copied to registers 118..121; global 116 goes to
				// registers[119].
				registers[118 + (index - 115)] = value;
				break;
			default:
				break;
		}
	}

	/**
	 * 变量累加（类型 0：全局变量，1：槽位）
	 */
	private void opAddVariable() {
		int type = this.readByte();
		int index = this.readByte();
		int value = operandStack.pop();
		switch (type) {
			case 0:
				globals[index] += value;
				break;
			case 1:
				slots[index] += value;
				onSlotChanged(index);
				break;
			default:
				break;
		}
	}

	/** 回到脚本起点 */
	private void opRestart() {
		this.scriptPos = 8;
	}

	/** 设置立绘动画（k 为 0 时加载动画，否则设置停止帧） */
	private void opSetAnimation() {
		// Operands: mode, animation or stop value, and portrait slot 0..2.
		int k = this.readByte();
		int v = this.readByte();
		int id = this.readByte();
		if (k == 0) {
			if (sceneImages[1 + id] != null) {
				sceneImages[1 + id] = null;
			}
			if (sceneImages[5 + id] != null) {
				sceneImages[5 + id] = null;
			}

			System.gc();
			// An animation has two frames, base and extra; tick alternates between them.
			sceneImages[1 + id] = GameScreen.loadImage(94 + SystemUtil.animFrames[v][0]);

			sceneImages[5 + id] = GameScreen.loadImage(94 + SystemUtil.animFrames[v][1]);

			// Per-slot animation state read by tick: 100 animation id, 103 countdown, 106 frame
			// index, 109 current frame 0/1, 112 stop value.
			registers[100 + id] = v;

			registers[103 + id] = SystemUtil.animDelays[v];

			registers[106 + id] = 0;
			registers[109 + id] = 0;
			registers[112 + id] = 0;

			if (id == 0) {
				registers[16] |= 2;
			}

			if (id == 1) {
				registers[16] |= 4;
			}

			if (id == 2) {
				registers[16] |= 8;
			}

			this.markDirtyFlags();

			registers[16] |= 1; // 全量重绘

		} else {
			// A stop value v makes tick stop the animation once its current frame equals v - 1.
			registers[112 + id] = v;
		}
	}

	public static Image loadImage(int id) {
		// Tries .jpg then .png, returning null if neither opens; a bad id also ends in null
		// because the name lookup sits inside the try blocks.
		Image image = null;
		try {
			image = Image.createImage("/" + SystemUtil.imageNames[id] + ".jpg");
		} catch (Exception ex) {
			try {
				image = Image.createImage("/" + SystemUtil.imageNames[id] + ".png");
			} catch (Exception ex0) {
			}
		}

		if (image == null) {
			try {
				image = Image.createImage("/" + SystemUtil.imageNames[id] + ".png");
			} catch (Exception exception) {
			}
		}

		return image;
	}

	private int readInt32() {
		// Bytes 10 27 00 00 give 0x2710 = 10000.
		int v = (script[scriptPos + 0] & 0xFF) |
				(script[scriptPos + 1] & 0xFF) << 8 |
				(script[scriptPos + 2] & 0xFF) << 16
				| (script[scriptPos + 3] & 0xFF) << 24;
		scriptPos += 4;
		return v;
	}

	private int readByte() {
		// Signed: byte 0xF0 gives -16, so id and offset reads mask with 0xFF.
		return script[scriptPos++];
	}

	/**
	 * 解码指定位置的字符串。"前缀!编号" 形式表示引用文本表中的条目，
	 * 编号前可带 a/b/i/m 表示不同的起始偏移。
	 */
	private String decodeStringAt(byte[] buf, int o) {
		// A length byte, then that many bytes; the signed length allows up to 127, and 0 gives an
		// empty string.
		byte length = buf[o++];
		String prefix = "";
		String hint = "";
		int base = 0;
		String result;
		try {
			// With "P!a12", the text before '!' is a literal prefix and 'a' selects base 2023,
			// giving "P" + storyLines[2035]. With no '!', sep is -1 and the whole text must be the
			// number. Anything else ends in the catch and returns "Error:" plus the raw text.
			hint = new String(buf, o, length);
			if (hint.length() > 0) {
				int sep = hint.indexOf(33);
				if (sep > 0) {
					prefix = hint.substring(0, sep);
				}
				if (hint.substring(sep + 1).charAt(0) == 'a') {
					base = 2023;
					++sep;
				} else if (hint.substring(sep + 1).charAt(0) == 'b') {
					base = 1620;
					++sep;
				} else if (hint.substring(sep + 1).charAt(0) == 'i') {
					base = 1709;
					++sep;
				} else if (hint.substring(sep + 1).charAt(0) == 'm') {
					base = 1914;
					++sep;
				}
				result = prefix + GameTexts.storyLines[base + Integer.parseInt(hint.substring(sep + 1))];
			} else {
				result = hint;
			}
		} catch (Exception ex) {
			result = "Error:" + hint;
		}
		return result;
	}

	/**
	 * 从脚本当前位置读取字符串
	 * 
	 * @return 字符串
	 */
	private String readString() {
		// Same decoding as decodeStringAt, but from scriptPos, which ends up after the string.
		int len = readByte();
		String prefix = "";
		String hint = "";
		int base = 0;
		String result;
		try {
			hint = new String(script, scriptPos, len);
			if (hint.length() > 0) {
				int sep = hint.indexOf(33);
				if (sep > 0) {
					prefix = hint.substring(0, sep);
				}
				if (hint.substring(sep + 1).charAt(0) == 'a') {
					base = 2023;
					++sep;
				} else if (hint.substring(sep + 1).charAt(0) == 'b') {
					base = 1620;
					++sep;
				} else if (hint.substring(sep + 1).charAt(0) == 'i') {
					base = 1709;
					++sep;
				} else if (hint.substring(sep + 1).charAt(0) == 'm') {
					base = 1914;
					++sep;
				}
				result = prefix + GameTexts.storyLines[base + Integer.parseInt(hint.substring(sep + 1))];
			} else {
				result = hint;
			}
		} catch (Exception e) {
			result = "Error:" + hint;
		}
		scriptPos += len;
		return result;
	}

	/**
	 * 绘制文本框
	 */
	private void drawTextBox(int progress) {
		int x = 0;
		int y = 160;
		// Clears the text area first: text box backdrop, else the lower part of the background,
		// else black.
		if (showBackdrop) {
			GameHelper.drawImage(canvasGraphics, background, 0, 160);
		} else if (sceneImages[0] != null) {
			int width = sceneImages[0].getWidth() * 4 / 3;
			int height = sceneImages[0].getHeight() * 4 / 3;
			GameHelper.drawRegion(canvasGraphics, sceneImages[0], 0, 160, 0, 160, width, height - 160);
		} else {
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 160, 240, 100);
		}

		y += lineOffset();

		// addLine set registers[122]: rows already typed (below registers[132]) are drawn here and
		// sub-mode 14 types the rest, so calling this starts the typewriter.
		if (registers[122] != 0 && typing) {
			// 只画已显示完的行，剩下的交给打字效果
			for (int i = 0; i < registers[132]; i++) {
				this.drawLabel(lineTexts[i], x, y);
				y += TextMetrics.lineHeight;
			}
			registers[57] = 14;
			registers[135] = 0;
			return;
		}

		for (int i = 0; i < lineCount; i++) {
			this.drawLabel(lineTexts[i], x, y);
			y += TextMetrics.lineHeight;
		}
	}

	private void drawLabel(String label, int x, int y) {
		// Expands format codes first, then draws the plain text twice in black, one unit right and
		// one down, as a shadow.
		this.formatText(0, label);
		int start = 0;
		String text = new String(this.glyphBuffer[0], 0, this.glyphCounts[0]);
		canvasGraphics.setColor(0);
		GameHelper.drawText(canvasGraphics, text, 1 + x, 1 + y);
		GameHelper.drawText(canvasGraphics, text, 1 + x, 0 + y);

		int len;
		// 按颜色分段绘制
		for (; start < this.glyphCounts[0]; start += len) {
			int color = this.glyphColors[0][start];
			for (len = 0; start + len < this.glyphCounts[0] && color == this.glyphColors[0][start + len]; ++len) {
			}

			String segment = new String(this.glyphBuffer[0], start, len);
			canvasGraphics.setColor(this.colorPalette[color][0], this.colorPalette[color][1],
				this.colorPalette[color][2]);
			GameHelper.drawText(canvasGraphics, segment, x, y);
			x += GameTexts.measureText(segment);
		}
	}

	private void drawMessageLines(String[] lines, int firstChoice) {
		canvasGraphics.setColor(0xFFFF);
		int lineHeight = TextMetrics.lineHeight + 2;
		// The block is centred vertically, each line centred horizontally, two units apart.
		int y = (260 - lines.length * lineHeight) / 2 + lineOffset();

		for (int i = 0; i < lines.length; ++i) {
			String line = lines[i];
			int x = (240 - GameTexts.measureText(line)) / 2;

			// Lines from firstChoice on can be selected, and a marker is drawn left of the one
			// matching selectedIndex.
			if (i >= firstChoice) {
				if (this.selectedIndex == i - firstChoice) {
					canvasGraphics.setColor(0xFFFF00);
					GameHelper.drawText(canvasGraphics, "*", x - GameTexts.measureText("*"), y);
				}

				canvasGraphics.setColor(0xFFFFFF);
				GameHelper.drawText(canvasGraphics, line, x, y);
			} else {
				GameHelper.drawText(canvasGraphics, line, x, y);
			}

			y += lineHeight;
		}
	}

	private void drawChoiceLine(int idx, int x, int y) {
		// itemNames must still be held; enterChoice drops it after the jump.
		this.formatText(0, itemNames[idx]);
		String txt = new String(this.glyphBuffer[0], 0, this.glyphCounts[0]);
		y += lineOffset();
		canvasGraphics.setColor(0);
		GameHelper.drawText(canvasGraphics, txt, 1 + x, 0 + y);
		GameHelper.drawText(canvasGraphics, txt, 1 + x, 1 + y);
		// The selected item is white while choosing (17) and red during the confirm delay; others
		// are grey.
		if (idx == selectedIndex) {
			if (this.registers[57] == 17) {
				canvasGraphics.setColor(0xFFFFFF);
			} else {
				canvasGraphics.setColor(0xFF0000);
			}
		} else {
			canvasGraphics.setColor(0x808080);
		}

		GameHelper.drawText(canvasGraphics, txt, x, y);
	}

	/**
	 * 绘制标题菜单
	 */
	private void drawMenuItems() {
		canvasGraphics.setColor(0);
		GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260);

		// The title picture is centred horizontally at the top.
		GameHelper.drawImage(canvasGraphics, sceneImages[0], (240 - sceneImages[0].getWidth() * 4 / 3) / 2, 0);

		// Slot 3 enables a third entry, which updateMenu then treats as entry 2.
		if (this.slots[3] != 0) {
			registers[116] = 3;
		} else {
			registers[116] = 2;
		}

		// When slot 1 is set, menuLabels[9] is shown two lines above the entries in yellow.
		if (this.slots[1] != 0) {
			String text = GameTexts.menuLabels[9];
			int x = (240 - GameTexts.measureText(text)) / 2;
			int y = 260 - TextMetrics.lineHeight * (registers[116] + 3);
			canvasGraphics.setColor(0xFFFF00);
			GameHelper.drawText(canvasGraphics, text, x, y + lineOffset());
		}

		// Entries sit at the bottom: with 3 entries the first is four line heights above the
		// bottom.
		int y = 260 - TextMetrics.lineHeight * (registers[116] + 1);
		y += lineOffset();
		for (int i = 0; i < registers[116]; ++i) {
			String label = GameTexts.menuLabels[10 + i];
			int x = (240 - GameTexts.measureText(label)) / 2;

			if (selectedIndex == i) {
				String marker = "?";
				canvasGraphics.setColor(255, 0, 0);
				GameHelper.drawText(canvasGraphics, marker, x - GameTexts.measureText(marker), y);
				canvasGraphics.setColor(0xFFFFFF);
			} else {
				canvasGraphics.setColor(0x808080);
			}
			GameHelper.drawText(canvasGraphics, label, x, y);

			y += TextMetrics.lineHeight;
		}
	}

	private void cycleVolume() {
		// Levels 0..3 with wrap; the level is copied to slot 7 so the save keeps it.
		if (++registers[90] >= 4) {
			registers[90] = 0;
		}
		GameHelper.setVolumeLevel(registers[90]);
		host.setLabel(1, GameHelper.getVolumeName());
		slots[7] = registers[90];
		this.onSlotChanged(7);

		try {
			// Pauses the game thread 100 ms after each change.
			Thread.sleep(100);
		} catch (Exception e) {
		}
	}

	private void openOptions() {
		host.setLabel(0, GameTexts.menuLabels[2]);

		this.dirtyFlags[26] = 1; // 绘制选项菜单
		// From page wait, the blinking arrow is erased first so it is not left under the menu.
		if (this.registers[57] == 2) {
			eraseArrows();
		}
		// Replaces any pending bits with a background redraw.
		registers[16] = 1;

		registers[57] = 13; // 选项菜单模式
		optionIndex = 0;
	}

	private void resumeGame() {
		// Rewinds to the interrupted instruction, so page waits and choice lists start over and
		// draw their own screens.
		scriptPos = instructionStart;
		loadHistoryPage(registers[22]);

		host.setLabel(0, currentLabel);

		if (registers[8] != 0) {
			registers[16] |= 1;
		} else {
			registers[16] |= 0x80;
		}
		registers[16] |= 0x10;
		this.markDirtyFlags();
		// Redraws the whole scene and holds input for 3 frames.
		registers[70] = 3;

		registers[50] = 1;

		registers[57] = 1;
		// Clears the typing request so the restored page shows at once.
		registers[122] = 0;
	}

	private void loadSaveData() {
		byte[] data = host.readRecord("sh");

		if (data == null || data.length == 0) // 若无数据，则直接返回
		{
			return;
		}

		// Record layout after an 8-byte header: 25 registers, 128 globals, 8 slots, 20x4 history
		// offsets, 4 bytes each, ending at byte 972; the call stack follows.
		int offset = 8;
		for (int i = 0; i < 25; ++i) {
			registers[i] = host.readInt(data, offset);
			offset += 4;
		}

		// [7] 是存档时的脚本位置
		scriptPos = registers[7];

		for (int i = 0; i < 128; ++i) {
			globals[i] = host.readInt(data, offset);
			offset += 4;
		}

		for (int i = 0; i < 8; ++i) {
			slots[i] = host.readInt(data, offset);
			offset += 4;
		}

		for (int i = 0; i < 20; ++i) {
			for (int j = 0; j < 4; ++j) {
				historyOffsets[i][j] = host.readInt(data, offset);
				offset += 4;
			}
		}

		// 调用栈
		callStack.readFrom(data, offset);

		// The saved volume takes effect at once.
		registers[90] = slots[7];
		GameHelper.setVolumeLevel(registers[90]);
	}

	private void writeSaveData(int id) {
		// During play the text area is covered first, so the SAVE bar sits on a plain background.
		if (id == 1) {
			if (showBackdrop) {
				GameHelper.drawImage(canvasGraphics, background, 0, 160);
			} else {
				int y = 160;
				canvasGraphics.setColor(0);
				GameHelper.fillRect(canvasGraphics, 0, y, 240, 260 - y); // 填充黑色背景
			}
		}

		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}

		this.drawProgress(0, id);

		// 1032 bytes: 972 for the fixed part and 60 for the call stack.
		byte[] data = new byte[1032];
		int offset = 8;
		// scriptPos is stored in register 7 so loadSaveData and the title menu can resume there.
		registers[7] = scriptPos; // 保存脚本位置
		for (int i = 0; i < 25; ++i) {
			host.writeInt(data, offset, registers[i]);
			offset += 4;
		}

		this.drawProgress(20, id);

		for (int i = 0; i < 128; ++i) {
			host.writeInt(data, offset, globals[i]);
			offset += 4;
		}

		this.drawProgress(40, id);

		for (int i = 0; i < 8; ++i) {
			host.writeInt(data, offset, slots[i]);
			offset += 4;
		}

		this.drawProgress(60, id);

		for (int i = 0; i < 20; ++i) {
			for (int j = 0; j < 4; ++j) {
				host.writeInt(data, offset, historyOffsets[i][j]);
				offset += 4;
			}
		}
		this.drawProgress(80, id);
		// 调用栈
		callStack.writeTo(data, offset);

		// Replaces the single record that loadSaveData reads.
		host.writeRecord("sh", data);
		this.drawProgress(100, id);

		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * 标记脏标志（根据寄存器值设置哪些立绘需要重绘）
	 */
	private void markDirtyFlags() {

		// A side is flagged when it has an image and either a portrait id or a running animation.
		if (this.sceneImages[1] != null
				&& (registers[9] != 0 || registers[100] != 0)) { // 左侧立绘
			registers[16] |= 2;
		}
		if (this.sceneImages[2] != null
				&& (registers[10] != 0 || registers[101] != 0)) { // 中间立绘
			registers[16] |= 4;
		}
		if (this.sceneImages[3] != null
				&& (registers[11] != 0 || registers[102] != 0)) { // 右侧立绘
			registers[16] |= 8;
		}
	}

	/**
	 * 更新制作人员名单
	 */
	private void updateCredits() {
		// Advances 16 per frame modulo 512; drawCredits turns it into a 32-frame fade in and out.
		registers[93] = registers[93] + 16 & 0x1FF;
		this.drawCredits();

		// FIRE goes to the title menu.
		if (registers[61] == 1048576) {

			registers[62] = 1; // 消耗按键
			registers[55] = 6;

			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色
		}
	}

	private void drawCredits() {
		if (SystemUtil.isSuspended()) {
			return;
		}

		int y = 260 - TextMetrics.lineHeight * 4 + lineOffset();
		canvasGraphics.setColor(0);
		GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景
		// 0..255 brightens in the first half of the cycle; bit 0x100 reverses it so the text fades
		// back down.
		int v = registers[93] & 0xff; // 颜色值
		if ((registers[93] & 0x100) != 0) { // 后半周期反向渐变
			v = 255 - v;
		}
		canvasGraphics.setColor(v, v, v);

		for (int i = 0; i < 3; i++) {
			GameHelper.drawText(
					canvasGraphics,
					GameTexts.menuLabels[13 + i],
					(240 - GameTexts.measureText(GameTexts.menuLabels[13 + i])) / 2,
					y);
			y += TextMetrics.lineHeight;
		}
	}

	/**
	 * 更新选项菜单逻辑
	 */
	private void updateOptions() {
		// Nothing runs while a stop is requested.
		if (SystemUtil.isStopRequested()) {
			return;
		}

		if (registers[61] != -1) {
			registers[62] = 1; // 标记已处理的按键事件
		}

		switch (registers[61]) {
			// Key 0 and the left soft key close the menu.
			case 1:
			case 2097152:
				resumeGame(); // 恢复游戏
				break;
			case 4:
			case 131072:
				if (--optionIndex < 0) { // 上移菜单项，循环到最后一项
					optionIndex = 2;
				}
				dirtyFlags[26] = 1;
				break;
			case 32:
			case 1048576:
				switch (optionIndex) {
					case 0: // 切换音量
						cycleVolume();
						dirtyFlags[26] = 1;
						return;
					case 1: // 切换开关
						// Switching on plays pattern 0 as a sample, and slot 6 keeps the setting
						// for the save.
						if (vibrator.isEnabled()) {
							vibrator.disable();
							slots[6] = 0;
							onSlotChanged(6);
						} else {
							vibrator.enable();
							vibrator.play(0);
							slots[6] = 1;
							onSlotChanged(6);
						}
						dirtyFlags[26] = 1;
						return;
					case 2: // 返回标题画面
						try {
							// Waits 500 ms, then stops vibration and reloads the last save as
							// resetToTitle does.
							Thread.sleep(500L);
						} catch (Exception exception) {
						}
						vibrator.stop();
						resetToTitle();
						flushFrame();
						return;
					default:
						return;
				}
			case 256:
			case 524288:
				if (++optionIndex >= 3) {
					optionIndex = 0; // 下移菜单项，循环到第一项
				}
				dirtyFlags[26] = 1;
				break;
			case 4194304:
				cycleVolume();
				dirtyFlags[26] = 1;
				break;
			default:
				break;
		}
	}

	/**
	 * 绘制选项菜单
	 */
	private void drawOptionsMenu() {
		int w = 240;
		// Three rows two units apart plus 20 units of padding, centred vertically.
		int h = TextMetrics.lineHeight * 3 + 4 + 16;
		int x = 0;
		int y = (260 - h) / 2;
		canvasGraphics.setColor(0xFFFFFF);
		GameHelper.fillRect(canvasGraphics, x, y, w, h);
		canvasGraphics.setColor(128);
		GameHelper.fillRect(canvasGraphics, x + 2, y + 2, w - 4, h - 4);
		// The cursor's tip sits half a line into the row of optionIndex.
		drawCursorBar(x + 6 + 1, y + 8 + TextMetrics.lineHeight / 2 + (TextMetrics.lineHeight + 2) * optionIndex);

		int left = x + 6 + 10;
		int top = y + 8 + lineOffset();
		// Values start the width of four wide characters from the right edge.
		int leftText = w - 6 - GameTexts.measureText("字字字字");
		setOptionColor(0);

		GameHelper.drawText(canvasGraphics, GameTexts.menuLabels[4], left, top);
		GameHelper.drawText(canvasGraphics, GameHelper.getVolumeName(), leftText, top); // 音量

		top += TextMetrics.lineHeight + 2;
		setOptionColor(1);

		GameHelper.drawText(canvasGraphics, GameTexts.menuLabels[5], left, top);
		GameHelper.drawText(canvasGraphics, vibrator.isEnabled() ? "ON" : "OFF", leftText, top);

		top += TextMetrics.lineHeight + 2;
		setOptionColor(2);
		GameHelper.drawText(canvasGraphics, GameTexts.menuLabels[6], left, top);
	}

	private void setOptionColor(int idx) {
		if (idx == this.optionIndex) {
			canvasGraphics.setColor(0xFFFFFF);
		} else {
			canvasGraphics.setColor(96, 96, 96);
		}
	}

	private void drawCursorBar(int x, int y) {
		canvasGraphics.setColor(0xFFFFFF);
		y -= 5;
		// Six columns, 11, 9, 7, 5, 3, 1 tall, each one right and one down, forming a
		// right-pointing triangle.
		for (int w = 6; w > 0; w--) {
			GameHelper.fillRect(canvasGraphics, x, y, 1, w * 2 - 1);
			x += 1;
			y += 1;
		}
	}

	/**
	 * 更新打字机效果
	 */
	private void updateTypewriter() {
		// A confirm key or no lines left goes to the skip path below.
		if (!isConfirmPressed() && this.registers[132] < this.lineCount) {
			this.formatText(0, this.lineTexts[this.registers[132]]);
			int n = this.glyphCounts[0];
			switch (this.registers[135]) {
				case 0:
					this.registers[133] = 0;
					this.registers[134] = 0;
					// Per-character delays are %W values scaled by 100/48 frames; %W12 gives 25
					// frames.
					this.registers[136] = this.glyphDelays[0][0] * 100 / 48;
					if (this.registers[132] < this.lineCount
							&& this.registers[132] < this.lineTexts.length) {
						this.registers[135]++;
						break;
					}
					this.registers[57] = 1;
					return;
				case 1:
					break;
				default:
					return;
			}
			// When the countdown ends, the cursor moves past every zero-delay character, so text
			// without %W appears in one frame.
			if (--this.registers[136] <= 0) { // 延迟耗尽，前进到下一个有延迟的字符
				int i;
				for (i = ++this.registers[133]; this.glyphDelays[0][i] == 0 && i < n; i = ++this.registers[133]) {
				}
				this.registers[136] = this.glyphDelays[0][i] * 100 / 48;
			}
			this.glyphCounts[0] = this.registers[133]; // 更新显示字符数量
			int x = 0;
			// Draws only the current row, under rows already finished.
			int y = 160 + TextMetrics.lineHeight * this.registers[132] + this.lineOffset();
			int s = 0; // 颜色段起始索引

			String displayText = new String(this.glyphBuffer[0], 0, this.glyphCounts[0]);
			canvasGraphics.setColor(0);
			GameHelper.drawText(canvasGraphics, displayText, 1 + x, 1 + y);
			GameHelper.drawText(canvasGraphics, displayText, 1 + x, 0 + y);
			int len;
			for (; s < this.glyphCounts[0]; s += len) {
				int currentColorIndex = this.glyphColors[0][s];
				for (len = 0; s + len < this.glyphCounts[0] && currentColorIndex == this.glyphColors[0][s + len]; ++len) {
				}
				String segment = new String(this.glyphBuffer[0], s, len);
				canvasGraphics.setColor(this.colorPalette[currentColorIndex][0],
						this.colorPalette[currentColorIndex][1], this.colorPalette[currentColorIndex][2]);
				GameHelper.drawText(canvasGraphics, segment, x, y);
				x += GameTexts.measureText(segment);
			}
			// A finished row moves typing to the next; when all rows are done the script resumes.
			if (this.registers[133] >= n) { // 整行显示完成
				this.registers[132]++;
				this.registers[133] = 0;
				this.registers[134] = 0;
			}
			if (this.registers[132] >= this.lineCount || this.registers[132] >= this.lineTexts.length) {
				this.registers[57] = 1;
			}
			return;
		}
		// 跳过打字效果，直接显示全部文字
		this.registers[62] = 1;
		this.registers[122] = 0;
		// typing stays off until clearTextBox, so later redraws of this page show everything.
		this.typing = false;
		this.registers[132] = this.lineCount;
		this.drawTextBox(0);
		this.registers[57] = 1;
	}

	/**
	 * 清空文本框
	 */
	private void clearTextBox() {
		// Zeroing the current ring slot keeps an old page's offsets from showing in the new page.
		int sv = this.registers[22] % 20;
		for (int i = 0; i < this.lineTexts.length; i++) {
			this.lineTexts[i] = "";
			this.historyOffsets[sv][i] = 0;
		}
		this.lineCount = 0;
		this.registers[132] = 0;
		this.registers[122] = 0;
		this.typing = true;
	}

	/**
	 * Rebuilds the text box from the stored offsets; lineCount counts the non-zero ones.
	 */
	private void loadHistoryPage(int sv) {
		// Uses the same ring slot as the page with that count; with offsets 0 and 1 in use,
		// lineCount is 2.
		sv = sv % 20;
		this.lineCount = 0;
		for (int i = 0; i < this.lineTexts.length; i++) {
			int offset;
			if ((offset = this.historyOffsets[sv][i]) != 0) {
				this.lineTexts[i] = this.decodeStringAt(this.script, offset);
				lineCount++;
			} else {
				this.lineTexts[i] = "";
			}
		}
		this.registers[132] = 0;
		this.registers[122] = 0;
	}

	/**
	 * 更新等待状态
	 */
	private void updateWait() {

		// Set by opWait. Mode 0 waits the frames, 1 waits but a confirm key cuts it short,
		// and 2 waits and then needs a key. A span of 0 goes straight to waiting for a key.
		switch (this.waitState) {
			case 0:
				// waitFrames is twice the opWait operand, so operand 10 waits 20 frames, at least
				// a second.
				if (waitFrames == 0) { // 无等待帧数，直接等待按键
					this.waitState = 2;
				} else {
					this.waitState = 1;
				}
				break;
			case 1: // 计时等待
				// Mode 1 lets a confirm key end the wait early.
				if (this.waitMode == 1 && this.isConfirmPressed()) {
					this.registers[62] = 1;
					this.registers[57] = 1;
					break;
				}
				if (--waitFrames <= 0) {
					switch (this.waitMode) {
						case 0:
						case 1:
							this.registers[57] = 1;
							this.typing = true;
							break;
						case 2:
							this.waitState = 2;
							break;
						default:
							break;
					}
				}
				break;
			case 2: // 等待按键
				if (this.isConfirmPressed()) {
					this.registers[62] = 1;
					this.registers[57] = 1;
					this.typing = true;
				}
				// In key wait, the down arrow blinks on the 8-frame cycle.
				if (this.registers[68] % 8 == 0) {
					this.dirtyFlags[20] = 1;
				} else if (this.registers[68] % 8 == 5) {
					this.dirtyFlags[22] = 1;
				}
				break;
			default:
				break;
		}

		// The left soft key opens the options in any wait state; the right one cycles the volume.
		if (this.registers[61] == 2097152) {
			this.registers[62] = 1;
			openOptions();

			this.dirtyFlags[22] = 1;
		}

		if (this.registers[61] == 4194304) {
			this.registers[62] = 1;
			cycleVolume();
		}
	}

	/**
	 * 检查是否按下了确认类按键
	 */
	private boolean isConfirmPressed() {
		// Keys 5, 8, DOWN and FIRE count as confirm.
		switch (this.registers[61]) {
			case 32:
			case 256:
			case 524288:
			case 1048576:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 槽位值改变时的回调（空实现）
	 */
	private void onSlotChanged(int g) {
	}

	/**
	 * 格式化文本，处理 %C（颜色）、%F（变量值）、%W（打字延迟）与 %%
	 */
	private void formatText(int index, String text) {

		// Codes: %% is a literal %, %Cn sets colour 0..9 (no digit resets to 0), %Fn inserts the
		// value of globals[n], %Wn sets the typing wait of the following characters. Other codes
		// are dropped; a lone % at the end is kept. The colour starts from defaultColor, and each
		// row holds 40 characters.
		// "%C1A%F3" with globals[3] = 42 gives "A42" in palette colour 1.
		int color = this.defaultColor; // 当前颜色索引
		int delay = 0; // 延迟时间
		int i = 0; // 缓冲区索引
		int pos = 0;
		// Every row holds 40 characters, so longer formatted text throws.
		char[] chars = text.toCharArray();
		while (pos < chars.length) {
			char ch = chars[pos++];
			if (ch == '%' && pos < chars.length) {
				switch (chars[pos++]) {
					case '%':
						this.glyphBuffer[index][i] = '%';
						this.glyphColors[index][i] = color;
						this.glyphDelays[index][i] = delay;
						i++;
						continue;
					case 'C':
					case 'c':
						color = 0;
						if (pos < chars.length && chars[pos] >= '0' && chars[pos] <= '9') {
							color = chars[pos++] - 48;
						}
						continue;
					case 'F':
					case 'f': {
						int varIndex = 0;
						while (pos < chars.length && chars[pos] >= '0' && chars[pos] <= '9') {
							varIndex = varIndex * 10 + (chars[pos++] - 48);
						}
						char[] digits = Integer.toString(globals[varIndex]).toCharArray();
						for (int d = 0; d < digits.length; ++d) {
							this.glyphBuffer[index][i] = digits[d];
							this.glyphColors[index][i] = color;
							this.glyphDelays[index][i] = delay;
							i++;
						}
						continue;
					}
					case 'W':
					case 'w':
						delay = 0;
						while (pos < chars.length && chars[pos] >= '0' && chars[pos] <= '9') {
							delay = delay * 10 + (chars[pos++] - 48);
						}
						continue;
					default:
						continue;
				}
			}
			this.glyphBuffer[index][i] = ch;
			this.glyphColors[index][i] = color;
			this.glyphDelays[index][i] = delay;
			i++;
		}
		glyphCounts[index] = i;
	}

	/**
	 * Added to each text row's y; returning 0 leaves rows at the computed positions.
	 */
	private int lineOffset() {
		return 0;
	}

	private void resetClip(Graphics g2d) {
		// Uses the physical canvas size, enough to lift any clip set in logical units.
		g2d.setClip(0, 0, SoftKeyCanvas.width, SoftKeyCanvas.height);
	}

	/**
	 * 添加一行文本并计入文本记录
	 */
	private void addLine() {
		// Stores the offset of the string's length byte, before reading it, so loadHistoryPage can
		// decode the line again. A text box holds at most 4 lines.
		int index = this.lineCount++;
		// The ring slot of the current page: page 23 uses slot 3.
		int sv = this.registers[22] % 20;
		this.historyOffsets[sv][index] = this.scriptPos;
		this.recordHistory = true;
		String text = this.readString();
		this.lineTexts[index] = text;
		this.dirtyFlags[2] = 1;
		this.registers[122] = 1; // 打字效果
	}

	/**
	 * 文本结束，等待翻页
	 */
	private void waitPage() {
		// With an empty box the script keeps running in sub-mode 1.
		if (this.lineCount != 0) {
			this.registers[57] = 2;
		}
		this.registers[122] = 0;
	}

	/**
	 * 翻页并清空文本框
	 */
	private void turnPage() {
		// Turns the page without waiting, as a page-wait key would, counting the page only if it
		// was recorded during play.
		this.registers[57] = 1;
		if (this.lineCount != 0) {
			if (this.registers[50] == 1 && this.recordHistory) {
				this.registers[22]++;
			}
			this.clearTextBox();
		}
	}

	/**
	 * 设置默认文字颜色
	 */
	private void opSetDefaultColor() {
		this.defaultColor = this.readByte();
	}

	/**
	 * 添加一行文本，不计入文本记录
	 */
	private void addUnrecordedLine() {
		int index = this.lineCount++;
		int sv = this.registers[22] % 20;
		// The offset is stored even so, so resumeGame can redraw this page; the next page reuses
		// the slot.
		this.historyOffsets[sv][index] = this.scriptPos;
		this.recordHistory = false;
		String text = this.readString();
		this.lineTexts[index] = text;
		this.dirtyFlags[2] = 1;
		this.registers[122] = 1;
	}

	/**
	 * 设置状态栏文字
	 */
	private void opSetStatusText() {
		// The offset is kept in a saved register so prepareScene can restore the text after a
		// load.
		this.registers[18] = this.scriptPos;
		this.statusText = this.readString();
		if (this.statusText.equals("")) {
			this.statusText = null;
			this.registers[18] = 0;
		}
		// With no status bar yet, opCreateStatusBar takes the text when it creates one.
		if (this.statusBar != null) {
			this.statusBar.setText(this.statusText);
		}

		this.dirtyFlags[33] = 1;
	}

	/**
	 * 设置文本框背景是否显示
	 */
	private void opSetBackdrop() {
		// 0 shows the text box backdrop, any other value hides it.
		this.showBackdrop = this.readByte() == 0;
	}

	/**
	 * 切换背景（4-7 为滑动，其他为过渡效果）
	 */
	private void opChangeBackground() {
		// Operands: image id and style; styles 4..7 slide, others fade through a transition.
		int id = this.readByte() & 0xFF;
		int type = this.readByte();

		if (type == 4 || type == 5 || type == 6 || type == 7) {
			// Slides run as top-level mode 11 at 20 units per frame.
			this.registers[55] = 11;
			this.registers[125] = id;
			this.registers[126] = 20;
			this.registers[127] = type;
			this.registers[56] = 0;
		} else {
			this.registers[12] = id;

			// Other styles preload into slot 8 and run transition kind 3 in sub-mode 12; the type
			// becomes the wipe style.
			this.sceneImages[8] = GameScreen.loadImage(id);

			this.registers[51] = 3;
			this.registers[57] = 12;
			this.registers[63] = 0;
			this.transitionKind = type;
		}
	}

	/**
	 * 移除背景
	 */
	private void opRemoveBackground() {
		this.transitionKind = this.readByte();
		// With a background, run exit kind 6; without one, only request a black clear.
		if (this.sceneImages[0] != null) {
			this.registers[51] = 6;
			this.registers[57] = 12;
			this.registers[63] = 0;
		} else {
			registers[16] |= 0x80;
		}

		// Releases a slide image left in slot 9.
		if (this.registers[128] != 0) {
			if (this.sceneImages[9] != null) {
				this.sceneImages[9] = null;
				System.gc();
			}
			registers[128] = 0;
		}

		this.markDirtyFlags();
	}

	private boolean opShowPortrait() {
		// Operands: image id, slot 0..2 and effect type.
		int id = this.readByte() & 0xFF;
		int pos = this.readByte();
		int type = this.readByte();

		// Type 3 grows blocks from step 0; types 4..7 slide in at 20 units per frame; type 8
		// shakes for 20 frames. Each runs as mode 12 and pauses the script.
		if (type == 3) {
			this.registers[55] = 12;
			this.registers[142] = id; // 图片ID
			this.registers[143] = 0;
			this.registers[144] = type;
			this.registers[145] = pos;
			this.registers[56] = 0;
			return false;
		}
		if (type == 4 || type == 5 || type == 6 || type == 7) {
			this.registers[55] = 12;
			this.registers[142] = id;
			this.registers[143] = 20;
			this.registers[144] = type;
			this.registers[145] = pos;
			this.registers[56] = 0;
			return false;
		}
		if (type == 8) {
			this.registers[55] = 12;
			this.registers[142] = id;
			this.registers[143] = 20;
			this.registers[144] = type;
			this.registers[145] = pos;
			this.registers[56] = 0;
			return false;
		}

		// 位置：左侧0，中央1，右侧2
		this.registers[9 + pos] = id;
		if (this.sceneImages[1 + pos] != null) {
			this.sceneImages[1 + pos] = null;
			System.gc();
		}

		this.sceneImages[1 + pos] = loadImage(94 + id);
		if (pos == 0) {
			registers[16] |= 2;
		}
		if (pos == 1) {
			registers[16] |= 4;
		}
		if (pos == 2) {
			registers[16] |= 8;
		}

		registers[16] |= 0x10;
		this.markDirtyFlags();
		this.redrawIfNeeded();
		return true;
	}

	private boolean opHidePortrait() {
		// Operands: slot 0..2 (or -1) and effect type.
		int id = this.readByte();
		int type = this.readByte();

		// Exits use the negated type so updatePortraitEffect can tell them from entrances. The
		// image to move comes from the slot's current register.
		if (type == 3) {
			this.registers[55] = 12;
			this.registers[142] = this.registers[9 + id];
			this.registers[143] = 0;
			this.registers[144] = -type;
			this.registers[145] = id;
			this.registers[56] = 0;
			return false;
		}
		if (type == 4 || type == 5 || type == 6 || type == 7) {
			this.registers[55] = 12;
			this.registers[142] = this.registers[9 + id];
			this.registers[143] = 20;
			this.registers[144] = -type;
			this.registers[145] = id;
			this.registers[56] = 0;
			return false;
		}

		// id 为 -1 时隐藏全部立绘
		for (int w = 0; w < 3; w++) {
			if (id == w || id == -1) {
				if (this.sceneImages[1 + w] != null) {
					this.sceneImages[1 + w] = null;
				}
				this.registers[9 + w] = 0;

				if (this.sceneImages[5 + w] != null) {
					this.sceneImages[5 + w] = null;
				}
				this.registers[13 + w] = 0;
				this.registers[100 + w] = 0;

				if (w == 0) {
					registers[16] &= 0xfd;
				}
				if (w == 1) {
					registers[16] &= 0xfb;
				}
				if (w == 2) {
					registers[16] &= 0xf7;
				}
			}
		}

		System.gc();
		if (this.registers[8] != 0) {
			this.registers[16] |= 1;
		} else {
			this.registers[16] |= 0x80;
		}

		this.markDirtyFlags();
		this.registers[16] |= 0x10;
		this.redrawIfNeeded();
		return true;
	}

	/**
	 * 播放音效
	 */
	private void opSoundPlay() {
		GameHelper.playScriptSound((byte) 0, (byte) this.readByte(), this.readByte() == 0 ? 1 : -1);
	}

	/**
	 * 停止音效
	 */
	private void opSoundStop() {
		GameHelper.stopSound();
	}

	/**
	 * 播放背景音乐
	 */
	private void opMusicPlay() {
		GameHelper.playScriptSound((byte) 1, (byte) this.readByte(), this.readByte() == 0 ? 1 : -1);
	}

	private void opMusicStop() {
		GameHelper.stopSound();
	}

	/**
	 * 无条件跳转
	 */
	private void opJump() {
		// Absolute offset from the start of the file.
		this.scriptPos = this.readInt32();
	}

	/**
	 * 进入等待状态
	 */
	private void opWait() {
		// Operands: a frame count, unsigned, doubled, and the wait mode.
		this.waitFrames = (this.readByte() & 0xFF) * 2;
		this.waitMode = this.readByte();
		this.waitState = 0;
		registers[70] = 0;
		// Redraws the scene before waiting, so the text box is repainted fully.
		if (this.registers[8] != 0) {
			this.registers[16] |= 1;
		} else {
			this.registers[16] |= 0x80;
		}

		this.registers[16] |= 0x10;
		this.markDirtyFlags();
		this.redrawIfNeeded();

		this.typing = false;
		this.registers[57] = 16;
	}

	/**
	 * 栈顶为零时跳转
	 */
	private void opJumpIfZero() {
		// The target is read before the pop, so the operand is consumed either way and a non-zero
		// value falls through past it.
		int target = this.readInt32();
		if (this.operandStack.pop() == 0) {
			this.scriptPos = target;
		}
	}

	/**
	 * 从调用栈弹出，返回调用点
	 */
	private void opReturn() {
		// Resumes at the position saved by opCall.
		this.scriptPos = this.callStack.pop();
	}

	/**
	 * 结束游戏，回到标题画面
	 */
	private void resetToTitle() {
		// Drops portraits and maps and reloads the last save, so registers come back as saved
		// and unsaved progress is gone.
		for (int i = 0; i < 3; ++i) {
			if (this.sceneImages[1 + i] != null) {
				this.sceneImages[1 + i] = null;
			}
			if (this.sceneImages[5 + i] != null) {
				this.sceneImages[5 + i] = null;
			}
			this.registers[100 + i] = 0;
			System.gc();
		}
		// Back to the title menu, step 0, which redraws it.
		this.registers[55] = 6;
		this.registers[56] = 0;
		GameHelper.stopSound();
		vibrator.stop();
		this.loadSaveData();

		this.dirtyFlags[26] = 0;
		if (this.statusBar != null) {
			this.statusBar = null;
		}

		for (int i = 0; i < this.maps.length; i++) {
			if (this.maps[i] != null) {
				this.maps[i] = null;
			}
		}

		this.activeMap = -1;

		this.canvasGraphics.setColor(0);
		GameHelper.fillRect(this.canvasGraphics, 0, 0, 240, 260);
	}

	/**
	 * 压入调用栈，执行子程序
	 */
	private void opCall() {
		int target = this.readInt32();
		// Pushes the offset after the target operand, so opReturn continues with the next
		// instruction.
		this.callStack.push(this.scriptPos);
		this.scriptPos = target;
	}

	/**
	 * 画面抖动
	 */
	private void opShake() {
		// Shakes only during play with a background; otherwise the script still yields for one
		// frame.
		this.registers[64] = this.readByte(); // 抖动幅度
		this.registers[65] = this.readByte();
		if (this.registers[50] == 1 && this.sceneImages[0] != null) {
			this.registers[57] = 12;
			this.registers[51] = 5;
			this.registers[63] = 0;
		}
	}

	/**
	 * 配置画面闪烁效果
	 */
	private void opFlash() {
		// The speed byte is unsigned; the count is how many bright-dark cycles updateFlash runs.
		this.registers[123] = this.readByte() & 255; // 速度
		this.registers[124] = this.readByte(); // 次数
		this.registers[137] = 0;
		this.registers[55] = 10;
		this.registers[56] = 0;
	}

	private void opVibrate() {
		// Type 0 plays the pattern at the index; other types stop vibration.
		int type = this.readByte();
		int index = this.readByte();
		if (type == 0) {
			vibrator.play(index);
		} else {
			vibrator.stop();
		}
	}

	/**
	 * 进入存档流程
	 */
	private void opSave() {
		if (SystemUtil.isSuspended()) {
			return;
		}
		// Saving happens on the next frame in sub-mode 10.
		registers[57] = 10;
	}

	/**
	 * 初始化选项：读取提示文本并清空项目列表
	 */
	private void initChoiceList() {
		// Operands: a line count, then four strings. Those beyond the count are read and dropped,
		// so the next opcode follows them.
		int sv = this.registers[22] % 20;

		this.lineCount = this.readByte();

		for (int i = 0; i < 4; i++) {
			this.historyOffsets[sv][i] = 0;
			this.lineTexts[i] = null;
		}

		int i;
		for (i = 0; i < this.lineCount; i++) {
			// Prompt offsets go into the current history slot so resumeGame can redraw them.
			this.historyOffsets[sv][i] = this.scriptPos;
			this.lineTexts[i] = this.readString();
		}
		for (; i < 4; i++) { // 跳过未使用的文本
			this.readString();
		}

		this.itemTotal = 0;
		this.selectedIndex = 0;
		this.pageIndex = 0;
		// pageCount starts at 1 and serves as the item number counter until opFinishChoices sets
		// the real page count.
		this.pageCount = 1;
		this.itemTargets = new int[20];
		this.itemNumbers = new int[20];
		this.itemNames = new String[20];
	}

	/**
	 * 栈顶非零时添加项目
	 */
	private void opAddChoice() {
		// Layout: next offset, then target, flag byte and name. The next offset lets a false
		// condition skip the item's data.
		int next = this.readInt32();
		if (this.operandStack.pop() != 0) {
			this.itemTargets[this.itemTotal] = this.readInt32();
			// Flag 0 takes the next number (1, 2, ...); any other flag leaves the item unnumbered.
			this.itemNumbers[this.itemTotal] = this.readByte() == 0 ? this.pageCount++ : 0;
			this.itemNames[this.itemTotal] = this.readString();
			this.itemTotal++;
		}
		this.scriptPos = next;
	}

	/**
	 * 完成项目添加，分页并显示章节菜单
	 */
	private void opFinishChoices() {
		if (SystemUtil.isSuspended()) {
			return;
		}

		// Items per page are 5 - lineCount. With 1 prompt line and 10 items that is 4 per page,
		// giving 3 pages sized 4, 4 and 2. With no items, pageCount is 1 and the page is empty.
		// pageSizes holds at most 10 pages.
		int num = 4 - (this.lineCount - 1);
		int count = this.itemTotal;

		this.pageCount = (count - 1) / num + 1;
		for (int i = 0; i < this.pageCount; i++) {
			this.pageSizes[i] = count > num ? num : count;
			count -= num;
		}
		this.registers[57] = 3;
		// Replaces pending redraw bits; the menu draws itself.
		this.registers[16] = 1;
		// Drops the current key so the press that led here cannot pick an item.
		this.registers[61] = -1;
		this.dirtyFlags[3] = 1;
	}

	private void opStartChoiceList() {
		this.initChoiceList();
	}

	private void opAddChoiceItem() {
		this.opAddChoice();
	}

	/**
	 * 显示选项列表
	 */
	private void opShowChoiceList() {
		// Clears the pending key and input hold so the list reacts from the next frame, and
		// redraws the scene under it.
		this.registers[57] = 17;
		this.registers[61] = -1;
		this.registers[70] = 0;
		this.dirtyFlags[27] = 1;
		if (this.registers[8] != 0) {
			this.registers[16] |= 1;
		} else {
			this.registers[16] |= 0x80;
		}
		this.markDirtyFlags();
		this.redrawIfNeeded();
	}

	/**
	 * 创建状态栏
	 */
	private void opCreateStatusBar() {
		// Five operand bytes; the last two are read unsigned.
		int trackId = this.readByte();
		int levelIndex = this.readByte();
		int valueIndex = this.readByte();
		int barId = this.readByte() & 255;
		int iconId = this.readByte() & 255;

		if (this.statusBar != null) {
			this.statusBar = null;
		}

		// A negative level index, a byte of 0x80 or more, removes the bar without creating one.
		if (levelIndex >= 0) {
			this.dirtyFlags[33] = 1;
			this.statusBar = new VolumeBar(trackId, levelIndex, valueIndex, barId, iconId);
			this.statusBar.setText(this.statusText);
		}
	}

	/**
	 * 创建选择图（负值表示引用全局变量）
	 */
	private void opCreateMap() {
		// Maps nest up to 2 deep. A negative operand -n reads globals[n - 1], so -3 reads
		// globals[2]. x and y are the centre point of the sheet image, which is drawn 30 units
		// lower.
		activeMap++;
		Stage map = this.maps[activeMap] = new Stage();
		map.selected = 0; // 默认选第一个
		map.entryCount = 0;

		int coverId;

		if ((coverId = this.readByte()) > 0) {
			map.cover = GameScreen.loadImage(coverId);
		}

		if ((map.x = this.readInt32()) < 0) {
			map.x = globals[-map.x - 1];
		}

		if ((map.y = this.readInt32()) < 0) {
			map.y = globals[-map.y - 1];
		}

		int sheetId;
		if ((sheetId = this.readByte()) < 0) {
			sheetId = globals[-sheetId - 1];
		}

		// Sheet ids are offset by 179; 0 means no sheet.
		if (sheetId > 0) {
			map.sheet = GameScreen.loadImage(179 + sheetId);
		}
		// Two cursor frames, normal and confirmed, from images 185 and 186.
		map.frames = new Image[2];
		map.frames[0] = GameScreen.loadImage(185);
		map.frames[1] = GameScreen.loadImage(186);
	}

	/**
	 * 栈顶非零时添加选择图项目
	 */
	private void opAddMapEntry() {
		// Layout: next offset, then target, x, y, three image bytes (offset by 179, 0 none), a
		// label count and four strings. A false condition skips to next.
		int next = this.readInt32();
		if (this.operandStack.pop() != 0) {

			Stage map = this.maps[this.activeMap];

			// Reuses a preallocated entry of the map, so entryCount grows without creating
			// entries.
			ViewState entry = map.entries[map.entryCount++];

			entry.target = this.readInt32();

			entry.x = this.readInt32();

			entry.y = this.readInt32();

			int normalId;
			if ((normalId = this.readByte()) > 0) {
				entry.images[0] = GameScreen.loadImage(179 + normalId);
			}

			int selectedId;
			if ((selectedId = this.readByte()) > 0) {
				entry.images[1] = GameScreen.loadImage(179 + selectedId);
			}

			int confirmedId;
			if ((confirmedId = this.readByte()) > 0) {
				entry.images[2] = GameScreen.loadImage(179 + confirmedId);
			}

			entry.labelCount = this.readByte();

			entry.labels[0] = this.readString();
			entry.labels[1] = this.readString();
			entry.labels[2] = this.readString();
			entry.labels[3] = this.readString();
		}
		this.scriptPos = next;
	}

	/**
	 * 进入选择图模式
	 */
	private void opEnterMapMode() {
		// Clears the pending key and input hold so the map reacts from the next frame.
		this.registers[57] = 29;
		this.dirtyFlags[34] = 1;
		this.registers[70] = 0;
		this.registers[61] = -1;
	}

	/**
	 * 移除当前选择图
	 */
	private void opPopMap() {
		// The previous map, if any, becomes active again.
		if (this.maps[this.activeMap] != null) {
			this.maps[this.activeMap] = null;
		}

		// The previous map, if any, becomes active again.
		this.activeMap--;
	}

	/**
	 * Called by the UI thread; flushFrame's repaint and serviceRepaints make it run once per game
	 * frame.
	 */
	public synchronized void paint(Graphics g) {

		// The intro is painted straight to the screen on white, not through the buffer.
		if (this.introFrame < this.introFrameCount) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, SoftKeyCanvas.width, SoftKeyCanvas.height);

			if (this.introFrame < 12) {
				if (this.splashImage != null) {
					// Logo 图竖向分 4 帧，用裁剪区域显示其中一帧
					int width = this.splashImage.getWidth();
					int height = this.splashImage.getHeight() / 4;
					g.setClip((SoftKeyCanvas.width - width) / 2,
							(SoftKeyCanvas.height - height) / 2, width, height);
					g.drawImage(this.splashImage,
							(SoftKeyCanvas.width - width) / 2, (SoftKeyCanvas.height - height) / 2
									- height * this.splashOffsets[this.introFrame],
							Graphics.TOP | Graphics.LEFT);

					g.setClip(0, 0, SoftKeyCanvas.width, SoftKeyCanvas.height);
				}
			} else {
				// Frames 12..23 fade the text from 253 toward black by 23 per frame: frame 12 is
				// 253, frame 23 is 0.
				g.setColor(253 - 23 * (this.introFrame - 12),
						253 - 23 * (this.introFrame - 12),
						253 - 23 * (this.introFrame - 12));
				g.drawString("Powered by iScreen", SoftKeyCanvas.width / 2,
						SoftKeyCanvas.height / 2,
						Graphics.HCENTER | Graphics.TOP);
			}
			return;
		}
		if (screenImage != null) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// A physical width of 240 gives 320 in logical units, so the buffer is drawn at x 40,
			// centred.
			GameHelper.drawImage(g, screenImage, (screenWidth * 4 / 3 - 240) / 2, 0);

			host.paintSoftKeys(g);
		}
	}

	private void tick() {
		// Portrait animation and scene drawing run only during play.
		if (registers[50] == 1) {
			// 立绘动画推进
			boolean changed = false;
			for (int i = 0; i < 3; ++i) {
				// Each slot with an animation and no stop counts down, paused in the options menu;
				// at 0 it moves to the next frame entry and reloads its delay.
				if (registers[100 + i] != 0 && registers[103 + i] != -1
						&& registers[57] != 13
						&& --registers[103 + i] == 0) {
					++registers[106 + i];

					registers[103 + i] = SystemUtil.animDelays[registers[100 + i]];
					int frame = SystemUtil.animFrames[registers[100 + i]][registers[106 + i]];

					// Entry 254 wraps the index to 0; 255 stops the countdown at -1.
					if (frame == 254) { // 循环
						registers[106 + i] = 0;
					}
					if (frame == 255) { // 停止
						registers[103 + i] = -1;
					}

					// Flips the shown frame 0/1; drawOverlays uses it to pick the base or extra
					// image.
					registers[109 + i] = registers[109 + i] + 1 & 1;
					if (registers[112 + i] != 0
							&& registers[112 + i] - 1 == registers[109 + i]) {
						registers[103 + i] = -1;
					}
					changed = true;
					this.markDirtyFlags();
				}
			}
			if (changed) {
				registers[16] |= 1;
				this.dirtyFlags[2] = 1;
				redrawIfNeeded();
			}
			// In game mode with pending bits, the sub-mode decides what to draw: a full redraw
			// while running or waiting, page arrows in the chapter menu, an effect frame during a
			// transition.
			if (registers[55] == 7 && registers[16] != 0) {

				switch (registers[57]) {
					case 1:
					case 2:
						redrawIfNeeded();
						break;
					case 3:
						this.dirtyFlags[12] = 1;
						break;
					case 12:
						// On a background change's first frame, the text box backdrop is drawn
						// under the incoming image.
						if (this.registers[63] == 0) {
							switch (this.registers[51]) {
								case 3:
									if (showBackdrop) {
										GameHelper.drawImage(canvasGraphics, background, 0, 160);
									}
									break;
								default:
									break;
							}
						}
						switch (this.registers[51]) {
							case 3:
								drawTransition(this.registers[63], 0);
								break;
							case 5: // 画面抖动
								drawShake(this.registers[63]);
								break;
							case 6:
								drawSceneExit(this.registers[63], 0);
								break;
							default:
								break;
						}

						this.dirtyFlags[33] = 1;
						break;
					default:
						break;
				}
			}
		}

		// The text box is drawn before the arrows so they sit on top; erase flags come after the
		// draw flags set in the same frame.
		if (this.dirtyFlags[2] != 0) {
			drawTextBox(0);
			this.dirtyFlags[2] = 0;
		}

		if (this.dirtyFlags[18] != 0) {
			this.drawArrowUp(255, 255, 255);
			this.dirtyFlags[18] = 0;
		}

		if (this.dirtyFlags[20] != 0) {
			this.drawArrowDown(255, 255, 255);
			this.dirtyFlags[20] = 0;
		}

		if (this.dirtyFlags[19] != 0) {
			this.drawArrowUp(128, 160, 255);
			this.dirtyFlags[19] = 0;
		}

		if (this.dirtyFlags[21] != 0) {
			this.drawArrowDown(128, 160, 255);
			this.dirtyFlags[21] = 0;
		}

		if (this.dirtyFlags[22] != 0) {
			this.eraseArrows();
			this.dirtyFlags[22] = 0;
		}

		if (this.dirtyFlags[3] != 0) {
			this.drawChapterMenu();
			this.dirtyFlags[3] = 0;
		}

		if (this.dirtyFlags[12] != 0) { // 显示翻页箭头
			if (pageCount > 1) {
				String prev = "<<";
				String next = ">>";

				// The arrows sit below the prompt lines and a full page of items.
				int y = 36 + lineCount * TextMetrics.lineHeight + pageSizes[0] * TextMetrics.lineHeight
						+ lineOffset();

				canvasGraphics.setColor(0xFFFF00);
				GameHelper.drawText(canvasGraphics, prev, 0, y);
				GameHelper.drawText(canvasGraphics, next, 240 - GameTexts.measureText(next), y);
			}

			this.dirtyFlags[12] = 0;
		}

		if (this.dirtyFlags[13] != 0) { // 擦除翻页箭头
			if (pageCount > 1) {
				String prev = "<<";

				int y = 36 + lineCount * TextMetrics.lineHeight + pageSizes[0] * TextMetrics.lineHeight;

				int w = GameTexts.measureText(prev);
				int h = TextMetrics.lineHeight;

				// The panel is drawn at y 30, so the patch is copied from y - 30 in the panel;
				// past the panel's end, black is used.
				if (this.panelImages[0].getHeight() * 4 / 3 > y) {
					int left = 0;
					GameHelper.drawRegion(canvasGraphics, this.panelImages[0], left, y, left, y - 30, w, h);
					int right = 240 - w;
					GameHelper.drawRegion(canvasGraphics, this.panelImages[0], right, y, right, y - 30, w, h);
				} else {
					canvasGraphics.setColor(0);
					GameHelper.fillRect(canvasGraphics, 0, y, w, h);
					GameHelper.fillRect(canvasGraphics, 240 - w, y, w, h);
				}
			}

			this.dirtyFlags[13] = 0;
		}

		if (this.dirtyFlags[27] != 0) {
			this.drawChoicesList();
			this.dirtyFlags[27] = 0;
		}

		if (this.dirtyFlags[28] != 0) {
			if (this.itemTotal > 4 - this.lineCount) { // 选项超过一屏时显示上下箭头
				this.drawArrowUp(255, 255, 255);
				this.drawArrowDown(255, 255, 255);
			}

			this.dirtyFlags[28] = 0;
		}

		if (this.dirtyFlags[29] != 0) {
			this.eraseArrows();
			this.dirtyFlags[29] = 0;
		}

		// Painted every frame; a full repaint only when flag 33 is set.
		if (this.registers[57] != 13 && this.registers[70] == 0 && this.statusBar != null) {
			if (this.dirtyFlags[33] != 0) {
				this.dirtyFlags[33] = 0;
				this.statusBar.paint(this.canvasGraphics, true);
			} else {
				this.statusBar.paint(this.canvasGraphics, false);
			}
		}

		if (this.dirtyFlags[34] != 0) {
			this.drawMap();
			this.dirtyFlags[34] = 0;
		}

		// Flags 15, 7, 9, 8 and 17 each draw a full-screen message; 9, 8 and 17 also set mode 8,
		// where FIRE quits.
		if (this.dirtyFlags[15] != 0) {
			String[] lines = new String[] {
				"", "记忆体不足", "", "请离开游戏後,", "", "再重新启动!", "", "", "", "终了"
			};
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

			this.drawMessageLines(lines, 9);

			this.dirtyFlags[15] = 0;
		}

		if (this.dirtyFlags[7] != 0) {
			String[] lines = new String[] {
				"", "身份确认", "", "", "", "", "", "", "开始"
			};
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

			this.drawMessageLines(lines, 8);
			this.dirtyFlags[7] = 0;
		}

		if (this.dirtyFlags[9] != 0) {
			String[] lines = new String[] {
				"", "认证失败", "", "", "", "", "", "", "", "终了"
			};
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

			this.drawMessageLines(lines, 9);
			this.dirtyFlags[9] = 0;
			registers[55] = 8;
		}

		if (this.dirtyFlags[8] != 0) {
			String[] lines = new String[] {
				"", "通信错误", "", "", "", "", "", "终了"
			};
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

			this.drawMessageLines(lines, 7);
			this.dirtyFlags[8] = 0;
			registers[55] = 8;
		}

		if (this.dirtyFlags[17] != 0) {
			String[] lines = new String[] {
				"", "通信错误", "", "", "", "", "", "终了"
			};
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

			this.drawMessageLines(lines, 7);
			this.dirtyFlags[17] = 0;
			registers[55] = 8;
		}

		if (this.dirtyFlags[26] != 0) {
			this.drawOptionsMenu();
			this.dirtyFlags[26] = 0;
		}

		// Every frame ends by presenting the buffer.
		this.flushFrame();
	}

	private void flushFrame() {
		// 把宿主记录的软键转换为按键状态
		if (host.pendingKey == 131072) {
			registers[61] = 2097152;
			host.pendingKey = 0;
		} else if (host.pendingKey == 262144) {
			registers[61] = 4194304;
			host.pendingKey = 0;
		}
		host.present(this);

		this.repaint();
		this.serviceRepaints();
	}

	private void redrawIfNeeded() {
		// Nothing is redrawn while registers[70] holds, and the bits stay set for a later call.
		if (registers[70] == 0) {
			System.gc();
			// Bit 0x80 means no background: black, plus the text box art if shown.
			if ((registers[16] & 0x80) != 0) { // 无背景时清屏
				canvasGraphics.setColor(0);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

				if (showBackdrop) {
					GameHelper.drawImage(canvasGraphics, background, 0, 160);
				}

				if (showBackdrop) {
					GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
				}
			}
			// Bit 1 repaints the centred background with the same short-image rules as drawScene.
			if ((registers[16] & 1) != 0 && registers[8] != 0) {
				int xb = (240 - sceneImages[0].getWidth() * 4 / 3) / 2;

				canvasGraphics.setColor(0);
				GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景
				if (sceneImages[0].getHeight() * 4 / 3 < 160) {
					GameHelper.drawImage(canvasGraphics, sceneImages[0], xb, 30); // 绘制背景图
					if (sceneImages[0].getHeight() * 4 / 3 <= 100) {
						GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
					}
				} else {
					GameHelper.drawImage(canvasGraphics, sceneImages[0], xb, 0); // 绘制背景图
				}
				if (showBackdrop) {
					GameHelper.drawImage(canvasGraphics, background, 0, 160);
				}
			}

			drawOverlays();
			// Bit 0x10 schedules the text box for tick.
			if ((registers[16] & 0x10) != 0) {
				this.dirtyFlags[2] = 1; // 重新绘制文本框
				registers[16] &= 0xef;
			}

			// All bits are cleared here, so requests must be set again for the next redraw.
			registers[16] = 0;

			this.dirtyFlags[33] = 1;
		}
	}

	private void drawOverlays() {
		// Right, centre, then left, so the left portrait ends up on top; each clears its own bit.
		if ((registers[16] & 8) != 0) { // 右侧立绘
			int x = 240 - sceneImages[3].getWidth() * 4 / 3;

			// Without an animation the extra layer goes over the base; with one, the current frame
			// picks base or extra alone.
			if (registers[102] == 0) { // 无动画
				GameHelper.drawImage(canvasGraphics, sceneImages[3], x, 0);

				if (registers[15] != 0 && this.sceneImages[7] != null) {
					GameHelper.drawImage(canvasGraphics, sceneImages[7], x, 0);
				}
			} else if (registers[111] == 0) { // 动画的两帧交替
				GameHelper.drawImage(canvasGraphics, sceneImages[3], x, 0);
			} else {
				GameHelper.drawImage(canvasGraphics, sceneImages[7], x, 0);
			}

			registers[16] &= 0xf7;
		}

		if ((registers[16] & 4) != 0) { // 中间立绘
			int x = (240 - sceneImages[2].getWidth() * 4 / 3) / 2;

			if (registers[101] == 0) {
				GameHelper.drawImage(canvasGraphics, sceneImages[2], x, 0);

				if (registers[14] != 0 && this.sceneImages[6] != null) {
					GameHelper.drawImage(canvasGraphics, sceneImages[6], x, 0);
				}
			} else if (registers[110] == 0) {
				GameHelper.drawImage(canvasGraphics, sceneImages[2], x, 0);
			} else {
				GameHelper.drawImage(canvasGraphics, sceneImages[6], x, 0);
			}

			registers[16] &= 0xfb;
		}

		if ((registers[16] & 2) != 0) { // 左侧立绘
			int x = 0;

			if (registers[100] == 0) {
				GameHelper.drawImage(canvasGraphics, sceneImages[1], x, 0);

				if (registers[13] != 0 && this.sceneImages[5] != null) {
					GameHelper.drawImage(canvasGraphics, sceneImages[5], x, 0);
				}
			} else if (registers[109] == 0) {
				GameHelper.drawImage(canvasGraphics, sceneImages[1], x, 0);
			} else {
				GameHelper.drawImage(canvasGraphics, sceneImages[5], x, 0);
			}

			registers[16] &= 0xfd;
		}
	}

	private void drawChapterMenu() {
		// Each item takes two rows; '#' in a name moves the rest to the second row, indented 15
		// units.
		int x = 36;
		int y = 36 + lineOffset(); // 垂直起始位置

		GameHelper.drawImage(canvasGraphics, this.panelImages[0], 0, 30); // 绘制面板背景

		for (int i = 0; i < this.pageSizes[this.pageIndex]; i++) {

			int item = i + this.pageIndex * this.pageSizes[0];

			int number = this.itemNumbers[item];
			if (number != 0) {
				// Numbers restart on each page: number 6 with a page size of 4 shows as 2.
				// Unnumbered items show 0.
				number = (number - 1) % this.pageSizes[0] + 1;
			}

			this.formatText(0, new StringBuffer().append(number).append(".").append(this.itemNames[item])
				.toString());
			String s = new String(this.glyphBuffer[0], 0, this.glyphCounts[0]);

			// '#' 之后的部分作为第二行显示
			String sub;
			int n;
			if ((n = s.indexOf('#')) >= 0) {
				sub = s.substring(n + 1);
				s = s.substring(0, n);
			} else {
				sub = "";
			}

			canvasGraphics.setColor(0);
			GameHelper.drawText(canvasGraphics, s, x + 1, y + 0); // 阴影
			GameHelper.drawText(canvasGraphics, s, x + 1, y + 1);
			GameHelper.drawText(canvasGraphics, sub, x + 1 + 15, y + 0 + TextMetrics.lineHeight);
			GameHelper.drawText(canvasGraphics, sub, x + 1 + 15, y + 1 + TextMetrics.lineHeight);

			// The position within the page matches the cursor row.
			if (item % this.pageSizes[0] == this.selectedIndex) {
				if (this.registers[57] == 3) {
					canvasGraphics.setColor(0xFFFFFF);
				} else {
					canvasGraphics.setColor(0xFF0000);
				}
			} else {
				canvasGraphics.setColor(0x808080);
			}

			GameHelper.drawText(canvasGraphics, s, x, y);
			GameHelper.drawText(canvasGraphics, sub, x + 15, y + TextMetrics.lineHeight);

			y += TextMetrics.lineHeight * 2;
		}
		// The menu covers the scene, so pending redraw bits are dropped.
		registers[16] = 0; // 重置渲染标志
		if (this.statusBar != null) {
			this.statusBar.paint(this.canvasGraphics, true);
		}
	}

	/**
	 * 绘制选项列表
	 */
	private void drawChoicesList() {
		// Prompt lines first, then the visible items, indented by one wide character.
		int x = 0;
		int y = 160;

		if (showBackdrop) {
			GameHelper.drawImage(canvasGraphics, background, 0, 160);
		}

		for (int i = 0; i < this.lineCount; i++) {
			this.drawLabel(this.lineTexts[i], x, y + lineOffset());
			y += TextMetrics.lineHeight;
		}

		x += TextMetrics.cjkWidth;

		// With 2 prompt lines, 2 items show, starting at pageIndex.
		int visible = 4 - this.lineCount; // 可显示的选项数量

		for (int i = 0; i < visible; i++) {
			int idx = this.pageIndex + i;
			if (idx < this.itemTotal) {
				this.drawChoiceLine(idx, x, y);
				y += TextMetrics.lineHeight;
			}
		}

		registers[16] = 0; // 重置渲染标志

		this.dirtyFlags[33] = 1;
	}

	private void drawMap() {

		Stage map = this.maps[this.activeMap];

		GameHelper.drawImage(canvasGraphics, background, 0, 160);

		// The map's own cover, else the current background, else black.
		Image cover;
		if ((cover = map.cover) == null) {
			cover = this.sceneImages[0];
		}

		if (cover != null) {
			if (cover.getHeight() * 4 / 3 < 160) {
				GameHelper.drawImage(canvasGraphics, cover, 0, 30);
				if (cover.getHeight() * 4 / 3 <= 100) {
					GameHelper.drawImage(canvasGraphics, panelImages[1], 0, 130); // 绘制文本框
				}
				if (this.statusBar != null) {
					this.statusBar.paint(this.canvasGraphics, true);
				}
			} else {
				GameHelper.drawImage(canvasGraphics, cover, 0, 0);
			}
		} else {
			this.canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, 0, 0, 240, 160);
		}

		this.markDirtyFlags();
		this.drawOverlays();

		if (map.sheet != null) {
			// Sheet and icons are centred on their points, and everything is 30 units lower.
			int x = map.x - map.sheet.getWidth() * 4 / 3 / 2;
			int y = map.y - map.sheet.getHeight() * 4 / 3 / 2;
			GameHelper.drawImage(canvasGraphics, map.sheet, x, y + 30);
		}

		for (int i = 0; i < map.entryCount; i++) {
			Image icon;
			if (i == map.selected) {
				// While confirming, the selected icon alternates each frame between its selected
				// and confirmed image.
				if (this.registers[57] == 30 && (this.registers[68] & 1) == 0) {
					icon = map.entries[i].images[2]; // 确认后闪烁
				} else {
					icon = map.entries[i].images[1];
				}
			} else {
				icon = map.entries[i].images[0];
			}

			if (icon != null) {
				int x = map.entries[i].x - icon.getWidth() * 4 / 3 / 2;
				int y = map.entries[i].y - icon.getHeight() * 4 / 3 / 2;
				GameHelper.drawImage(canvasGraphics, icon, x, y + 30);
			}
		}

		// The cursor frame's bottom-right corner sits on the selected entry's point.
		int x = map.entries[map.selected].x - map.frames[0].getWidth() * 4 / 3;
		int y = map.entries[map.selected].y - map.frames[0].getHeight() * 4 / 3;
		if (this.registers[57] == 30) {
			GameHelper.drawImage(canvasGraphics, map.frames[1], x, y + 30);
		} else {
			GameHelper.drawImage(canvasGraphics, map.frames[0], x, y + 30);
		}

		int x2 = 0;
		int y2 = 160 + lineOffset();

		// The selected entry's labels fill the text box, up to its label count.
		for (int i = 0; i < map.entries[map.selected].labelCount; ++i) {
			this.drawLabel(map.entries[map.selected].labels[i], x2, y2);
			y2 += TextMetrics.lineHeight;
		}
	}

	/**
	 * 新背景的出现效果
	 */
	private void drawTransition(int progress, int type) {
		int w = this.sceneImages[8].getWidth() * 4 / 3;
		int h = this.sceneImages[8].getHeight() * 4 / 3;
		// Centred, at y 30 if shorter than 160 units.
		int xb = (240 - w) / 2;
		int yb = 0;

		if (h < 160) {
			yb = 30;
		}

		switch (this.transitionKind) {
			case 1: { // 自上而下展开
				// Reveals rows from the top by h / 25 per frame; with h = 160 that is 6 per frame,
				// 150 at frame 25, and the swap in updateTransition shows the rest.
				int d = h / frameDelays[3] * progress;
				GameHelper.drawRegion(canvasGraphics, this.sceneImages[8], xb, yb, 0, 0, w, d);
				break;
			}
			case 2: { // 自左而右展开
				int d = w / frameDelays[3] * progress;
				GameHelper.drawRegion(canvasGraphics, this.sceneImages[8], xb, yb, 0, 0, d, h);
				break;
			}
			case 3: { // 方块渐显
				int d = registers[63];
				// Blocks grow for 5 steps; past that the counter jumps to the end so the next
				// update finishes.
				if (d > 5) {
					this.registers[63] = frameDelays[3];
					break;
				}
				for (int y = 0; y < h; y += 10) {
					for (int x = 0; x < w; x += 10) {
						GameHelper.drawRegion(canvasGraphics, this.sceneImages[8], x + (5 - d) + xb,
								y + (5 - d) + yb, x + (5 - d), y + (5 - d), d * 2, d * 2);
					}
				}
				break;
			}
			default:
				GameHelper.drawImage(canvasGraphics, this.sceneImages[8], xb, yb);
				// Unknown styles draw the whole image at once and end on the next updateTransition.
				this.registers[63] = frameDelays[3];
				break;
		}

		if (this.sceneImages[8].getHeight() * 4 / 3 <= 100) {
			GameHelper.drawImage(canvasGraphics, this.panelImages[1], 0, 130);
		}

		this.markDirtyFlags();
		this.drawOverlays();
	}

	/**
	 * 背景的消失效果
	 */
	private void drawSceneExit(int progress, int mode) {
		canvasGraphics.setColor(0);
		GameHelper.fillRect(canvasGraphics, 0, 0, 240, 260); // 填充黑色背景

		if (showBackdrop) {
			GameHelper.drawImage(canvasGraphics, background, 0, 160);
		}

		int w = this.sceneImages[0].getWidth() * 4 / 3;
		int h = this.sceneImages[0].getHeight() * 4 / 3;
		int xb = (240 - w) / 2;
		int yb = 0;
		if (h < 160) {
			yb = 30;
		}
		switch (this.transitionKind) {
			case 1: {
				// Cuts h / 5 from the bottom per frame; with h = 160, 128 rows remain after frame
				// 1.
				int hh = h - h / frameDelays[6] * progress;
				GameHelper.drawRegion(canvasGraphics, this.sceneImages[0], xb, yb, 0, 0, w, hh);
				break;
			}
			case 2: {
				int bias = w / frameDelays[6] * progress;
				// Cuts w / 5 per frame from the left, drawing the rest at its original place.
				GameHelper.drawRegion(canvasGraphics, this.sceneImages[0], xb + bias, yb, bias, 0, w - bias, h);
				break;
			}
			case 3: { // 方块渐隐
				int d = this.registers[63];
				if (d > 5) {
					this.registers[63] = frameDelays[6];
					break;
				}
				for (int y = 0; y < h; y += 10) {
					for (int x = 0; x < w; x += 10) {
						GameHelper.drawRegion(canvasGraphics, this.sceneImages[0], x + d + xb, y + d + yb,
								x + d, y + d, 10 - d * 2, 10 - d * 2);
					}
				}
				break;
			}
			default:
				this.registers[63] = frameDelays[6];
				break;
		}

		if (this.sceneImages[0].getHeight() * 4 / 3 <= 100) {
			GameHelper.drawImage(canvasGraphics, this.panelImages[1], 0, 130);
		}
		this.markDirtyFlags();
		this.drawOverlays();
	}

	private void drawShake(int d) {
		int ox;
		int w = 240;
		int x = (240 - this.sceneImages[0].getWidth() * 4 / 3) / 2;
		// The last frame of the shake draws at rest; before that even frames shift right and odd
		// frames left by registers[64].
		if (d == frameDelays[5]) {
			ox = 0;
		} else if (d % 2 == 0) {
			ox = registers[64];
		} else {
			ox = -registers[64];
		}

		canvasGraphics.setColor(0);
		GameHelper.fillRect(canvasGraphics, 0, 0, 240, 160); // 填充黑色背景

		// Portraits shift with the background so the whole scene moves together.
		if (this.sceneImages[0].getHeight() * 4 / 3 < 160) {
			GameHelper.drawImage(canvasGraphics, this.sceneImages[0], x + ox, 30); // 绘制背景图
			if (this.sceneImages[0].getHeight() * 4 / 3 <= 100) {
				GameHelper.drawImage(canvasGraphics, this.panelImages[1], 0, 130); // 绘制文本框
			}
		} else {
			GameHelper.drawImage(canvasGraphics, this.sceneImages[0], x + ox, 0); // 绘制背景图
		}

		if ((registers[16] & 8) != 0) { // 右侧立绘
			int px;
			if (240 > w) {
				px = 240 - (240 - w) / 2 - this.sceneImages[3].getWidth() * 4 / 3;
			} else {
				px = 240 - this.sceneImages[3].getWidth() * 4 / 3;
			}
			GameHelper.drawImage(canvasGraphics, this.sceneImages[3], px + ox, 0);
			if (registers[15] != 0 && this.sceneImages[7] != null) {
				GameHelper.drawImage(canvasGraphics, this.sceneImages[7], px + ox, 0);
			}

			registers[16] &= 0xf7;
		}

		if ((registers[16] & 4) != 0) { // 中间立绘
			int px = (240 - this.sceneImages[2].getWidth() * 4 / 3) / 2;
			GameHelper.drawImage(canvasGraphics, this.sceneImages[2], px + ox, 0);

			if (registers[14] != 0 && this.sceneImages[6] != null) {
				GameHelper.drawImage(canvasGraphics, this.sceneImages[6], px + ox, 0);
			}

			registers[16] &= 0xfb;
		}

		if ((registers[16] & 2) != 0) { // 左侧立绘
			int px;
			if (240 > w) {
				px = (240 - w) / 2;
			} else {
				px = 0;
			}
			GameHelper.drawImage(canvasGraphics, this.sceneImages[1], px + ox, 0);
			if (registers[13] != 0 && this.sceneImages[5] != null) {
				GameHelper.drawImage(canvasGraphics, this.sceneImages[5], px + ox, 0);
			}

			registers[16] &= 0xfd;
		}
	}

	/** 绘制向上的三角箭头 */
	private void drawArrowUp(int cr, int cg, int cb) {
		int x = 165;
		int fixedY = 180;
		int lines = 4;
		x += 2;
		// Four rows 1, 3, 5, 7 wide centred on x 167, ending at y 180.
		int y = fixedY + (1 - lines);
		canvasGraphics.setColor(cr, cg, cb);

		for (int i = 0; i < lines; i++) {
			int w = 1 + i * 2;
			canvasGraphics.fillRect(x - w / 2, y + i, w, 1);
		}
	}

	/** 绘制向下的三角箭头 */
	private void drawArrowDown(int cr, int cg, int cb) {
		int x = 165;
		int fixedY = 180;
		int lines = 4;
		x += 2;
		// Starts at y 183 and narrows from 7 to 1.
		fixedY += 3;
		canvasGraphics.setColor(cr, cg, cb);

		for (int i = 0; i < lines; i++) {
			int w = 1 + (lines - i - 1) * 2;
			canvasGraphics.fillRect(x - w / 2, fixedY + i, w, 1);
		}
	}

	/** 擦除右下角的翻页提示 */
	private void eraseArrows() {
		if (SystemUtil.isStopRequested()) {
			return;
		}

		// Restores a 16x20 patch at (215, 235): from the backdrop (drawn at y 160, so source y -
		// 160), else from the background, else black.
		int x = 215;
		int y = 235;

		if (this.showBackdrop) {
			GameHelper.drawRegion(canvasGraphics, background, x, y, x, y - 160, 16, 20);
		} else if (this.sceneImages[0] != null) {
			GameHelper.drawRegion(canvasGraphics, this.sceneImages[0], x, y, x, y, 16, 20);
		} else {
			canvasGraphics.setColor(0);
			GameHelper.fillRect(canvasGraphics, x, y, 16, 20);
		}
	}

	protected void keyPressed(int keyCode) {
		// Platform soft key codes are first mapped to -6 and -7 so one switch handles every
		// device.
		keyCode = startup.minisoyoKeyConvert(keyCode);

		// 机型相关的软键码统一映射为 -6 / -7
		if (SoftKeyCanvas.leftSoftKeys != null) {
			for (int i = 0; i < SoftKeyCanvas.leftSoftKeys.length; i++) {
				if (SoftKeyCanvas.leftSoftKeys[i] == keyCode) {
					keyCode = -6;
					break;
				}
			}
		}

		if (SoftKeyCanvas.rightSoftKeys != null) {
			for (int i = 0; i < SoftKeyCanvas.rightSoftKeys.length; i++) {
				if (SoftKeyCanvas.rightSoftKeys[i] == keyCode) {
					keyCode = -7;
					break;
				}
			}
		}

		// The key replaces registers[61] with a single bit; a second press before the frame ends
		// replaces the first.
		switch (keyCode) {
			case -7: // 右软键
				registers[61] = 4194304;
				break;
			case -6: // 左软键
				registers[61] = 2097152;
				break;
			case Canvas.KEY_POUND:
				registers[61] = 2048;
				break;
			case Canvas.KEY_STAR:
				registers[61] = 1024;
				break;
			case Canvas.KEY_NUM0:
				registers[61] = 1;
				break;
			case Canvas.KEY_NUM1:
				registers[61] = 2;
				break;
			case Canvas.KEY_NUM2:
				registers[61] = 4;
				break;
			case Canvas.KEY_NUM3:
				registers[61] = 8;
				break;
			case Canvas.KEY_NUM4:
				registers[61] = 16;
				break;
			case Canvas.KEY_NUM5:
				registers[61] = 32;
				break;
			case Canvas.KEY_NUM6:
				registers[61] = 64;
				break;
			case Canvas.KEY_NUM7:
				registers[61] = 128;
				break;
			case Canvas.KEY_NUM8:
				registers[61] = 256;
				break;
			case Canvas.KEY_NUM9:
				registers[61] = 512;
				break;
			default:
				// Other keys are mapped by game action: UP, LEFT, RIGHT, DOWN and FIRE get their
				// own bits.
				switch (startup.minisoyoGameAction(keyCode)) {
					case Canvas.UP:
						registers[61] = 131072;
						break;
					case Canvas.LEFT:
						registers[61] = 65536;
						break;
					case Canvas.RIGHT:
						registers[61] = 262144;
						break;
					case Canvas.DOWN:
						registers[61] = 524288;
						break;
					case Canvas.FIRE:
						registers[61] = 1048576;
						break;
					default:
						break;
				}
				break;
		}
	}

	protected void keyReleased(int keyCode) {
		keyCode = startup.minisoyoKeyConvert(keyCode);

		// Releases are ignored while suspended.
		if (SystemUtil.isSuspended()) {
			return;
		}

		if (SoftKeyCanvas.leftSoftKeys != null) {
			for (int i = 0; i < SoftKeyCanvas.leftSoftKeys.length; i++) {
				if (SoftKeyCanvas.leftSoftKeys[i] == keyCode) {
					keyCode = -6;
					break;
				}
			}
		}

		if (SoftKeyCanvas.rightSoftKeys != null) {
			for (int i = 0; i < SoftKeyCanvas.rightSoftKeys.length; i++) {
				if (SoftKeyCanvas.rightSoftKeys[i] == keyCode) {
					keyCode = -7;
					break;
				}
			}
		}
		// Clears the bit of the released key, leaving other bits as they are.
		switch (keyCode) {
			case -7:
				registers[61] &= ~0x400000;
				break;
			case -6:
				registers[61] &= ~0x200000;
				break;
			case Canvas.KEY_POUND:
				registers[61] &= ~0x800;
				break;
			case Canvas.KEY_STAR:
				registers[61] &= ~0x400;
				break;
			case Canvas.KEY_NUM0:
				registers[61] &= ~1;
				break;
			case Canvas.KEY_NUM1:
				registers[61] &= ~2;
				break;
			case Canvas.KEY_NUM2:
				registers[61] &= ~4;
				break;
			case Canvas.KEY_NUM3:
				registers[61] &= ~8;
				break;
			case Canvas.KEY_NUM4:
				registers[61] &= ~0x10;
				break;
			case Canvas.KEY_NUM5:
				registers[61] &= ~0x20;
				break;
			case Canvas.KEY_NUM6:
				registers[61] &= ~0x40;
				break;
			case Canvas.KEY_NUM7:
				registers[61] &= ~0x80;
				break;
			case Canvas.KEY_NUM8:
				registers[61] &= ~0x100;
				break;
			case Canvas.KEY_NUM9:
				registers[61] &= ~0x200;
				break;
			default:
				switch (startup.minisoyoGameAction(keyCode)) {
					case Canvas.UP:
						registers[61] &= ~0x20000;
						break;
					case Canvas.LEFT:
						registers[61] &= ~0x10000;
						break;
					case Canvas.RIGHT:
						registers[61] &= ~0x40000;
						break;
					case Canvas.DOWN:
						registers[61] &= ~0x80000;
						break;
					case Canvas.FIRE:
						registers[61] &= ~0x100000;
						break;
					default:
						break;
				}
				break;
		}
	}
}
