/*
 * Drives the main menu with key presses in the emulator: the settings grid's focus and its audio
 * box, the help text's scrolling and its Back item, and the star key's cycle of sound modes. Each
 * test first returns to the menu and lets the display settle, so it starts from the same screen
 * whatever the previous test left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import eu.weldaria.tetris.Game;

public class MenuTest {
    @Before
    public void atMenu() throws Exception {
        Phone.game().returnToMenu();
        Phone.settle();
    }

    private static Form settingsGrid() throws Exception {
        // The menu's grid is the second item of the shown form.
        return (Form) Phone.shown().getItem(1);
    }

    @Test
    public void settingsOpenOnTheCurrentLevelAndTheAudioBoxSwitchesSound() throws Exception {
        Phone.choose(Phone.SETTINGS);
        // Focus starts on the level entry of the current difficulty, three items into the grid.
        assertSame(settingsGrid().getItem(3 + ((Integer) Phone.get(Phone.game(), "difficulty")).intValue()), Phone.focused());
        // UP is pressed until a ChoiceItem has focus, and the first one reached is the audio box
        // in the grid's first item.
        while (!(Phone.focused() instanceof ChoiceItem)) {
            Phone.press(Phone.UP);
        }
        ChoiceItem audio = (ChoiceItem) ((Form) settingsGrid().getItem(0)).getItem(1);
        assertSame(audio, Phone.focused());
        assertTrue(audio.checked);
        // FIRE switches both Game.soundEnabled and the box's checked state.
        Phone.press(Phone.FIRE);
        assertFalse(Game.soundEnabled);
        assertFalse(((ChoiceItem) ((Form) settingsGrid().getItem(0)).getItem(1)).checked);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(Game.soundEnabled);
        assertTrue(((ChoiceItem) ((Form) settingsGrid().getItem(0)).getItem(1)).checked);
    }

    @Test
    public void helpScrollsBetweenTheBannersAndBackReturns() throws Exception {
        Phone.choose(Phone.HELP);
        ScrollPane pane = (ScrollPane) Phone.shown().getItem(1);
        Item text = pane.getItem(0);
        Item back = Phone.focused();
        // The help text is taller than its pane, so DOWN scrolls it by moving its y below 0.
        assertTrue(text.height > pane.height);
        Phone.press(Phone.DOWN);
        assertTrue(text.y < 0);
        for (int i = 0; i < 100; i++) {
            Phone.press(Phone.DOWN);
        }
        // After many DOWN presses, scrolling stops where the bottom of the Back item, placed
        // relative to the text, meets the bottom of the pane.
        assertEquals(pane.height, text.y + back.y + back.height);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.shown().getItem(1) instanceof Form);
        // Back returns to the main menu grid, which has at least six rows.
        assertTrue(Phone.grid().getItemCount() >= 6);
    }

    @Test
    public void starCyclesTheSoundMode() throws Exception {
        Screen.current().setSoundMode(0);
        // Key 42 is the star key in MIDP; from mode 0 it goes to 2, then 1, then 0, and round to 2
        // again.
        int[] modes = {2, 1, 0, 2};
        for (int i = 0; i < modes.length; i++) {
            Phone.press(42);
            assertEquals(modes[i], Screen.current().getSoundMode());
        }
    }
}
