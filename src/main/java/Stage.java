/**
 * STAND-IN for the game's real stage (sailing, fighting, the level art), which is not in
 * this source. See README.md.
 */
public final class Stage {
    // A level is in progress, paused or not
    public static boolean running;
    public static boolean introDone;
}
