/*
 * Drives the game's online-score screens against a shared Portal that serves canned pages by path,
 * records each request, and can delay its answers or add a cookie. Setup runs once. The game
 * starts with a cookie store holding player=9 kept under MOBTRIS, and every text passed to a
 * Message listener is collected. Before each test the pages and delay are restored and the game
 * returns to the menu, because some tests remove a page or raise the delay. Answers come
 * asynchronously, so tests poll with Phone.waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class PortalTest {
    private static final String PAGE = "<?xml version=\"1.0\"?><page bgcolor=\"black\" text=\"white\">Ranking"
            + "<row-tetris-shapes background-color=\"000000\"/>"
            + "<column-info-menu-item href=\"player.jsp?id=1\" tittle=\"1. Ann\" txt=\"900\" src=\"/img/a.png\" img-width=\"4\" img-height=\"4\"/>"
            + "<column-info-menu-item href=\"player.jsp?id=2\" tittle=\"2. Bob\" txt=\"500\" src=\"/img/a.png\" is-selected=\"1\"/>"
            + "<column-info-menu-item href=\"remote://games.example/more\" tittle=\"More\" src=\"/img/a.png\"/>"
            + "</page>";
    private static Portal portal;
    /**
     * Texts of all shown messages; tests search its toString for an address.
     */
    private static final Vector messages = new Vector();

    @BeforeClass
    public static void portal() throws Exception {
        portal = new Portal();
        Phone.game(new Phone.Step() {
            public void run() throws Exception {
                CookieStore kept = new CookieStore();
                kept.put("player=9");
                kept.store("MOBTRIS");
            }
        });
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
    }

    @Before
    public void atMenu() throws Exception {
        portal.pages.put(Portal.RANKING, PAGE);
        // Links to player.jsp answer with the same page titled Bob, so a test can tell it from the
        // ranking.
        portal.pages.put("/portal/mapp/player.jsp", PAGE.replace("Ranking", "Bob"));
        portal.delay = 0;
        Phone.game().returnToMenu();
        Phone.settle();
    }

    /**
     * Label of the command held in the current screen's field of that name, or null when none is
     * set.
     */
    private static String softKey(String name) throws Exception {
        Command command = (Command) Phone.get(Screen.current(), name);
        return command == null ? null : command.getLabel();
    }

    private static PageScreen showRanking() throws Exception {
        // Counting requests first makes the wait need a new request, not a page left by an earlier
        // test.
        final int before = portal.requests.size();
        Phone.choose(Phone.ONLINE_SCORE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return portal.requests.size() > before && Phone.shown() instanceof PageScreen;
            }
        });
        Phone.settle();
        return (PageScreen) Phone.shown();
    }

    private static void waitFor(final String text, final Vector lines) throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return lines.toString().indexOf(text) >= 0;
            }
        });
    }

    @Test
    public void onlineScoreSendsTheScoreAndShowsTheRankingPage() throws Exception {
        PageScreen page = showRanking();
        assertTrue(portal.requests.firstElement().toString().startsWith("http://m.gameportal.example/portal/mapp/index.jsp?app_id=1&version=1.0.0&score="
                + Phone.game().score + "&lang=EN&fb=1"));
        assertEquals("Ranking", ((TextItem) page.getItem(0)).text);
        assertTrue(page.getItem(1) instanceof Spacer);
        // Items 2 and 3 are the first two links; item 3 gets focus because its link carries
        // is-selected.
        assertSame(page.getItem(3), Phone.focused());
        // Item 2's image may arrive after the page shows, but item 3's, whose size is not given,
        // is expected to be loaded already.
        final ImageCallback later = (ImageCallback) Phone.get(page.getItem(2), "imageCallback");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return later.image != null;
            }
        });
        assertNotNull(((ImageCallback) Phone.get(page.getItem(3), "imageCallback")).image);
        assertEquals("Menu", softKey("leftCommand"));
        assertEquals("Ranking", softKey("rightCommand"));
        // Menu goes back to the six-item start grid, which has no left command.
        Phone.press(Screen.leftSoftKey);
        assertEquals(6, Phone.grid().getItemCount());
        assertNull(softKey("leftCommand"));
    }

    @Test
    public void aLinkLoadsItsPageAndCancelDropsTheAnswer() throws Exception {
        PageScreen ranking = showRanking();
        portal.delay = 1500;
        // With the 1.5 s delay, firing the focused Bob link leaves time to see Cancel and press it
        // before the answer comes.
        Phone.press(Phone.FIRE);
        assertEquals("Cancel", softKey("rightCommand"));
        waitFor("http://m.gameportal.example/portal/mapp/player.jsp?id=2", portal.requests);
        Phone.press(Screen.rightSoftKey);
        assertEquals("Menu", softKey("leftCommand"));
        portal.delay = 0;
        // the page comes 1.5 s after its request, and slides in at once
        Thread.sleep(2500);
        // The late answer was dropped, and firing again then loads the Bob page normally.
        assertSame(ranking, Phone.shown());
        Phone.press(Phone.FIRE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.shown() instanceof PageScreen && ((TextItem) Phone.shown().getItem(0)).text.equals("Bob");
            }
        });
    }

    @Test
    public void theCookiesOfAnEarlierRunAndOfAnAnswerGoWithTheNextRequests() throws Exception {
        // The portal adds player=42 to its answer, while the first request still carries the
        // player=9 stored by the earlier run.
        portal.setCookie = "player=42; Path=/";
        final PageScreen first = showRanking();
        assertTrue(portal.requests.firstElement().toString().endsWith(" cookie=player=9"));
        portal.setCookie = null;
        // The right soft key reloads the ranking, and that request must carry the cookie from the
        // answer.
        Phone.press(Screen.rightSoftKey);
        waitFor("fb=1 cookie=player=42", portal.requests);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.shown() != first && Phone.shown() instanceof PageScreen;
            }
        });
    }

    @Test
    public void mobileSocialAndRemoteLinksGoToThePlatform() throws Exception {
        Phone.choose(Phone.MOBILE_SOCIAL);
        waitFor("http://games.gameportal.example", messages);
        showRanking();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitFor("http://games.example/more", messages);
    }

    @Test
    public void aPageThatFailsLeavesTheScreenAsItWas() throws Exception {
        // Without the ranking page the request fails; the wait, pause and settle let the failure
        // be handled before the screen is checked.
        portal.pages.remove(Portal.RANKING);
        Form menu = Phone.shown();
        final int before = portal.requests.size();
        Phone.choose(Phone.ONLINE_SCORE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return portal.requests.size() > before;
            }
        });
        Thread.sleep(500);
        Phone.settle();
        assertSame(menu, Phone.shown());
        assertFalse(((Boolean) Phone.get(Screen.current(), "busy")).booleanValue());
    }
}
