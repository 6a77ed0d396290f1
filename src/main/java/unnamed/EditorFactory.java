package unnamed;

/**
 * Stand-in for the maker of the phone's native text editor, which is not compiled into this build
 * (see EditorBridge).
 */
final class EditorFactory {

	static boolean isSupported() {
		return false;
	}

	/**
	 * Always null, matching isSupported answering false.
	 */
	static EditorBridge create(String text) {
		return null;
	}
}
