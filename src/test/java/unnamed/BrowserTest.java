package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserTest {
    private static Portal portal;
    private WebClient client;
    private final Vector heard = new Vector();

    @BeforeClass
    public static void portal() throws Exception {
        Phone.game();
        portal = new Portal();
    }

    @Before
    public void client() {
        portal.delay = 0;
        client = new WebClient();
        client.register("column-info-menu-item", BlockTagHandler.class);
        client.register("row-tetris-shapes", BlockTagHandler.class);
        client.listener = new CommandHost() {
            public void onLoaded(String url, String method, Hashtable headers, AsyncImageLoader page) {
                heard.addElement("loaded " + url);
            }

            public void onError(String url, Throwable error) {
                heard.addElement(error);
            }
        };
    }

    private AsyncImageLoader load(String markup) throws Exception {
        portal.pages.put("/t", markup);
        return client.load("http://m.gameportal.example/t", "GET", null, null);
    }

    private static ImageCallback image(Item item) throws Exception {
        return (ImageCallback) Phone.get(item, "imageCallback");
    }

    @Test
    public void theTagsGetTheirItemsAndTheAttributesTheirDefaults() throws Exception {
        PageScreen page = load("<page><ROW-TETRIS-SHAPES/><column-info-menu-item src=\"/a.png\" tittle=\"T\"/>"
                + "<column-info-menu-item src=\"/a.png\" percentage=\"0.5\" border=\"2\" img-border=\"1\""
                + " background-color=\"FF0000\" is-selected=\"1\"/><other>x</other></page>").pageContext;
        int width = Screen.current().getWidth();
        assertEquals(width, page.getItem(0).width);
        assertEquals(5 * 5, page.getItem(0).height);
        MenuItem plain = (MenuItem) page.getItem(1);
        MenuItem styled = (MenuItem) page.getItem(2);
        assertEquals(width, plain.width);
        assertEquals(0, plain.border);
        assertEquals(0, plain.imageBorder);
        assertEquals(-1, plain.imageWidth);
        assertEquals(width / 2, styled.width);
        assertEquals(2, styled.border);
        assertEquals(1, styled.imageBorder);
        assertEquals(0xFF0000, styled.backgroundColor);
        assertSame(styled, page.nextPage);
        assertEquals("x", ((TextItem) page.getItem(3)).text);
    }

    @Test
    public void theLoadModeDecidesWhenImagesLoad() throws Exception {
        String markup = "<page><column-info-menu-item src=\"/a.png\" img-width=\"4\" img-height=\"4\"/>"
                + "<column-info-menu-item src=\"/b.png\"/></page>";
        AsyncImageLoader page = load(markup);
        assertNull(image(page.pageContext.getItem(1)).image);
        assertNull(page.pendingImages);
        client.loadMode = 2;
        page = load(markup);
        assertNull(image(page.pageContext.getItem(0)).image);
        assertEquals(1, page.pendingImages.size());
        assertNotNull(image(page.pageContext.getItem(1)).image);
        client.loadMode = 1;
        assertNotNull(image(load(markup).pageContext.getItem(0)).image);
    }

    @Test
    public void anElementReadsItsColoursAlignmentAndStyle() throws Exception {
        PageScreen page = load("<page bgcolor=\"NAVY\" style=\"color: #00ff00; text-align: center\">Hi"
                + "<b align=\"right\" text=\"Yellow\">There</b></page>").pageContext;
        assertEquals(0x000080, page.backgroundColor);
        assertEquals(0x00ff00, page.getItem(0).foregroundColor);
        assertEquals(1, page.getItem(0).alignment);
        assertEquals(0xffff00, page.getItem(1).foregroundColor);
        assertEquals(1 | 8, page.getItem(1).alignment);
    }

    @Test
    public void aCancelledOrFailedLoadReachesTheListenerAsAnError() throws Exception {
        portal.pages.put("/t", "<page/>");
        portal.delay = 800;
        client.loadUrl("http://m.gameportal.example/t", "GET", null, null);
        Thread.sleep(300);
        client.removeLastCallback();
        client.loadUrl("http://m.gameportal.example/missing", "GET", null, null);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return heard.size() == 2;
            }
        });
        int cancelled = heard.elementAt(0) instanceof InterruptedIOException ? 0 : 1;
        assertTrue(heard.elementAt(cancelled) instanceof InterruptedIOException);
        assertTrue(heard.elementAt(1 - cancelled).toString().indexOf("HTTP 404") > 0);
        portal.delay = 0;
        client.loadUrl("http://m.gameportal.example/t", "GET", null, null);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return heard.size() == 3;
            }
        });
        assertEquals("loaded http://m.gameportal.example/t", heard.elementAt(2));
    }

    @Test
    public void theCookieStoreKeepsNameValuePairsAndStoresThem() throws Exception {
        CookieStore cookies = new CookieStore();
        assertNull(cookies.header());
        cookies.put("a=1; Path=/; HttpOnly");
        cookies.put("b = 2");
        cookies.put("a=3");
        cookies.put("broken");
        String header = cookies.header();
        assertTrue(header.equals("a=3; b=2") || header.equals("b=2; a=3"));
        cookies.store("test");
        CookieStore read = new CookieStore();
        read.loadPersisted("test");
        assertEquals(header, read.header());
    }
}
