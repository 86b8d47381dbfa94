/*
 * Stand-in for the app's backend: the REST API that utils/ApiRequests reaches at fixed hosts
 * (api.shop.example, api.rewards.example, ...), and the hosted product search that the Algolia
 * client asks. Neither can be had here, so this small server does their work on this machine:
 * it routes on method and path (any host, with or without a trailing slash), keeps its state in
 * memory, and starts from the seed data in stubs/server/data/ (read relative to the working
 * directory, which is the project root for tests and the start command).
 *
 * Authorization works as the app expects: "authorization: JWT <token>" names the user; a token
 * marked stale gets 400 {"data":{"required":"refreshToken"}}, and a call carrying only a
 * "refreshToken" header answers {"token": "<new token>"}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class BackendServer {

    static final String DATA_DIR = "stubs/server/data/";

    /** An 8x8 grey PNG, the answer to every /img/... path (product, referral images). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4efcxVsQwtCQA8wimQcCF5m4AAAAASUVORK5CYII=");

    /** One request as it reached the server. Header names are lower-cased. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** A query parameter, URL-decoded, or null. */
        public String param(String name) {
            return parseQuery(query).get(name);
        }

        /** The body as a JSON object (empty when the body is empty or not an object). */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + " " + headers + " " + body;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final List<Received> received = new ArrayList<>();
    private final Random random = new Random();
    int nextId = 1001;  // ids of created records; the seed data uses small numbers

    final JSONArray users, redemptionOptions, promotionalConfiguration, vouchers, promotionalTransactions,
            transactions, redemptions, missingTransactions, priceAlerts, uuids, products;
    final JSONObject referral, appVersion;

    private final Map<String, String> tokens = new HashMap<>();         // token -> user id
    private final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> user id
    private final Map<String, String> lastToken = new HashMap<>();      // user id -> newest token
    private final Set<String> staleTokens = new HashSet<>();
    /** The calls of the screens that the first commit names but does not hold, one class an area. */
    private final Routes[] screens = {new AccountRoutes(), new HomeRoutes(), new DealRoutes(),
            new AlertRoutes()};
    private final Map<String, String> otps = new HashMap<>();           // lower-cased email -> OTP

    private BackendServer(int port) throws IOException, JSONException {
        users = new JSONArray(read("users.json"));
        redemptionOptions = new JSONArray(read("redemptionOptions.json"));
        promotionalConfiguration = new JSONArray(read("promotionalConfiguration.json"));
        vouchers = new JSONArray(read("vouchers.json"));
        promotionalTransactions = new JSONArray(read("promotionalTransactions.json"));
        transactions = new JSONArray(read("transactions.json"));
        redemptions = new JSONArray(read("redemptions.json"));
        missingTransactions = new JSONArray(read("missingTransactions.json"));
        priceAlerts = new JSONArray(read("priceAlerts.json"));
        uuids = new JSONArray(read("uuid.json"));
        products = new JSONArray(read("products.json"));
        referral = new JSONObject(read("referral.json"));
        appVersion = new JSONObject(read("appVersion.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one) with fresh seed data. */
    public static BackendServer start(int port) throws IOException {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (JSONException e) {
            throw new IOException("bad seed data in " + DATA_DIR, e);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.url());
    }

    /** "http://127.0.0.1:PORT", the value for the api.host system property. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests ----

    /** Every request so far, oldest first. */
    public synchronized List<Received> requests() {
        return new ArrayList<>(received);
    }

    /** The newest request with this method whose path starts with pathPrefix, or null. */
    public synchronized Received lastRequest(String method, String pathPrefix) {
        for (int i = received.size() - 1; i >= 0; i--) {
            Received r = received.get(i);
            if (r.method.equalsIgnoreCase(method) && r.path.startsWith(pathPrefix)) {
                return r;
            }
        }
        return null;
    }

    public synchronized void clearRequests() {
        received.clear();
    }

    /** Signs in as the app does; returns the sign-in answer (token, refreshToken, id, user fields) or null. */
    public synchronized JSONObject signIn(String email, String password) {
        try {
            JSONObject user = userByEmail(email);
            return user != null && user.optString("password").equals(password) ? signInAnswer(user) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest token issued for the user, or null. */
    public synchronized String tokenOf(String userId) {
        return lastToken.get(userId);
    }

    /** Every token issued so far for the user now gets 400 {"data":{"required":"refreshToken"}}. */
    public synchronized void markTokenStale(String userId) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(userId)) {
                staleTokens.add(entry.getKey());
            }
        }
    }

    /** The OTP issued by the last password reset for this email, or null. */
    public synchronized String otpFor(String email) {
        return otps.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The version appInstalls answers (seed: "6", "0", as the app's "6.0.0" splits). */
    public synchronized void setAppVersion(String major, String minor) {
        try {
            appVersion.put("android", new JSONObject().put("majorVersion", major).put("minorVersion", minor));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the promotional campaign with this campaignName on or off (earn-points-game pauses the game). */
    public synchronized void setCampaignActive(String campaignName, boolean active) {
        try {
            for (int i = 0; i < promotionalConfiguration.length(); i++) {
                JSONObject config = promotionalConfiguration.getJSONObject(i);
                if (config.optString("campaignName").equals(campaignName)) {
                    config.put("isActive", active);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the stored user (with pointsApproved / pointsRedeemed), or null. */
    public synchronized JSONObject user(String userId) {
        JSONObject user = findById(users, userId);
        try {
            return user == null ? null : new JSONObject(user.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            String query = exchange.getRequestURI().getRawQuery();
            Received request = new Received(exchange.getRequestMethod().toUpperCase(Locale.ROOT),
                    exchange.getRequestURI().getPath(), query == null ? "" : query, headers,
                    new String(readAll(exchange.getRequestBody()), "UTF-8"));
            synchronized (this) {
                received.add(request);
                reply = route(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json; charset=utf-8",
                    ("{\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes("UTF-8"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Received r) throws JSONException {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        String[] seg = path.substring(1).split("/");
        String method = r.method;

        if (method.equals("GET") && (seg[0].equals("img") || path.matches(".*\\.(png|jpe?g)"))) {
            return new Reply(200, "image/png", PNG);
        }
        // Unlike the hosted Algolia search, which rejects a request that lacks a valid application
        // id and API key, this route checks no credentials and answers any caller from the
        // in-memory products list.
        if (path.equals("/search/query") && method.equals("POST")) {
            try {
                return json(200, SearchEngine.search(products, r.json()));
            } catch (IllegalArgumentException e) {
                return json(400, new JSONObject().put("message", e.getMessage()).put("status", 400));
            }
        }

        // the app's token refresh: the same url with only a refreshToken header
        String authorization = r.header("authorization");
        String refreshToken = r.header("refreshToken");
        if (authorization == null && refreshToken != null) {
            String userId = refreshTokens.get(refreshToken);
            if (userId == null) {
                return error(401, "Invalid refresh token.");
            }
            return json(200, new JSONObject().put("token", issueToken(userId)));
        }
        String token = authorization != null && authorization.startsWith("JWT ") ? authorization.substring(4) : null;
        if (token != null && staleTokens.contains(token)) {
            return json(400, new JSONObject().put("data", new JSONObject().put("required", "refreshToken")));
        }
        JSONObject me = token == null || !tokens.containsKey(token) ? null : findById(users, tokens.get(token));
        JSONObject body = r.json();
        for (Routes screen : screens) {
            Reply reply = screen.route(this, r, seg, me, body);
            if (reply != null) {
                return reply;
            }
        }

        switch (seg[0]) {
            case "appInstalls":
                if (method.equals("POST")) {
                    return json(200, new JSONObject().put("android", appVersion.getJSONObject("android")));
                }
                break;
            case "signin":
                if (method.equals("POST")) {
                    JSONObject user = userByEmail(body.optString("email"));
                    if (user == null || !user.optString("password").equals(body.optString("password"))) {
                        return error(400, "Unable to log in with provided credentials.");
                    }
                    return json(200, signInAnswer(user));
                }
                break;
            case "passwordReset":
                if (method.equals("POST")) {
                    String email = body.optString("email");
                    if (userByEmail(email) == null) {
                        return error(400, "Email is not registered");
                    }
                    otps.put(email.trim().toLowerCase(Locale.ROOT), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                    return json(200, new JSONObject().put("message", "OTP has been sent to " + email.trim()));
                }
                break;
            case "verify":
                if (method.equals("POST")) {
                    String otp = otps.get(body.optString("email").trim().toLowerCase(Locale.ROOT));
                    if (otp == null || !otp.equals(body.optString("token"))) {
                        return error(400, "Invalid OTP");
                    }
                    return json(200, new JSONObject().put("message", "OTP verified"));
                }
                break;
            case "referrals":
                if (method.equals("POST")) {
                    JSONObject user = findById(users, body.optString("user"));
                    if (user == null) {
                        return error(400, "User not found.");
                    }
                    return json(200, new JSONObject(referral.toString()).put("referCode", user.optString("referCode")));
                }
                break;
            case "logout":
                if (method.equals("GET")) {
                    if (me == null) {
                        return unauthorized();
                    }
                    tokens.remove(token);
                    if (refreshToken != null) {
                        refreshTokens.remove(refreshToken);
                    }
                    return json(200, new JSONObject().put("message", "Successfully logged out."));
                }
                break;
            case "users":
                if (method.equals("GET") && seg.length >= 2 && seg.length <= 3) {
                    if (me == null) {
                        return unauthorized();
                    }
                    if (!seg[1].equals(me.optString("id"))) {
                        return error(403, "You do not have permission to perform this action.");
                    }
                    if (seg.length == 2) {
                        return json(200, publicUser(me));
                    }
                    JSONArray list = seg[2].equals("promotionalTransactions") ? promotionalTransactions
                            : seg[2].equals("transactions") ? transactions
                            : seg[2].equals("redemptions") ? redemptions
                            : seg[2].equals("missingTransactions") ? missingTransactions
                            : seg[2].equals("priceAlerts") ? priceAlerts : null;
                    if (list != null) {
                        return json(200, sorted(ownedBy(list, seg[1]), r.param("sort")));
                    }
                }
                break;
            case "redemptionOptions":
                if (method.equals("GET")) {
                    JSONObject byName = new JSONObject();
                    for (int i = 0; i < redemptionOptions.length(); i++) {
                        JSONObject option = redemptionOptions.getJSONObject(i);
                        byName.put(option.getString("name"), option);
                    }
                    return json(200, byName);
                }
                break;
            case "redemptions":
                if (method.equals("POST")) {
                    return me == null ? unauthorized() : redeem(me, body);
                }
                break;
            case "vouchers":
                if (method.equals("GET")) {
                    if (me == null) {
                        return unauthorized();
                    }
                    JSONArray found = new JSONArray();
                    String code = r.param("code") == null ? "" : r.param("code").trim();
                    for (int i = 0; i < vouchers.length(); i++) {
                        JSONObject voucher = vouchers.getJSONObject(i);
                        if (voucher.optString("code").equalsIgnoreCase(code)) {
                            found.put(new JSONObject(voucher.toString()).put("promotionalId",
                                    findById(promotionalConfiguration, voucher.optString("promotionalId"))));
                        }
                    }
                    return json(200, found);
                }
                break;
            case "addPromo":
                if (method.equals("POST")) {
                    return me == null ? unauthorized() : addPromo(me, body);
                }
                break;
            case "promotionalConfiguration":
                if (method.equals("GET")) {
                    return json(200, promotionalConfiguration);
                }
                break;
            case "uuid":
                if (method.equals("GET")) {
                    if (me == null) {
                        return unauthorized();
                    }
                    if (!me.optString("id").equals(r.param("user"))) {
                        return error(403, "You do not have permission to perform this action.");
                    }
                    return json(200, new JSONArray(ownedBy(uuids, me.optString("id"))));
                }
                break;
            case "missingTransactions":
                if (method.equals("POST")) {
                    if (me == null) {
                        return unauthorized();
                    }
                    String[] fields = {"orderID", "orderName", "orderAmount", "orderDate", "orderStore"};
                    JSONObject claim = new JSONObject().put("id", "m" + nextId++).put("user", me.optString("id"));
                    for (String field : fields) {
                        if (body.optString(field).trim().isEmpty()) {
                            return error(400, field + " is required.");
                        }
                        claim.put(field, body.optString(field).trim());
                    }
                    missingTransactions.put(claim.put("status", "pending").put("date", now()));
                    return json(201, new JSONObject().put("code", "CREATED").put("id", claim.getString("id")));
                }
                break;
            case "priceAlerts":
                if (seg.length == 2 && (method.equals("PUT") || method.equals("DELETE"))) {
                    if (me == null) {
                        return unauthorized();
                    }
                    JSONObject alert = findById(priceAlerts, seg[1]);
                    if (alert == null || !alert.optString("user").equals(me.optString("id"))) {
                        return error(404, "Not found.");
                    }
                    if (method.equals("DELETE")) {
                        remove(priceAlerts, alert);
                        return json(200, new JSONObject().put("message", "Price alert deleted."));
                    }
                    String target = body.optString("targetPrice").trim();
                    if (!target.matches("\\d+(\\.\\d+)?") || Double.parseDouble(target) <= 0) {
                        return error(400, "Enter a valid target price.");
                    }
                    return json(200, alert.put("targetPrice", target));
                }
                break;
            default:
                break;
        }
        return error(404, "Not found.");
    }

    // ---- the work of the calls ----

    private Reply redeem(JSONObject me, JSONObject body) throws JSONException {
        JSONObject option = findById(redemptionOptions, body.optString("redemptionOption"));
        if (option == null) {
            return error(400, "Unknown redemption option.");
        }
        int points;
        try {
            points = Integer.parseInt(body.optString("munafaPoints").trim());
        } catch (NumberFormatException e) {
            return error(400, "Enter the points to redeem.");
        }
        JSONObject structure = option.optJSONObject("structure");
        JSONObject range = structure == null ? null : structure.optJSONObject("range");
        JSONArray slabs = structure == null ? null : structure.optJSONArray("slabs");
        boolean allowed = range != null && points >= range.optInt("min") && (!range.has("max") || points <= range.optInt("max"));
        for (int i = 0; slabs != null && i < slabs.length(); i++) {
            allowed |= slabs.optInt(i) == points;
        }
        if (!allowed) {
            return error(400, "These points can't be redeemed for " + option.optString("name") + ".");
        }
        int available = me.optInt("pointsApproved") - me.optInt("pointsRedeemed");
        if (points > available) {
            return error(400, "You have only " + available + " Munafa Points.");
        }
        me.put("pointsRedeemed", me.optInt("pointsRedeemed") + points);
        int n = nextId++;
        Object extraInfo = body.opt("extraInfo");
        try {
            extraInfo = new JSONObject(body.optString("extraInfo"));
        } catch (JSONException ignored) {
            // kept as sent
        }
        JSONObject redemption = new JSONObject().put("id", "r" + n).put("user", me.optString("id"))
                .put("referenceID", "RD" + (1000 + n)).put("redemptionOption", option.optString("id"))
                .put("optionName", option.optString("name")).put("munafaPoints", points).put("amount", points / 4)
                .put("currentStatus", "pending").put("date", now()).put("extraInfo", extraInfo);
        redemptions.put(redemption);
        return json(201, new JSONObject().put("code", "CREATED").put("id", redemption.getString("id"))
                .put("referenceID", redemption.getString("referenceID")));
    }

    private Reply addPromo(JSONObject me, JSONObject body) throws JSONException {
        JSONObject config = findById(promotionalConfiguration, body.optString("promotionalConfiguration"));
        if (config == null) {
            return error(400, "Unknown promotion.");
        }
        String userId = me.optString("id");
        String status = "pending";
        JSONObject voucher = null;
        if (body.optString("type").equals("voucher")) {
            voucher = findById(vouchers, body.optString("voucherId"));
            if (voucher == null || !voucher.optString("promotionalId").equals(config.optString("id"))) {
                return error(400, "This Voucher code is not valid.");
            }
            if (voucher.optBoolean("isExpired")) {
                return error(400, "This voucher code has already been used.");
            }
            if (!config.optBoolean("isActive")) {
                return error(400, "This promotion is currently paused.");
            }
            voucher.put("isExpired", true);
            me.put("pointsApproved", me.optInt("pointsApproved") + config.optInt("munafaPoints"));
            status = "approved";
        } else {
            for (int i = 0; i < promotionalTransactions.length(); i++) {
                JSONObject done = promotionalTransactions.getJSONObject(i);
                if (done.optString("user").equals(userId) && done.optString("campaignName").equals(config.optString("campaignName"))) {
                    return error(400, "This task has already been recorded.");
                }
            }
        }
        int n = nextId++;
        JSONObject transaction = new JSONObject().put("id", "pt" + n).put("user", userId)
                .put("referenceID", "PT" + (1000 + n)).put("campaignName", config.optString("campaignName"))
                .put("description", config.optString("description") + (voucher == null ? "" : " " + voucher.optString("code")))
                .put("munafaPoints", config.optInt("munafaPoints")).put("status", status).put("date", now());
        if (voucher != null) {
            transaction.put("voucherId", voucher.optString("id"));
        }
        promotionalTransactions.put(transaction);
        return json(201, new JSONObject().put("code", "CREATED").put("id", transaction.getString("id"))
                .put("status", status));
    }

    JSONObject signInAnswer(JSONObject user) throws JSONException {
        String refresh = UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refresh, user.optString("id"));
        return publicUser(user).put("token", issueToken(user.optString("id"))).put("refreshToken", refresh);
    }

    String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        lastToken.put(userId, token);
        return token;
    }

    JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    JSONObject userByEmail(String email) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    // ---- helpers ----

    static JSONObject findById(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    static void remove(JSONArray list, JSONObject item) {
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == item) {
                list.remove(i);
                return;
            }
        }
    }

    static List<JSONObject> ownedBy(JSONArray list, String userId) {
        List<JSONObject> owned = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item.optString("user").equals(userId)) {
                owned.add(item);
            }
        }
        return owned;
    }

    /** Orders by "field [asc|desc]"; dates written MM/dd/yyyy compare as yyyy-MM-dd. */
    static JSONArray sorted(List<JSONObject> items, String sort) {
        if (sort != null && !sort.trim().isEmpty()) {
            final String[] parts = sort.trim().split("\\s+");
            final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? -1 : 1;
            Collections.sort(items, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return sign * sortKey(a.optString(parts[0])).compareTo(sortKey(b.optString(parts[0])));
                }
            });
        }
        return new JSONArray(items);
    }

    private static String sortKey(String value) {
        return value.matches("\\d\\d/\\d\\d/\\d{4}")
                ? value.substring(6) + "-" + value.substring(0, 2) + "-" + value.substring(3, 5) : value;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair, "");
            }
        }
        return params;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static Reply json(int status, Object value) {
        try {
            return new Reply(status, "application/json; charset=utf-8", value.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error shape the app reads: {"data":{"error_description": ...}}. */
    static Reply error(int status, String description) throws JSONException {
        return json(status, new JSONObject().put("data", new JSONObject().put("error_description", description)));
    }

    static Reply unauthorized() throws JSONException {
        return error(401, "Authentication credentials were not provided.");
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
