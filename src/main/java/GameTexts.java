/**
 * The game's texts: the shell's labels and the story lines that the script's "!n" strings index.
 */
final class GameTexts {
	/**
	 * Positions are fixed: the shell and the tests pick labels by number, and a story line's
	 * position is the n of a script "!n" string, so inserting any entry shifts every later index.
	 */
	static final String[] menuLabels = {
		"返回", // 0 soft key in the history view
		"选项", // 1 in-game left soft key, opens the options
		"关闭", // 2 soft key while the options are open
		"退出", // 3 title left soft key, quits
		"音量", // 4 options: volume
		"振动", // 5 options: vibration on/off
		"回到标题", // 6 options: back to the title
		"初始化中", // 7 loading status, first-run setup
		"载入中", // 8 loading status, script
		"恭喜通关", // 9 title banner when slots[1] is set
		"继续游戏", // 10 title: continue
		"新游戏", // 11 title: new game
		"特别篇", // 12 title: third entry, when slots[3] is set
		"冒险", // 13..15 credits
		"制作 开发组",
		"按确认键开始"
	};

	/** Lines of the sample script, in the order it uses them. */
	static final String[] storyLines = {
		"故事从这里开始。", // 0
		"%C1红色%C3青色%C4绿色%C0白色", // 1
		"我的名字是小明。", // 2
		"变量的值是%F5。", // 3
		"%W2一个字一个字地%W0出现。", // 4
		"这一页用默认黄色。", // 5
		"这一页不计入记录。", // 6
		"这一页不等待就翻过。", // 7
		"没有文本框背景的一页。", // 8
		"等一会儿……", // 9
		"按确认键可跳过等待。", // 10
		"等待之后按键继续。", // 11
		"现在存档。", // 12
		"存档后的一页。", // 13
		"全部结束，回到标题。", // 14
		"这是特别篇。", // 15
		"选择一章：", // 16 chapter menu
		"基本", "背景", "立绘", "声音与振动", "状态栏", "选项列表", "隐藏的一章", "地图",
		"脚本逻辑", "重新开始", // 17..26
		"新背景：自上而下展开。", // 27 backgrounds
		"新背景：自左而右展开。",
		"新背景：方块渐显。",
		"矮背景立即出现，下有面板条。", // 30
		"背景从四个方向滑入。",
		"画面抖动，然后红色闪光两次。",
		"背景以三种方式移除。",
		"三个位置的立绘立即出现。", // 34 portraits
		"渐显，从下方和上方滑入。",
		"退场后从右、左滑入，中间抖动。",
		"向左、向右滑出，中间立即退场。",
		"附加图层和面板图片。",
		"左边循环动画，右边动一次就停。",
		"左边动画停在第二帧。", // 40
		"音效播放一次。", // 41 sound
		"循环播放音乐。",
		"重放待定的音效。",
		"振动：短振。",
		"振动：节奏振。", // 45
		"状态栏", // 46 status bar
		"数值%F20，图标%F21。",
		"状态栏已移除。",
		"选一个：", // 49 choice list
		"第一项", "第二项", "第三项", "第四项", "第五项", // 50..54
		"你选了第%F65项。",
		"北边的森林", "有一条小路", "东边的城堡", "离开地图", // 56..59 map
		"森林的西边", "森林的东边", "离开了地图。", // 60..62
		"7+3=%F40 7-3=%F41 7*3=%F42", // 63 script logic
		"7/3=%F43 7%%3=%F44 7<<3=%F45",
		"7>>3=%F46 -7=%F58 !0=%F59 ~7=%F60",
		"7>3成立，走这条分支。",
		"7>3不成立的分支。",
		"子程序调用了%F61次。",
		"随机数(0..5)：%F62", // 69
		"年份%F63，启动后%F64秒。",
		"7==3:%F47 7!=3:%F48 7>3:%F49", // 71
		"7>=3:%F50 7<3:%F51 7<=3:%F52",
		"7&3=%F53 7|3=%F54 7^3=%F55",
		"7&&3:%F56 7||3:%F57"
	};

	/** Width in the 4/3 layout space, like TextMetrics's sizes. */
	static int measureText(String text) {
		// Multiplying before dividing keeps the fraction: a 30-pixel string gives 30 * 4 / 3 = 40,
		// while 4 / 3 alone is 1 in integer arithmetic.
		return TextMetrics.font.stringWidth(text) * 4 / 3;
	}
}
