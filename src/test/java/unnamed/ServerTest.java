package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Home feed, search, suggestions and open by ID against the stub video server. */
public class ServerTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void home() {
		app.goHome();
	}

	private static String title(BaseScreen screen, int row) {
		return ((VideoRow) screen.widgets.elementAt(row)).title;
	}

	private static ResultsScreen search(String query) throws Exception {
		tap(104, 24); // the search icon opens the find bar
		while (((FindBar) field(BrowserScreen.class, "findBar")).getItemCount() > 0) {
			key(-8);
		}
		for (char c : query.toCharArray()) {
			key(c);
		}
		key(-5);
		waitFor(() -> page() instanceof ResultsScreen && !page().busy);
		return (ResultsScreen) page();
	}

	@Test
	public void homeShowsTheTrendingVideos() {
		assertEquals(12, app.homeScreen.widgets.size());
		assertEquals("How to Bake Sourdough Bread at Home", title(app.homeScreen, 0));
		assertEquals("Crumb & Crust", ((VideoRow) app.homeScreen.widgets.elementAt(0)).author);
	}

	@Test
	public void searchOpensTheMatchesTitledByTheQuery() throws Exception {
		ResultsScreen results = search("bread");
		assertEquals("bread", results.title);
		assertEquals(2, results.widgets.size());
		assertEquals("Bread Scoring Patterns", title(results, 1));
		app.goHome();
		assertEquals(0, search("nothing").widgets.size());
	}

	@Test
	public void aStoppedServerShowsAnAlertWhoseOkReturns() throws Exception {
		String url = Settings.serverUrl;
		try (ServerSocket closed = new ServerSocket(0)) {
			Settings.serverUrl = "http://localhost:" + closed.getLocalPort() + "/";
		}
		new Task("bread", 2).run();
		Settings.serverUrl = url;
		waitFor(() -> shown() instanceof Alert);
		Alert alert = (Alert) shown();
		assertNotNull(alert.getString());
		page().commandAction(Alert.DISMISS_COMMAND, alert);
		waitFor(() -> shown() == canvas);
	}

	@Test
	public void suggestionsFollowTheTextUnlessTurnedOff() throws Exception {
		FindBar bar = (FindBar) field(BrowserScreen.class, "findBar");
		tap(104, 24);
		Settings.suggestionsEnabled = false;
		key('n');
		Thread.sleep(1200);
		assertNull(field(page(), "suggestions"));
		Settings.suggestionsEnabled = true;
		key(-7);
		for (char c : "beginner".toCharArray()) {
			key(c);
		}
		waitFor(() -> painted(0x909090, 8, 66, 160, 16)); // the first suggestion
		tap(88, 60);
		assertEquals("Beginner's Guide to Watercolour Landscapes", bar.getText());
		key(-5);
		waitFor(() -> page() instanceof ResultsScreen && page().widgets.size() == 1);
	}

	@Test
	public void openByIdShowsTheVideoOrTheServersError() throws Exception {
		key(-6);
		key(55); // the last row, Open by ID
		key(-5);
		waitFor(() -> shown() instanceof TextBox);
		TextBox box = (TextBox) shown();
		box.setString("Qw2Er4Ty6Ui");
		page().commandAction(CommandIds.SUBMIT, box);
		waitFor(() -> page() instanceof ResultsScreen && page().widgets.size() == 1);
		assertEquals("Tuning a Guitar by Ear", title(page(), 0));
		waitFor(() -> shown() == canvas);
		app.goHome();
		box.setString("nope");
		page().commandAction(CommandIds.SUBMIT, box);
		waitFor(() -> shown() instanceof Alert);
		assertEquals("Not found: videos/nope", ((Alert) shown()).getString());
		page().commandAction(Alert.DISMISS_COMMAND, shown());
	}

	@Test
	public void closingAPageWhileItLoadsDropsTheLateResults() throws Exception {
		String url = Settings.serverUrl;
		try (ServerSocket slow = new ServerSocket(0)) {
			Settings.serverUrl = "http://localhost:" + slow.getLocalPort() + "/";
			Thread load = new Thread(new Task("late", 2));
			load.start();
			try (Socket socket = slow.accept()) {
				new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				ResultsScreen results = (ResultsScreen) page();
				key(-7);
				assertSame(app.homeScreen, page());
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\n\r\n[{\"type\":\"video\",\"title\":\"t\",\"author\":\"a\"}]".getBytes());
				socket.close();
				load.join();
				assertEquals(0, results.widgets.size());
			}
		} finally {
			Settings.serverUrl = url;
		}
	}

	@Test
	public void encodeAndCleanFollowUrlAndHtmlRules() {
		assertEquals("a%20b%26c%2F%C3%A9~", TextUtil.encode("a b&c/é~"));
		assertEquals("Tom & Jerry's <b> A &bogus; & ;", TextUtil.clean("Tom &amp; Jerry&#39;s &lt;b&gt; &#x41; &bogus; & ;"));
		assertNull(TextUtil.clean(null));
	}
}
