import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the game's real stage (sailing, fighting, the level art), which is not in
 * this source; see README.md. While playing, the clock runs, fire collects one of the
 * level's items, the right soft key opens the pause menu, and collecting the last item
 * ends the level. It fills the level's result by one plain rule each.
 */
public final class Stage {
    // A level is in progress, paused or not
    public static boolean running;
    public static boolean introDone;

    public static final void start() {
        Level.reset();
        Level.itemsTotal = 2 + Game.level % 4;
        for (int medal = 0; medal < 4; medal++) {
            Level.medalEligible[medal] = true;
        }
        running = true;
    }

    public static final void update() {
        Level.tick++;
        Level.elapsedTime += Screen.FRAME_TIME;
        if ((Screen.keys & 0x40) != 0) {
            Level.itemsCollected++;
        }
        if ((Screen.keys & 0x4000) != 0) {
            Game.nextState = 5;
            GameMenu.openMenu(GameMenu.pauseMenu);
        }
        Screen.keys = 0;
        if (Level.itemsCollected == Level.itemsTotal) {
            Level.progress = Level.itemsCollected;
            Level.progressMax = Level.itemsTotal;
            // 1000 an item, less 10 a second
            Level.score = Math.max(0, Level.itemsCollected * 1000 - Level.elapsedTime / 100);
            Level.points = Level.score / 10;
            ChallengeMode.score = Level.score;
            // the medals go at one minute, 30, 15 and 7.5 seconds
            for (int medal = 0; medal < 4; medal++) {
                Level.medalLost[medal] = Level.elapsedTime > 60000 >> medal;
            }
            Game.finishLevel();
        }
    }

    /**
     * The level's name, the items collected and the clock.
     */
    public static final void paint(Graphics graphics) {
        int title = Game.mode == 2 ? 29 : Game.mode == 4 ? 36 : 40;
        Engine.drawText(title + Game.level, Screen.centerX, Screen.height / 4, 1, 8, 1, graphics);
        Engine.clearNumberBuffer();
        Engine.appendNumber(Level.itemsCollected);
        Engine.appendChar('/');
        Engine.appendNumber(Level.itemsTotal);
        Engine.appendChar(' ');
        Engine.appendNumber(Level.elapsedTime / 1000);
        Engine.appendChar('s');
        Engine.drawNumberBuffer(Screen.centerX, Screen.centerY, 3, 5, 1, graphics);
        Engine.drawText(0, Screen.centerX, Screen.height * 3 / 4, 0, 8, 1, graphics);
    }
}
