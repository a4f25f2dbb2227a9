/**
 * The challenge being played.
 */
public final class ChallengeMode {
    public static int score;
}
