/*
 * Builds pages through WebClient.load from markup served by the local Portal, and checks the
 * items, sizes, colours and alignments that the tag handlers give them. It also checks how
 * CookieStore merges Set-Cookie values. The emulator starts first so that Screen.current() exists,
 * and each test gets a new client with the two tags registered to BlockTagHandler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserTest {
    private static Portal portal;
    private WebClient client;

    @BeforeClass
    public static void portal() throws Exception {
        Phone.game();
        portal = new Portal();
    }

    @Before
    public void client() {
        client = new WebClient();
        client.register("column-info-menu-item", BlockTagHandler.class);
        client.register("row-tetris-shapes", BlockTagHandler.class);
    }

    private AsyncImageLoader load(String markup) throws Exception {
        portal.pages.put("/t", markup);
        // The request goes through Portal as the proxy, which answers by path alone, so only /t
        // selects the page.
        return client.load("http://m.gameportal.example/t", "GET", null, null);
    }

    @Test
    public void theTagsGetTheirItemsAndAPercentageOfTheWidth() throws Exception {
        // The uppercase tag still finds its handler because load lowercases names; other has no
        // handler, becomes a Block, and its text becomes a TextItem.
        PageScreen page = load("<page><ROW-TETRIS-SHAPES/><column-info-menu-item src=\"/a.png\" tittle=\"T\"/>"
                + "<column-info-menu-item src=\"/a.png\" percentage=\"0.5\"/><other>x</other></page>").pageContext;
        int width = Screen.current().getWidth();
        assertEquals(width, page.getItem(0).width);
        assertEquals(5 * 5, page.getItem(0).height);
        MenuItem plain = (MenuItem) page.getItem(1);
        MenuItem styled = (MenuItem) page.getItem(2);
        assertEquals(width, plain.width);
        assertEquals(width / 2, styled.width);
        assertEquals("x", ((TextItem) page.getItem(3)).text);
    }

    @Test
    public void anElementReadsItsColoursAlignmentAndStyle() throws Exception {
        PageScreen page = load("<page bgcolor=\"NAVY\" style=\"color: #00ff00; text-align: center\">Hi"
                + "<b align=\"right\" text=\"Yellow\">There</b></page>").pageContext;
        // The named colour NAVY gives 0x000080, and the style attribute sets the colour and centre
        // alignment of the page's text.
        assertEquals(0x000080, page.backgroundColor);
        assertEquals(0x00ff00, page.getItem(0).foregroundColor);
        assertEquals(1, page.getItem(0).alignment);
        assertEquals(0xffff00, page.getItem(1).foregroundColor);
        // 1 and 8 are Graphics.HCENTER and Graphics.RIGHT: the b element keeps the inherited
        // centre bit, adds right, and takes its own text colour.
        assertEquals(1 | 8, page.getItem(1).alignment);
    }

    @Test
    public void theCookieStoreKeepsTheLastValueOfEachName() throws Exception {
        CookieStore cookies = new CookieStore();
        assertNull(cookies.header());
        // Attributes after the first semicolon are dropped, spaces around "=" are trimmed, the
        // later a replaces the earlier one, and a value with no "=" is ignored. The order of names
        // in the header is not fixed, hence the two accepted forms.
        cookies.put("a=1; Path=/; HttpOnly");
        cookies.put("b = 2");
        cookies.put("a=3");
        cookies.put("broken");
        String header = cookies.header();
        assertTrue(header.equals("a=3; b=2") || header.equals("b=2; a=3"));
    }
}
