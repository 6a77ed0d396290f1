package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;

/**
 * The video server's JSON API. The GET is written on a socket, as the emulator's http connection
 * gives no body with an error status, and an error's text is in that body.
 */
public final class Net {

	static final Object fetch(String path) throws Exception {
		String url = Settings.serverUrl;
		// Needs a scheme and a slash after the host. The path after the host is kept, and api/v1/
		// is appended to it directly.
		int start = url.indexOf("//") + 2;
		int slash = url.indexOf('/', start);
		String host = url.substring(start, slash);
		StreamConnection connection = (StreamConnection) Connector
				.open("socket://" + (host.indexOf(':') < 0 ? host + ":80" : host));
		try {
			OutputStream out = connection.openOutputStream();
			// HTTP/1.0, so the server closes the socket after the answer, which ends the read
			// loop.
			out.write(("GET " + url.substring(slash) + "api/v1/" + path
					+ " HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes());
			out.flush();
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			String answer = new String(bytes.toByteArray(), "UTF-8");
			// The body follows the first blank line. It is parsed before the status check so that
			// an error's message can be read from it.
			Object json = JsonParser.any().from(
					answer.substring(answer.indexOf("\r\n\r\n") + 4));
			// The status line reads "HTTP/1.x 200 OK".
			if (!answer.startsWith(" 200", 8)) {
				throw new IOException(((JsonObject) json).getString("error"));
			}
			return json;
		} finally {
			connection.close();
		}
	}
}
