/**
 * The level being played and its result, as the result panel reads it.
 */
public final class Level {
    // Frames played
    public static int tick;
    // The clock (ms)
    public static int elapsedTime;
    public static int itemsCollected;
    public static int itemsTotal;
    public static int score;
    public static int points;
    public static int progress;
    public static int progressMax;
    // Medals the level offers, and those the player lost
    public static boolean[] medalEligible = new boolean[4];
    public static boolean[] medalLost = new boolean[4];
    // Frames since the level ended
    public static int endTimer;

    public static final void reset() {
        tick = 0;
        elapsedTime = 0;
        itemsCollected = 0;
        itemsTotal = 0;
        score = 0;
        points = 0;
        progress = 0;
        progressMax = 0;
        endTimer = 0;
        for (int medal = 0; medal < 4; medal++) {
            medalEligible[medal] = false;
            medalLost[medal] = false;
        }
    }
}
