/**
 * Sound state shared with GMIDlet's player.
 */
public final class SpriteDrawer {
    // Set once the sounds are loaded; playSound waits for it
    public static boolean soundReady;
    // Last sound played, -1 once stopped
    public static int soundIndex = -1;
}
