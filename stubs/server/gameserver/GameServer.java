// A stand-in for the Beer Game's game server, written for this project's tests and start command; it keeps all state in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
    private static final String ROLES = "fdwr"; // seat index 0..3, upstream to downstream
    private static final int FIRST_USER_ID = 6, AI_ROUNDS = 10, SHORT_ROUNDS = 10, LONG_ROUNDS = 20;
    private static final int INITIAL_FLOW = 4, INITIAL_INVENTORY = 12;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        int id;
        String name, email = "", password = "", token;
    }

    static final class Row {
        int round, delivery, demand, sales, inventory, cost, sumCost, order, onDelivery, downstreamInventory;
        boolean decided;
    }

    static final class Game {
        int id, type, status, maxRound;
        String name, start = "";
        int[] seats = new int[4];
        int[] deliveryDelay = {2, 2, 2, 2}; // v (factory production), f, d, w: transit of goods shipped by that stage
        int[] orderDelay = {0, 1, 1, 1};    // f, d, w, r: time an order takes to reach the upstream stage
        int stockCost = 1, backOrderCost = 2;
        List<Row[]> rows = new ArrayList<>(); // rows.get(t - 1)[seat] is round t

        boolean full() { for (int s : seats) if (s <= 0) return false; return true; }
        boolean running() { return status >= 1 && status <= maxRound; }
        int seatOf(int uid) { for (int i = 0; i < 4; i++) if (uid > 0 && seats[i] == uid) return i; return -1; }
        Row row(int round, int seat) { return rows.get(round - 1)[seat]; }
    }

    private final HttpServer http;
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = FIRST_USER_ID, nextGameId = 1;

    private GameServer(HttpServer http) { this.http = http; }

    public static GameServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        GameServer server = new GameServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(null);
        http.start();
        return server;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            reply = dispatch(ex.getRequestURI().getPath(), p).toString();
        } catch (RuntimeException e) {
            reply = new Xml().add("result", 0).toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Xml dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/bgm/cmd/user_register.php": return register(p);
            case "/bgm/cmd/query_user_id.php": return login(p);
            case "/bgm/cmd/get_user_profile.php": return profile(p);
            case "/bgm/cmd/user_bind_email.php": return bindEmail(p);
            case "/bgm/cmd/user_update_profile.php": return updateProfile(p);
            case "/bgm/cmd/user_bind_product_key.php": return new Xml().add("result", -2);
            case "/bgm/cmd/create_ai_game.php": return createAiGame(p);
            case "/bgm/cmd/join_game.php": return joinGame(p);
            case "/bgm/cmd/leave_game.php": return leaveGame(p);
            case "/bgm/cmd/get_game_data.php": return gameData(p);
            case "/bgm/cmd/get_available_game_list.php": return availableGames(p);
            case "/bgm/cmd/get_my_running_game_list.php": return myGames(p, false);
            case "/bgm/cmd/get_my_history_game_list.php": return myGames(p, true);
            case "/bgm/cmd/get_user_report.php": return userReport(p);
            case "/bgm/cmd/update_user_decision.php": return decision(p);
            case "/bgm/cron/check_available_games.php": return checkAvailableGames();
            case "/bgm/cron/check_game_start.php": return checkGameStart();
            case "/bgm/cron/check_round_advanced.php": return checkRoundAdvanced();
            default: return new Xml().add("result", 0);
        }
    }

    // ---- users ----

    private Xml register(Map<String, String> p) {
        String name = str(p, "un");
        if (name.isEmpty()) return new Xml().add("result", 0).add("user_id", 0);
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        byte[] t = new byte[8];
        random.nextBytes(t);
        u.token = HexFormat.of().formatHex(t);
        users.put(u.id, u);
        return new Xml().add("result", 1).add("user_id", u.id);
    }

    private Xml login(Map<String, String> p) {
        User u = byEmail(str(p, "ue"));
        if (u == null) return new Xml().add("result", -1).add("user_id", 0);
        if (!u.password.equals(str(p, "pwd"))) return new Xml().add("result", 0).add("user_id", 0);
        return new Xml().add("result", 1).add("user_id", u.id);
    }

    private Xml profile(Map<String, String> p) {
        User u = users.get(num(p, "uid", 0));
        if (u == null) return new Xml().add("result", 0);
        Xml x = new Xml().add("result", 1).add("user_id", u.id).add("nickname", u.name).add("email", u.email)
                .add("daily_access_token", u.token).add("license_type", 1);
        for (int k = 1; k <= 2; k++) // this licence server never fills a key slot
            x.add("key_bg_" + k, "").add("key_bg_" + k + "_bind_date", "").add("key_bg_" + k + "_expire_date", "");
        return x;
    }

    private Xml bindEmail(Map<String, String> p) {
        User u = users.get(num(p, "uid", 0));
        String email = str(p, "ue"), pwd = str(p, "pwd");
        User owner = byEmail(email);
        if (u == null || email.isEmpty() || pwd.isEmpty() || (owner != null && owner != u)) return new Xml().add("result", 0);
        u.email = email;
        u.password = pwd;
        return new Xml().add("result", 1);
    }

    private Xml updateProfile(Map<String, String> p) {
        User u = users.get(num(p, "uid", 0));
        String name = str(p, "un1"), email = str(p, "ue1"), pwd = str(p, "pwd1");
        boolean authorised = u != null && !u.email.isEmpty() && u.email.equalsIgnoreCase(str(p, "ue"))
                && u.password.equals(str(p, "pwd"));
        User owner = byEmail(email);
        if (!authorised || (name.isEmpty() && email.isEmpty() && pwd.isEmpty()) || (owner != null && owner != u))
            return new Xml().add("result", 0);
        if (!name.isEmpty()) u.name = name;
        if (!email.isEmpty()) u.email = email;
        if (!pwd.isEmpty()) u.password = pwd;
        return new Xml().add("result", 1);
    }

    private User byEmail(String email) {
        if (email.isEmpty()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    // ---- games ----

    private Game newGame(int type, int maxRound, String prefix) {
        Game g = new Game();
        g.id = nextGameId++;
        g.type = type;
        g.maxRound = maxRound;
        g.name = prefix + g.id;
        games.put(g.id, g);
        return g;
    }

    private Xml createAiGame(Map<String, String> p) {
        int uid = num(p, "uid", 0), seat = roleIndex(str(p, "role"));
        if (!users.containsKey(uid) || seat < 0) return new Xml().add("result", 0).add("game_id", 0);
        Game g = newGame(1, AI_ROUNDS, "AI game ");
        for (int i = 0; i < 4; i++) g.seats[i] = i == seat ? uid : i + 1;
        return gameXml(g);
    }

    private Xml joinGame(Map<String, String> p) {
        Game g = games.get(num(p, "gid", 0));
        int uid = num(p, "uid", 0), seat = roleIndex(str(p, "role"));
        String role = seat < 0 ? "f" : String.valueOf(ROLES.charAt(seat)); // the client reads role.charAt(0) even on refusal
        boolean ok = g != null && users.containsKey(uid) && seat >= 0 && g.status == 0 && g.type != 1
                && g.seats[seat] == 0 && g.seatOf(uid) < 0;
        if (ok) g.seats[seat] = uid;
        return new Xml().add("result", ok ? 1 : 0).add("role", role);
    }

    private Xml leaveGame(Map<String, String> p) {
        Game g = games.get(num(p, "gid", 0));
        int seat = g == null ? -1 : g.seatOf(num(p, "uid", 0));
        if (seat < 0 || g.status != 0) return new Xml().add("result", 0);
        g.seats[seat] = 0;
        return new Xml().add("result", 1);
    }

    private Xml gameData(Map<String, String> p) {
        Game g = games.get(num(p, "gid", 0));
        return g == null ? new Xml().add("result", 0) : gameXml(g);
    }

    private Xml gameXml(Game g) {
        Xml x = new Xml().add("result", 1).add("game_id", g.id).add("game_name", g.name).add("type", g.type)
                .add("status", g.status).add("max_round", g.maxRound).add("start_datetime", g.start);
        seatsXml(x, g);
        confirmXml(x, g);
        for (int i = 0; i < 4; i++) x.add("delivery_delay_" + "vfdw".charAt(i), g.deliveryDelay[i]);
        for (int i = 0; i < 4; i++) x.add("order_delay_" + ROLES.charAt(i), g.orderDelay[i]);
        return x.add("stock_cost", g.stockCost).add("back_order_cost", g.backOrderCost);
    }

    private static void seatsXml(Xml x, Game g) {
        for (int i = 0; i < 4; i++) x.add("user_id_" + ROLES.charAt(i), g.seats[i]);
    }

    private static void confirmXml(Xml x, Game g) {
        for (int i = 0; i < 4; i++)
            x.add("user_id_" + ROLES.charAt(i) + "_confirm_decision", g.running() && g.row(g.status, i).decided ? "y" : "");
    }

    private boolean open(Game g) { return g.status == 0 && !g.full(); }

    private Xml checkAvailableGames() {
        boolean haveShort = false, haveLong = false;
        for (Game g : games.values()) {
            if (g.type != 2 || !open(g)) continue;
            if (g.maxRound <= SHORT_ROUNDS) haveShort = true; else haveLong = true;
        }
        if (!haveShort) newGame(2, SHORT_ROUNDS, "Game ");
        if (!haveLong) newGame(2, LONG_ROUNDS, "Game ");
        return new Xml().add("result", 1);
    }

    private Xml availableGames(Map<String, String> p) {
        int type = num(p, "type", 2);
        Xml x = new Xml();
        for (Game g : games.values()) {
            if (g.type != type || !open(g)) continue;
            x.open("game").add("game_id", g.id).add("game_name", g.name).add("max_round", g.maxRound);
            seatsXml(x, g);
            x.add("type", g.type).add("status", g.status).close("game");
        }
        return x;
    }

    private Xml myGames(Map<String, String> p, boolean history) {
        int uid = num(p, "uid", 0);
        Xml x = new Xml();
        for (Game g : games.values()) {
            if (g.seatOf(uid) < 0) continue;
            boolean finished = g.status > g.maxRound, terminated = g.status <= -900;
            if (history ? !finished : finished || terminated) continue;
            x.open("game").add("game_id", g.id).add("type", g.type).add("status", g.status).add("max_round", g.maxRound);
            if (history) x.add("game_name", g.name).add("start_datetime", g.start);
            else seatsXml(x, g);
            x.close("game");
        }
        return x;
    }

    // ---- rounds ----

    private Xml checkGameStart() {
        int started = 0;
        for (Game g : games.values()) {
            if (g.status != 0 || !g.full()) continue;
            g.start = LocalDateTime.now().format(DATE_TIME);
            g.rows.add(computeRound(g, 1));
            g.status = 1;
            started++;
        }
        return new Xml().add("result", 1).add("started", started);
    }

    private Xml checkRoundAdvanced() {
        int advanced = 0;
        for (Game g : games.values()) if (advance(g)) advanced++;
        return new Xml().add("result", 1).add("advanced", advanced);
    }

    private Xml decision(Map<String, String> p) {
        Game g = games.get(num(p, "gid", 0));
        int r = num(p, "r", -1), d = num(p, "d", -1);
        int seat = g == null ? -1 : g.seatOf(num(p, "uid", 0));
        String role = str(p, "role");
        boolean ok = seat >= 0 && g.running() && r == g.status && d >= 0
                && (role.isEmpty() || roleIndex(role) == seat);
        if (ok) {
            Row row = g.row(r, seat);
            row.order = d;
            row.decided = true;
        }
        Xml x = new Xml().add("result", ok ? 1 : 0).add("decision", d).add("current_round", r);
        if (g != null) confirmXml(x, g);
        if (ok) advance(g); // after the flags, so the reply still shows round r
        return x;
    }

    /** Moves a running game to its next round once all four seats ordered for the current one. */
    private boolean advance(Game g) {
        if (!g.running()) return false;
        for (Row row : g.rows.get(g.status - 1)) if (!row.decided) return false;
        if (g.status < g.maxRound) g.rows.add(computeRound(g, g.status + 1));
        g.status++;
        return true;
    }

    private static int customerDemand(int round) { return round <= 4 ? 4 : 8; }

    /** Builds the rows of round t from the rows (and decisions) of earlier rounds; they never change afterwards. */
    private static Row[] computeRound(Game g, int t) {
        Row[] rows = new Row[4];
        for (int i = 0; i < 4; i++) {
            Row prev = t > 1 ? g.row(t - 1, i) : null, row = new Row();
            int prevInventory = prev == null ? INITIAL_INVENTORY : prev.inventory;
            int lead = g.deliveryDelay[i] + g.orderDelay[i]; // order-to-arrival time for the factory's production
            int from = i == 0 ? t - lead : t - g.deliveryDelay[i];
            row.round = t;
            row.delivery = from < 1 ? INITIAL_FLOW : i == 0 ? g.row(from, 0).order : g.row(from, i - 1).sales;
            int orderedAt = i == 3 ? t : t - g.orderDelay[i + 1];
            row.demand = i == 3 ? customerDemand(t) : orderedAt < 1 ? INITIAL_FLOW : g.row(orderedAt, i + 1).order;
            int backlog = Math.max(0, -prevInventory);
            row.sales = Math.min(Math.max(0, prevInventory) + row.delivery, row.demand + backlog);
            row.inventory = prevInventory + row.delivery - row.demand;
            row.cost = row.inventory >= 0 ? row.inventory * g.stockCost : -row.inventory * g.backOrderCost;
            row.sumCost = (prev == null ? 0 : prev.sumCost) + row.cost;
            row.onDelivery = (prev == null ? INITIAL_FLOW * lead : prev.onDelivery + prev.order) - row.delivery;
            rows[i] = row;
        }
        for (int i = 0; i < 3; i++) rows[i].downstreamInventory = rows[i + 1].inventory;
        return rows;
    }

    private Xml userReport(Map<String, String> p) {
        Game g = games.get(num(p, "gid", 0));
        int seat = g == null ? -1 : g.seatOf(num(p, "uid", 0));
        Xml x = new Xml();
        if (seat < 0) return x;
        int from = Math.max(1, num(p, "min_r", 1));
        int to = Math.min(num(p, "max_r", g.maxRound), Math.min(g.status, g.maxRound));
        for (int t = from; t <= to; t++) {
            Row row = g.row(t, seat);
            x.open("game").add("round", row.round).add("delivery_qtn", row.delivery).add("demand_qtn", row.demand)
                    .add("sales_qtn", row.sales).add("inventory_qtn", row.inventory).add("inventory_cost", row.cost)
                    .add("sum_of_inventory_cost", row.sumCost).add("order_qtn", row.order)
                    .add("on_delivery_qtn", row.onDelivery)
                    .add("downstream_inventory_qtn_remark_only", row.downstreamInventory).close("game");
        }
        return x;
    }

    // ---- helpers ----

    private static int roleIndex(String role) {
        return role.isEmpty() ? -1 : ROLES.indexOf(Character.toLowerCase(role.charAt(0)));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /** Missing, empty or non-numeric values give the default. */
    private static int num(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(str(p, name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");

        Xml add(String tag, Object value) {
            sb.append('<').append(tag).append('>');
            for (char c : String.valueOf(value).toCharArray()) {
                switch (c) {
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '&': sb.append("&amp;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&apos;"); break;
                    default: if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c);
                }
            }
            sb.append("</").append(tag).append('>');
            return this;
        }

        Xml open(String tag) { sb.append('<').append(tag).append('>'); return this; }

        Xml close(String tag) { sb.append("</").append(tag).append('>'); return this; }

        @Override
        public String toString() { return sb + "</data>"; }
    }
}
