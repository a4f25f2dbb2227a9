import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The player's records, their saving, the music and the drawing calls of the menus.
 */
public final class Engine {
    // Record store holding the packed records
    public static final String RECORD_STORE = "PIRATES3";

    // Career: levels open, and per level the best time (ms), score, points and the medals won
    public static boolean careerStarted;
    /**
     * Highest career level open, 1 to 21; it is saved as a single byte.
     */
    public static int careerLevel;
    public static int[] careerTimes = new int[21];
    public static int[] careerScores = new int[21];
    public static int[] careerPoints = new int[21];
    public static boolean[] careerFirstMedal = new boolean[21];
    public static boolean[] careerSecondMedal = new boolean[21];
    public static boolean[] careerThirdMedal = new boolean[21];
    public static boolean[] careerFourthMedal = new boolean[21];
    public static int careerTotalScore;
    public static int careerHighScore;

    // Arcade: the level to continue at, the run's score and the best one
    public static boolean arcadeStarted;
    public static int arcadeLevel;
    public static int arcadeScore;
    public static int arcadeHighScore;

    // Time trial: best time (ms) per track and their sum
    public static int[] timeTrialTimes = new int[6];
    public static int timeTrialTotalTime;
    public static boolean timeTrialUnlocked;

    // Challenge: best score per challenge, the score to reach, and the sum of the best scores
    public static int[] challengeScores = new int[3];
    public static final int[] challengeTargets = {1500, 2500, 4000};
    public static int challengeHighScore;
    public static boolean challengeUnlocked;

    public static boolean soundEnabled;
    // Music playing: 0 menus, 1 playing, 255 none
    public static int musicState = 255;

    // Text built by appendNumber and appendChar
    private static final StringBuffer numberBuffer = new StringBuffer();
    // Graphics anchors for align 0 left, 1 centred, 2 right
    private static final int[] ANCHORS = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT};

    /**
     * Pack the records and the language in the order GameProgress.load reads them.
     * The flag is kept for the callers' form: every caller packs the whole set.
     */
    public static final byte[] packRecords(boolean reserved) {
        // The record is 403 bytes: language, started flag and level (3), 16 bytes for each of the
        // 21 career levels, the totals, the arcade, six trial times, three challenge scores and
        // the two unlock flags. Any change here must be made at the same place in
        // GameProgress.loadRecords, or every later field reads shifted.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // writeByte keeps the low 8 bits, so 127 (no language) and levels up to 21 come back
            // unchanged from readByte.
            out.writeByte(Resource.currentLanguage);
            out.writeBoolean(careerStarted);
            out.writeByte(careerLevel);
            for (int i = 0; i < 21; i++) {
                out.writeInt(careerTimes[i]);
                out.writeInt(careerScores[i]);
                out.writeInt(careerPoints[i]);
                out.writeBoolean(careerFirstMedal[i]);
                out.writeBoolean(careerSecondMedal[i]);
                out.writeBoolean(careerThirdMedal[i]);
                out.writeBoolean(careerFourthMedal[i]);
            }
            out.writeInt(careerTotalScore);
            out.writeInt(careerHighScore);
            out.writeBoolean(arcadeStarted);
            out.writeByte(arcadeLevel);
            out.writeInt(arcadeScore);
            out.writeInt(arcadeHighScore);
            for (int i = 0; i < 6; i++) {
                out.writeInt(timeTrialTimes[i]);
            }
            out.writeInt(timeTrialTotalTime);
            out.writeBoolean(timeTrialUnlocked);
            for (int i = 0; i < 3; i++) {
                out.writeInt(challengeScores[i]);
            }
            out.writeInt(challengeHighScore);
            out.writeBoolean(challengeUnlocked);
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    /**
     * Save packed records as the record store's only record.
     */
    public static final void saveRecords(byte[] records) {
        try {
            // Opening with create set makes the store on the first save.
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            // The first record added to a store gets id 1, so every later save overwrites that one
            // record.
            if (store.getNumRecords() == 0) {
                store.addRecord(records, 0, records.length);
            } else {
                store.setRecord(1, records, 0, records.length);
            }
            // A save that fails is dropped; the records in memory stay as they are.
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Play the music that fits: 1 while a level runs, 0 in the menus.
     */
    public static final void playMusic() {
        int music = Stage.running ? 1 : 0;
        // The music only restarts when the wanted piece differs from the one playing. With sound
        // off, musicState keeps its last value.
        if (soundEnabled && musicState != music) {
            musicState = music;
            GMIDlet.playSound(music);
        }
    }

    /**
     * Draw a region of an image, clipped to it.
     */
    public static final void drawImageRegion(Graphics graphics, Image image, int x, int y, int sourceX, int sourceY, int width, int height) {
        // The clip stays set after the call; drawString resets it to the whole screen.
        graphics.setClip(x, y, width, height);
        // Shifting the image by the source offset puts (sourceX, sourceY) at (x, y), and the clip
        // cuts away the rest of the image.
        graphics.drawImage(image, x - sourceX, y - sourceY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw a text by id; negative ids draw the language names.
     * The palette picks a bitmap font's colours, which the system fonts don't have.
     */
    public static final void drawText(int textId, int x, int y, int font, int palette, int align, Graphics graphics) {
        drawString(getText(textId), x, y, font, palette, align, graphics);
    }

    public static final String getText(int textId) {
        // Text id -1 gives languages[0], -2 gives languages[1], and so on.
        return textId < 0 ? Resource.languages[-textId - 1] : Resource.texts[textId];
    }

    public static final void drawNumber(int value, int x, int y, int font, int palette, int align, Graphics graphics) {
        drawString(Integer.toString(value), x, y, font, palette, align, graphics);
    }

    public static final void drawScore(int score, int x, int y, int font, int palette, int align, Graphics graphics) {
        drawNumber(score, x, y, font, palette, align, graphics);
    }

    public static final void drawString(String text, int x, int y, int font, int palette, Graphics graphics) {
        drawString(text, x, y, font, palette, 0, graphics);
    }

    public static final void drawString(String text, int x, int y, int font, int palette, int align, Graphics graphics) {
        // texts draw over the whole screen, whatever region was drawn before
        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), Screen.width, Screen.height);
        // align must be 0, 1 or 2.
        TextRenderer.drawString(font, text, x, y, ANCHORS[align]);
    }

    /**
     * The buffer is shared: clear it before building a new text, or the old text stays in front.
     */
    public static final void clearNumberBuffer() {
        numberBuffer.setLength(0);
    }

    public static final void appendNumber(int value) {
        numberBuffer.append(value);
    }

    public static final void appendChar(char character) {
        numberBuffer.append(character);
    }

    public static final void drawNumberBuffer(int x, int y, int font, int palette, int align, Graphics graphics) {
        drawString(numberBuffer.toString(), x, y, font, palette, align, graphics);
    }

    /**
     * Fill a rectangle in bands from one colour to another, top to bottom when vertical.
     */
    public static final void fillGradient(Graphics graphics, int x, int y, int width, int height, int fromColor, int toColor, int steps, boolean vertical) {
        // steps must be at least 1 to draw anything. The last band uses step steps-1, so toColor
        // itself is never reached: 0 to 255 in 4 steps gives 0, 63, 127, 191.
        for (int step = 0; step < steps; step++) {
            int red = (fromColor >> 16 & 255) + ((toColor >> 16 & 255) - (fromColor >> 16 & 255)) * step / steps;
            int green = (fromColor >> 8 & 255) + ((toColor >> 8 & 255) - (fromColor >> 8 & 255)) * step / steps;
            int blue = (fromColor & 255) + ((toColor & 255) - (fromColor & 255)) * step / steps;
            graphics.setColor(red, green, blue);
            if (vertical) {
                // The end of one band and the start of the next come from the same rounding, so
                // the bands meet with no gap or overlap: height 10 in 3 steps gives bands of 3, 3
                // and 4.
                int top = y + height * step / steps;
                graphics.fillRect(x, top, width, y + height * (step + 1) / steps - top);
            } else {
                int left = x + width * step / steps;
                graphics.fillRect(left, y, x + width * (step + 1) / steps - left, height);
            }
        }
    }
}
