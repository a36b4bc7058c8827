package unnamed;

import java.util.Vector;

/**
 * A row of the slide menu: a title row holds its items in subMenuItems. iconID is -1 for no icon;
 * dataContext is what a click opens.
 */
public class MenuItem2 {
	public int iconID;
	public String title;
	public boolean isTitle;
	public String imageUrl;
	public Object dataContext;
	public Vector<MenuItem2> subMenuItems = new Vector<MenuItem2>();

	public MenuItem2(int iconID, String title, boolean isTitle) {
		this.iconID = iconID;
		this.title = title;
		this.isTitle = isTitle;
	}
}
