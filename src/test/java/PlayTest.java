/*
 * Plays levels by key presses in each game mode and checks the scores, times, medals and unlocks
 * the engine keeps. Further tests cover pause and the records restored on the next start. Going by
 * the asserts here, Game.state is 6 in play, 7 on the result panel, 5 in pause and 1 in the menus.
 * play, goOn and leaveGame chain a level's end, the result panel and the exit through the pause
 * menu. Engine fields set before a start stand in for progress from earlier runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTest {
    /**
     * Collect the level's items, the clock having run this much longer before the last one.
     */
    static void play(int extraTime) {
        assertEquals(6, Game.state);
        // FIRE is pressed until exactly one item is left, so extraTime is added before the clock
        // is read for the result.
        while (Level.itemsCollected < Level.itemsTotal - 1) {
            press(FIRE);
        }
        synchronized (Screen.instance) {
            // The change is made under the same lock the other tests use, and is counted in the
            // time the level ends with.
            Level.elapsedTime += extraTime;
        }
        press(FIRE);
        assertEquals(7, Game.state);
    }

    /**
     * Wait for the result panel's hint, then go on.
     */
    static void goOn() {
        // Presses made before endTimer passes 64 are ignored, as the check at 255 shows.
        waitUntil(() -> Level.endTimer > 64);
        press(FIRE);
    }

    static void leaveGame() {
        press(RIGHT_SOFT_KEY);
        // 123 is Leave game in the pause menu and 29 the Yes that confirms it.
        choose(123); // Leave game
        choose(29); // Yes, leave
        assertEquals(1, Game.state);
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
    }

    @Test
    public void newCareerPlaysLevelAfterLevelThroughTheResultPanel() throws Exception {
        start();
        // On a first start, FIRE picks the language; DOWN then FIRE picks sound on; FIRE then
        // chooses Career, the first main item.
        press(FIRE);
        press(DOWN);
        press(FIRE); // Sound on
        press(FIRE); // Career, with none started: level 1
        assertEquals(0, Game.mode);
        assertEquals(1, Game.level);
        // In play, soundIndex is 1, where the menus use 0.
        assertEquals(1, SpriteDrawer.soundIndex);
        play(0);
        // The result panel already shows the next level, while the records at index 0 hold level
        // 1's time and points; the total equals the only points scored so far.
        assertEquals(2, Game.level);
        assertEquals(Level.elapsedTime, Engine.careerTimes[0]);
        assertEquals(Level.points, Engine.careerPoints[0]);
        assertEquals(Level.points, Engine.careerTotalScore);
        assertEquals(2, Engine.careerLevel);
        paint();
        press(FIRE); // before the hint shows, keys wait
        assertEquals(7, Game.state);
        goOn();
        assertEquals(6, Game.state);
        assertEquals(2, Game.level);
    }

    @Test
    public void theCareersLastLevelUnlocksTimeTrialAndChallengeAndReturnsToTheMainMenu() throws Exception {
        Engine.careerStarted = true;
        // A careerLevel of 21 leaves only the last level to play, so Continue selects index 20.
        Engine.careerLevel = 21;
        startInMainMenu();
        press(DOWN);
        press(DOWN);
        assertEquals(6, GameMenu.selectedItem); // challenge and time trial hidden
        choose(7); // Career
        press(FIRE); // Continue: at the last level open
        assertEquals(20, GameMenu.selectedItem);
        press(FIRE);
        assertEquals(21, Game.level);
        play(0);
        assertTrue(Engine.timeTrialUnlocked);
        assertTrue(Engine.challengeUnlocked);
        goOn();
        // After the last level, going on leads to the main menu, not a next level.
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        press(DOWN);
        press(DOWN);
        // Now that both modes are unlocked, the second DOWN stops at index 3 instead of 6.
        assertEquals(3, GameMenu.selectedItem);
    }

    @Test
    public void careerContinueOpensTheLevelsReachedAndNewGameResetsTheCareer() throws Exception {
        Engine.careerStarted = true;
        Engine.careerLevel = 3;
        // Level 1's records are preset so the reset made by New game can be seen.
        Engine.careerTimes[0] = 5000;
        Engine.careerFirstMedal[0] = true;
        startInMainMenu();
        choose(7); // Career
        assertEquals(GameMenu.careerMenu, GameMenu.currentMenu);
        press(FIRE); // Continue
        assertEquals(GameMenu.levelMenu, GameMenu.currentMenu);
        // Continue selects the level reached: careerLevel 3 gives index 2.
        assertEquals(2, GameMenu.selectedItem);
        paint();
        press(DOWN);
        // Text 62 is what the closed item below shows.
        assertEquals(62, selectedText()); // levels 4 to 21 stay closed
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals(2, Game.level);
        assertEquals(6, Game.state);
        leaveGame();
        choose(7);
        // New game asks to confirm; Yes starts level 1 at once and clears the career records.
        choose(21); // New game
        choose(28); // Yes
        assertEquals(6, Game.state);
        assertEquals(1, Game.level);
        assertFalse(Engine.careerStarted);
        // The rebuilt menus still have one language item and two sound items.
        assertEquals(1, GameMenu.menuItemCount[GameMenu.languageMenu]); // the rebuilt menus keep the language and sound items
        assertEquals(2, GameMenu.menuItemCount[GameMenu.soundMenu]);
        assertEquals(0, Engine.careerTimes[0]);
        assertFalse(Engine.careerFirstMedal[0]);
    }

    @Test
    public void levelRecordsKeepTheBestAndMedalsOnceWonStayWon() throws Exception {
        Engine.careerStarted = true;
        Engine.careerLevel = 1;
        startInMainMenu();
        // Three runs of level 1: slow, fast, then slow again.
        int[] extraTimes = {40000, 0, 40000};
        int[] bestTimes = new int[3];
        for (int run = 0; run < 3; run++) {
            choose(7); // Career
            press(FIRE); // Continue
            choose(41); // Level 1
            play(extraTimes[run]);
            bestTimes[run] = Engine.careerTimes[0];
            // The points stored are the current run's for runs 0 and 1; the slow run 2 leaves run
            // 1's points in place.
            assertEquals(run < 2, Engine.careerPoints[0] == Level.points);
            assertTrue(Engine.careerFirstMedal[0]);
            // The fourth medal is first won on the fast run and kept through the slow one.
            assertEquals(run > 0, Engine.careerFourthMedal[0]);
            goOn();
            leaveGame();
        }
        // Only the fast run lowers the best time; the slow third run keeps it.
        assertTrue(bestTimes[1] < bestTimes[0]);
        assertEquals(bestTimes[1], bestTimes[2]);
        assertEquals(Engine.careerPoints[0], Engine.careerHighScore);
    }

    @Test
    public void arcadeAddsEachLevelsPointsContinuesWhereItStoppedAndResetsAnew() throws Exception {
        startInMainMenu();
        // With no arcade run yet, FIRE in this menu starts a new game in mode 3.
        choose(8); // Arcade, no run yet
        press(FIRE); // New game
        assertEquals(3, Game.mode);
        play(0);
        int firstPoints = Level.points;
        goOn();
        play(0);
        // The arcade score is the sum of both levels' points, and arcadeLevel points to level 3
        // next.
        assertEquals(firstPoints + Level.points, Engine.arcadeScore);
        assertEquals(Engine.arcadeScore, Engine.arcadeHighScore);
        assertEquals(3, Engine.arcadeLevel);
        goOn();
        leaveGame();
        choose(8);
        assertEquals(GameMenu.arcadeMenu, GameMenu.currentMenu);
        paint();
        // Continue resumes at the level the run stopped at.
        press(FIRE); // Continue
        assertEquals(3, Game.level);
        leaveGame();
        int highScore = Engine.arcadeHighScore;
        choose(8);
        choose(21); // New game
        choose(28); // Yes
        assertEquals(6, Game.state);
        assertEquals(1, Game.level);
        // New game zeroes the running score but keeps the high score.
        assertEquals(0, Engine.arcadeScore);
        assertEquals(1, GameMenu.menuItemCount[GameMenu.languageMenu]);
        assertEquals(highScore, Engine.arcadeHighScore);
    }

    @Test
    public void timeTrialAndChallengeKeepTheirBestAndTotals() throws Exception {
        Engine.timeTrialUnlocked = true;
        Engine.challengeUnlocked = true;
        startInMainMenu();
        choose(9); // Time trial
        // DOWN then FIRE picks track 2, so its time is stored at index 1.
        press(DOWN);
        press(FIRE); // Track 2
        assertEquals(2, Game.mode);
        play(0);
        assertEquals(2, Game.level); // the result panel names the track played
        assertEquals(Level.elapsedTime, Engine.timeTrialTimes[1]);
        // With only one track played, the total time equals that track's time.
        assertEquals(Level.elapsedTime, Engine.timeTrialTotalTime);
        paint();
        goOn();
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        choose(10); // Challenge
        press(FIRE); // Challenge 1
        // The first challenge is mode 4; its score goes to index 0 and also becomes the high
        // score.
        assertEquals(4, Game.mode);
        play(0);
        assertEquals(ChallengeMode.score, Engine.challengeScores[0]);
        assertEquals(ChallengeMode.score, Engine.challengeHighScore);
        paint();
    }

    @Test
    public void pauseStopsTheClockUntilResumeAndLeaveReturnsToTheMainMenu() throws Exception {
        startInMainMenu();
        press(FIRE); // Career: level 1
        press(RIGHT_SOFT_KEY);
        // RIGHT_SOFT_KEY during play opens the pause menu, in state 5.
        assertEquals(5, Game.state);
        assertEquals(GameMenu.pauseMenu, GameMenu.currentMenu);
        int clock = Level.elapsedTime;
        paint();
        choose(5); // Sound off: select turns it on
        assertTrue(Engine.soundEnabled);
        // The sleep gives the clock time to move if it were running; it must not.
        Thread.sleep(200);
        assertEquals(clock, Level.elapsedTime);
        choose(121); // Resume
        assertEquals(6, Game.state);
        // Resume starts the in-game sound 1, and leaving the game goes back to menu sound 0.
        assertEquals(1, SpriteDrawer.soundIndex);
        waitUntil(() -> Level.elapsedTime > clock);
        leaveGame();
        assertEquals(0, SpriteDrawer.soundIndex);
    }

    @Test
    public void theNextStartRestoresTheRecordsAndTheLanguage() throws Exception {
        startInMainMenu();
        press(FIRE);
        play(0);
        int time = Engine.careerTimes[0];
        // what a new VM would not hold
        Engine.careerStarted = false;
        Engine.careerLevel = 0;
        Engine.careerTimes[0] = 0;
        // restart reloads the stored state, bringing back the cleared career fields and language
        // 0.
        restart();
        assertEquals(0, Resource.currentLanguage);
        assertTrue(Engine.careerStarted);
        assertEquals(2, Engine.careerLevel);
        assertEquals(time, Engine.careerTimes[0]);
    }
}
