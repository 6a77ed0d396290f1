package unnamed;

/**
 * Stand-in for the phone's native text editor, whose support is not compiled into this build:
 * EditorFactory.isSupported() answers false, so no editor is made and these members only stand for
 * the calls.
 */
final class EditorBridge {

	/**
	 * Every member is empty or answers false, and no state is kept between calls.
	 */
	static void setupActions() {
	}

	static void setupLayout() {
	}

	static void setupKeys() {
	}

	static boolean isVisible() {
		return false;
	}

	static void commit() {
	}

	static void hide() {
	}

	static void hideKeyboard() {
	}

	static void flush() {
	}
}
