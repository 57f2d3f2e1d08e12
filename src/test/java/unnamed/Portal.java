/*
 * Starts a loopback HttpServer on a free port and makes it the proxy for the JVM's HTTP
 * connections by setting http.proxyHost and http.proxyPort, so the game's requests all arrive at
 * handle. The tests fill pages, read requests, and may set setCookie or delay, which apply to
 * every later answer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The portal as the tests need it: the phone's HTTP proxy on loopback, answering the pages put in
 * it by their path (404 for others, a PNG for any .png), and noting each request's URL and cookie.
 */
final class Portal implements HttpHandler {
    static final String RANKING = "/portal/mapp/index.jsp";
    final Hashtable pages = new Hashtable();
    final Vector requests = new Vector();
    /**
     * Volatile because the tests set these on their own thread while the server's thread reads
     * them.
     */
    volatile String setCookie;
    volatile long delay;
    private final byte[] png;

    Portal() throws Exception {
        // Port 0 takes any free port, which is read back for the proxy property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        InputStream in = getClass().getResourceAsStream("/tras.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The PNG is read once, so every .png answer sends the same bytes.
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        png = bytes.toByteArray();
    }

    public void handle(HttpExchange exchange) {
        try {
            // Recorded before the delay, so a test can see a request while it is still held.
            requests.addElement(exchange.getRequestURI() + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            Thread.sleep(delay);
            String path = exchange.getRequestURI().getPath();
            String page = (String) pages.get(path);
            // A .png path gets the PNG even when a page is stored under that path.
            byte[] body = path.endsWith(".png") ? png : page == null ? "none".getBytes() : page.getBytes("UTF-8");
            if (setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            // A path missing from pages gets 404, with the body none, unless it ends in .png.
            exchange.sendResponseHeaders(page == null && !path.endsWith(".png") ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
