import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The game's data files: the languages and their texts, and the images.
 */
public final class Resource {
    // Texts of the chosen language
    public static String[] texts;
    // Language names; a menu item with text id -i-1 shows profiles[i]
    public static String[] profiles;
    // Chosen language, 127 while none is chosen
    public static int currentProfile = 127;
    public static String profileName;
    public static Image[] images = new Image[35];
    // Per image: frame count, bit 0x80 set when it loops
    public static byte[] imageInfo = new byte[35];
    // Widths of the digits 0-9 per font
    public static int[][] glyphWidths = new int[5][10];
    // Descriptor links; unset, their menu items stay hidden
    public static String shareUrl;
    public static String onlineAddress;

    public static final void selectProfile(int profile) {
        currentProfile = profile;
    }

    /**
     * Load the texts of the chosen language, or of the first one while none is chosen.
     */
    public static final void loadProfile() {
        texts = readStrings("/texts" + (currentProfile == 127 ? 0 : currentProfile) + ".dat");
    }

    public static final void refreshProfiles() {
        profiles = readStrings("/languages.dat");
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
            return new String[0];
        }
    }
}
