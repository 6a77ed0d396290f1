package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rows and their actions, the Subscriptions tab and scrolling titles, on a touch phone. */
public class RowsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		key(-4); // makes the Subscriptions tab
	}

	@Before
	public void home() throws Exception {
		app.goHome();
		try {
			RecordStore.deleteRecordStore("subscriptions");
		} catch (Exception e) {
		}
	}

	private static String channels() {
		String names = "";
		for (Object row : app.subscriptionsScreen.widgets) {
			names += ((ChannelRow) row).name + ";";
		}
		return names;
	}

	@Test
	public void aTapOpensTheRowsActionsAndSubscribeAddsItsChannel() throws Exception {
		tap(88, 64); // row 0
		assertEquals(true, field(page(), "secondaryMenuOpen"));
		tap(88, 110); // Subscribe
		assertEquals("Crumb & Crust;", channels());
		tap(88, 130); // row 2
		tap(2, 60); // outside the popup
		assertEquals(false, field(page(), "secondaryMenuOpen"));
		assertEquals("Crumb & Crust;", channels());
	}

	@Test
	public void keysSelectScrollFireAndRunTheOptionsRows() throws Exception {
		app.homeScreen.menu = null;
		for (int i = 0; i < 6; i++) {
			key(-2);
		}
		assertSame(app.homeScreen.widgets.elementAt(5), app.homeScreen.menu);
		assertTrue(app.homeScreen.scroll > 0);
		key(-5);
		key(-1);
		key(-1);
		key(-6);
		key(-5); // the row's action, Subscribe
		assertEquals("Slow Horizon;Two Wheels Workshop;", channels());
		new Task("chain", 2).run();
		key(-2);
		key(-6);
		key(-2);
		key(-2);
		key(-5); // Back
		assertSame(app.homeScreen, page());
	}

	@Test
	public void subscriptionsAreListedOnceInOrderAndKeptInTheStore() throws Exception {
		SubscriptionsScreen.subscribe("B");
		SubscriptionsScreen.subscribe("A");
		SubscriptionsScreen.subscribe("B");
		assertEquals("B;A;", channels());
		key(-4);
		key(-2);
		key(-5); // Unsubscribe
		assertEquals("A;", channels());
		assertEquals(1, new SubscriptionsScreen().widgets.size());
		SubscriptionsScreen.unsubscribe("A");
		assertEquals("", channels());
	}

	@Test
	public void theTouchOptionsMenuRunsTheActionRowAndBack() throws Exception {
		new Task("chain", 2).run();
		canvas.render();
		tap(88, 64);
		tap(2, 60);
		tap(152, 24); // the menu icon
		tap(88, 80); // Subscribe
		assertEquals("Two Wheels Workshop;", channels());
		tap(152, 24);
		tap(88, 140); // Back
		assertSame(app.homeScreen, page());
	}

	@Test
	public void aLongSelectedTitleScrollsAndIsBackAfterLeaving() throws Exception {
		VideoRow row = (VideoRow) app.homeScreen.widgets.elementAt(5);
		app.homeScreen.menu = row;
		canvas.render();
		waitFor(() -> row.shift > 10);
		key(-4);
		assertEquals(0, row.shift);
	}
}
