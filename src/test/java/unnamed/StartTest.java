/*
 * Starts the game and checks that the splash screen comes first for at least 1.5 s, then the start
 * menu becomes current with its six items and the first one focused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenStartMenu() throws Exception {
        long start = System.currentTimeMillis();
        Phone.game();
        assertTrue(Phone.first instanceof SplashScreen);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertSame(Screen.current(), Phone.current());
        assertEquals(6, Phone.grid().getItemCount());
        assertSame(Phone.grid().getItem(0), Phone.focused());
    }
}
