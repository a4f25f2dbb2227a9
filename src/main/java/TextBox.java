import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text of help, about, records, share and online.
 */
public final class TextBox {
    // Replaces the text of the text id when set
    public static String customText;
    // Width the lines wrap to
    public static int width;
    public static String[] lines = new String[0];
    // First line shown
    public static int firstLine;

    /**
     * Wrap a text to the panel's width, less its margins.
     */
    public static final void setText(int textId, int panelWidth) {
        width = panelWidth - 16;
        lines = GMIDlet.wrapText(customText != null ? customText : Engine.getText(textId), width, 0);
    }

    public static final void reset() {
        firstLine = 0;
    }

    public static final void scrollUp() {
        if (firstLine > 0) {
            firstLine--;
        }
    }

    public static final void scrollDown() {
        if (firstLine + GameMenu.textAreaLines < lines.length) {
            firstLine++;
        }
    }

    /**
     * Draw the shown lines, 10 pixels apart: align 0 from the left edge x, 1 centred on x.
     */
    public static final void draw(Graphics graphics, int x, int y, int width, int lineCount, int palette, int align) {
        for (int line = 0; line < lineCount && firstLine + line < lines.length; line++) {
            Engine.drawString(lines[firstLine + line], align == 1 ? x : x + 8, y + line * 10, 0, palette, align, graphics);
        }
    }
}
