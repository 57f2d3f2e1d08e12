// Stand-in for the game portal (m.gameportal.example), for running the game locally.
// Listens on 127.0.0.1 only; the emulator uses it as its HTTP proxy.
// Run: java stubs/PortalStub.java PORT
// Pages are computed from the requests seen so far (scores kept in memory per player cookie).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PortalStub {
    static final String HOST = "http://m.gameportal.example";
    static final Map<Integer, Integer> best = new HashMap<>(); // player id -> best score
    static int lastId = 0;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalStub::handle);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        System.out.println("PortalStub listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getProtocol());
        int player = playerOf(ex);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        switch (ex.getRequestURI().getPath()) {
            case "/portal/mapp/index.jsp" -> ranking(ex, player, q);
            case "/portal/mapp/player.jsp" -> playerPage(ex, q);
            case "/portal/mapp/img/cup.png" -> send(ex, 200, "image/png", cup());
            default -> notFound(ex);
        }
    }

    /** Player id from the "player" cookie; assigns a new one (and sets the cookie) if absent. */
    static int playerOf(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("player")) {
                    int id = Integer.parseInt(kv[1]);
                    lastId = Math.max(lastId, id);
                    return id;
                }
            }
        }
        int id = ++lastId;
        ex.getResponseHeaders().add("Set-Cookie", "player=" + id + "; Path=/");
        return id;
    }

    static void ranking(HttpExchange ex, int player, Map<String, String> q) throws IOException {
        String score = q.get("score");
        if (score != null) {
            best.merge(player, Integer.parseInt(score), Math::max);
        }
        List<Map.Entry<Integer, Integer>> rows = sorted();
        StringBuilder sb = head("Ranking");
        if (rows.isEmpty()) sb.append("No scores yet. Play a game to enter the ranking.\n");
        for (int i = 0; i < rows.size(); i++) {
            int id = rows.get(i).getKey();
            sb.append("<column-info-menu-item").append(attr("href", HOST + "/portal/mapp/player.jsp?id=" + id))
              .append(attr("tittle", (i + 1) + ". Player " + id))
              .append(attr("txt", "Score: " + rows.get(i).getValue()));
            if (id == player) sb.append(attr("is-selected", "1"));
            if (i % 2 == 1) sb.append(attr("is-text-left", "1"));
            // the game reads every item's image: the top one's size is given, the others' is not
            if (i == 0) sb.append(attr("img-width", "16")).append(attr("img-height", "16"))
                          .append(attr("img-border", "1")).append(attr("img-border-color", "FFFF00"));
            sb.append(STYLE).append("/>\n");
        }
        sb.append("<column-info-menu-item").append(attr("href", "remote://games.gameportal.example"))
          .append(attr("tittle", "Game Portal")).append(attr("txt", "More games")).append(STYLE).append("/>\n");
        page(ex, sb);
    }

    static void playerPage(HttpExchange ex, Map<String, String> q) throws IOException {
        int id = Integer.parseInt(q.get("id"));
        List<Map.Entry<Integer, Integer>> rows = sorted();
        int rank = 0;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getKey() == id) rank = i + 1;
        if (rank == 0) { notFound(ex); return; }
        StringBuilder sb = head("Player " + id);
        sb.append(esc("Rank " + rank + " of " + rows.size() + ", score " + best.get(id))).append('\n');
        sb.append("<column-info-menu-item").append(attr("href", HOST + "/portal/mapp/index.jsp?app_id=1&fb=1"))
          .append(attr("tittle", "Back to ranking")).append(attr("txt", "All players"))
          .append(attr("is-selected", "1")).append(STYLE).append("/>\n");
        page(ex, sb);
    }

    static final String STYLE = " src=\"/portal/mapp/img/cup.png\" alt=\"cup\" border=\"1\" border-color=\"FFFFFF\" background-color=\"202040\""
            + " background-highlight-color=\"4040A0\" tittle-color=\"FFFF00\" text-color=\"FFFFFF\""
            + " text-highlight-color=\"FFFFFF\"";

    static StringBuilder head(String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page bgcolor=\"black\" text=\"white\">")
                .append(esc(title)).append("\n<row-tetris-shapes background-color=\"000000\"/>\n");
    }

    static void page(HttpExchange ex, StringBuilder sb) throws IOException {
        sb.append("</page>\n");
        send(ex, 200, "text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Entries best score first, ties by player id. */
    static List<Map.Entry<Integer, Integer>> sorted() {
        List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(best.entrySet());
        rows.sort((a, b) -> !a.getValue().equals(b.getValue())
                ? Integer.compare(b.getValue(), a.getValue()) : Integer.compare(a.getKey(), b.getKey()));
        return rows;
    }

    static byte[] cup() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(255, 204, 0));
        g.fillOval(2, 1, 12, 9);      // bowl
        g.fillRect(7, 9, 2, 4);       // stem
        g.fillRect(4, 13, 8, 2);      // base
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + ex.getRequestURI().getPath() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            if (!kv[0].isEmpty()) m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    static String attr(String name, String value) { return " " + name + "=\"" + esc(value) + "\""; }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
