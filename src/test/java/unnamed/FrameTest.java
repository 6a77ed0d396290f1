package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens' frame on a touch phone (176x220): bars, tabs, menu, back, scrolling. */
public class FrameTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void home() {
		app.goHome();
		canvas.render();
	}

	private static ResultsScreen results() throws Exception {
		new Task("sky", 2).run();
		canvas.render();
		return (ResultsScreen) page();
	}

	@Test
	public void startsOnHomeTabWithTopBarAndTabBar() throws Exception {
		assertSame(app.homeScreen, page());
		assertTrue(painted(0x5A78C8, 92, 12, 16, 16)); // search icon
		assertTrue(painted(0x505050, 140, 12, 16, 16)); // menu icon
		assertTrue(painted(0xC82828, 32, 184, 16, 16)); // home tab, selected
		assertTrue(painted(0xAAAAAA, 120, 184, 16, 16)); // subscriptions tab
	}

	@Test
	public void tabsSwitchByTapAndKeyAndKeepTheirHistory() throws Exception {
		tap(132, 196);
		assertTrue(page() instanceof SubscriptionsScreen);
		tap(44, 196);
		assertSame(app.homeScreen, page());
		key(-4);
		assertEquals(1, app.currentTab);
		key(-3);
		assertSame(app.homeScreen, page());
		ResultsScreen results = results();
		key(-4);
		assertTrue(page() instanceof SubscriptionsScreen);
		key(-3);
		assertSame(results, page());
		key(-7);
		assertSame(app.homeScreen, page());
	}

	@Test
	public void optionsMenuOpensMovesWrapsRunsAndCloses() throws Exception {
		ResultsScreen results = results();
		tap(152, 24); // the menu icon
		assertEquals(true, field(results, "menuOpen"));
		tap(2, 60); // outside the popup
		assertEquals(false, field(results, "menuOpen"));
		key(-6);
		key(-7);
		assertEquals(false, field(results, "menuOpen"));
		assertSame(results, page());
		results.commandAction(CommandIds.MENU, canvas);
		key(-1); // wraps from Home to Back
		key(-5);
		assertSame(app.homeScreen, page());
		results = results();
		key(-6);
		key(56);
		key(50);
		key(53); // Home
		assertSame(app.homeScreen, page());
	}

	@Test
	public void backIconRightSoftKeyAndCommandsClosePages() throws Exception {
		results();
		tap(24, 24);
		assertSame(app.homeScreen, page());
		results();
		key(-7);
		assertSame(app.homeScreen, page());
		results().commandAction(CommandIds.CLOSE, canvas);
		assertSame(app.homeScreen, page());
		results().commandAction(CommandIds.BACK, canvas);
		assertSame(app.homeScreen, page());
	}

	@Test
	public void dragScrollsAndAQuickFlickKeepsMovingUntilAPress() throws Exception {
		BaseScreen home = app.homeScreen;
		home.scroll = 0;
		canvas.pointerPressed(88, 160);
		canvas.pointerReleased(88, 150); // a quick swipe with no drag events scrolls the same way
		assertEquals(10, home.scroll);
		canvas.pointerPressed(88, 160);
		for (int y = 150; y >= 70; y -= 10) {
			canvas.pointerDragged(88, y);
			Thread.sleep(5);
		}
		assertEquals(100, home.scroll);
		canvas.pointerReleased(88, 70);
		Thread.sleep(150);
		int flung = home.scroll;
		assertTrue(flung > 100);
		canvas.pointerPressed(88, 100);
		Thread.sleep(50);
		int stopped = home.scroll;
		Thread.sleep(100);
		assertEquals(stopped, home.scroll);
		canvas.pointerReleased(88, 100);
	}

	@Test
	public void alternateKeyCodesAreRemappedOnMotorola() throws Exception {
		System.setProperty("microedition.platform", "Motorola-V3");
		CanvasHost motorola = new CanvasHost(app);
		System.setProperty("microedition.platform", "MicroEmulator-2.0");
		app.homeScreen.menu = null;
		motorola.keyPressed(6); // down
		assertSame(app.homeScreen.widgets.elementAt(0), app.homeScreen.menu);
		canvas.keyPressed(6); // a digit elsewhere
		assertSame(app.homeScreen.widgets.elementAt(0), app.homeScreen.menu);
	}

	@Test
	public void debugInfoAndIconScalingShowWhenSet() throws Exception {
		Settings.showDebugInfo = true;
		canvas.render();
		assertTrue(painted(43520, 0, 200, 60, 20));
		Settings.showDebugInfo = false;
		Settings.iconScaling = true;
		page().onShow();
		canvas.render();
		assertTrue(painted(0x5A78C8, 110, 30, 4, 4));
		Settings.iconScaling = false;
		page().onShow();
		canvas.render();
		assertFalse(painted(0x5A78C8, 110, 30, 4, 4));
	}
}
