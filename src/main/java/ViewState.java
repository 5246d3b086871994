import javax.microedition.lcdui.Image;

/**
 * Plain holder; fields are read and written directly by the view code.
 */
final class ViewState { // 选择图的一个项目
	public Image images[] = new Image[3]; // 图标：普通、选中、确认
	public int y; // 图标中心点纵坐标
	public int x; // 图标中心点横坐标
	public int target; // 选中后跳转的脚本位置
	public int labelCount; // 显示的说明行数
	public String labels[] = new String[4];
}
