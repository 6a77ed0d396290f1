package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** The MIDlet and its one screen manager: the canvas, the frame loop, the tabs and their pages. */
public final class ScreenManager extends MIDlet implements Runnable {

	/**
	 * Set by the constructor; getCanvas and exitApp go through it.
	 */
	static ScreenManager instance;

	// 1 background, 2 text, 3 popup frame, 5 popup row line, 6 grey text and find-bar keys, 13 bar
	// border, 14 top bar, 15 soft-key bar, 16 soft-key text.
	private static final int[] palette = { 0, 0xFFFFFF, 0x202020, 0x606060, 0,
			0xD8D8D8, 0x909090, 0, 0, 0, 0, 0, 0, 0xB0B0B0, 0xEEEEEE, 0x303030,
			0xFFFFFF };

	Page currentPage;

	int currentTab;

	/**
	 * One back stack per tab: openPage pushes onto the current tab's, and goHome empties tab 0's.
	 */
	final Stack[] tabHistory = { new Stack(), new Stack() };

	HomeScreen homeScreen;

	SubscriptionsScreen subscriptionsScreen;

	boolean suspended;

	boolean scrollAnimating;

	/**
	 * In ms: about 30 frames a second.
	 */
	int frameDelay = 33;

	private CanvasHost canvas;

	private boolean repaint;

	private final Vector commands = new Vector();

	public ScreenManager() {
		instance = this;
		Page.screens = this;
	}

	protected final void startApp() {
		// startApp also runs on resume. The canvas and tabs are built only once, but the loop
		// restarts each time because pause ends it.
		suspended = false;
		if (canvas == null) {
			Settings.load(this);
			canvas = new CanvasHost(this);
			show(null);
			BrowserScreen.switchTab(0);
		}
		new Thread(this).start();
	}

	protected final void pauseApp() {
		suspended = true;
	}

	protected final void destroyApp(boolean unconditional) {
		suspended = true;
	}

	public final void run() {
		while (!suspended) {
			if (repaint || scrollAnimating) {
				// Cleared before render, so a request made during render is drawn on the next
				// frame.
				repaint = false;
				canvas.render();
			}
			if (currentPage instanceof BrowserScreen) {
				((BrowserScreen) currentPage).tickWidgets();
			}
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	static final CanvasHost getCanvas() {
		return instance.canvas;
	}

	static final int getColor(int index) {
		return palette[index];
	}

	static final void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	final void requestRepaint() {
		repaint = true;
	}

	// A press stops a running fling.
	final void onPointerDown() {
		scrollAnimating = false;
	}

	// A keypad phone: the screens paint their own soft-key labels.
	final void noPointerSupport() {
		Settings.softKeys = true;
	}

	final void clearCommands() {
		for (int i = 0; i < commands.size(); i++) {
			canvas.removeCommand((Command) commands.elementAt(i));
		}
		commands.removeAllElements();
		// The current page then receives the canvas's commands.
		canvas.setCommandListener((CommandListener) currentPage);
	}

	final void addCommand(Command command) {
		commands.addElement(command);
		canvas.addCommand(command);
	}

	final void setPage(Page page) {
		if (currentPage != null) {
			currentPage.onHide();
		}
		currentPage = page;
		// The canvas is made current before the new page's commands are set.
		show(null);
		// The commands change on the event thread, which reads them while it shows the canvas.
		Display.getDisplay(this).callSerially(new Runnable() {
			public void run() {
				currentPage.onShow();
			}
		});
		requestRepaint();
	}

	// Opens a page on the current tab; back returns to the one shown now.
	final void openPage(Page page) {
		// The shown page is pushed so goBack returns to it; with an empty stack goBack does
		// nothing.
		tabHistory[currentTab].push(currentPage);
		setPage(page);
	}

	final void goBack() {
		if (!tabHistory[currentTab].empty()) {
			setPage((Page) tabHistory[currentTab].pop());
		}
	}

	final void goHome() {
		// Makes tab 0 current and empties its history before home is shown.
		tabHistory[currentTab = 0].removeAllElements();
		setPage(homeScreen);
	}

	final void closePage(Page page) {
		// A page that is not shown stays where it is.
		if (page == currentPage) {
			goBack();
		}
	}

	// null shows the canvas.
	final void show(Displayable displayable) {
		Display.getDisplay(this).setCurrent(
				displayable != null ? displayable : canvas);
	}
}
