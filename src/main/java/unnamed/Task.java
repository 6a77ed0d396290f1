package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

/**
 * A load from the video server, run on its own thread: 6 the trending videos into the home screen,
 * 2 the videos found for a query and 1 the video of an id, each on a new results page.
 */
public final class Task implements Runnable {

	private final String text;

	private final int type;

	Task(int type) {
		this(null, type);
	}

	Task(String text, int type) {
		this.text = text;
		this.type = type;
	}

	public final void run() {
		BrowserScreen screen = Page.screens.homeScreen;
		try {
			// Type 6 fills the home screen in place. Other types open a new results page before
			// the fetch, so it shows busy while waiting.
			if (type != 6) {
				screen = new ResultsScreen(text);
			}
			screen.busy = true;
			Engine.start(screen);
			if (type != 6) {
				Page.screens.openPage(screen);
			}
			Object json = Net.fetch(type == 6 ? "trending" : type == 2 ? "search?q="
					+ TextUtil.encode(text) : "videos/" + TextUtil.encode(text));
			// A page closed meanwhile was removed by Engine.cancel, so its results are dropped.
			if (!Engine.finish(screen)) {
				return;
			}
			// An id answers one object, which is wrapped so that both shapes use one loop.
			if (json instanceof JsonObject) {
				JsonArray one = new JsonArray();
				one.add(json);
				json = one;
			}
			JsonArray videos = (JsonArray) json;
			for (int i = 0; i < videos.size(); i++) {
				JsonObject video = videos.getObject(i);
				// Entries of any other type are skipped.
				if ("video".equals(video.getString("type"))) {
					screen.widgets.addElement(new VideoRow(video.getString("title"),
							video.getString("author")));
				}
			}
		} catch (Exception e) {
			// The page leaves pending and the error text is shown until dismissed.
			Engine.finish(screen);
			Alert alert = new Alert(Strings.get(13), e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			// The current page receives the alert's commands.
			alert.setCommandListener((CommandListener) Page.screens.currentPage);
			Page.screens.show(alert);
		}
		// Reached after an error too; only a dropped load returns before it.
		screen.busy = false;
		Page.refresh();
	}
}
