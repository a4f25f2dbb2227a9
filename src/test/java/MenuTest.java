/*
 * Drives the menus by key presses and checks GameMenu's static state after each step. The tests
 * cover moving the selection with wrap-around past hidden items, opening text panels and submenus
 * and going back, toggling the sound, scrolling the wrapped Help text, opening each record,
 * quitting, and painting the stats panels. Each test starts from the main menu through GameTest's
 * helpers. choose takes the same item text number that selectedText reports.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends GameTest {
    @Test
    public void selectOpensTheItemsMenuAndBackReturnsThroughAnAnimatedPanel() throws Exception {
        startInMainMenu();
        press(DOWN);
        assertEquals(1, GameMenu.selectedItem);
        press(UP);
        assertEquals(0, GameMenu.selectedItem);
        press(UP);
        // UP from index 0 wraps to the last item, Quit.
        assertEquals(16, selectedText()); // wrapped round to Quit
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // From Quit, DOWN wraps to 0, then goes to 1, then skips indexes 2 to 5 as hidden.
        assertEquals(6, GameMenu.selectedItem); // past the hidden items
        // The next UP presses go 6 to 1, then 0, then Quit, then Help just above it.
        press(UP);
        assertEquals(1, GameMenu.selectedItem);
        press(UP);
        press(UP);
        press(UP);
        synchronized (Screen.instance) {
            // The key is set directly, not through press, so the test can follow the animated
            // panel: transitionState passes 2, then 1, before the menu settles.
            Screen.keys = FIRE; // Help: a text panel, another menu type
        }
        waitUntil(() -> GameMenu.transitionState == 2);
        waitUntil(() -> GameMenu.transitionState == 1);
        waitUntil(GameTest::settled);
        assertEquals(GameMenu.helpMenu, GameMenu.currentMenu);
        press(RIGHT_SOFT_KEY);
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        // Quit opens a confirmation where LEFT_SOFT_KEY goes back.
        choose(16); // Quit
        assertEquals(GameMenu.quitMenu, GameMenu.currentMenu);
        press(LEFT_SOFT_KEY); // Back
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
    }

    @Test
    public void soundItemTurnsTheMenuMusicOnAndOff() throws Exception {
        startInMainMenu();
        // Item text 5 is shown while the sound is off; selecting it turns the sound on, swaps the
        // text to 6 and starts sound 0.
        choose(5); // Sound off: select turns it on
        assertTrue(Engine.soundEnabled);
        assertEquals(0, SpriteDrawer.soundIndex);
        assertEquals(6, selectedText());
        synchronized (Screen.instance) {
            // Slot 2 is given sound 0's data so it can be played and then stopped; playing another
            // sound must close that stopped player.
            GMIDlet.soundData[2] = GMIDlet.soundData[0]; // a sound that plays once
            GMIDlet.playSound(2);
            Player finished = GMIDlet.currentPlayer;
            finished.stop(); // the state a phone leaves a sound in once it has played to its end
            GMIDlet.playSound(0);
            assertEquals(Player.CLOSED, finished.getState());
        }
        press(FIRE);
        assertFalse(Engine.soundEnabled);
        // A soundIndex of -1 means nothing is playing.
        assertEquals(-1, SpriteDrawer.soundIndex);
        assertEquals(5, selectedText());
    }

    @Test
    public void helpAndAboutShowTheirTextsWrappedAndScrolling() throws Exception {
        startInMainMenu();
        choose(15); // Help
        assertEquals(GameMenu.helpMenu, GameMenu.currentMenu);
        // The Help text has more lines than textAreaLines can show, so DOWN and UP scroll it one
        // line at a time.
        assertTrue(TextBox.lines.length > GameMenu.textAreaLines);
        assertTrue(TextBox.lines[0].startsWith("Up and down"));
        paint();
        press(DOWN);
        press(DOWN);
        assertEquals(2, TextBox.firstLine);
        press(UP);
        assertEquals(1, TextBox.firstLine);
        press(RIGHT_SOFT_KEY);
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        choose(14); // About
        assertEquals(GameMenu.aboutMenu, GameMenu.currentMenu);
        assertEquals("PIRATES 3", TextBox.lines[0]);
        assertEquals(0, TextBox.firstLine);
        paint();
    }

    @Test
    public void eachOfTheSevenRecordsOpensItsText() throws Exception {
        startInMainMenu();
        choose(12); // Records
        paint();
        // Back leaves the records menu's selection on the first record, so pressing DOWN record
        // times reaches the record-th one, whose text starts "Day record+1:".
        for (int record = 0; record < 7; record++) {
            assertEquals(GameMenu.recordsMenu, GameMenu.currentMenu);
            for (int step = 0; step < record; step++) {
                press(DOWN);
            }
            press(FIRE);
            assertEquals(GameMenu.recordDetailMenu, GameMenu.currentMenu);
            assertTrue(TextBox.lines[0].startsWith("Day " + (record + 1) + ":"));
            press(RIGHT_SOFT_KEY);
        }
    }

    @Test
    public void quitAsksThenEndsTheMidlet() throws Exception {
        startInMainMenu();
        choose(16); // Quit
        // In the quit dialog, FIRE on the first item goes back; DOWN then FIRE chooses Yes.
        press(FIRE); // Back
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        choose(16);
        press(DOWN);
        synchronized (Screen.instance) {
            Screen.keys = FIRE; // Yes, quit
        }
        waitUntil(GameTest::ended);
        assertTrue(Game.quitRequested);
    }

    @Test
    public void statsPanelsDrawTheRecords() throws Exception {
        // These values are set before the start so the menus are built with a career in progress
        // and both extra modes shown.
        Engine.careerStarted = true;
        Engine.careerLevel = 2;
        Engine.timeTrialUnlocked = true;
        Engine.challengeUnlocked = true;
        startInMainMenu();
        choose(7); // Career
        assertEquals(GameMenu.careerMenu, GameMenu.currentMenu);
        paint();
        press(FIRE); // Continue: the level list
        assertEquals(GameMenu.levelMenu, GameMenu.currentMenu);
        paint();
        // Two backs go from the level list to the career menu and then to the main menu.
        press(RIGHT_SOFT_KEY);
        press(RIGHT_SOFT_KEY);
        int[] menus = {GameMenu.arcadeNewMenu, GameMenu.challengeMenu, GameMenu.timeTrialMenu};
        // These are the text numbers of Arcade, Challenge and Time trial, paired by position with
        // the menus they open.
        int[] items = {8, 10, 9};
        for (int i = 0; i < menus.length; i++) {
            choose(items[i]);
            assertEquals(menus[i], GameMenu.currentMenu);
            paint();
            press(RIGHT_SOFT_KEY);
        }
    }
}
