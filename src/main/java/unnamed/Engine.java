package unnamed;

import java.util.Vector;

/** The loads in flight: the results of a load whose screen was closed are dropped. */
public final class Engine {

	/**
	 * A page is pending from start until its first finish or cancel.
	 */
	private static final Vector pending = new Vector();

	static final void start(Page page) {
		pending.addElement(page);
	}

	// True when the page still wants its results.
	static final boolean finish(Page page) {
		// True only for the first finish after start; later calls answer false.
		return pending.removeElement(page);
	}

	// Drops the load of the screen being closed, the current one.
	static final void cancel() {
		pending.removeElement(Page.screens.currentPage);
	}
}
