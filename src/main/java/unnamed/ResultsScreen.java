package unnamed;

/** The videos found for a query, or the one video of an id. */
public final class ResultsScreen extends BrowserScreen {

	ResultsScreen(String query) {
		// The query or the id is the title.
		super(query);
	}
}
