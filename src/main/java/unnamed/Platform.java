package unnamed;

/** What the phone is, from the microedition.platform property. */
public final class Platform {

	// Keypad phones get a SELECT command, but Nokia's, whose centre key sends fire.
	static final boolean keyHints = !name().startsWith("nokia");

	// Motorola's send game actions (1 up, 6 down, 2 left, 5 right, 8 fire) as key codes.
	static final boolean usesAlternateKeyCodes() {
		return name().startsWith("moto");
	}

	private static String name() {
		// String.valueOf turns a missing property into "null", so this never returns null.
		return String.valueOf(System.getProperty("microedition.platform")).toLowerCase();
	}
}
