/**
 * The game's texts: the shell's labels and the story lines that the script's "!n" strings index.
 */
final class GameTexts {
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
		"这是特别篇。" // 15
	};

	/** Width in the 4/3 layout space, like TextMetrics's sizes. */
	static int measureText(String text) {
		return TextMetrics.font.stringWidth(text) * 4 / 3;
	}
}
