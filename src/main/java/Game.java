import javax.microedition.lcdui.Graphics;

/**
 * The game's state machine: menus, playing, the pause menu and the level result.
 */
public final class Game {
    // 1 menus, 5 pause menu over the stage, 6 playing, 7 level result, 13 start the chosen level
    public static int state;
    /**
     * Set during a frame; update applies it only at the frame's end.
     */
    public static int nextState;
    public static int previousState;
    // 0 career, 2 time trial, 3 arcade, 4 challenge
    public static int mode;
    // 1-based; on the result screen of the career and the arcade it is already the next level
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
        switch (state) {
            case 1:
            case 5:
                GameMenu.update();
                break;
            case 6:
                Stage.update();
                break;
            case 7:
                // a key goes on once the hint shows: to the next level, or back to the menus
                Level.endTimer++;
                // The keys are cleared every frame here, so keys pressed before the 65th frame of
                // the result are dropped.
                if (Level.endTimer > 64 && Screen.keys != 0) {
                    // level is already the next one, so after level 21 it is 22 and play goes back
                    // to the menus. The time trial and the challenges always go back.
                    if ((mode == 0 || mode == 3) && level <= 21) {
                        nextState = 13;
                    } else {
                        nextState = 1;
                        GameMenu.openMenu(GameMenu.mainMenu);
                    }
                }
                Screen.keys = 0;
                break;
            case 13:
                // Only a run started at level 1 clears the arcade score; a continued run keeps it.
                if (mode == 3 && level == 1) {
                    Engine.arcadeScore = 0;
                }
                Stage.start();
                Engine.playMusic();
                // State 13 lasts one frame: the stage is set up here and play begins in the next
                // frame.
                nextState = 6;
                break;
            default:
                break;
        }
        // The old state's update always runs before the change takes effect.
        if (nextState != state) {
            previousState = state;
            state = nextState;
            if (state == 1) {
                // The stage is stopped first so that playMusic picks the menu music.
                Stage.running = false;
                Engine.playMusic();
            }
        }
    }

    public static final void paint(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(BACKGROUND_COLOR);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        // state 0: the screen is shown while the texts and menus still load
        if (state == 0) {
            return;
        }
        if (state == 1) {
            GameMenu.paint(graphics);
            return;
        }
        Stage.paint(graphics);
        // The pause menu and the result panel draw over the stage, which is painted first.
        if (state == 5) {
            GameMenu.paint(graphics);
        } else if (state == 7) {
            GameMenu.drawPanel(graphics, Screen.centerX, GameMenu.largePanelY, GameMenu.largePanelWidth, GameMenu.largePanelHeight);
            GameMenu.drawStats(graphics);
        }
    }

    /**
     * Store the finished level's result in the records, keeping the best of each,
     * move on to the next level, show the result panel and save.
     */
    public static final void finishLevel() {
        // 0-based: career and arcade levels 1-21, time trial tracks 1-6, challenges 1-3.
        int index = level - 1;
        if (mode == 0) {
            // Each level's best time, score and points are kept separately and may come from
            // different runs. Medals are or'ed, so a medal once won stays won.
            keepShortestTime(Engine.careerTimes, index);
            Engine.careerScores[index] = Math.max(Engine.careerScores[index], Level.score);
            Engine.careerPoints[index] = Math.max(Engine.careerPoints[index], Level.points);
            Engine.careerFirstMedal[index] |= medalWon(0);
            Engine.careerSecondMedal[index] |= medalWon(1);
            Engine.careerThirdMedal[index] |= medalWon(2);
            Engine.careerFourthMedal[index] |= medalWon(3);
            // The total is the sum of the best points, so replaying a level never lowers it.
            Engine.careerTotalScore = sum(Engine.careerPoints);
            Engine.careerHighScore = Math.max(Engine.careerHighScore, Engine.careerTotalScore);
            Engine.careerStarted = true;
            // This opens the next level but never goes past 21 or back: finishing level 3 after
            // reaching 10 leaves 10.
            Engine.careerLevel = Math.max(Engine.careerLevel, Math.min(level + 1, 21));
            // the career's last level opens the time trial and the challenges
            if (level == 21) {
                Engine.timeTrialUnlocked = true;
                Engine.challengeUnlocked = true;
            }
        } else if (mode == 3) {
            Engine.arcadeScore += Level.points;
            Engine.arcadeHighScore = Math.max(Engine.arcadeHighScore, Engine.arcadeScore);
            // after the last level the run is over
            Engine.arcadeStarted = level < 21;
            // arcadeLevel 0 with arcadeStarted false means there is no run to continue.
            Engine.arcadeLevel = level < 21 ? level + 1 : 0;
        } else if (mode == 2) {
            keepShortestTime(Engine.timeTrialTimes, index);
            Engine.timeTrialTotalTime = sum(Engine.timeTrialTimes);
        } else {
            // Every mode other than 0, 3 and 2 lands here as a challenge.
            Engine.challengeScores[index] = Math.max(Engine.challengeScores[index], ChallengeMode.score);
            Engine.challengeHighScore = sum(Engine.challengeScores);
        }
        // the career and the arcade go on to the next level; drawStats reads it so
        if (mode == 0 || mode == 3) {
            level++;
        }
        nextState = 7;
        Engine.saveRecords(Engine.packRecords(false));
    }

    private static final boolean medalWon(int medal) {
        return Level.medalEligible[medal] && !Level.medalLost[medal];
    }

    // A time of 0 is no time yet
    private static final void keepShortestTime(int[] times, int index) {
        if (times[index] == 0 || Level.elapsedTime < times[index]) {
            times[index] = Level.elapsedTime;
        }
    }

    private static final int sum(int[] values) {
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        return total;
    }

    /**
     * Draw the soft key labels: bit 1 the left "select", bit 2 the right "back".
     */
    public static final void drawSoftkeys(Graphics graphics, int mask) {
        // This puts the labels one pixel above the bottom edge in font 1.
        int y = Screen.height - TextRenderer.getHeight(1) - 1;
        if ((mask & 1) != 0) {
            Engine.drawText(3, 2, y, 1, 8, 0, graphics);
        }
        if ((mask & 2) != 0) {
            Engine.drawText(4, Screen.width - 2, y, 1, 8, 2, graphics);
        }
    }

    public static final int getLevelKind(int level) {
        // level is 1-based, 1 to 21.
        return LEVEL_KINDS[level - 1];
    }

    /**
     * The online address with this session's token.
     */
    public static final String getOnlineLink() {
        return Resource.onlineAddress + sessionToken;
    }
}
