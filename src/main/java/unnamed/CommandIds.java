/*
 * Builds each command once, when the interface is first used, with its label taken from Strings;
 * BACK and CLOSE differ only in label, both being of the back type, and all have priority 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/** The commands that the screens and their text boxes offer. */
public interface CommandIds {

	Command BACK = new Command(Strings.get(5), Command.BACK, 1);

	Command CLOSE = new Command(Strings.get(3), Command.BACK, 1);

	Command MENU = new Command(Strings.get(86), Command.SCREEN, 1);

	Command EXIT = new Command(Strings.get(6), Command.EXIT, 1);

	Command SELECT = new Command(Strings.get(7), Command.ITEM, 1);

	Command SUBMIT = new Command(Strings.get(8), Command.OK, 1);

	Command CANCEL = new Command(Strings.get(4), Command.CANCEL, 1);
}
