package unnamed;

/** Listener of the find bar. */
public interface ActionHandler {

	// The text was edited.
	void syncQuery();

	// The enter key was used.
	void onFindSubmit();

	// The bar hid its keyboard by its own key.
	void onFindDismiss();

	// The bar changed its look while typing.
	void onFindClose();
}
