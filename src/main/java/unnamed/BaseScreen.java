package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A scrolling list of rows, one of which may be selected. */
public abstract class BaseScreen extends Page {

	// The rows, MenuModels.
	final Vector widgets = new Vector();

	// The selected row, or null.
	MenuModel menu;

	// How far the rows are moved up, and the view they were last painted in.
	int scroll;

	private int viewHeight;

	BaseScreen(String title) {
		super(title);
	}

	/**
	 * Stores the height for scrollBy and handleKey, so both treat the view as 0 high until the
	 * first paint.
	 */
	protected void paintScreen(Graphics g, int width, int height) {
		viewHeight = height;
		int y = -scroll;
		for (int i = 0; i < widgets.size(); i++) {
			MenuModel row = (MenuModel) widgets.elementAt(i);
			// Hidden only when wholly outside: a row ending at y 0 or starting at y height is
			// skipped, and a partly shown row is painted.
			row.hidden = y + row.getHeight() <= 0 || y >= height;
			if (!row.hidden) {
				// The list paints each row's frame: the selection behind it, a line under it.
				g.setColor(ScreenManager.getColor(5));
				if (row == menu) {
					g.fillRect(0, y, width, row.getHeight());
				}
				g.drawLine(0, y + row.getHeight() - 1, width, y + row.getHeight() - 1);
				row.paint(g, y, width, row == menu);
			}
			y += row.getHeight();
		}
	}

	// Moves the rows by units, down when positive, within their bounds.
	protected boolean scrollBy(int units) {
		// The largest scroll is the rows' total height less the view, and the max pins shorter
		// lists to 0. For example, rows 300 high, view 200, scroll 50, units -80 give 100.
		int next = Math.max(0, Math.min(top(widgets.size()) - viewHeight, scroll - units));
		if (next == scroll) {
			return false;
		}
		scroll = next;
		return true;
	}

	protected boolean handleKey(int key) {
		// -1 when nothing is selected, so the first up or down press selects row 0.
		int index = widgets.indexOf(menu);
		if ((key == -1 || key == -2) && widgets.size() > 0) {
			// -1 moves up and -2 down, clamped to the first and last rows.
			index = Math.max(0, Math.min(widgets.size() - 1, index + (key == -1 ? -1 : 1)));
			menu = (MenuModel) widgets.elementAt(index);
			// Keeps the row in view.
			int top = top(index);
			if (top < scroll) {
				scroll = top;
			} else if (top + menu.getHeight() > scroll + viewHeight) {
				scroll = top + menu.getHeight() - viewHeight;
			}
			return true;
		} else if (key == -5 && index >= 0 && menu.getDefaultItem() > 0) {
			menu.select(0);
			return true;
		}
		return false;
	}

	// A repeat moves like a press.
	protected boolean keyRepeated(int key) {
		return (key == -1 || key == -2) && handleKey(key);
	}

	// A tap selects the row and opens its actions.
	protected void onPointer(int x, int y, int time) {
		// Turns view y into list y, then subtracts row heights until y falls inside a row. A tap
		// below the last row changes nothing.
		y += scroll;
		for (int i = 0; i < widgets.size(); i++) {
			MenuModel row = (MenuModel) widgets.elementAt(i);
			if ((y -= row.getHeight()) < 0) {
				menu = row;
				if (row.getItems() != null) {
					((BrowserScreen) this).setMenu(row);
				}
				return;
			}
		}
	}

	// The y of a row from the top of the list.
	private int top(int index) {
		int top = 0;
		for (int i = 0; i < index; i++) {
			top += ((MenuModel) widgets.elementAt(i)).getHeight();
		}
		return top;
	}
}
