package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Search in place on a touch phone: the find bar, its keyboard, and the TextBox. */
public class FindBarTest {

	private static FindBar bar;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		bar = (FindBar) field(BrowserScreen.class, "findBar");
	}

	@Before
	public void openSearch() throws Exception {
		app.goHome();
		Settings.findStyle = 0;
		tap(104, 24);
		clear();
	}

	private static void clear() {
		while (bar.getItemCount() > 0) {
			key(-8);
		}
	}

	// Taps the on-screen key of the character: 27 hides, '\b' deletes, '\n' is enter.
	private static void press(char c) throws Exception {
		String[] rows = { "1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm\b", "\033 \n" };
		int keyHeight = Fonts.fontHeight + 14;
		for (int r = 0; r < rows.length; r++) {
			int k = rows[r].indexOf(c);
			if (k >= 0) {
				tap(k * canvas.width / rows[r].length() + 4, canvas.height - (5 - r) * keyHeight + 4);
			}
		}
	}

	private static boolean searching() throws Exception {
		return (Boolean) field(page(), "searchMode");
	}

	@Test
	public void touchKeysTypeDeleteSearchHideAndLeave() throws Exception {
		assertTrue(bar.isOpen());
		for (char c : "sky q\b\b\n".toCharArray()) {
			press(c);
		}
		waitFor(() -> page() instanceof ResultsScreen && !page().busy);
		assertEquals("sky", page().title);
		app.goHome();
		tap(104, 24);
		clear();
		tap(152, 24); // submit on an empty field
		press('\n');
		assertSame(app.homeScreen, page());
		press('\033');
		assertEquals(false, field(bar, "keyboard"));
		tap(24, 24); // back
		assertFalse(searching() || bar.isOpen());
		tap(104, 24);
		press('d');
		tap(152, 24);
		waitFor(() -> page() instanceof ResultsScreen && "d".equals(page().title));
	}

	@Test
	public void phoneKeysTypeMultiTapDeleteAndSearch() throws Exception {
		key('n');
		key('8');
		canvas.keyRepeated(-7);
		assertEquals("n", bar.getText());
		key(-7);
		key(-5); // fire on an empty field
		assertTrue(searching());
		key(-7);
		assertFalse(searching() || bar.isOpen());
		Settings.findStyle = 1;
		tap(104, 24);
		for (char c : "66444".toCharArray()) {
			key(c);
		}
		assertEquals("ni", bar.getText());
		for (int i = 0; i < 5; i++) {
			key('2');
		}
		assertEquals("nia", bar.getText());
		key(-5);
		waitFor(() -> page() instanceof ResultsScreen && "nia".equals(page().title));
	}

	@Test
	public void leftSoftKeyOpensTheTextBoxWithTheQuery() throws Exception {
		key('s');
		key(-6);
		waitFor(() -> shown() instanceof TextBox);
		TextBox box = (TextBox) shown();
		assertEquals("s", box.getString());
		box.setString("sea");
		page().commandAction(CommandIds.CANCEL, box);
		assertEquals("sea", field(page(), "query"));
		waitFor(() -> shown() == canvas);
		box.setString("sky");
		page().commandAction((Command) field(BrowserScreen.class, "searchCommand"), box);
		waitFor(() -> page() instanceof ResultsScreen && "sky".equals(page().title));
	}

	@Test
	public void aTouchPhoneOutsideSoftKeyModeSearchesInATextBox() throws Exception {
		page().openSearchBox();
		waitFor(() -> shown() instanceof TextBox);
		app.show(null);
	}

	@Test
	public void leavingTheScreenClosesAndResetsTheBar() throws Exception {
		key('a');
		key(-4); // to the Subscriptions tab
		assertTrue(page() instanceof SubscriptionsScreen);
		assertFalse(bar.isOpen());
		assertEquals("", bar.getText());
	}

	@Test
	public void onlyTheKeyboardTakesTouches() throws Exception {
		int top = canvas.height - 5 * (Fonts.fontHeight + 14);
		assertFalse(bar.handlePress(10, top - 1));
		assertTrue(bar.handlePress(10, top + 1));
		assertFalse(bar.handleRelease(10, top - 1));
		assertEquals("", bar.getText());
		assertFalse(bar.handleKey(-7));
	}
}
