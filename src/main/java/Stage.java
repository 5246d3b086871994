import javax.microedition.lcdui.Image;

final class Stage { // 选择图（地图）
	/**
	 * All 20 entries are created up front, so none is ever null.
	 */
	public ViewState entries[] = new ViewState[20];
	public Image frames[]; // 光标的两帧：选择中、确认后
	public Image cover; // 底图，为空时用当前背景
	public int selected; // 选中项索引
	public int x; // 中心图的中心点横坐标
	public Image sheet; // 中心图
	public int y; // 中心图的中心点纵坐标
	public int entryCount; // 项目数量

	Stage() {
		for (int i = 0; i < entries.length; i++)
			entries[i] = new ViewState();
	}
}
