import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The game's data files: the languages and their texts, and the images.
 */
public final class Resource {
    // Texts of the chosen language
    public static String[] texts;
    // Language names; a menu item with text id -i-1 shows languages[i]
    public static String[] languages;
    // Chosen language, 127 while none is chosen
    public static int currentLanguage = 127;
    public static String languageName;
    public static Image[] images = new Image[35];
    // Per image: frame count, bit 0x80 set when it loops
    public static byte[] imageInfo = new byte[35];
    // Widths of the digits 0-9 per font
    public static int[][] glyphWidths = new int[5][10];
    // Descriptor links; unset, their menu items stay hidden
    public static String shareUrl;
    public static String onlineAddress;

    /**
     * 127 stands for no language chosen; it still fits the saved byte.
     */
    public static final void selectLanguage(int language) {
        currentLanguage = language;
    }

    /**
     * Load the texts of the chosen language, or of the first one while none is chosen.
     */
    public static final void loadLanguage() {
        // While no language is chosen, texts0.dat is loaded, so the language menu still has texts.
        texts = readStrings("/texts" + (currentLanguage == 127 ? 0 : currentLanguage) + ".dat");
    }

    public static final void refreshLanguages() {
        languages = readStrings("/languages.dat");
    }

    public static final void loadImage(int index) {
        try {
            DataInputStream in = new DataInputStream(Resource.class.getResourceAsStream("/image" + index + ".dat"));
            GMIDlet.readImages(in, images, imageInfo, index, -1);
            in.close();
        } catch (IOException e) {
        }
    }

    private static final String[] readStrings(String name) {
        try {
            DataInputStream in = new DataInputStream(Resource.class.getResourceAsStream(name));
            String[] strings = GMIDlet.readStringArray(in);
            in.close();
            return strings;
        } catch (IOException e) {
            // A file that can't be read gives an empty array rather than an exception.
            return new String[0];
        }
    }
}
