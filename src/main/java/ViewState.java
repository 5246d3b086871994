import javax.microedition.lcdui.Image;

/**
 * Plain holder; fields are read and written directly by the view code.
 */
final class ViewState { // 其他状态视图状态
	public Image images[] = new Image[3];
	public int state;
	public int left;
	public int top;
	public int type;
	public String labels[] = new String[4];
}
