package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** A phone without touch: soft-key mode, the search box's input modes, and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeypadTest {

	@org.junit.BeforeClass
	public static void start() throws Exception {
		Phone.start("--device", "org/microemu/device/default/keypad.xml");
	}

	@Test
	public void a_softKeyModePaintsItsLabelsInsteadOfCommands() throws Exception {
		assertTrue(Settings.softKeys);
		assertEquals(0, ((Vector) field(app, "commands")).size());
		canvas.render();
		assertTrue(painted(0x303030, 0, 210, 176, 4)); // the soft-key bar
		assertFalse(painted(0xFFFFFF, 60, 205, 56, 15));
		key(-2);
		assertTrue(painted(0xFFFFFF, 60, 205, 56, 15)); // Subscribe, the fire key's label
	}

	@Test
	public void b_inputModeTwoSearchesInATextBoxElseInTheBar() throws Exception {
		Settings.inputMode = 2;
		page().openSearchBox();
		waitFor(() -> shown() instanceof TextBox);
		app.show(null);
		Settings.inputMode = 0;
		page().openSearchBox();
		assertTrue(((FindBar) field(BrowserScreen.class, "findBar")).isOpen());
		key('7');
		assertEquals("7", field(page(), "query"));
	}

	@Test
	public void c_theRightSoftKeyOnHomeEndsTheProgram() throws Exception {
		app.goHome();
		canvas.keyPressed(-7);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
		assertTrue(app.suspended);
	}
}
