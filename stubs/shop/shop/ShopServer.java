package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The local shop server: a small working replacement for the shop backend (URL.BASE, appInfo.baseUrl)
 * that the app calls. It listens on loopback and answers only the endpoints the app calls, with JSON
 * computed from catalog.json beside it and from the request; users, carts and likes are kept in memory.
 * The user is the one whose __apiToken cookie the request carries.
 */
public class ShopServer {

    public static final int PORT = 18931;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** One request: its parameters (query and form), the signed-in user, and cookies to set. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public JSONObject user;
        /** The raw request body (multipart uploads are read from it). */
        public byte[] body = new byte[0];
        final List<String> setCookies = new ArrayList<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private final File dir;
    final JSONObject catalog;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    /** The parameters of each install and app-link tracking call (preload environments.channel), with its path. */
    public final List<JSONObject> tracked = java.util.Collections.synchronizedList(new ArrayList<>());

    /** appInfo keys the served preload (/preload) carries over those of the app's own preload asset. */
    public final JSONObject preloadAppInfo = new JSONObject();

    public ShopServer() throws IOException, JSONException {
        dir = new File(System.getProperty("shop.dir", "stubs/shop"));
        catalog = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), StandardCharsets.UTF_8));
        JSONArray list = catalog.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            user.put("cart", new JSONArray());
            users.put(user.getString("login_id"), user);
        }
        route("/preload", this::preload);
        route("/api/home", this::home);
        route("/api/categories", r -> new JSONObject().put("list", catalog.getJSONArray("categories")));
        route("/api/styletalk", this::styleTalks);
        route("/api/shops", this::shops);
        route("/asia/api/user/getBasicUserInfo.do", this::userInfo);
        route("/asia/api/user/getMyCartCnt.do", r -> new JSONObject().put("cart_cnt", String.valueOf(cart(r).length())));
        route("/channel/install", this::track);
        route("/channel/open", this::track);
        DetailRoutes.register(this);
        BrowseRoutes.register(this);
        AccountRoutes.register(this);
        TalkRoutes.register(this);
        PayRoutes.register(this);
        PushRoutes.register(this);
    }

    /** Answers requests for that path (query and form parameters in the request). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static ShopServer startServer() throws Exception {
        ShopServer shop = new ShopServer();
        shop.start();
        return shop;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user with that id, as the server keeps it (tests read carts and likes through it). */
    public JSONObject user(String loginId) {
        return users.get(loginId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(path);
        try {
            parseParams(exchange.getRequestURI().getRawQuery(), request.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = request.body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), request.params);
            }
            request.user = userOf(exchange.getRequestHeaders().getFirst("Cookie"));
            if (path.startsWith("/img/")) {
                File image = new File(dir, "img/" + new File(path).getName());
                send(exchange, image.isFile() ? 200 : 404, "image/png", image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "application/json", error("not found: " + path));
                return;
            }
            Object answer = route.answer(request);
            if (!request.setCookies.isEmpty()) {
                // Written under the exact name "Set-Cookie", the one the app reads: the JDK server would write
                // "Set-cookie", and the JVM's HttpURLConnection (unlike Android's) looks header names up by case.
                java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
                @SuppressWarnings("unchecked")
                Map<String, List<String>> headers = (Map<String, List<String>>) unsafe.getObject(exchange.getResponseHeaders(),
                        unsafe.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map")));
                headers.put("Set-Cookie", new ArrayList<>(request.setCookies));
            }
            boolean html = answer instanceof String;
            send(exchange, 200, answer instanceof byte[] ? "image/png" : html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "application/json", error(String.valueOf(e)));
        }
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("SUCCESS", "false").put("result_msg", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseParams(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private JSONObject userOf(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String cookie : cookieHeader.split(";")) {
            String[] parts = cookie.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals("__apiToken") && tokens.containsKey(parts[1])) {
                return users.get(tokens.get(parts[1]));
            }
        }
        return null;
    }

    /** Signs the user in: a new token, handed back as the __apiToken cookie. */
    String signIn(Request request, JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("login_id"));
        request.setCookies.add("__apiToken=" + token + "; Path=/");
        request.user = user;
        return token;
    }

    // ---- catalog views ----

    JSONObject product(String prdNo) throws JSONException {
        JSONArray products = catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("prd_no").equals(prdNo)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject shop(String shopNo) throws JSONException {
        JSONArray shops = catalog.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getJSONObject(i).getString("shop_no").equals(shopNo)) {
                return shops.getJSONObject(i);
            }
        }
        return null;
    }

    /** A product as the lists show it. */
    JSONObject productItem(JSONObject product) throws JSONException {
        return new JSONObject()
                .put("prd_no", product.getString("prd_no"))
                .put("prd_nm", product.getString("prd_nm"))
                .put("price", String.valueOf(product.getInt("price")))
                .put("shop_no", product.getString("shop_no"))
                .put("shop_nm", shop(product.getString("shop_no")).getString("shop_nm"))
                .put("img_url", BASE + "/img/" + product.getString("img") + ".png");
    }

    private JSONArray productItems(JSONArray prdNos) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < prdNos.length(); i++) {
            items.put(productItem(product(prdNos.getString(i))));
        }
        return items;
    }

    JSONArray cart(Request request) throws JSONException {
        return request.user == null ? new JSONArray() : request.user.getJSONArray("cart");
    }

    // ---- routes ----

    private Object home(Request request) throws JSONException {
        JSONArray products = catalog.getJSONArray("products");
        JSONArray picks = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            picks.put(productItem(products.getJSONObject(i)));
        }
        JSONArray banners = new JSONArray();
        JSONArray plans = new JSONArray();
        JSONArray catalogPlans = catalog.getJSONArray("plans");
        for (int i = 0; i < catalogPlans.length(); i++) {
            JSONObject plan = catalogPlans.getJSONObject(i);
            JSONObject item = new JSONObject().put("plan_no", plan.getString("plan_no"))
                    .put("plan_nm", plan.getString("plan_nm")).put("weight", plan.getInt("weight"))
                    .put("prd_list", productItems(plan.getJSONArray("tabs").getJSONObject(0).getJSONArray("prd_nos")));
            plans.put(item);
            banners.put(new JSONObject().put("plan_no", plan.getString("plan_no")).put("title", plan.getString("plan_nm")));
        }
        JSONObject sale = catalog.getJSONObject("time_sale");
        JSONArray saleList = productItems(sale.getJSONArray("prd_nos"));
        for (int i = 0; i < saleList.length(); i++) {
            saleList.getJSONObject(i).put("display", "TRUE").put("tno", sale.getString("tno"));
        }
        return new JSONObject()
                .put("md_pick", new JSONObject().put("md_pick_list", picks).put("banner", banners)
                        .put("md_pick_desc", "Picked by our editors"))
                .put("plan", plans)
                .put("time_sale", new JSONObject().put("weight", sale.getInt("weight")).put("sale_list", saleList))
                .put("snow", catalog.optBoolean("snow") ? "Y" : "N");
    }

    /** The app's preload, as a preload server hands it out (PRELOAD_URL pointed here). */
    private Object preload(Request request) throws Exception {
        File asset = new File(System.getProperty("preload.asset", "src/main/assets/preload.json"));
        JSONObject preload = new JSONObject(new String(Files.readAllBytes(asset.toPath()), StandardCharsets.UTF_8));
        JSONObject appInfo = preload.getJSONObject("appInfo");
        for (java.util.Iterator<String> keys = preloadAppInfo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            appInfo.put(key, preloadAppInfo.get(key));
        }
        return preload;
    }

    private Object track(Request request) throws JSONException {
        tracked.add(new JSONObject(request.params).put("path", request.path));
        return new JSONObject().put("SUCCESS", "true");
    }

    private Object styleTalks(Request request) throws JSONException {
        JSONArray talks = catalog.getJSONArray("talks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < talks.length(); i++) {
            JSONObject talk = TalkRoutes.counts(talks.getJSONObject(i), new JSONObject(talks.getJSONObject(i).toString()));
            if (!talk.has("img_url") && talk.has("prd_no")) {
                talk.put("img_url", productItem(product(talk.getString("prd_no"))).getString("img_url"));
            }
            list.put(talk);
        }
        return new JSONObject().put("list", list);
    }

    private Object shops(Request request) throws JSONException {
        JSONArray shops = catalog.getJSONArray("shops");
        JSONArray list = new JSONArray();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            list.put(BrowseRoutes.withSubs(this, new JSONObject().put("shop_no", shop.getString("shop_no")).put("shop_nm", shop.getString("shop_nm"))
                    .put("shop_desc", shop.getString("shop_desc")), request.user));
        }
        return new JSONObject().put("shop_list", new JSONObject().put("list", list));
    }

    private Object userInfo(Request request) throws JSONException {
        if (request.user == null) {
            return new JSONObject().put("SUCCESS", "false").put("result_msg", "Please sign in.").put("result_code", "AUTH_NEEDED");
        }
        JSONObject user = request.user;
        return new JSONObject().put("SUCCESS", "true").put("user", new JSONObject()
                .put("login_id", user.getString("login_id")).put("name", user.getString("name"))
                .put("prof_img", user.optString("prof_img")).put("cart_cnt", String.valueOf(cart(request).length()))
                .put("subs_cnt", String.valueOf(BrowseRoutes.subscriptions(user).length())).put("new_prd_cnt", "0")
                .putOpt("gender", user.opt("gender")).putOpt("birth_year", user.opt("birth_year")).putOpt("birth_month", user.opt("birth_month")));
    }
}
