import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Assert;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.manipulation.Filter;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless device and drives it through Screen.keys
 * and the game loop. Each test runs in a class loader of its own, so that every start
 * is fresh, as on a phone.
 */
@RunWith(GameTest.FreshGame.class)
public abstract class GameTest {
    /**
     * Key bits as the game reads them from Screen.keys.
     */
    static final int UP = 8;
    static final int DOWN = 0x200;
    static final int FIRE = 0x40;
    static final int LEFT_SOFT_KEY = 0x2000;
    static final int RIGHT_SOFT_KEY = 0x4000;

    /**
     * Start the MIDlet with these descriptor properties ("Name: value") and wait for its first menu.
     */
    static void start(String... properties) throws Exception {
        File descriptor = File.createTempFile("pirates3", ".jad");
        descriptor.deleteOnExit();
        FileWriter writer = new FileWriter(descriptor);
        // MIDlet-1 names GMIDlet as the class to start. The lines after it reach getAppProperty.
        writer.write("MIDlet-1: PIRATES 3, , GMIDlet\nMIDlet-Version: 1.0.0\n");
        for (String property : properties) {
            writer.write(property + "\n");
        }
        writer.close();
        // The tests read and write the game's statics directly, so the MIDlet must load in this
        // test's own class loader. The screen is 320 by 240.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "320", "240",
            "--propertiesjad", descriptor.getPath(), "GMIDlet"});
        waitUntil(GameTest::settled);
    }

    /**
     * Start, choose the language and "Sound off", and wait in the main menu.
     */
    static void startInMainMenu(String... properties) throws Exception {
        start(properties);
        // The first FIRE takes the first language, and the second takes the sound menu's first
        // item.
        press(FIRE);
        press(FIRE);
        Assert.assertEquals(GameMenu.mainMenu, GameMenu.currentMenu);
    }

    /**
     * Move down to the item showing this text and select it.
     */
    static void choose(int textId) {
        // 30 presses is more than any menu here, so a missing text fails instead of going round
        // forever.
        for (int step = 0; selectedText() != textId; step++) {
            Assert.assertTrue("no item with text " + textId, step < 30);
            press(DOWN);
        }
        press(FIRE);
    }

    static int selectedText() {
        // A menu's entries start at menuFirstEntry. entryItem maps the selected entry to its item,
        // and itemText maps the item to its text id.
        return GameMenu.itemText[GameMenu.entryItem[GameMenu.menuFirstEntry[GameMenu.currentMenu] + GameMenu.selectedItem]];
    }

    /**
     * Quit and start the MIDlet again in the same emulator, which keeps the record store.
     */
    static void restart() throws Exception {
        Game.quitRequested = true;
        waitUntil(GameTest::ended);
        // a phone starts the MIDlet in a new VM: clear what the last run leaves in the statics it reads
        GMIDlet.instance = null;
        Game.quitRequested = false;
        Resource.currentLanguage = 127;
        // Common's instance field is private. Reflection reaches it so the MIDlet can start again
        // without a new emulator.
        Field common = Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        ((Common) common.get(null)).initMIDlet(true);
        waitUntil(GameTest::settled);
    }

    static boolean ended() {
        // The MIDlet has ended once the emulator holds another one or none.
        return MIDletBridge.getCurrentMIDlet() != GMIDlet.instance;
    }

    @After
    public void quit() {
        // This ends the game loop after each test.
        Game.quitRequested = true;
    }

    /**
     * Press keys once, between two frames, and wait until the game has acted on them.
     */
    static void press(int key) {
        // Waiting first makes sure the last key was used, so two presses never merge into one.
        waitUntil(GameTest::settled);
        synchronized (Screen.instance) {
            Screen.keys = key;
        }
        waitUntil(GameTest::settled);
    }

    /**
     * Nothing left to do for the keys, the menus or the state machine.
     */
    static boolean settled() {
        boolean menus = Game.state == 1 || Game.state == 5;
        // In the menus a key may start a transition, a pending action or a change of menu; the
        // menu is final only once all of them are done.
        return Screen.keys == 0 && Game.nextState == Game.state && Game.state != 13 && (!menus || GameMenu.transitionState == 0
            && GameMenu.pendingAction == -1 && (GameMenu.targetMenu == GameMenu.currentMenu || GameMenu.targetMenu == -1));
    }

    /**
     * Wait, checking between frames, until the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) {
        // Each wait allows 10 s. The condition is checked under Screen.instance's lock, but the
        // sleep is outside it so the game can run its frames.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            synchronized (Screen.instance) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Paint one frame as the screen does, off screen.
     */
    static Image paint() {
        Image image = Image.createImage(Screen.width, Screen.height);
        Screen.instance.paint(image.getGraphics());
        return image;
    }

    /**
     * Runs each test method in a new class loader, so its game starts with fresh statics.
     */
    public static final class FreshGame extends BlockJUnit4ClassRunner {
        public FreshGame(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected Statement methodBlock(final FrameworkMethod method) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    // Initializing now runs the isolated copy's static initializers, apart from
                    // those of other tests.
                    Class<?> isolated = Class.forName(getTestClass().getName(), true, newLoader());
                    BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(isolated);
                    runner.filter(Filter.matchMethodDescription(Description.createTestDescription(isolated, method.getName())));
                    Result result = new JUnitCore().run(runner);
                    if (!result.wasSuccessful()) {
                        // Only the first failure is rethrown.
                        throw result.getFailures().get(0).getException();
                    }
                }
            };
        }

        private static ClassLoader newLoader() throws Exception {
            String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
            URL[] urls = new URL[entries.length];
            for (int i = 0; i < entries.length; i++) {
                urls[i] = new File(entries[i]).toURI().toURL();
            }
            final ClassLoader shared = FreshGame.class.getClassLoader();
            // The parent sits above the application loader, so game and emulator classes are
            // loaded again from the class path instead of shared.
            return new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // JUnit stays shared, so that the isolated test's annotations and failures are understood
                    if (name.startsWith("org.junit.") || name.startsWith("junit.") || name.startsWith("org.hamcrest.")) {
                        return shared.loadClass(name);
                    }
                    return super.loadClass(name, resolve);
                }
            };
        }
    }
}
