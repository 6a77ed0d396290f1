package unnamed;

import javax.microedition.lcdui.Graphics;

/** A row of a screen's list, with the actions that its popup and the Options menu offer. */
public abstract class MenuModel {

	// Out of view: BaseScreen did not paint it and it does not animate.
	boolean hidden;

	// The label ids of its actions.
	abstract int[] getItems();

	/**
	 * action is an index into getItems, and BaseScreen's fire key passes 0.
	 */
	abstract void select(int action);

	// The label id of the default (fire-key) action, the first one; 0 when none.
	final int getDefaultItem() {
		int[] items = getItems();
		return items != null && items.length > 0 ? items[0] : 0;
	}

	/**
	 * In pixels; BaseScreen sums these to place the rows and bound the scroll.
	 */
	abstract int getHeight();

	// Its text; BaseScreen paints the frame.
	abstract void paint(Graphics g, int y, int width, boolean selected);
}
