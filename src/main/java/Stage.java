import javax.microedition.lcdui.Image;

final class Stage { // 定义场景
	/**
	 * All 20 entries are created up front, so none is ever null.
	 */
	public ViewState entries[] = new ViewState[20];
	public Image frames[];
	public Image cover; // 游戏规则封面
	public int offset; // 顶坐标
	public int width; // 宽度
	public Image sheet; // 数字的位图
	public int count; // 实体数量
	public int cursor; // 当前所在位置

	Stage() {
		for (int i = 0; i < entries.length; i++)
			entries[i] = new ViewState();
	}
}
