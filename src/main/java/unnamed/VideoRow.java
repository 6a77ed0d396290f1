package unnamed;

import javax.microedition.lcdui.Graphics;

/** A video: its title and channel; its action subscribes to the channel. */
final class VideoRow extends MenuModel implements Widget {

	private static final int[] items = { 9 };

	final String title;

	final String author;

	// How far a selected title that is wider than the row has scrolled.
	int shift;

	private boolean selected;

	private int width;

	VideoRow(String title, String author) {
		this.title = title;
		this.author = author;
	}

	final int[] getItems() {
		return items;
	}

	final void select(int action) {
		SubscriptionsScreen.subscribe(author);
	}

	final int getHeight() {
		// Two lines: the title 3 px down and the author below it.
		return Fonts.fontHeight * 2 + 8;
	}

	final void paint(Graphics g, int y, int width, boolean selected) {
		this.width = width;
		this.selected = selected;
		g.setColor(ScreenManager.getColor(2));
		g.setFont(Fonts.boldFont);
		// Only the selected title is drawn whole, shifted left; others are cut to fit.
		g.drawString(selected ? title : TextUtil.fit(title, Fonts.boldFont, width - 8), 4 - shift, y + 3, 0);
		g.setColor(ScreenManager.getColor(6));
		g.setFont(Fonts.font);
		g.drawString(TextUtil.fit(author, Fonts.font, width - 8), 4, y + 5 + Fonts.fontHeight, 0);
	}

	public final void tick() {
		// How far the title overflows the text width, which is the row width less 8.
		int wider = Fonts.boldFont.stringWidth(title) - width + 8;
		if (selected && wider > 0) {
			// Scrolls a little past the title's end, then starts again.
			shift = shift < wider + 30 ? shift + 2 : 0;
			Page.refresh();
		} else if (shift != 0) {
			// A title that fits, or a row no longer selected, jumps back to its start.
			reset();
			Page.refresh();
		}
	}

	public final void reset() {
		shift = 0;
	}
}
