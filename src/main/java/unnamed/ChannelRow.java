/*
 * Shows a subscribed channel's name in bold, cut to fit the row, and offers one action, label id
 * 10 (Unsubscribe), which drops the name from the store and refills the list without this row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A subscribed channel; its action unsubscribes. */
final class ChannelRow extends MenuModel {

	private static final int[] items = { 10 };

	final String name;

	ChannelRow(String name) {
		this.name = name;
	}

	final int[] getItems() {
		return items;
	}

	final void select(int action) {
		SubscriptionsScreen.unsubscribe(name);
	}

	/**
	 * Six pixels above the text and six below it.
	 */
	final int getHeight() {
		return Fonts.fontHeight + 12;
	}

	final void paint(Graphics g, int y, int width, boolean selected) {
		g.setColor(ScreenManager.getColor(2));
		g.setFont(Fonts.boldFont);
		g.drawString(TextUtil.fit(name, Fonts.boldFont, width - 8), 4, y + 6, 0);
	}
}
