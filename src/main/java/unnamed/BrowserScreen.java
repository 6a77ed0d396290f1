/*
 * Abstract base screen that adds shared chrome on top of BaseScreen: a top bar with back, search
 * and menu icons on touch devices, a two-tab bottom bar, soft-key labels, a popup menu and a
 * search mode whose text comes from a find bar, an editor bridge or a TextBox. Static state
 * (icons, findBar, editor, pointerThread, hasPointer) is built by the first constructor call and
 * shared by every subclass. paintScreen draws page content through paintContent and then paints
 * the chrome over it. The key and pointer handlers serve the menu and search first and pass
 * everything else to BaseScreen, with y shifted by topBarHeight. Search text reaches query through
 * syncQuery or a TextBox, suggestions are fetched by loadSuggestions, and startSearch runs a Task
 * on a new thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

public abstract class BrowserScreen extends BaseScreen implements CommandIds,
		ActionHandler, CommandListener {

	/**
	 * Added to every search TextBox this class builds; commandAction matches it by identity to
	 * start a search with the box text.
	 */
	private static final Command searchCommand = new Command(Strings.get(2),
			Command.OK, 1);

	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Icons are loaded only on pointer devices, and setupCommands reloads them when the scaling
	 * setting changes.
	 */
	private static Image searchIcon;

	private static Image backIcon;

	private static Image menuIcon;

	private static Image homeIcon;

	private static Image homeSelIcon;

	private static Image subsIcon;

	private static Image subsSelIcon;

	/**
	 * Guards the one-time static setup in the constructor. It is set before the icons load, so a
	 * failed load is not retried by later screens.
	 */
	private static boolean initialized;

	protected static boolean hasPointer;

	/**
	 * Height of the top bar. It is also the height of the bottom tab bar and the offset taken off
	 * pointer y before BaseScreen sees it.
	 */
	private int topBarHeight = 48;

	/**
	 * Soft-key label strip: font height plus 4 px of padding.
	 */
	private int bottomBarHeight = Fonts.fontHeight + 4;

	private String query = "";

	/**
	 * Size of the last paint. onPointer has no Graphics, so it uses these values to find the popup
	 * and the bars.
	 */
	private int lastWidth;

	private int lastHeight;

	/**
	 * False while the editor bridge is taking input. onHide and the top-bar taps check it before
	 * committing or hiding the editor.
	 */
	private boolean searchIdle = true;

	/**
	 * When set, paintScreen draws the search bar instead of page content, and the key and pointer
	 * handlers route input to search.
	 */
	private boolean searchMode;

	/**
	 * Null means the screen has no menu. The constructor's two entries line up with runMenuAction
	 * cases 0 and 1.
	 */
	protected String[] menuItems;

	/**
	 * Index into the combined popup list, with subMenuItems first and menuItems after them.
	 */
	private int menuSelection;

	private boolean menuOpen;

	/**
	 * Three quarters of the screen width, recomputed by paintScreen on each size change.
	 */
	private int popupWidth;

	private int popupHeight;

	protected boolean hasSearch;

	/**
	 * Filled by loadSuggestions and drawn as 48 px rows starting at y 50 under the top bar.
	 */
	private String[] suggestions;

	/**
	 * Model whose item ids become subMenuItems and which receives select(row) for taps and presses
	 * in those rows.
	 */
	private MenuModel menuSource;

	/**
	 * Chooses the right soft-key label in soft-key search mode. It is set from the find bar state
	 * when the bar is created.
	 */
	private static boolean findHintHidden;

	/**
	 * The first instance runs the shared static setup. Exceptions from icon loading or find bar
	 * creation are swallowed, leaving those fields unset. Each instance gets search enabled and
	 * the two-entry menu.
	 */
	protected BrowserScreen(String title) {
		super(title);
		if (!initialized) {
			initialized = true;
			hasPointer = ScreenManager.getCanvas().hasPointerEvents();
			try {
				if (hasPointer) {
					loadIcons();
				}
				// On touch devices the find bar is created here. Soft-key devices create it on
				// demand through openSearchBox.
				if (Settings.inputMode != 2 && hasPointer) {
					initFindBar();
				}
			} catch (Exception e) {
			}
			// Key hints are shown only on devices without a pointer, and only when the platform
			// asks for them.
			useKeyHints = !hasPointer && Platform.keyHints;
			if (hasPointer) {
				pointerThread = new PointerThread();
				pointerThread.start();
			}
		}
		hasSearch = true;
		menuItems = new String[] { Strings.get(1), Strings.get(113) };
	}

	private static boolean iconsScaled;

	private static boolean useKeyHints;

	private static FindBar findBar;

	private static EditorBridge editor;

	private static PointerThread pointerThread;

	/**
	 * Loads seven PNG resources in order and optionally scales them. An IOException keeps the
	 * icons assigned before it and leaves the rest as they were.
	 */
	private static void loadIcons() throws IOException {
		searchIcon = Image.createImage("/search.png");
		backIcon = Image.createImage("/back.png");
		menuIcon = Image.createImage("/menu.png");
		homeIcon = Image.createImage("/home.png");
		homeSelIcon = Image.createImage("/homesel.png");
		subsIcon = Image.createImage("/subs.png");
		subsSelIcon = Image.createImage("/subssel.png");
		// iconsScaled records the applied setting so setupCommands can notice a later change.
		if (Settings.iconScaling) {
			iconsScaled = true;
			searchIcon = TextUtil.scale(searchIcon);
			backIcon = TextUtil.scale(backIcon);
			menuIcon = TextUtil.scale(menuIcon);
			homeIcon = TextUtil.scale(homeIcon);
			homeSelIcon = TextUtil.scale(homeSelIcon);
			subsIcon = TextUtil.scale(subsIcon);
			subsSelIcon = TextUtil.scale(subsSelIcon);
		}
	}

	/**
	 * With inputMode 0 and editor support it uses the editor bridge; otherwise it builds a find
	 * bar the size of the canvas. Each branch returns early once its object exists, so the
	 * repeated calls from openSearchBox do no extra work.
	 */
	private static void initFindBar() {
		if (Settings.inputMode == 0 && EditorFactory.isSupported()) {
			if (editor != null) {
				return;
			}
			editor = EditorFactory.create("");
			EditorBridge.setupActions();
			EditorBridge.setupLayout();
			EditorBridge.setupKeys();
		} else {
			if (findBar != null) {
				return;
			}
			CanvasHost canvas;
			findBar = FindBar
					.create(canvas = ScreenManager.getCanvas(), canvas.width,
							canvas.height);
			findBar.setFont(smallFont);
			findBar.setTextColor(ScreenManager.getColor(2));
			findBar.setBackgroundColor(ScreenManager.getColor(6));
			findBar.setCursorColor(ScreenManager.getColor(2));
			findBar.setHint(Strings.get(96));
			findBar.setMode(Settings.findStyle);
			// The canvas sends touch input to the find bar from now on.
			ScreenManager.getCanvas().setTouchHandler(findBar);
			findHintHidden = findBar.getState() != 1;
		}
	}

	/**
	 * Leaving the screen ends search mode. An editor in use is committed and hidden and query is
	 * cleared; otherwise an open find bar is reset and hidden. Widgets are then reset when widgets
	 * are enabled.
	 */
	public void onHide() {
		searchMode = false;
		if (editor != null && !searchIdle && EditorBridge.isVisible()
				&& hasPointer) {
			searchIdle = true;
			query = "";
			EditorBridge.commit();
			EditorBridge.hide();
			EditorBridge.hideKeyboard();
		} else if (findBar != null && findBar.isOpen()) {
			findBar.reset();
			findBar.hide();
		}
		if (!Settings.widgetsEnabled) {
			return;
		}
		Object widget;
		for (int i = 0; i < widgets.size(); i++) {
			if ((widget = widgets.elementAt(i)) instanceof Widget) {
				((Widget) widget).reset();
			}
		}
	}

	/**
	 * Icons are reloaded when the scaling setting no longer matches the loaded set. Commands are
	 * rebuilt from scratch, and none are added in soft-key mode, since paintScreen draws those
	 * labels itself.
	 */
	protected void setupCommands() {
		super.setupCommands();
		if (Settings.iconScaling != iconsScaled && hasPointer) {
			try {
				loadIcons();
			} catch (Exception e) {
			}
			iconsScaled = Settings.iconScaling;
		}
		Page.screens.clearCommands();
		if (Settings.softKeys) {
			return;
		}
		if (menuItems == null) {
			Page.screens.addCommand(BACK);
			Page.screens.addCommand(CLOSE);
		} else {
			// The home screen offers exit and back; other screens with a menu offer close and
			// menu.
			if (this instanceof HomeScreen) {
				Page.screens.addCommand(EXIT);
				Page.screens.addCommand(BACK);
			} else {
				Page.screens.addCommand(CLOSE);
				Page.screens.addCommand(MENU);
			}
		}
		if (useKeyHints) {
			Page.screens.addCommand(SELECT);
		}
	}

	/**
	 * Ticks each Widget whose hidden flag, read through MenuModel, is false. Nothing runs when
	 * widgets are disabled.
	 */
	public final void tickWidgets() {
		if (!Settings.widgetsEnabled) {
			return;
		}
		Object widget;
		for (int i = 0; i < widgets.size(); i++) {
			if ((widget = widgets.elementAt(i)) instanceof Widget
					&& !((MenuModel) widget).hidden) {
				((Widget) widget).tick();
			}
		}
	}

	private static void checkEditor() {
		try {
			// Native editor support is not compiled into this build.
			if (editor != null && EditorBridge.isVisible()) {
				throw new Error("Unresolved compilation problem: \n\tTextEditor cannot be resolved to a type\n");
			}
		} catch (Throwable catchall) {
		}
	}

	/**
	 * A change in size recomputes the popup size before anything is drawn. In pointer or search
	 * mode the content is drawn below the top bar. ResultsScreen loses only the top bar height
	 * from the content, other screens lose two bar heights (top and tab bar). With height 320 that
	 * gives 272 and 224.
	 */
	protected void paintScreen(Graphics g, int width, int height) {
		if (lastWidth != width || lastHeight != height) {
			lastWidth = width;
			lastHeight = height;
			popupWidth = width - (width / 4);
			if (menuItems != null) {
				popupHeight = (menuItems.length
						+ (subMenuItems != null ? subMenuItems.length : 0))
						* (Fonts.lineHeight + 8);
			}
			checkEditor();
		}
		if (findBar != null && findBar.isOpen()) {
			// The find bar paints itself and returns the height it took; the content is then
			// clipped to the space above it.
			height -= findBar.paint(g, width, height);
			g.setClip(0, 0, width, height);
		}
		if (searchMode || hasPointer) {
			g.translate(0, topBarHeight);
			if (!searchMode) {
				paintContent(g, width, height
						- (this instanceof ResultsScreen ? topBarHeight
								: topBarHeight << 1));
			}
			g.translate(0, -topBarHeight);
			g.setColor(ScreenManager.getColor(14));
			g.fillRect(0, 0, width, topBarHeight);
			g.setColor(ScreenManager.getColor(13));
			g.drawLine(0, topBarHeight, width, topBarHeight);
			if (searchMode) {
				if (hasPointer) {
					g.drawImage(searchIcon, width - 36, 12, 0);
					g.drawImage(backIcon, 12, 12, 0);
					if (suggestions != null) {
						// Suggestion rows are 48 px tall from y 50, with text centred by (48 -
						// fontHeight) >> 1. A 16 px font gives an offset of 16. The separator is
						// drawn at the row bottom, because ypos is increased before the second y
						// argument is read.
						int ypos = 50;
						g.setColor(ScreenManager.getColor(6));
						g.setFont(Fonts.boldFont);
						for (int i = 0; i < suggestions.length; i++) {
							if (suggestions[i] != null) {
								g.drawString(
										TextUtil.fit(suggestions[i],
												Fonts.boldFont, width - 16), 8,
										ypos + (48 - Fonts.fontHeight >> 1), 0);
							}
							g.drawLine(0, ypos += 48, width, ypos);
						}
					}
				} else {
					// Search mode without a pointer draws a label strip along the bottom. The
					// centre label appears only once query has text.
					g.setColor(ScreenManager.getColor(15));
					g.fillRect(0, height - bottomBarHeight, width,
							bottomBarHeight);
					g.setColor(ScreenManager.getColor(13));
					g.drawLine(0, height - bottomBarHeight, width, height
							- bottomBarHeight);
					g.setColor(ScreenManager.getColor(16));
					g.setFont(labelFont);
					boolean searchable = query.length() > 0;
					String left = Strings.get(121);
					String right = Strings.get(searchable && !findHintHidden ? 120
							: 4);
					g.drawString(left, 2, height - 2, Graphics.BOTTOM
							| Graphics.LEFT);
					g.drawString(right, width - 2, height - 2, Graphics.BOTTOM
							| Graphics.RIGHT);
					if (searchable) {
						g.drawString(Strings.get(2), width >> 1, height - 2,
								Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				// The query or the hint is drawn only while the editor is not taking input.
				if (editor == null || searchIdle) {
					if (findBar != null && findBar.isOpen()) {
						// On touch devices the find bar sits between the 50 px back area and the
						// icons on the right, so it is width - 100 wide.
						findBar.paint(g, hasPointer ? 50 : 0, width
								- (hasPointer ? 100 : 0), topBarHeight);
						findBar.paint(g);
					} else {
						g.setFont(smallFont);
						String label;
						if (query.length() > 0) {
							label = query;
							g.setColor(ScreenManager.getColor(2));
							int limit = width - (hasPointer ? 100 : 0);
							// A long query is cut from the front one character at a time until it
							// is narrower than the limit, so its end stays visible.
							if (smallFont.stringWidth(label) > limit) {
								do {
									label = label.substring(1);
								} while (smallFont.stringWidth(label) >= limit);
							}
						} else {
							g.setColor(ScreenManager.getColor(6));
							label = Strings.get(96);
						}
						// Shift binds looser than minus, so y is (topBarHeight - fontHeight) / 2,
						// which centres the text in the bar.
						g.drawString(label, hasPointer ? 50 : 0, topBarHeight
								- smallFont.getHeight() >> 1, 0);
					}
				}
			} else {
				// The tab bar splits the width in two halves and centres a 24 px icon in each.
				// With width 240 the icons sit at x 48 and x 168, 36 px above the bottom.
				if (!(this instanceof ResultsScreen)) {
					g.setColor(ScreenManager.getColor(14));
					g.fillRect(0, height - topBarHeight, width, topBarHeight);
					g.setColor(ScreenManager.getColor(13));
					g.drawLine(0, height - topBarHeight, width, height
							- topBarHeight);
					int tabWidth = width / 2;
					g.drawImage(
							Page.screens.currentTab == 0 ? homeSelIcon
									: homeIcon,
							tabWidth - 24 >> 1, height - 36, 0);
					g.drawImage(
							Page.screens.currentTab == 1 ? subsSelIcon
									: subsIcon,
							(tabWidth - 24 >> 1) + tabWidth, height - 36, 0);
				}
				if (Settings.softKeys) {
					// The title starts after the back icon when there is one and leaves 96 px on
					// the right for the search and menu icons. A title that is too wide falls back
					// to the bold font and is fitted to the space.
					int leftLimit = 4;
					if (!(this instanceof HomeScreen)
							&& !(this instanceof SubscriptionsScreen)) {
						g.drawImage(backIcon, 12, 12, 0);
						leftLimit += 48;
					}
					String title;
					if (!(this instanceof ResultsScreen)
							&& (title = this.title) != null
							&& title.length() > 0) {
						int maxWidth = width - 96 - leftLimit;
						if (Fonts.menuFont.stringWidth(title) >= maxWidth) {
							g.setFont(Fonts.boldFont);
							title = TextUtil.fit(title, Fonts.boldFont,
									maxWidth);
						} else {
							g.setFont(Fonts.menuFont);
						}
						g.setColor(ScreenManager.getColor(2));
						g.drawString(title, leftLimit, topBarHeight
								- g.getFont().getHeight() >> 1, 0);
					}
				}
				if (menuItems != null) {
					// The menu icon (x width-36) and the search icon (x width-84) sit in the same
					// zones onPointer tests: the rightmost 48 px and past width-96.
					g.drawImage(menuIcon, width - 36, 12, 0);
				}
				if (hasSearch) {
					g.drawImage(searchIcon, width - 84, 12, 0);
				}
			}
			// The popup is centred. Submenu rows come first and menu rows follow, each 8 +
			// lineHeight tall; startY keeps the top so the outline covers every row.
			if (menuOpen) {
				int popupX = width - popupWidth >> 1;
				int popupY = height - popupHeight >> 1;
				g.setFont(Fonts.menuFont);
				g.setColor(ScreenManager.getColor(1));
				g.fillRect(popupX, popupY, popupWidth, popupHeight);
				int startY = popupY;
				if (subMenuItems != null) {
					for (int i = 0; i < subMenuItems.length; i++) {
						g.setColor(ScreenManager.getColor(5));
						g.drawLine(popupX + 4, popupY, popupX + popupWidth - 8,
								popupY);
						g.setColor(ScreenManager.getColor(2));
						g.drawString(TextUtil.fit(subMenuItems[i],
								Fonts.menuFont, popupWidth - 8), popupX + 4,
								popupY + 4, 0);
						popupY += 8 + Fonts.lineHeight;
					}
				}
				for (int i = 0; i < menuItems.length; i++) {
					g.setColor(ScreenManager.getColor(5));
					g.drawLine(popupX + 4, popupY, popupX + popupWidth - 8,
							popupY);
					g.setColor(ScreenManager.getColor(2));
					g.drawString(
							TextUtil.fit(menuItems[i], Fonts.menuFont,
									popupWidth - 8), popupX + 4, popupY + 4, 0);
					popupY += 8 + Fonts.lineHeight;
				}
				g.setColor(ScreenManager.getColor(3));
				g.drawRect(popupX, startY, popupWidth, popupHeight);
			} else if (secondaryMenuOpen) {
				int popupX = width - popupWidth >> 1;
				int popupY = height - secondaryPopupHeight >> 1;
				g.setFont(Fonts.menuFont);
				g.setColor(ScreenManager.getColor(1));
				g.fillRect(popupX, popupY, popupWidth, secondaryPopupHeight);
				int startY = popupY;
				for (int i = 0; i < subMenuItems.length; i++) {
					g.setColor(ScreenManager.getColor(5));
					g.drawLine(popupX + 4, popupY, popupX + popupWidth - 8,
							popupY);
					g.setColor(ScreenManager.getColor(2));
					g.drawString(TextUtil.fit(subMenuItems[i], Fonts.menuFont,
							popupWidth - 8), popupX + 4, popupY + 4, 0);
					popupY += 8 + Fonts.lineHeight;
				}
				g.setColor(ScreenManager.getColor(3));
				g.drawRect(popupX, startY, popupWidth, secondaryPopupHeight);
			}
		} else {
			// Without a pointer and with soft keys, the content ends above the label strip, and
			// the popup and labels are drawn only when the screen is not busy.
			if (Settings.softKeys) {
				paintContent(g, width, height - bottomBarHeight);
				if (!busy) {
					if (menuOpen) {
						int popupX = width - popupWidth >> 1;
						// The popup is centred above the strip, with 0 as its lowest top. If the
						// selected row would cross the strip, the loop moves the popup up a row at
						// a time and re-tests with the new top. With the strip at 300, 24 px rows,
						// top 0 and selection 13, the popup moves up twice to -48, and row 13 then
						// ends at 288.
						int popupY = Math.max(0, height - bottomBarHeight
								- popupHeight >> 1);
						g.setFont(Fonts.menuFont);
						g.setColor(ScreenManager.getColor(1));
						int rowH = 8 + Fonts.lineHeight;
						if (popupY + rowH * (menuSelection + 1) > height
								- bottomBarHeight) {
							for (int i = 0; i < menuSelection + 1; i++) {
								if (popupY + rowH * (i + 1) > height
										- bottomBarHeight) {
									popupY -= rowH;
								}
							}
						}
						g.fillRect(popupX, popupY, popupWidth, popupHeight);
						int startY = popupY;
						if (subMenuItems != null) {
							for (int i = 0; i < subMenuItems.length; i++) {
								g.setColor(ScreenManager.getColor(2));
								// The selected row is marked by a 2 px bar at its left edge. Menu
								// rows compare against their index plus subMenuItems.length.
								if (menuSelection == i) {
									g.fillRect(popupX, popupY, 2, rowH);
								}
								g.drawString(subMenuItems[i], popupX + 4,
										popupY + 4, 0);
								popupY += rowH;
							}
						}
						for (int i = 0; i < menuItems.length; i++) {
							g.setColor(ScreenManager.getColor(2));
							if (subMenuItems != null ? menuSelection == i
									+ subMenuItems.length : menuSelection == i) {
								g.fillRect(popupX, popupY, 2, rowH);
							}
							g.drawString(menuItems[i], popupX + 4,
									popupY + 4, 0);
							popupY += rowH;
						}
						g.setColor(ScreenManager.getColor(3));
						g.drawRect(popupX, startY, popupWidth, popupHeight);
					}
					g.setColor(ScreenManager.getColor(15));
					g.fillRect(0, height - bottomBarHeight, width,
							bottomBarHeight);
					g.setColor(ScreenManager.getColor(13));
					g.drawLine(0, height - bottomBarHeight, width, height
							- bottomBarHeight);
					g.setColor(ScreenManager.getColor(16));
					g.setFont(labelFont);
					// The left label is hidden while the menu is open. The right label is hidden
					// on the subscriptions screen in tab 1, and the centre label shows the model's
					// default item when it is positive.
					if (!menuOpen) {
						g.drawString(Strings.get(86), 2, height - 2,
								Graphics.BOTTOM | Graphics.LEFT);
					}
					if (!(this instanceof SubscriptionsScreen)
							|| Page.screens.currentTab != 1) {
						if (!menuOpen && this instanceof HomeScreen) {
							g.drawString(Strings.get(6), width - 2, height - 2,
									Graphics.BOTTOM | Graphics.RIGHT);
						} else {
							g.drawString(Strings.get(5), width - 2, height - 2,
									Graphics.BOTTOM | Graphics.RIGHT);
						}
					}
					MenuModel menu;
					if ((menu = this.menu) != null && menu.getDefaultItem() > 0) {
						g.drawString(Strings.get(menu.getDefaultItem()), width >> 1,
								height - 2, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			} else {
				// Plain keypad mode has no strip, but the popup placement still keeps
				// bottomBarHeight free.
				paintContent(g, width, height);
				if (menuOpen && !busy) {
					int popupX = width - popupWidth >> 1;
					int popupY = Math.max(0, height - bottomBarHeight
							- popupHeight >> 1);
					g.setFont(Fonts.menuFont);
					g.setColor(ScreenManager.getColor(1));
					int rowH = 8 + Fonts.lineHeight;
					if (popupY + rowH * (menuSelection + 1) > height
							- bottomBarHeight) {
						for (int i = 0; i < menuSelection + 1; i++) {
							if (popupY + rowH * (i + 1) > height
									- bottomBarHeight) {
								popupY -= rowH;
							}
						}
					}
					g.fillRect(popupX, popupY, popupWidth, popupHeight);
					int startY = popupY;
					if (subMenuItems != null) {
						for (int i = 0; i < subMenuItems.length; i++) {
							g.setColor(ScreenManager.getColor(2));
							if (menuSelection == i) {
								g.fillRect(popupX, popupY, 2, rowH);
							}
							g.drawString(subMenuItems[i], popupX + 4, popupY
									+ 4, 0);
							popupY += rowH;
						}
					}
					for (int i = 0; i < menuItems.length; i++) {
						g.setColor(ScreenManager.getColor(2));
						if (subMenuItems != null ? menuSelection == i
								+ subMenuItems.length : menuSelection == i) {
							g.fillRect(popupX, popupY, 2, rowH);
						}
						g.drawString(menuItems[i], popupX + 4, popupY + 4, 0);
						popupY += rowH;
					}
					g.drawRect(popupX, startY, popupWidth, popupHeight);
				}
			}
		}
	}

	/**
	 * While busy, a visible editor is hidden and a loading line is drawn, centred across the
	 * width, at y 2 × fontHeight over a cleared background. Otherwise BaseScreen paints the page.
	 */
	private void paintContent(Graphics g, int width, int height) {
		if (busy) {
			if (editor != null) {
				if (EditorBridge.isVisible()) {
					EditorBridge.hide();
				}
			}
			g.setColor(ScreenManager.getColor(1));
			g.fillRect(0, 0, width, height);
			g.setColor(ScreenManager.getColor(2));
			String text = Strings.get(35) + "...";
			g.setFont(Fonts.boldFont);
			g.drawString(text, width - Fonts.boldFont.stringWidth(text) >> 1,
					Fonts.fontHeight << 1, 0);
		} else {
			super.paintScreen(g, width, height);
		}
	}

	private void hideEditor() {
		EditorBridge.hideKeyboard();
		EditorBridge.hide();
		// Native editor support is not compiled into this build.
		throw new Error("Unresolved compilation problem: \n\tTextEditor cannot be resolved to a type\n");
	}

	/**
	 * Input is tried in a fixed order: the open menu, search mode, the -6 and -7 keys, the find
	 * bar, BaseScreen, and finally tab switching. An open menu consumes every key.
	 */
	protected final boolean handleKey(int key) {
		if (menuOpen) {
			// KEY_NUM1 jumps to the first row and KEY_NUM7 to the last. Moving past either end
			// wraps around.
			if (key == Canvas.KEY_NUM1) {
				menuSelection = 0;
			}
			if (subMenuItems != null) {
				if (key == Canvas.KEY_NUM7) {
					menuSelection = subMenuItems.length + menuItems.length - 1;
				}
				if (key == -1 || key == Canvas.KEY_NUM2) {
					if ((--menuSelection) < 0) {
						menuSelection = subMenuItems.length + menuItems.length
								- 1;
					}
				}
				if (key == -2 || key == Canvas.KEY_NUM8) {
					if ((++menuSelection) > subMenuItems.length
							+ menuItems.length - 1) {
						menuSelection = 0;
					}
				}
				// Rows in the submenu range go to the model. Other rows are shifted back into
				// menuItems' range: with 2 submenu rows, selection 3 runs action 1.
				if (key == -5 || key == Canvas.KEY_NUM5) {
					if (menuSelection >= subMenuItems.length) {
						runMenuAction(menuSelection - subMenuItems.length);
					} else {
						menuSource.select(menuSelection);
					}
					menuOpen = false;
				}
			} else {
				if (key == Canvas.KEY_NUM7) {
					menuSelection = menuItems.length - 1;
				}
				if (key == -1 || key == Canvas.KEY_NUM2) {
					if ((--menuSelection) < 0) {
						menuSelection = menuItems.length - 1;
					}
				}
				if (key == -2 || key == Canvas.KEY_NUM8) {
					if ((++menuSelection) > menuItems.length - 1) {
						menuSelection = 0;
					}
				}
				if (key == -5 || key == Canvas.KEY_NUM5) {
					runMenuAction(menuSelection);
					menuOpen = false;
				}
			}
			// Key -7 closes the menu without running an action.
			if (key == -7) {
				menuOpen = false;
			}
			Page.refresh();
			return true;
		}
		if (searchMode) {
			// Opens a full-screen TextBox of up to 256 characters, filled with the current query.
			if (key == -6) {
				TextBox box = new TextBox("", query != null ? query : "", 256,
						TextField.ANY);
				box.setCommandListener(this);
				box.setTitle(Strings.get(2));
				box.addCommand(searchCommand);
				box.addCommand(CANCEL);
				Page.screens.show(box);
				return true;
			} else if (key == -5) {
				// An empty query is not submitted. The key is then reported as unhandled.
				if (query.length() == 0) {
					return false;
				}
				searchMode = false;
				searchIdle = true;
				if (editor != null && EditorBridge.isVisible()) {
					EditorBridge.commit();
					EditorBridge.hide();
					EditorBridge.hideKeyboard();
				} else if (findBar != null && findBar.isOpen()) {
					findBar.hide();
				}
				startSearch(query);
				return true;
			} else if (key == -7) {
				// The find bar gets the first chance at -7; if it does not consume the key, the
				// bar is dismissed and search mode ends.
				if (findBar != null && findBar.isOpen()) {
					if (findBar.handleKey(-7)) {
						return true;
					}
					dismissFindBar();
					return true;
				}
				searchMode = false;
				return true;
			}
		}
		if (key == -6) {
			openMenu();
			return true;
		} else if (key == -7) {
			// Outside search, -7 first dismisses an open find bar. Otherwise it exits the app from
			// the home screen and closes any other screen.
			if (findBar != null && findBar.isOpen()) {
				dismissFindBar();
				return true;
			}
			if (this instanceof HomeScreen) {
				ScreenManager.exitApp();
			} else {
				closeScreen();
			}
			Page.refresh();
			return true;
		}
		// The find bar gets keys before BaseScreen, so typed keys go into it.
		if (findBar != null && findBar.isOpen()) {
			if (findBar.handleKey(key)) {
				return true;
			}
		}
		if (super.handleKey(key)) {
			return true;
		}
		// Key -3 moves to the previous tab when there is one. Key -4 switches to currentTab + 1
		// only from tab 0. Both keys are consumed either way.
		if (key == -3) {
			if (Page.screens.currentTab > 0) {
				switchTab(Page.screens.currentTab - 1);
			}
			return true;
		} else if (key == -4) {
			if (!(Page.screens.currentTab > 0)) {
				switchTab(Page.screens.currentTab + 1);
			}
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the submenu labels from the current model each time the menu opens, so popupHeight
	 * matches its latest items. When the model is absent or has no items, the previous labels and
	 * height stay. The selection resets to the first row.
	 */
	private void openMenu() {
		if (menuItems != null) {
			int[] source;
			if ((source = (menuSource = menu) != null ? menuSource.getItems()
					: null) != null) {
				subMenuItems = new String[source.length];
				for (int i = 0; i < source.length; i++) {
					subMenuItems[i] = Strings.get(source[i]);
				}
				popupHeight = (menuItems.length + subMenuItems.length)
						* (Fonts.lineHeight + 8);
			}
			menuOpen = true;
			menuSelection = 0;
		}
		Page.refresh();
	}

	/**
	 * An open menu and search mode swallow key repeats; an open find bar is offered them first.
	 */
	protected final boolean keyRepeated(int key) {
		if (menuOpen) {
			return true;
		}
		if (findBar != null && findBar.isOpen() && findBar.onKeyPressed(key)) {
			return true;
		}
		return searchMode ? true : super.keyRepeated(key);
	}

	protected final void keyReleased(int key) {
		if (menuOpen) {
			return;
		}
		if (findBar != null && findBar.isOpen() && findBar.onKeyReleased(key)) {
			return;
		}
		if (searchMode) {
			return;
		}
		super.keyReleased(key);
	}

	/**
	 * Touches in the top bar, or while search or the menu is active, are dropped. Other touches
	 * are passed on in content coordinates.
	 */
	protected final void handlePointer(int x, int y) {
		if (y < topBarHeight || searchMode || menuOpen) {
			return;
		}
		super.handlePointer(x, y - topBarHeight);
	}

	protected final boolean scrollBy(int units) {
		if (searchMode || menuOpen) {
			return false;
		}
		return super.scrollBy(units);
	}

	/**
	 * A tap is checked against the main popup, then the secondary popup, the top bar, the
	 * suggestion rows, the tab bar and the page content, in that order. A tap outside an open
	 * popup closes it and does nothing else.
	 */
	protected final void onPointer(int x, int y, int time) {
		int popupY;
		int popupX;
		if (menuOpen) {
			popupX = lastWidth - popupWidth >> 1;
			popupY = lastHeight - popupHeight >> 1;
			if (x < popupX || y < popupY || x > popupX + popupWidth
					|| y > popupY + popupHeight) {
				menuOpen = false;
				return;
			}
			// The row index is (y - popupY) divided by the row height (lineHeight + 8), counted
			// from the popup top, so with lineHeight 16 a tap 30 pixels below the top picks row 1.
			// Rows below subMenuItems.length go to menuSource; the rest are shifted back into
			// menuItems' own range, as handleKey does.
			int row = (y - popupY) / (Fonts.lineHeight + 8);
			if (subMenuItems != null && row < subMenuItems.length) {
				menuSource.select(row);
			} else {
				runMenuAction(row - (subMenuItems != null ? subMenuItems.length : 0));
			}
			menuOpen = false;
		} else if (secondaryMenuOpen) {
			popupX = lastWidth - popupWidth >> 1;
			popupY = lastHeight - secondaryPopupHeight >> 1;
			if (x < popupX || y < popupY || x > popupX + popupWidth
					|| y > popupY + secondaryPopupHeight) {
				secondaryMenuOpen = false;
				return;
			}
			// The secondary popup lists only model items, so the row index goes to the model as it
			// is.
			menuSource.select((y - popupY) / (Fonts.lineHeight + 8));
			secondaryMenuOpen = false;
		} else if (y < topBarHeight) {
			// Only a tap held 6 to 199 ms counts. The top bar is split into back (x
			// under 48), menu or submit (the rightmost 48 px) and search (x beyond width - 96).
			if (time > 5 && time < 200 && x > 0 && x < lastWidth) {
				int searchX = lastWidth - 96;
				// With width 240 the zones are back below x 48, search from x 145 to 192, and menu
				// or submit above x 192.
				if (x < 48) {
					if (searchMode) {
						searchIdle = true;
						if (editor != null && EditorBridge.isVisible()) {
							EditorBridge.commit();
							EditorBridge.hide();
							EditorBridge.hideKeyboard();
						} else if (findBar != null && findBar.isOpen()) {
							findBar.hide();
						}
						searchMode = false;
					} else if (!(this instanceof HomeScreen)) {
						closeScreen();
					}
				} else if (x > lastWidth - 48) {
					if (searchMode) {
						// Submitting with an empty query is ignored and search mode stays on.
						if (query.length() == 0) {
							return;
						}
						searchMode = false;
						searchIdle = true;
						if (editor != null && EditorBridge.isVisible()) {
							EditorBridge.commit();
							EditorBridge.hide();
							EditorBridge.hideKeyboard();
						} else if (findBar != null && findBar.isOpen()) {
							findBar.hide();
						}
						startSearch(query);
					} else if (menuItems != null) {
						openMenu();
					}
				} else if (hasSearch) {
					if (x > searchX && !searchMode) {
						if (editor != null) {
							searchIdle = false;
							hideEditor();
							EditorBridge.commit();
						} else if (findBar != null) {
							openFindBar();
						}
						searchMode = true;
					} else if (searchMode) {
						if (editor != null) {
							if (searchIdle) {
								searchIdle = false;
								hideEditor();
							}
							EditorBridge.commit();
						} else if (findBar == null) {
							openSearchBox();
						}
					}
				}
			}
		} else if (searchMode) {
			if (suggestions != null) {
				int index;
				// Rows start at y 50 and are 48 px tall, so a tap at y 120 gives (120 - 50) / 48 =
				// 1, the second suggestion.
				if ((index = (y -= 50) / 48) < suggestions.length) {
					setQuery(suggestions[index]);
				}
			}
		} else if (y > lastHeight - topBarHeight
				&& !(this instanceof ResultsScreen)) {
			// The left half of the tab bar selects tab 0 and the right half tab 1. A tap exactly
			// on the centre line is ignored.
			int center = lastWidth / 2;
			if (x > 0 && x < center) {
				switchTab(0);
			} else if (x > center && x < lastWidth) {
				switchTab(1);
			}
		} else {
			super.onPointer(x, y - topBarHeight, time);
		}
	}

	public static void switchTab(int index) {
		// Leaving a tab pushes its current page onto its stack. If the target tab already has a
		// saved history, its top page is restored. Otherwise the tab's root screen is shown with an
		// empty history.
		if (Page.screens.currentTab != index) {
			Page.screens.tabHistory[Page.screens.currentTab]
					.push(Page.screens.currentPage);
		}
		if (Page.screens.currentTab != index
				&& !Page.screens.tabHistory[index].empty()) {
			Page.screens.setPage((Page) Page.screens.tabHistory[(Page.screens.currentTab = index)]
					.pop());
			return;
		}
		// Each root screen is created the first time its tab is needed; creating the home screen
		// also starts a Task(6) thread. Showing a root clears that tab's history.
		switch (index) {
		case 0:
			if (Page.screens.homeScreen == null) {
				Page.screens.homeScreen = new HomeScreen();
				new Thread(new Task(6)).start();
			}
			Page.screens.tabHistory[(Page.screens.currentTab = index)]
					.removeAllElements();
			Page.screens.setPage(Page.screens.homeScreen);
			break;
		case 1:
			if (Page.screens.subscriptionsScreen == null) {
				Page.screens.subscriptionsScreen = new SubscriptionsScreen();
			}
			Page.screens.tabHistory[(Page.screens.currentTab = index)]
					.removeAllElements();
			Page.screens.setPage(Page.screens.subscriptionsScreen);
			break;
		}
	}

	/**
	 * An empty bar is cleared. Colours and mode are reapplied so current theme and settings take
	 * effect, and this screen is registered as the bar's listener before it is shown.
	 */
	private void openFindBar() {
		if (findBar.getItemCount() == 0) {
			findBar.clear();
		}
		findBar.setTextColor(ScreenManager.getColor(2));
		findBar.setBackgroundColor(ScreenManager.getColor(6));
		findBar.setCursorColor(ScreenManager.getColor(2));
		findBar.setMode(Settings.findStyle);
		findBar.setListener(this);
		findBar.show();
	}

	/**
	 * Clears busy and cancels Engine work before the screen is removed.
	 */
	protected void closeScreen() {
		busy = false;
		Engine.cancel();
		Page.screens.closePage(this);
	}

	/**
	 * Cases follow the order of the constructor's menuItems. Any other index is ignored unless a
	 * subclass overrides this method.
	 */
	protected void runMenuAction(int action) {
		switch (action) {
		case 0:
			Page.screens.goHome();
			break;
		case 1:
			Page.screens.goBack();
			break;
		}
	}

	/**
	 * The search Task runs on its own thread, so the caller returns at once.
	 */
	private static void startSearch(String text) {
		new Thread(new Task(text, 2)).start();
	}

	/**
	 * Soft-key devices with inputMode other than 2 search inside the canvas through the editor or
	 * the find bar. Other devices get an empty full-screen TextBox.
	 */
	protected final void openSearchBox() {
		if (Settings.inputMode != 2 && Settings.softKeys) {
			initFindBar();
			if (editor != null) {
				searchIdle = false;
				hideEditor();
				EditorBridge.commit();
			} else if (findBar != null) {
				openFindBar();
			}
			searchMode = true;
			return;
		}
		TextBox box;
		(box = new TextBox("", "", 256, TextField.ANY)).setCommandListener(this);
		box.setTitle(Strings.get(2));
		box.addCommand(searchCommand);
		box.addCommand(CANCEL);
		Page.screens.show(box);
	}

	/**
	 * Also mirrors the text into the find bar, so a picked suggestion shows up where the user
	 * types.
	 */
	protected final void setQuery(String text) {
		query = text;
		if (editor != null) {
			EditorBridge.flush();
		}
		if (findBar != null) {
			findBar.setText(text);
		}
	}

	/**
	 * TextBox commands are matched by identity before the generic fallback. SUBMIT runs Task mode
	 * 1 with the box text, the search command starts a search, and CANCEL keeps the typed text in
	 * query. Canvas commands reuse the key paths: SELECT acts as -5 and CLOSE as -7.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == SUBMIT
				&& displayable instanceof TextBox) {
			new Thread(new Task(((TextBox) displayable).getString(),
					1)).start();
		} else if (command == searchCommand
				&& displayable instanceof TextBox) {
			searchMode = false;
			startSearch(query = ((TextBox) displayable).getString());
		} else if (command == CANCEL
				&& displayable instanceof TextBox) {
			query = ((TextBox) displayable).getString();
			Page.screens.show(null);
		} else if (displayable instanceof Alert
				|| displayable instanceof TextBox) {
			Page.screens.show(null);
		} else if (command == MENU) {
			openMenu();
		} else if (command == BACK) {
			Page.screens.goBack();
		} else if (command == SELECT) {
			handleKey(-5);
		} else if (command == EXIT) {
			ScreenManager.exitApp();
		} else if (command == CLOSE) {
			handleKey(-7);
		}
	}

	public final void syncQuery() {
		// Each edit copies the find bar text into query and arms the pointer thread, which then
		// loads suggestions for it.
		query = findBar.getText();
		if (pointerThread != null) {
			pointerThread.arm();
		}
	}

	/**
	 * Leaves search mode, hides the bar and searches for its current text.
	 */
	public final void onFindSubmit() {
		searchMode = false;
		findBar.hide();
		startSearch(query = findBar.getText());
	}

	public final void onFindDismiss() {
		Page.refresh();
	}

	public final void onFindClose() {
		Page.refresh();
	}

	private void dismissFindBar() {
		searchMode = false;
		findBar.hide();
	}

	/**
	 * Fetches suggestions for the URL-encoded query. The array is sized to the response, and
	 * non-string items are converted with String.valueOf. A failed fetch or parse leaves the
	 * previous suggestions in place, and nothing happens when suggestions are disabled.
	 */
	public final void loadSuggestions() {
		if (!Settings.suggestionsEnabled) {
			return;
		}
		try {
			JsonArray suggestions = ((JsonObject) Net
					.fetch("search/suggestions?q=" + TextUtil.encode(query)))
					.getArray("suggestions");
			this.suggestions = new String[suggestions.size()];
			for (int i = 0; i < suggestions.size(); i++) {
				Object item = suggestions.get(i);
				this.suggestions[i] = TextUtil.clean((item != null
						&& !(item instanceof String)
						? String.valueOf(item)
						: (String) item));
			}
			Page.refresh();
		} catch (Exception ex) {
		}
	}

	/**
	 * Labels for the model's item ids. They sit above menuItems in the main popup and are shown
	 * alone in the secondary popup.
	 */
	private String[] subMenuItems;

	private boolean secondaryMenuOpen;

	private int secondaryPopupHeight;

	/**
	 * Opens the secondary popup for the given model. When it has no items, the previous labels and
	 * height are kept.
	 */
	public final void setMenu(MenuModel source) {
		int[] menus;
		if ((menus = (menuSource = source).getItems()) != null) {
			subMenuItems = new String[menus.length];
			for (int i = 0; i < menus.length; i++) {
				subMenuItems[i] = Strings.get(menus[i]);
			}
			secondaryPopupHeight = subMenuItems.length * (Fonts.lineHeight + 8);
		}
		secondaryMenuOpen = true;
	}

}
