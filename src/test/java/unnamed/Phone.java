/*
 * Boots the game MIDlet once per JVM in MicroEmulator's headless emulator, using the built JAD and
 * in-memory record stores, and then drives it like a player. Key codes are fed to
 * Screen.current(), and settle waits for the display's serial queue to drain after each press.
 * Menu rows are reached by moving the focus from the top with UP and DOWN, and private fields are
 * read by reflection through get. The other helpers need game() to have run, and most of them call
 * it themselves.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import eu.weldaria.tetris.Game;

/**
 * Starts the MIDlet from its JAD in MicroEmulator, headless, once for the test JVM, and works it
 * the way a player does: keys on the Screen, the menus' items by their place.
 */
final class Phone {
    /**
     * Negative key codes the tests send for the arrows and FIRE.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * Row of each entry in the main menu; the pause menu shows them one row lower, below Continue.
     */
    static final int NEW_GAME = 0, ONLINE_SCORE = 1, SETTINGS = 2, HELP = 3, MOBILE_SOCIAL = 4, EXIT = 5;
    static Displayable first;
    private static Game game;

    interface Condition {
        boolean holds() throws Exception;
    }

    interface Step {
        void run() throws Exception;
    }

    static Game game() throws Exception {
        return game(null);
    }

    /**
     * Starts the MIDlet the way MicroEmulator's Headless does, record stores in memory; an earlier
     * run's step fills them before the MIDlet starts.
     */
    static synchronized Game game(Step earlierRun) throws Exception {
        if (game == null) {
            // Headless is used only for its emulator field, read by reflection.
            Common emulator = (Common) get(new Headless(), "emulator");
            emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader", "system", "eu.weldaria.tetris.Game",
                    "--propertiesjad", new File("target/tetris.jad").getAbsolutePath()})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // The hook runs before initMIDlet, so anything it writes to the record stores is what
            // the MIDlet finds at start.
            if (earlierRun != null) {
                earlierRun.run();
            }
            emulator.initMIDlet(true);
            game = (Game) MIDletBridge.getCurrentMIDlet();
            first = Display.getDisplay(game).getCurrent();
            // The MIDlet is ready once Game.initState is 1 and Screen has a current form.
            waitFor(new Condition() {
                public boolean holds() {
                    return Game.initState == 1 && Screen.current().getCurrent() != null;
                }
            });
            settle();
        }
        return game;
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds, then fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static Displayable current() throws Exception {
        return Display.getDisplay(game()).getCurrent();
    }

    static Form shown() throws Exception {
        game();
        return (Form) Screen.current().getCurrent();
    }

    static void press(int keyCode) throws Exception {
        game();
        Screen.current().keyPressed(keyCode);
        settle();
    }

    /**
     * Waits until the display has handled what is queued, such as showing and hiding.
     */
    static void settle() throws Exception {
        final boolean[] done = new boolean[1];
        // callSerially runs after the events queued before it, so a set flag shows the display has
        // caught up.
        Display.getDisplay(game()).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /**
     * Focuses the menu row of that place with the arrows, from the first row, and presses FIRE;
     * row -1 is the pause menu's Continue.
     */
    static void choose(int row) throws Exception {
        // UP is pressed until the first row of the grid holds focus.
        while (focused() != grid().getItem(0)) {
            press(UP);
        }
        // the pause menu has Continue above New Game
        for (int i = 6 - grid().getItemCount(); i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    static Form grid() throws Exception {
        return (Form) shown().getItem(1);
    }

    static Item focused() throws Exception {
        return (Item) get(Screen.current(), "focused");
    }

    /**
     * Reads a field declared on the object's own class, private or not; getDeclaredField does not
     * find inherited fields.
     */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
