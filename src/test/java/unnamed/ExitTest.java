package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitSavesTheSettingsAndTheCookies() throws Exception {
        Screen.current();
        Phone.game();
        Screen.current().setSoundMode(1);
        ((WebClient) Phone.get(Phone.game(), "webClient")).cookieStore.put("player=7; Path=/");
        Phone.choose(Phone.EXIT);
        assertEquals(1, new Settings().soundMode);
        CookieStore stored = new CookieStore();
        stored.loadPersisted("MOBTRIS");
        assertEquals("player=7", stored.header());
    }
}
