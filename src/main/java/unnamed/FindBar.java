package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-place search field, drawn in the top bar, and its on-screen keyboard at the bottom of the
 * canvas, whose touch handler it is.
 */
public final class FindBar {

	// '\b' deletes, '\n' is enter and HIDE hides the keyboard.
	private static final char HIDE = 27;

	/**
	 * One string per keyboard row, its keys sharing the width evenly, so the last row has three
	 * wide keys.
	 */
	private static final String[] rows = { "1234567890", "qwertyuiop",
			"asdfghjkl", "zxcvbnm\b", HIDE + " \n" };

	// Multi-tap letters of the keys 2 to 9.
	private static final String[] taps = { "abc2", "def3", "ghi4", "jkl5",
			"mno6", "pqrs7", "tuv8", "wxyz9" };

	private final StringBuffer text = new StringBuffer();

	private Font font = Fonts.font;

	private int textColor;

	private int backgroundColor;

	private int cursorColor;

	private String hint = "";

	private int mode;

	private boolean open;

	/**
	 * False after the hide key; show and reset bring the keyboard back.
	 */
	private boolean keyboard = true;

	private ActionHandler listener;

	private int width;

	private int height;

	// The key under the pointer, 0 when none, and where it was pressed.
	private char held;

	private int heldX;

	private int heldY;

	/**
	 * The last typed key and its time, for multi-tap. It is 0 after a delete or clear, so the next
	 * tap starts a new letter.
	 */
	private char lastKey;

	private long lastTime;

	/**
	 * Index in the key's taps string of the letter last typed.
	 */
	private int tap;

	/**
	 * The canvas is not kept, and each keyboard paint replaces width and height.
	 */
	static final FindBar create(CanvasHost canvas, int width, int height) {
		FindBar bar = new FindBar();
		bar.width = width;
		bar.height = height;
		return bar;
	}

	final void setFont(Font font) {
		this.font = font;
	}

	final void setTextColor(int color) {
		textColor = color;
	}

	final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	final void setCursorColor(int color) {
		cursorColor = color;
	}

	final void setHint(String hint) {
		this.hint = hint;
	}

	// 0 a field with the on-screen keyboard, 1 a field typed with the phone's keys.
	final void setMode(int mode) {
		this.mode = mode;
	}

	final int getState() {
		return mode;
	}

	final void show() {
		open = true;
		keyboard = true;
	}

	final void hide() {
		open = false;
		held = 0;
	}

	final boolean isOpen() {
		return open;
	}

	/**
	 * Unlike clear, also brings the keyboard back and drops the held key.
	 */
	final void reset() {
		clear();
		keyboard = true;
		held = 0;
	}

	final void clear() {
		text.setLength(0);
		lastKey = 0;
	}

	final int getItemCount() {
		return text.length();
	}

	final void setText(String text) {
		clear();
		this.text.append(text);
	}

	final String getText() {
		return text.toString();
	}

	final void setListener(ActionHandler listener) {
		this.listener = listener;
	}

	private int keyHeight() {
		// 7 px above and below the label, matching the y + 7 in paint.
		return font.getHeight() + 14;
	}

	private static String label(char key) {
		return key == '\b' ? "<" : key == '\n' ? Strings.get(2)
				: key == HIDE ? "v" : key == ' ' ? "space" : String.valueOf(key);
	}

	// The keyboard at the bottom; returns its height.
	final int paint(Graphics g, int width, int height) {
		this.width = width;
		this.height = height;
		// Nothing is drawn in mode 1 or after hiding, and the 0 height leaves the whole canvas to
		// the page.
		if (mode != 0 || !keyboard) {
			return 0;
		}
		int keyHeight = keyHeight();
		// Rows stack up from the bottom: with a 14-px font, five 28-px rows start 140 px above it.
		int top = height - rows.length * keyHeight;
		g.setColor(backgroundColor);
		g.fillRect(0, top, width, height - top);
		g.setFont(font);
		for (int r = 0; r < rows.length; r++) {
			for (int k = 0; k < rows[r].length(); k++) {
				// Edges at k * width / n keep keys touching with no gap at the right: 240 px over
				// 9 keys gives widths of 26 or 27.
				int x = k * width / rows[r].length();
				int keyWidth = (k + 1) * width / rows[r].length() - x;
				int y = top + r * keyHeight;
				g.setColor(ScreenManager.getColor(1));
				g.drawRect(x, y, keyWidth, keyHeight);
				g.setColor(textColor);
				g.drawString(label(rows[r].charAt(k)), x + keyWidth / 2, y + 7,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
		return height - top;
	}

	// The field, with its text and caret or its hint.
	final void paint(Graphics g, int x, int width, int height) {
		g.setFont(font);
		// >> binds looser than -, so this is (height - font height) / 2, which centres the text.
		int y = height - font.getHeight() >> 1;
		String shown = text.toString();
		// Drops characters from the front so that the end, where the caret is drawn, stays
		// visible.
		while (font.stringWidth(shown) > width - 2) {
			shown = shown.substring(1);
		}
		// The hint is drawn 2 px in, in the background colour, and the empty text and caret go
		// over it.
		if (text.length() == 0) {
			g.setColor(backgroundColor);
			g.drawString(hint, x + 2, y, 0);
		}
		g.setColor(textColor);
		g.drawString(shown, x, y, 0);
		g.setColor(cursorColor);
		x += font.stringWidth(shown);
		g.drawLine(x, y, x, y + font.getHeight());
	}

	// The held key's label, enlarged above it.
	final void paint(Graphics g) {
		if (held == 0) {
			return;
		}
		Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		String label = label(held);
		// At least one key high wide, kept inside the bar's width and above the key, or at the top
		// edge when there is no room.
		int boxWidth = Math.max(keyHeight(), big.stringWidth(label) + 12);
		int boxHeight = big.getHeight() + 12;
		int x = Math.max(0, Math.min(width - boxWidth, heldX - boxWidth / 2));
		int y = Math.max(0, heldY - boxHeight - 4);
		g.setColor(backgroundColor);
		g.fillRect(x, y, boxWidth, boxHeight);
		g.setColor(textColor);
		g.drawRect(x, y, boxWidth, boxHeight);
		g.setFont(big);
		g.drawString(label, x + boxWidth / 2, y + 6, Graphics.TOP | Graphics.HCENTER);
	}

	// A key press; true when taken.
	final boolean handleKey(int key) {
		char c = (char) key;
		// -7 and -8 delete the last character, but on empty text they are not taken.
		if (key == -7 || key == -8) {
			if (text.length() == 0) {
				return false;
			}
			text.setLength(text.length() - 1);
			lastKey = 0;
		} else if (key == -5) {
			listener.onFindSubmit();
			return true;
		} else if (key > 0 && (Character.isDigit(c) || Character.isLowerCase(c)
				|| Character.isUpperCase(c))) {
			// Only positive codes that are letters or digits get here; other keys are not taken.
			long now = System.currentTimeMillis();
			// In mode 1, each press of 2 within a second gives a, b, c, 2, then a again; a slower
			// press appends a new letter.
			if (mode == 1 && c >= '2' && c <= '9') {
				String letters = taps[c - '2'];
				// The same key again within a second replaces the letter with the next one.
				if (c == lastKey && now - lastTime < 1000) {
					tap = (tap + 1) % letters.length();
					text.setCharAt(text.length() - 1, letters.charAt(tap));
				} else {
					tap = 0;
					text.append(letters.charAt(0));
				}
			} else {
				text.append(c);
			}
			lastKey = c;
			lastTime = now;
		} else {
			return false;
		}
		listener.syncQuery();
		return true;
	}

	// A key repeat: a held delete keeps deleting.
	final boolean onKeyPressed(int key) {
		// Only delete repeats; other repeats are not taken.
		return (key == -7 || key == -8) && handleKey(key);
	}

	// The bar acts on presses; a release leaves it as it is.
	final boolean onKeyReleased(int key) {
		return false;
	}

	private char keyAt(int x, int y) {
		int keyHeight = keyHeight();
		int top = height - rows.length * keyHeight;
		// Answers 0 when the keyboard is not shown or the point lies outside it.
		if (!open || mode != 0 || !keyboard || y < top || y >= height || x < 0
				|| x >= width) {
			return 0;
		}
		String row = rows[(y - top) / keyHeight];
		// The top of the key's row, which places the enlarged label above it.
		heldY = top + (y - top) / keyHeight * keyHeight;
		// The inverse of the key edges in paint, so a point maps to the key drawn under it.
		return row.charAt(x * row.length() / width);
	}

	// True inside the keyboard: the key under the pointer is shown enlarged.
	final boolean handlePress(int x, int y) {
		// A press or drag only marks the key. The key typed is the one under the pointer at
		// release.
		if ((held = keyAt(x, y)) == 0) {
			return false;
		}
		heldX = x;
		listener.onFindClose();
		return true;
	}

	final boolean handleDrag(int x, int y) {
		return handlePress(x, y);
	}

	// True inside the keyboard: the key under the pointer is used.
	final boolean handleRelease(int x, int y) {
		char key = keyAt(x, y);
		// Cleared first, so the enlarged label goes on every release, even outside the keyboard.
		held = 0;
		if (key == 0) {
			return false;
		} else if (key == HIDE) {
			keyboard = false;
			listener.onFindDismiss();
		} else if (key == '\n') {
			// Enter on empty text submits nothing.
			if (text.length() > 0) {
				listener.onFindSubmit();
			}
		} else {
			if (key != '\b') {
				text.append(key);
			} else if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
			lastKey = 0;
			listener.syncQuery();
		}
		listener.onFindClose();
		return true;
	}
}
