import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's fonts: 0 texts, 1 menu items and labels, 3 scores, 4 numbers.
 * The bitmap fonts are art that is missing, so they draw with the MIDP system fonts,
 * measured as GMIDlet.wrapText measures (char width + spacing).
 */
public final class TextRenderer {
    // Graphics the texts draw on, set by the screen for each frame
    public static Graphics graphics;
    // Pixels between characters; the system fonts carry their own
    public static final int[] fontSpacing = new int[5];
    private static final int[] FONT_STYLES = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_BOLD};
    private static final int[] FONT_SIZES = {Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
    private static final Font[] fonts = new Font[5];
    private static final int TEXT_COLOR = 0x3A2208;

    /**
     * Load the fonts and measure their digits.
     */
    public static final void reload() {
        for (int font = 0; font < fonts.length; font++) {
            fonts[font] = Font.getFont(Font.FACE_PROPORTIONAL, FONT_STYLES[font], FONT_SIZES[font]);
            for (int digit = 0; digit < 10; digit++) {
                Resource.glyphWidths[font][digit] = charWidth(font, (char) ('0' + digit));
            }
        }
    }

    public static final int charWidth(int font, char character) {
        return fonts[font].charWidth(character);
    }

    public static final int getHeight(int font) {
        return fonts[font].getHeight();
    }

    /**
     * Draw a string at the anchor's left, centre (HCENTER) or right (RIGHT), from its top.
     */
    public static final void drawString(int font, String text, int x, int y, int anchor) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(font, text.charAt(i)) + fontSpacing[font];
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        graphics.setFont(fonts[font]);
        graphics.setColor(TEXT_COLOR);
        for (int i = 0; i < text.length(); i++) {
            graphics.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            x += charWidth(font, text.charAt(i)) + fontSpacing[font];
        }
    }
}
