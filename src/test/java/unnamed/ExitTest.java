/*
 * Moves down to the main menu's Exit row and fires it, then checks that the MIDlet was destroyed
 * and that the sound mode and a cookie set just before were written out, reading them back with
 * new Settings and CookieStore objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitSavesTheSettingsAndTheCookies() throws Exception {
        Phone.game();
        Screen.current().setSoundMode(1);
        ((WebClient) Phone.get(Phone.game(), "webClient")).cookieStore.put("player=7; Path=/");
        // From the first row, EXIT presses of DOWN reach the Exit row.
        for (int i = 0; i < Phone.EXIT; i++) {
            Phone.press(Phone.DOWN);
        }
        Screen.current().keyPressed(Phone.FIRE);
        assertNull(MIDletBridge.getMIDletContext(Phone.game()));
        assertEquals(1, new Settings().soundMode);
        CookieStore stored = new CookieStore();
        // Only name=value is kept; the Path attribute is not.
        stored.loadPersisted("MOBTRIS");
        assertEquals("player=7", stored.header());
    }
}
