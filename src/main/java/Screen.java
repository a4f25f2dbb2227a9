import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas. Collects the pressed keys as bits and
 * runs the game loop.
 */
public final class Screen extends Canvas implements Runnable {
    public static Screen instance;
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    // Pressed keys: 8 up, 0x200 down, 0x40 fire, 0x2000 left soft key,
    // 0x4000 right soft key; digit d is bit 1 << (d + 1)
    public static int keys;
    // Milliseconds per frame
    public static final int FRAME_TIME = 50;

    /**
     * Make the screen current and take its size.
     */
    public static final void setDisplay(Display display) {
        instance = new Screen();
        instance.setFullScreenMode(true);
        display.setCurrent(instance);
        width = instance.getWidth();
        height = instance.getHeight();
        centerX = width / 2;
        centerY = height / 2;
    }

    // Key events and frames hold the screen's lock, so no key is lost between them
    protected final synchronized void keyPressed(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            keys |= 1 << keyCode - '0' + 1;
        } else if (keyCode == -6) {
            keys |= 0x2000;
        } else if (keyCode == -7) {
            keys |= 0x4000;
        } else {
            int action = getGameAction(keyCode);
            if (action == UP) {
                keys |= 8;
            } else if (action == DOWN) {
                keys |= 0x200;
            } else if (action == FIRE) {
                keys |= 0x40;
            }
        }
    }

    protected final synchronized void paint(Graphics graphics) {
        TextRenderer.graphics = graphics;
        Game.paint(graphics);
    }

    /**
     * The game loop: update, repaint, until the player quits.
     */
    public final void run() {
        while (!Game.quitRequested) {
            synchronized (this) {
                Game.update();
            }
            repaint();
            serviceRepaints();
            GameMenu.yieldThread();
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
            }
        }
        GMIDlet.instance.destroyApp(true);
    }
}
