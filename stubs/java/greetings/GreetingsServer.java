/*
 * STAND-IN for the greetings server (http://greetings.example), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers every request the app makes, each answer computed
 * from the request and the data file stubs/greetings.json. The app keeps its own URLs: start()
 * points the JVM's HTTP proxy (http.proxyHost / http.proxyPort) at this server, which then gets
 * the absolute-form requests for greetings.example.
 */
package greetings;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GreetingsServer implements HttpHandler {

    public static final String HOST = "greetings.example";

    private static final Gson GSON = new Gson();
    private static final Pattern CATEGORIES = Pattern.compile("/app/\\w+,lista_kategorii,(\\d+)\\.html");
    private static final Pattern CARDS = Pattern.compile("/app/\\w+,lista_kartki,(\\d+)\\.html");
    private static final Pattern CARD = Pattern.compile("/app/\\w+,kartka,(\\d+)\\.html");
    private static final Pattern TEXTS = Pattern.compile("/app/\\w+,los_zyczenia(\\d+),(\\d+)\\.html");
    private static final Pattern RECOMMENDED = Pattern.compile("/app/polecane_pod_kategorie/\\w+,(\\d+)-(\\d+)\\.html");
    private static final Pattern PROMO = Pattern.compile("/app/polecane_wyjdz/\\w+,0-100\\.html");
    private static final Pattern NOTICE = Pattern.compile("/app/notice/\\w+,(\\d+),([^/]+)\\.html");
    private static final Pattern IMAGE = Pattern.compile("/app/(?:\\w+,)?img_\\w+,(\\d+)\\.(png|jpg)");

    private static GreetingsServer running;

    private final Data data;
    private final HttpServer server;
    private final List<Map<String, String>> statistics = new CopyOnWriteArrayList<>();

    static class Data {
        List<CategoryData> categories;
        List<CardData> cards;
        List<String> texts;
        int batch;
        List<Map<String, String>> recommended;
        Map<String, String> promo;
    }

    static class CategoryData {
        int id;
        int app;
        String name;
    }

    static class CardData {
        int id;
        int category;
        String name;
        String title;
        int rn;
        String text;
        long added;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private GreetingsServer(String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Starts the server once (data file: system property stubs.data) and points the JVM's HTTP
     * proxy at it.
     */
    public static synchronized GreetingsServer start() throws IOException {
        if (running == null) {
            running = new GreetingsServer(System.getProperty("stubs.data", "stubs/greetings.json"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
        return running;
    }

    /**
     * The query parameters of each statistics request received, oldest first.
     */
    public List<Map<String, String>> statistics() {
        return statistics;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            reply = HOST.equals(host) ? answer(exchange.getRequestMethod(), uri.getPath(), query(uri.getRawQuery())) : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) {
            reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(String method, String path, Map<String, String> query) throws IOException {
        Matcher m;
        if ("POST".equals(method)) {
            if (!path.equals("/app/zbieracz.php")) {
                return null;
            }
            statistics.add(query);
            System.out.println("greetings stand-in: statistics " + query);
            return json(map("polaczenie", "ok"));
        }
        if (path.equals("/app") || path.equals("/app/")) {
            return page();
        }
        if ((m = CATEGORIES.matcher(path)).matches()) {
            List<Object> items = new ArrayList<>();
            int app = Integer.parseInt(m.group(1));
            for (CategoryData category : data.categories) {
                if (category.app == app) {
                    items.add(map("id", category.id, "name", category.name, "ilosc", cardsOf(category.id).size()));
                }
            }
            return json(map("polaczenie", "ok", "items", items));
        }
        if ((m = CARDS.matcher(path)).matches()) {
            List<Object> items = new ArrayList<>();
            for (CardData card : cardsOf(Integer.parseInt(m.group(1)))) {
                items.add(map("id", card.id, "name", card.name, "rn", card.rn));
            }
            return json(map("polaczenie", "ok", "items", items));
        }
        if ((m = CARD.matcher(path)).matches()) {
            CardData card = card(Integer.parseInt(m.group(1)));
            return card == null ? null : json(map("polaczenie", "ok", "nazwa", card.title, "domyslne_zyczenie", card.text));
        }
        if ((m = TEXTS.matcher(path)).matches()) {
            List<Object> items = new ArrayList<>();
            int first = Integer.parseInt(m.group(1));
            for (int i = 0; i < data.batch; i++) {
                items.add(map("tresc", data.texts.get((first + i) % data.texts.size())));
            }
            return json(map("polaczenie", "ok", "items", items));
        }
        if (RECOMMENDED.matcher(path).matches()) {
            List<Object> items = new ArrayList<>();
            for (Map<String, String> app : data.recommended) {
                items.add(map("img", app.get("img"), "link", app.get("link")));
            }
            return json(map("polaczenie", "ok", "items", items));
        }
        if (PROMO.matcher(path).matches()) {
            return json(data.promo);
        }
        if ((m = NOTICE.matcher(path)).matches()) {
            long newest = 0;
            int app = Integer.parseInt(m.group(1));
            for (CategoryData category : data.categories) {
                if (category.app == app) {
                    for (CardData card : cardsOf(category.id)) {
                        newest = Math.max(newest, card.added);
                    }
                }
            }
            return json(map("data_ostatniej", String.valueOf(newest),
                    "data_gen", String.valueOf(System.currentTimeMillis() / 1000), "app_id", m.group(1)));
        }
        if (path.equals("/gen.php")) {
            CardData card = query.containsKey("kartka") ? card(Integer.parseInt(query.get("kartka"))) : null;
            return card == null ? null : image(card.id, "jpg", query.get("tresc"));
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            return image(Integer.parseInt(m.group(1)), m.group(2), null);
        }
        return null;
    }

    private List<CardData> cardsOf(int categoryId) {
        List<CardData> cards = new ArrayList<>();
        for (CardData card : data.cards) {
            if (card.category == categoryId) {
                cards.add(card);
            }
        }
        return cards;
    }

    private CardData card(int id) {
        for (CardData card : data.cards) {
            if (card.id == id) {
                return card;
            }
        }
        return null;
    }

    private Reply page() {
        StringBuilder html = new StringBuilder("<html><body><h1>Recommended apps</h1>");
        for (Map<String, String> app : data.recommended) {
            html.append("<p><a href=\"").append(app.get("link")).append("\"><img src=\"").append(app.get("img"))
                    .append("\"/> ").append(app.get("name")).append("</a></p>");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A plain image in a colour of its own for each id; with a text, a rendered card showing it,
     * one line per line of the text.
     */
    private static Reply image(int id, String format, String text) throws IOException {
        int width = text == null ? 120 : 600;
        int height = text == null ? 120 : 400;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.137f) % 1f, 0.45f, 0.95f));
        g.fillRect(0, 0, width, height);
        if (text != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(0x33, 0x11, 0x22));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
            List<String> lines = wrap(text, g.getFontMetrics(), width - 60);
            int lineHeight = g.getFontMetrics().getHeight();
            int y = (height - lines.size() * lineHeight) / 2 + g.getFontMetrics().getAscent();
            for (String line : lines) {
                g.drawString(line, (width - g.getFontMetrics().stringWidth(line)) / 2, y);
                y += lineHeight;
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format.equals("jpg") ? "jpeg" : "png", out);
        return new Reply(200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
    }

    private static List<String> wrap(String text, FontMetrics metrics, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && metrics.stringWidth(longer) > width) {
                    lines.add(line);
                    longer = word;
                }
                line = longer;
            }
            lines.add(line);
        }
        return lines;
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
