/*
 * Maps a label id to its English text through one switch; ids 5 and 113 share "Back".
 */
package unnamed;

/** The labels, by id. */
public final class Strings {

	public static final String get(int id) {
		switch (id) {
		case 1:
			return "Home";
		case 2:
			return "Search";
		case 3:
			return "Close";
		case 4:
			return "Cancel";
		case 5:
		case 113:
			return "Back";
		case 6:
			return "Exit";
		case 7:
			return "Select";
		case 8:
			return "OK";
		case 9:
			return "Subscribe";
		case 10:
			return "Unsubscribe";
		case 11:
			return "Open by ID";
		case 12:
			return "Subscriptions";
		case 13:
			return "Error";
		case 35:
			return "Loading";
		case 86:
			return "Options";
		case 96:
			return "Search videos";
		case 120:
			return "Clear";
		case 121:
			return "Edit";
		}
		// Any id without a case, such as 0, ends here.
		return "";
	}
}
