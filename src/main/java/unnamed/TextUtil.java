/*
 * Helpers for drawing and requests: cutting a string to a pixel width, percent-encoding text for a
 * URL query, decoding HTML entities and enlarging an image by half again. Each works on its
 * arguments alone, with no shared state.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** Text and image helpers. */
public final class TextUtil {

	// Cuts s with ".." so that it fits width.
	static final String fit(String s, Font font, int width) {
		if (font.stringWidth(s) <= width) {
			return s;
		}
		int end = s.length();
		// Drops one char at a time until the rest plus ".." fits; if nothing fits, only ".." is
		// returned.
		while (end > 0 && font.stringWidth(s.substring(0, end) + "..") > width) {
			end--;
		}
		return s.substring(0, end) + "..";
	}

	// URL query encoding of the UTF-8 bytes.
	static final String encode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			// Unreserved chars pass through; any other byte becomes %XX in upper-case hex, so a
			// space gives "%20" and "é", bytes C3 A9, gives "%C3%A9".
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
					|| (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
				out.append((char) b);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(b >> 4))
						.append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return out.toString();
	}

	private static final String[] entities = { "amp", "&", "lt", "<", "gt",
			">", "quot", "\"", "apos", "'", "nbsp", " " };

	// Decodes HTML entities; null stays null.
	static final String clean(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			int end = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
			String value = null;
			// A '&' with no ';' after it, or a name neither numeric nor in the table, is copied as
			// a plain char.
			if (end > i) {
				String name = s.substring(i + 1, end);
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) {
						value = String.valueOf((char) Integer.parseInt(name.substring(2), 16));
					} else if (name.startsWith("#")) {
						value = String.valueOf((char) Integer.parseInt(name.substring(1)));
					}
				} catch (NumberFormatException e) {
				}
				for (int k = 0; k < entities.length; k += 2) {
					if (entities[k].equals(name)) {
						value = entities[k + 1];
					}
				}
			}
			if (value == null) {
				out.append(s.charAt(i));
			} else {
				out.append(value);
				// Resumes after the ';', so "&amp;lt;" gives "&lt;", not "<".
				i = end;
			}
		}
		return out.toString();
	}

	// Nearest-neighbour scaling by 3/2: the 16-px icons to the 24-px slots.
	static final Image scale(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int sw = w * 3 / 2;
		int sh = h * 3 / 2;
		int[] from = new int[w * h];
		int[] to = new int[sw * sh];
		image.getRGB(from, 0, w, 0, 0, w, h);
		for (int y = 0; y < sh; y++) {
			for (int x = 0; x < sw; x++) {
				// Each target pixel takes the source pixel at two thirds of its place: target rows
				// 0, 1, 2 read source rows 0, 0, 1.
				to[y * sw + x] = from[y * 2 / 3 * w + x * 2 / 3];
			}
		}
		return Image.createRGBImage(to, sw, sh, true);
	}
}
