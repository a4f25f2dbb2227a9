/*
 * Checks the start-up dialogs: the language menu and then the sound menu, neither left by
 * RIGHT_SOFT_KEY. It also checks that a restart asks only the sound, and that a Default-Sound
 * property presets the choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void firstStartAsksTheLanguageThenTheSoundAndALaterStartOnlyTheSound() throws Exception {
        start();
        assertEquals(GameMenu.languageMenu, GameMenu.currentMenu);
        press(RIGHT_SOFT_KEY);
        assertEquals(GameMenu.languageMenu, GameMenu.currentMenu);
        press(FIRE);
        assertEquals(GameMenu.soundMenu, GameMenu.currentMenu);
        press(RIGHT_SOFT_KEY);
        assertEquals(GameMenu.soundMenu, GameMenu.currentMenu);
        press(DOWN);
        // DOWN moves to sound on and LEFT_SOFT_KEY confirms it.
        press(LEFT_SOFT_KEY);
        assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
        assertTrue(Engine.soundEnabled);

        restart();
        assertEquals(0, Resource.currentLanguage);
        assertEquals(GameMenu.soundMenu, GameMenu.currentMenu);
    }

    @Test
    public void defaultSoundPropertyPresetsTheSoundChoice() throws Exception {
        start("Default-Sound: ON");
        // After the language is picked, the sound menu already has the sound on and menu sound 0
        // playing.
        press(FIRE);
        assertEquals(GameMenu.soundMenu, GameMenu.currentMenu);
        assertTrue(Engine.soundEnabled);
        assertEquals(0, SpriteDrawer.soundIndex);
    }
}
