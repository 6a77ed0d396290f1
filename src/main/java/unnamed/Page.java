package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen that the canvas shows: CanvasHost hands it paint, scroll, key and pointer
 * events.
 */
public abstract class Page {

	/**
	 * Set by the ScreenManager constructor; the static helpers read it.
	 */
	static ScreenManager screens;

	String title;

	// The content is loading: BrowserScreen paints "Loading..." instead of it.
	boolean busy;

	Page(String title) {
		this.title = title;
	}

	/**
	 * Only flags a repaint, which the frame loop draws on its next pass.
	 */
	static final void refresh() {
		screens.requestRepaint();
	}

	protected abstract void paintScreen(Graphics g, int width, int height);

	// Scrolls by units; false when it cannot.
	protected abstract boolean scrollBy(int units);

	// A key press; true when taken.
	protected abstract boolean handleKey(int key);

	// A key repeat; true when taken.
	protected abstract boolean keyRepeated(int key);

	// A pointer release.
	protected void handlePointer(int x, int y) {
	}

	// A tap, with the time in ms that the pointer was down.
	protected abstract void onPointer(int x, int y, int time);

	protected void keyReleased(int key) {
	}

	/**
	 * Called on the event thread from ScreenManager.setPage.
	 */
	void onShow() {
		setupCommands();
	}

	protected void setupCommands() {
	}

	// The page is left.
	public void onHide() {
	}
}
