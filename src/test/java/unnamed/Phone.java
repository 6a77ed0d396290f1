package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the stub video server and the MIDlet in MicroEmulator's headless phone, and uses them. */
final class Phone {

	static CanvasHost canvas;

	static ScreenManager app;

	static void start(String... options) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/VideoServer.java", "" + port).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		Settings.serverUrl = "http://localhost:" + port + "/";
		String[] args = new String[options.length + 2];
		args[0] = "--usesystemclassloader";
		System.arraycopy(options, 0, args, 1, options.length);
		args[args.length - 1] = "unnamed.ScreenManager";
		Headless.main(args);
		waitFor(() -> ScreenManager.instance != null && ScreenManager.instance.currentPage != null);
		app = ScreenManager.instance;
		canvas = ScreenManager.getCanvas();
		waitFor(() -> app.homeScreen.widgets.size() > 0);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	static void tap(int x, int y) throws InterruptedException {
		canvas.pointerPressed(x, y);
		Thread.sleep(20);
		canvas.pointerReleased(x, y);
		canvas.render();
	}

	static void key(int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		canvas.render();
	}

	// Whether the last frame has the colour in the rectangle.
	static boolean painted(int color, int x, int y, int width, int height) throws Exception {
		int[] rgb = new int[width * height];
		((Image) field(canvas, "offscreenBuffer")).getRGB(rgb, 0, width, x, y, width, height);
		for (int pixel : rgb) {
			if ((pixel & 0xFFFFFF) == color) {
				return true;
			}
		}
		return false;
	}

	static BrowserScreen page() {
		return (BrowserScreen) app.currentPage;
	}

	static Displayable shown() {
		return Display.getDisplay(app).getCurrent();
	}

	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}
}
