/*
 * Fetches a markup page through HttpConnection, sending and storing cookies on every request, and
 * turns it into a PageScreen by streaming it through a KXml pull parser. Each start tag creates an
 * Element of the class registered for its lowercased name, or else a Block, linked to the
 * enclosing element. Each end tag measures the element and steps back to its parent. The URL of
 * the last page that loaded is the base for resolving links and images, so relative paths follow
 * the most recent page. The busy indicator is set when a load starts and cleared in load's finally
 * block or when the request is dropped.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The markup browser: loads a page over HTTP with the cookies it keeps, builds it from the tags'
 * registered handlers (a Block for any other tag), and shows it sliding in. loadMode 0 leaves the
 * images of a page unloaded, 2 loads those of a given size after the page is shown, any other
 * mode loads them while the page is built.
 */
public final class WebClient {
    public final CookieStore cookieStore = new CookieStore();
    public GameListener commandListener;
    public CommandHost listener;
    public int loadMode;
    public int paint = 0xff000000;
    public AsyncImageLoader pageState;
    public final Object refreshLock = new Object();
    /**
     * Maps a lowercase tag name to the Element class built for it; load looks names up lowercased,
     * so a name registered with capitals never matches.
     */
    private final Hashtable tags = new Hashtable();
    /**
     * The page of the most recent load call, so removeLastCallback can flag it.
     */
    private AsyncImageLoader loading;
    /**
     * The innermost open element while parsing; while it is null, text is ignored.
     */
    private Element element;
    /**
     * URL of the last page whose connection answered 200; resolve works against it.
     */
    private String base = "";

    public final void register(String tag, Class handler) {
        tags.put(tag, handler);
    }

    /**
     * The element whose tag encloses the one being built.
     */
    public final Element getElement() {
        return element;
    }

    /**
     * Loads the URL on a thread of its own; the listener hears of the page or of the error.
     */
    public final void loadUrl(String url, String method, Hashtable headers, byte[] postData) {
        Screen.current().setBusy(true);
        new AsyncPageLoader(this, url, method, headers, postData).start();
    }

    public final void loadData(String url, String method, byte requestType, int protocol) {
        // The request type byte becomes the image mode for the next load.
        loadMode = requestType;
        loadUrl(url, method, null, null);
    }

    public final void handleCommand(Command command, Item item) {
        // The command must be a MenuCommand, or the cast throws; its target is resolved against
        // the last page and fetched with GET.
        loadUrl(resolve(((MenuCommand) command).target), "GET", null, null);
    }

    /**
     * Drops the answer of the last request.
     */
    public final void removeLastCallback() {
        // Only flags the page; the busy indicator is cleared whether or not a load was pending.
        if (loading != null) {
            loading.cancelled = true;
        }
        Screen.current().setBusy(false);
    }

    public final AsyncImageLoader load(String url, String method, Hashtable headers, byte[] postData) throws Exception {
        AsyncImageLoader page = new AsyncImageLoader(url);
        // Recorded before connecting, so a removeLastCallback made during the request reaches this
        // page.
        loading = page;
        try {
            HttpConnection connection = connect(url, method);
            // base changes only after connect returned, that is, after a 200 answer, so a failed
            // load keeps links resolving against the previous page.
            page.lastUrl = base = url;
            page.pageContext = new PageScreen();
            page.pageContext.setListener(commandListener);
            // Reset for each page, so the open element of an earlier, unfinished parse does not
            // carry into this one.
            paint = 0xff000000;
            element = null;
            KXmlParser parser = new KXmlParser();
            parser.setInput(connection.openInputStream(), null);
            // A single Attributes built on the parser is passed to every element's layout.
            Attributes attributes = new Attributes(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Class handler = (Class) tags.get(parser.getName().toLowerCase());
                    // Unregistered tags become a Block; a registered class needs a public
                    // no-argument constructor for newInstance.
                    Element created = handler == null ? new Block() : (Element) handler.newInstance();
                    // The parent is linked before layout, and element moves to the new one only
                    // afterwards, so during layout getElement still returns the enclosing element.
                    created.parent = element;
                    created.layout(this, page, attributes);
                    element = created;
                } else if (event == XmlPullParser.END_TAG) {
                    // measure runs at the end tag, after all the children and text of the element
                    // were added.
                    element.measure(page);
                    element = element.parent;
                } else if (event == XmlPullParser.TEXT && element != null && !parser.isWhitespace()) {
                    element.addText(element, parser.getText().trim());
                }
            }
            connection.close();
            page.pageContext.pack();
            return page;
        } finally {
            // Busy is cleared on success and on any exception, including a parse error or a
            // handler class that cannot be instantiated.
            Screen.current().setBusy(false);
        }
    }

    /**
     * Shows the page, then loads the images it queued.
     */
    public final void onResponseLoaded(String url, String method, Hashtable headers, AsyncImageLoader page) {
        pageState = page;
        Screen.current().play(new TransitionScreen(page.pageContext));
        if (page.pendingImages != null) {
            // The owner is set before start, so the started thread sees it.
            page.owner = this;
            page.start();
        }
    }

    /**
     * The image at src, relative to the last page; null when it cannot be had.
     */
    public final Image loadImage(String src) throws InterruptedIOException {
        // The screen's image cache is asked first, with src as given and not resolved.
        Image kept = Screen.current().getImage(src);
        if (kept != null) {
            return kept;
        }
        try {
            HttpConnection connection = connect(resolve(src), "GET");
            Image image = Image.createImage(connection.openInputStream());
            connection.close();
            return image;
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            Log.warn("Image " + src + " not loaded", e);
            return null;
        }
    }

    private HttpConnection connect(String url, String method) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        connection.setRequestMethod(method);
        // Cookies are sent with every request, page or image.
        String cookies = cookieStore.header();
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        // getResponseCode sends the request, so the method and the Cookie header must be set
        // before it; the cookies of the answer are taken before the status is checked, so an error
        // answer can still set them.
        int status = connection.getResponseCode();
        cookieStore.take(connection);
        if (status != HttpConnection.HTTP_OK) {
            connection.close();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }

    /**
     * A link's URL: as it is when absolute, else against the host or the folder of the last page.
     */
    private String resolve(String href) {
        // Any "://" past the first character counts as absolute.
        if (href.indexOf("://") > 0) {
            return href;
        }
        int path = base.indexOf('/', base.indexOf("://") + 3);
        if (href.startsWith("/")) {
            return (path < 0 ? base : base.substring(0, path)) + href;
        }
        int query = base.indexOf('?');
        String page = query < 0 ? base : base.substring(0, query);
        return page.substring(0, page.lastIndexOf('/') + 1) + href;
    }
}
