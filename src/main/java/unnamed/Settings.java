package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The settings, each read at start from an application attribute (manifest or JAD) when present;
 * the values here are the defaults.
 */
public final class Settings {

	// 0 the native editor where the phone has one, else the find bar; 1 the find bar; 2 a TextBox.
	public static int inputMode;

	// 0 the find bar with its on-screen keyboard; 1 typed with the phone's keys.
	public static int findStyle;

	public static boolean iconScaling;

	public static boolean softKeys;

	public static boolean fullScreen = true;

	public static boolean widgetsEnabled = true;

	public static boolean suggestionsEnabled = true;

	public static boolean showDebugInfo;

	public static String serverUrl = "http://localhost:8080/";

	static final void load(MIDlet app) {
		// Number attributes must be decimal, as parseInt throws on anything else.
		inputMode = Integer.parseInt(get(app, "Input-Mode", "" + inputMode));
		findStyle = Integer.parseInt(get(app, "Find-Style", "" + findStyle));
		// True only for the exact text "true" after trimming; any other value gives false.
		iconScaling = get(app, "Icon-Scaling", "" + iconScaling).equals("true");
		softKeys = get(app, "Soft-Keys", "" + softKeys).equals("true");
		fullScreen = get(app, "Full-Screen", "" + fullScreen).equals("true");
		widgetsEnabled = get(app, "Widgets", "" + widgetsEnabled).equals("true");
		suggestionsEnabled = get(app, "Suggestions", "" + suggestionsEnabled).equals("true");
		showDebugInfo = get(app, "Debug-Info", "" + showDebugInfo).equals("true");
		// Kept as given; Net needs a scheme and a slash after the host.
		serverUrl = get(app, "Server-URL", serverUrl);
	}

	private static String get(MIDlet app, String name, String value) {
		String set = app.getAppProperty(name);
		// An absent attribute keeps the default.
		return set != null ? set.trim() : value;
	}
}
