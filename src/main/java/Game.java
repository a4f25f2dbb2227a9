import javax.microedition.lcdui.Graphics;

/**
 * The game's state machine: menus, playing, the pause menu and the level result.
 */
public final class Game {
    // 1 menus, 5 pause menu over the stage, 6 playing, 7 level result, 13 start the chosen level
    public static int state;
    public static int nextState;
    public static int previousState;
    // 0 career, 2 time trial, 3 arcade, 4 challenge
    public static int mode;
    // 1-based; on the result screen it is already the next level
    public static int level;
    public static int round;
    // Counts frames for the animations
    public static int frameCounter;
    public static boolean quitRequested;
    public static int sessionStart;
    public static String sessionToken;
    // Trial version: nothing sets it, every check of it stays
    public static boolean limitedVersion;
    // An extra link and its message; no menu item reaches the extra menu
    public static String extraUrl;
    public static String extraMessage;
    public static boolean extraMessageVisible;
    // Kind of each career level: 2 with a score, 4 shown as a percentage, 0 plain
    private static final byte[] LEVEL_KINDS = {0, 2, 0, 4, 2, 0, 4, 2, 0, 2, 4, 0, 2, 4, 2, 0, 4, 2, 0, 4, 2};
    // Sky behind the panels
    private static final int BACKGROUND_COLOR = 0xA8D8F0;

    /**
     * One frame of the current state, then the change to the next state.
     */
    public static final void update() {
        frameCounter++;
        if (state == 1) {
            GameMenu.update();
        }
        if (nextState != state) {
            previousState = state;
            state = nextState;
            if (state == 1) {
                Stage.running = false;
                Engine.playMusic();
            }
        }
    }

    public static final void paint(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(BACKGROUND_COLOR);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        if (state == 1) {
            GameMenu.paint(graphics);
        }
    }

    /**
     * Draw the soft key labels: bit 1 the left "select", bit 2 the right "back".
     */
    public static final void drawSoftkeys(Graphics graphics, int mask) {
        int y = Screen.height - TextRenderer.getHeight(1) - 1;
        if ((mask & 1) != 0) {
            Engine.drawText(3, 2, y, 1, 8, 0, graphics);
        }
        if ((mask & 2) != 0) {
            Engine.drawText(4, Screen.width - 2, y, 1, 8, 2, graphics);
        }
    }

    public static final int getLevelKind(int level) {
        return LEVEL_KINDS[level - 1];
    }

    /**
     * The online address with this session's token.
     */
    public static final String getOnlineLink() {
        return Resource.onlineAddress + sessionToken;
    }
}
