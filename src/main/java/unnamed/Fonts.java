/*
 * Loads the small plain, small bold and medium system fonts once, with the heights that row and
 * line layouts add up from.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** The fonts that the screens draw with. */
public interface Fonts {

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	int fontHeight = font.getHeight();

	Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	int lineHeight = menuFont.getHeight();
}
