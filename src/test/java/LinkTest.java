/*
 * Checks the two link items of the main menu. When its property is given, each item opens an info
 * panel whose select hands a URL to the platform and ends the MIDlet; without the properties, both
 * items stay hidden. The URL is caught by a MicroEmulator Message listener that fills the shared
 * messages list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinkTest extends GameTest {
    // What reaches MicroEmulator's platformRequest, which reports each URL as a message
    static final List<String> messages = new Vector<String>();

    /**
     * The listener is added before the key is set, so the message from the platform request cannot
     * arrive unheard; the key is written under Screen.instance's lock, as every test here does.
     */
    static void selectAndWaitForTheEnd() {
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        synchronized (Screen.instance) {
            Screen.keys = FIRE;
        }
        // Both conditions are awaited so that messages.get(0) below has something to read.
        waitUntil(() -> ended() && !messages.isEmpty());
    }

    @Test
    public void shareOpensTheShareUrlAndEndsTheMidlet() throws Exception {
        startInMainMenu("Share-URL: http://127.0.0.1:8000/share");
        choose(17); // Tell a friend
        assertEquals(GameMenu.shareMenu, GameMenu.currentMenu);
        assertTrue(TextBox.lines[0].startsWith("Tell your friends"));
        // Back returns to the main menu without opening anything; the second choose(17) then
        // reaches the panel again.
        press(RIGHT_SOFT_KEY);
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        choose(17);
        selectAndWaitForTheEnd();
        // Matching only the end, with a leading space, requires the URL to be the text's last
        // word.
        assertTrue(messages.get(0).endsWith(" http://127.0.0.1:8000/share"));
    }

    @Test
    public void onlineOpensTheLinkWithTheSessionsToken() throws Exception {
        startInMainMenu("Online-Address: http://127.0.0.1:8000/online?token=");
        String token = Game.sessionToken;
        // The token is 32 lowercase hex characters and goes straight after "token=" in the URL
        // asserted below.
        assertTrue(token.matches("[0-9a-f]{32}"));
        choose(310); // Online
        assertEquals(GameMenu.onlineMenu, GameMenu.currentMenu);
        assertTrue(TextBox.lines[0].startsWith("See the scores online"));
        selectAndWaitForTheEnd();
        assertTrue(messages.get(0).endsWith(" http://127.0.0.1:8000/online?token=" + token));
    }

    @Test
    public void shareAndOnlineStayHiddenWithoutTheirProperties() throws Exception {
        startInMainMenu();
        // A menu's entries are counted from menuFirstEntry; itemHidden holds 1 for each hidden
        // item.
        int first = GameMenu.menuFirstEntry[GameMenu.mainMenu];
        assertEquals(1, GameMenu.itemHidden[GameMenu.entryItem[first + 5]]); // Online
        assertEquals(1, GameMenu.itemHidden[GameMenu.entryItem[first + 9]]); // Tell a friend
    }
}
