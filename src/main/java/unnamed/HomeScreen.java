package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** The Home tab: the server's trending videos. Its Options menu can open a video by its id. */
public final class HomeScreen extends BrowserScreen {

	HomeScreen() {
		super(Strings.get(1));
		menuItems = new String[] { Strings.get(1), Strings.get(113), Strings.get(11) };
	}

	protected final void runMenuAction(int action) {
		// Only action 2, Open by ID, is handled here; the others go to BrowserScreen.
		if (action != 2) {
			super.runMenuAction(action);
			return;
		}
		// Up to 64 characters; this page receives its SUBMIT and BACK.
		TextBox box = new TextBox(Strings.get(11), "", 64, TextField.ANY);
		box.addCommand(SUBMIT);
		box.addCommand(BACK);
		box.setCommandListener(this);
		Page.screens.show(box);
	}
}
