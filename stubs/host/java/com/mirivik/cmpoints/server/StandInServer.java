/*
 * Stand-in for the app's backend server (test scope: the start and the tests use it). It answers
 * every URL of ApiClient and the update check on a port of this machine, from the catalogue data
 * file catalogue.json beside it: products within the given points, by points, by sales and the
 * recommended ones, 20 a page; a product's detail; banners; sales counts that Sales/Sales raises;
 * checkupdate.json and the file it names; and a solid PNG for every image it names. Only a test's
 * own call to answerUpdateWith makes it serve another body for checkupdate.json.
 */
package com.mirivik.cmpoints.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirivik.cmpoints.net.http.HttpConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final int PAGE_SIZE = 20;
    private static final String HOME = "/CMPoints/index.php/Home/";
    private static final String UPDATE = "/CMPoints/Public/UpdateAPK/";

    private static StandInServer running;

    private final HttpServer server;
    private final JsonObject catalogue;
    private final String base;
    private volatile String updateAnswer;

    private StandInServer() throws IOException {
        catalogue = new Gson().fromJson(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server with the catalogue as shipped and points the app at it; returns its
     * address.
     */
    public static synchronized String start() throws IOException {
        stop();
        running = new StandInServer();
        System.setProperty(HttpConfig.SERVER_PROPERTY, running.base);
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /**
     * For a test: serve this body for checkupdate.json instead of the catalogue's update block,
     * until the next start().
     */
    public static void answerUpdateWith(String body) {
        running.updateAnswer = body;
    }

    /**
     * The catalogue's products, as the server holds them now.
     */
    public static JsonArray products() {
        return running.catalogue.getAsJsonArray("products");
    }

    public static int salesOf(String productID) {
        return product(productID).get("sales").getAsInt();
    }

    private static JsonObject product(String productID) {
        for (JsonElement element : products()) {
            if (element.getAsJsonObject().get("productID").getAsString().equals(productID)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(parse(new String(readAll(exchange), StandardCharsets.UTF_8)));
        }
        try {
            if (path.endsWith(".png")) {
                send(exchange, "image/png", image(path));
            } else if (path.equals(UPDATE + "checkupdate.json") && updateAnswer != null) {
                send(exchange, "application/json;charset=utf-8", updateAnswer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(UPDATE + "checkupdate.json")) {
                JsonObject update = catalogue.getAsJsonObject("update").deepCopy();
                update.addProperty("url", base + UPDATE + update.remove("file").getAsString());
                json(exchange, update);
            } else if (path.startsWith(UPDATE)) {
                byte[] file = new byte[64 * 1024];
                for (int i = 0; i < file.length; i++) {
                    file[i] = (byte) i;
                }
                send(exchange, "application/vnd.android.package-archive", file);
            } else if (path.equals(HOME + "Home/home")) {
                JsonObject home = new JsonObject();
                home.add("turnimg", absolute(catalogue.getAsJsonArray("turnimg")));
                home.add("recommendForMe", page(within(intOf(query.get("points"))), bySales(), 1));
                home.add("hot", page(all(), bySales(), 1));
                home.add("recommend", page(recommended(), bySales(), 1));
                json(exchange, home);
            } else if (path.equals(HOME + "Goods/goodsList")) {
                JsonObject detail = product(query.get("productID")).deepCopy();
                detail.remove("recommend");
                JsonArray pics = new JsonArray();
                for (JsonElement pic : detail.getAsJsonArray("pics")) {
                    pics.add(base + pic.getAsString());
                }
                detail.add("pics", pics);
                // pictures in the details point at this server, not at the app's fixed base
                detail.addProperty("details", detail.get("details").getAsString().replace("src=\"/", "src=\"" + base + "/"));
                json(exchange, detail);
            } else if (path.equals(HOME + "List/goodsPointsList")) {
                json(exchange, page(within(intOf(query.get("points"))), byPoints(), intOf(query.get("p"))));
            } else if (path.equals(HOME + "List/goodsSalesList")) {
                json(exchange, page(all(), bySales(), intOf(query.get("p"))));
            } else if (path.equals(HOME + "List/goodsRecommendList")) {
                json(exchange, page(recommended(), bySales(), intOf(query.get("p"))));
            } else if (path.equals(HOME + "Lead/lead")) {
                JsonObject lead = new JsonObject();
                lead.add("banner", absolute(catalogue.getAsJsonObject("banner")));
                lead.add("turnimg", absolute(catalogue.getAsJsonArray("turnimg")));
                json(exchange, lead);
            } else if (path.equals(HOME + "Sales/Sales")) {
                JsonObject product = product(query.get("productID"));
                synchronized (this) {
                    product.addProperty("sales", product.get("sales").getAsInt() + 1);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("sales", product.get("sales").getAsInt());
                json(exchange, answer);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<JsonObject> all() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("products")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> within(int points) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject product : all()) {
            if (minPoints(product) <= points) {
                list.add(product);
            }
        }
        return list;
    }

    private List<JsonObject> recommended() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject product : all()) {
            if (product.get("recommend").getAsBoolean()) {
                list.add(product);
            }
        }
        return list;
    }

    private static int minPoints(JsonObject product) {
        int min = Integer.MAX_VALUE;
        for (JsonElement property : product.getAsJsonArray("property")) {
            min = Math.min(min, property.getAsJsonObject().get("points").getAsInt());
        }
        return min;
    }

    private static Comparator<JsonObject> bySales() {
        return (a, b) -> b.get("sales").getAsInt() - a.get("sales").getAsInt();
    }

    private static Comparator<JsonObject> byPoints() {
        return Comparator.comparingInt(StandInServer::minPoints);
    }

    /**
     * Page p (from 1) of the sorted products as list items.
     */
    private JsonArray page(List<JsonObject> products, Comparator<JsonObject> order, int p) {
        products.sort(order);
        JsonArray items = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i >= 0 && i < products.size() && i < p * PAGE_SIZE; i++) {
            JsonObject product = products.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("imgurl", base + product.getAsJsonArray("pics").get(0).getAsString());
            for (String field : new String[]{"title", "dsc", "productID", "type", "sales"}) {
                item.add(field, product.get(field));
            }
            item.addProperty("points", String.valueOf(minPoints(product)));
            item.addProperty("favorite", 0);
            items.add(item);
        }
        return items;
    }

    private <T extends JsonElement> T absolute(T banners) {
        JsonElement copy = banners.deepCopy();
        Iterable<JsonElement> each = copy.isJsonArray() ? copy.getAsJsonArray() : java.util.Collections.singletonList(copy);
        for (JsonElement banner : each) {
            JsonObject object = banner.getAsJsonObject();
            object.addProperty("imgurl", base + object.get("imgurl").getAsString());
        }
        @SuppressWarnings("unchecked") T result = (T) copy;
        return result;
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = exchange.getRequestBody().read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
