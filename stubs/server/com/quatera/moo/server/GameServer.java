/*
 * Stand-in for the game's server (test class path only): an HTTP server on 127.0.0.1 that speaks
 * the game's protocol as api/AbstractHttp and the call classes define it (deflated JSON bodies;
 * session calls AES-CFB encrypted with the session's key and named by the sessionId header). It
 * creates users, opens sessions with fresh keys and keeps each user's save data, mailbox and
 * receive history in memory; the read-only calls on the way to the main screen get the plainest
 * valid reply (nothing running, empty lists). The log-in lists the ruby products the store sells:
 * ruby_120 (120 rubies) and ruby_650 (600 and 50 free).
 */
package com.quatera.moo.server;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.coupon.model.CouponHistoryData;
import com.quatera.moo.api.gardenlayout.model.GardenLayout;
import com.quatera.moo.api.home.HomeRes;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.api.ticket.model.TicketHistoryData;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.api.user.model.HomeDataRes;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.remotedata.Ruby;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.ZlibUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer {
    /** One player as the server keeps it. */
    public static final class User {
        public final String code;
        public final String uuid;
        public final long createdTime = System.currentTimeMillis();
        public CoreData coreData = new CoreData();
        public byte[] userData;
        public byte[] tiles;
        public byte[] islandTiles;
        public byte[] homeData = ZlibUtils.deflate(new byte[0]);
        public long lastLogin;
        /** The gifts waiting in the inbox, and the presents received so far (newest last). */
        public final List<Mailbox> mailbox = new ArrayList<>();
        public final List<CouponHistoryData> couponHistory = new ArrayList<>();
        public final List<TicketHistoryData> ticketHistory = new ArrayList<>();
        /** The model-change token issued for this user, or null. */
        public String token;
        /** Saved valley layouts and their thumbnails, by frame id. */
        public final Map<Integer, GardenLayout> layouts = new TreeMap<>();
        public final Map<Integer, byte[]> thumbnails = new ConcurrentHashMap<>();

        User(String code, String uuid) {
            this.code = code;
            this.uuid = uuid;
            coreData.code = code;
            // A new user has no name yet (v2/user/name gives one).
            coreData.user_name = "";
            // A new user's inbox holds two gifts from the server: shells and rubies.
            mailbox.add(gift("1", 3, 100, "shell_gift"));
            mailbox.add(gift("2", 4, 10, "ruby_gift"));
        }

        private static Mailbox gift(String id, int presentType, long value, String title) {
            Mailbox mail = new Mailbox();
            mail.coupon = new Coupon();
            mail.coupon.id = id;
            mail.coupon.presentType = presentType;
            mail.coupon.presentCode = "0";
            mail.coupon.value = value;
            mail.coupon.titleJa = mail.coupon.titleEn = mail.coupon.titleZhTw = mail.coupon.titleTh = title;
            mail.coupon.messageJa = mail.coupon.messageEn = mail.coupon.messageZhTw = mail.coupon.messageTh = title + "_message";
            // Dates in seconds, as the game reads them (InfoModelAdapter, InfoModel).
            mail.sendDateTime = System.currentTimeMillis() / 1000;
            mail.coupon.startDate = mail.sendDateTime;
            mail.coupon.endDate = mail.sendDateTime + 30L * 24 * 3600;
            return mail;
        }
    }

    /** What the server takes from a save (c/user/update, c/mailbox/read): the data it keeps. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class SaveReq {
        public CoreData coreData;
        public byte[] userData;
        public byte[] tiles;
        public byte[] islandTiles;
        public byte[] homeData;
        public List<CouponDetail> couponDetails;
        public List<String> couponIds;
        public List<JsonNode> details;
    }

    /** An answer to one call, given the caller (null before a session) and the request JSON. */
    interface Route {
        Object answer(User user, byte[] json) throws Exception;
    }

    static final ObjectMapper JSON = new ObjectMapper();
    /** The files served are put in place when the server starts: their Last-Modified. */
    private static final String LAST_MODIFIED = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** sessionId -> [user code, key]; every session reply opens a new one. */
    private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Asset files served as they are, by path. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The oldest client version the log-in accepts (a setting); null: the client's own. */
    String minimumVersion;
    /** The friends screen's calls, which keep who follows whom. */
    SocialCalls social;

    public GameServer() throws IOException {
        routes.put("x/user/begin", (user, json) -> begin(read(json, GameBeginReq.class)));
        routes.put("x/user/session", (user, json) -> session(read(json, SessionBeginReq.class)));
        routes.put("c/user/login", (user, json) -> login(user, read(json, LoginReq.class)));
        routes.put("c/user/update", (user, json) -> {
            UpdateRes res = new UpdateRes();
            res.mailList = save(user, read(json, SaveReq.class));
            return res;
        });
        routes.put("c/user/homedata", (user, json) -> {
            HomeDataRes res = new HomeDataRes();
            res.homeData = user.homeData;
            return res;
        });
        routes.put("v2/home", (user, json) -> home(user));
        plain("c/user/welcome_package2", WelcomePackageRes.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        // The calls of each area of the game, answered by their own files.
        new Downloads(this);
        social = new SocialCalls(this);
        new EventCalls(this);
        new UserCalls(this);
        http.start();
    }

    /** Answers the call at the given path. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The address the game's calls are pointed at (the setting), e.g. http://127.0.0.1:40123. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A reply of the given type with nothing in it: empty strings, arrays and lists, zeros. */
    void plain(String path, Class<?> type) {
        routes.put(path, (user, json) -> {
            Object res = type.getDeclaredConstructor().newInstance();
                for (Field field : type.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.get(res) != null) {
                        continue;
                    }
                    if (field.getType() == String.class) {
                        field.set(res, "");
                    } else if (field.getType().isArray() && field.getType() != byte[].class) {
                        field.set(res, Array.newInstance(field.getType().getComponentType(), 0));
                    } else if (List.class.isAssignableFrom(field.getType())) {
                        field.set(res, new ArrayList<>());
                    }
                }
                return res;
        });
    }

    private HomeRes home(User user) {
        HomeRes res = new HomeRes();
        res.user = res.new User();
        res.user.client_id = user.code;
        res.user.name = user.coreData.user_name;
        res.user.level = user.coreData.lv;
        res.naming_alert = res.new NamingAlert();
        return res;
    }

    private GameBeginRes begin(GameBeginReq req) {
        // A user code is six letters A-Z, the form the code input and the social search take.
        String code;
        do {
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                letters.append((char) ('A' + random.nextInt(26)));
            }
            code = letters.toString();
        } while (users.containsKey(code));
        User user = new User(code, UUID.randomUUID().toString());
        user.tiles = req.tiles;
        user.userData = req.userdata;
        users.put(code, user);
        GameBeginRes res = new GameBeginRes();
        res.code = user.code;
        res.uuid = user.uuid;
        return res;
    }

    private SessionBeginRes session(SessionBeginReq req) throws Exception {
        User user = req.code == null ? null : users.get(req.code);
        if (user == null) {
            throw new Refused(404, ApiConstants.ERROR_CRYPTO);
        }
        SessionBeginRes res = new SessionBeginRes();
        openSession(user, res);
        return res;
    }

    private LoginRes login(User user, LoginReq req) throws IOException {
        if (!user.code.equals(req.code) || !user.uuid.equals(req.uuid)) {
            throw new Refused(403, ApiConstants.ERROR_CRYPTO);
        }
        LoginRes res = new LoginRes();
        res.coreData = user.coreData;
        res.userData = user.userData;
        res.tiles = user.tiles;
        res.islandTiles = user.islandTiles;
        synchronized (user) {
            res.mailList = user.mailbox.toArray(new Mailbox[0]);
        }
        res.updateInterval = 30;
        // The time of this log-in, as the server records it.
        user.lastLogin = System.currentTimeMillis();
        res.lastLogin = user.lastLogin;
        res.createdTime = user.createdTime;
        res.minimumVersion = minimumVersion != null ? minimumVersion : req.clientVersion;
        res.resourceList = new LoginRes.ResourceList();
        res.resourceList.rubyList = new Ruby[] {ruby(1, "ruby_120", 120, 0, 1), ruby(2, "ruby_650", 600, 50, 6)};
        return res;
    }

    /** One ruby product the store sells: paid rubies, free bonus rubies, its icon (image_id). */
    private static Ruby ruby(int id, String productId, int paid, int free, int imageId) {
        Ruby ruby = new Ruby();
        ruby.id = id;
        ruby.orders = id;
        ruby.product_id = productId;
        ruby.virtual_currency_paid = paid;
        ruby.virtual_currency_free = free;
        ruby.image_id = imageId;
        return ruby;
    }

    /**
     * Keeps the save's data (tiles or islandTiles, whichever the save mode sent), takes the read
     * coupons out of the mailbox and adds the received presents and ticket changes to the
     * histories; returns the mailbox.
     */
    Mailbox[] save(User user, SaveReq req) {
        if (req.coreData != null) {
            user.coreData = req.coreData;
        }
        if (req.userData != null) {
            user.userData = req.userData;
        }
        if (req.tiles != null) {
            user.tiles = req.tiles;
        }
        if (req.islandTiles != null) {
            user.islandTiles = req.islandTiles;
        }
        if (req.homeData != null) {
            user.homeData = req.homeData;
        }
        synchronized (user) {
            if (req.couponIds != null) {
                user.mailbox.removeIf(mail -> req.couponIds.contains(mail.coupon.id));
            }
            UserCalls.addHistories(user, req);
            return user.mailbox.toArray(new Mailbox[0]);
        }
    }

    /** A model-change token: nine digits, the form the transfer input takes. */
    String token() {
        return String.format("%09d", random.nextInt(1_000_000_000));
    }

    /** Opens a new session with a fresh key and writes it into the reply's sessionId/cryptoKey. */
    private void openSession(User user, Object res) throws ReflectiveOperationException {
        byte[] key = new byte[16];
        random.nextBytes(key);
        String sessionId = UUID.randomUUID().toString();
        res.getClass().getField("sessionId").set(res, sessionId);
        res.getClass().getField("cryptoKey").set(res, key);
        sessions.put(sessionId, new Object[]{user.code, key});
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw target, as "//v2/home" would read as a host named v2; slashes run together.
        String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").replaceAll("^/", "");
        try {
            byte[] file = files.get(path);
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
                exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
                send(exchange, 200, exchange.getRequestMethod().equals("HEAD") ? new byte[0] : file);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                throw new Refused(404, null);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("x/")) {
                Object res = route.answer(null, ZlibUtils.inflate(body));
                send(exchange, 200, ZlibUtils.deflate(JSON.writeValueAsBytes(res)));
                return;
            }
            Object[] session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("sessionId")));
            if (session == null) {
                throw new Refused(403, ApiConstants.ERROR_CRYPTO);
            }
            byte[] key = (byte[]) session[1];
            User user = users.get((String) session[0]);
            Object res = route.answer(user, ZlibUtils.inflate(CryptoUtil.decryptByAesCfbNoPadding(body, key)));
            openSession(user, res);
            send(exchange, 200, CryptoUtil.encryptByAesCfbNoPadding(ZlibUtils.deflate(JSON.writeValueAsBytes(res)), key));
        } catch (Refused e) {
            ErrorRes error = new ErrorRes();
            error.code = e.code;
            send(exchange, e.status, JSON.writeValueAsBytes(error));
        } catch (Exception e) {
            System.out.println("[server] " + path + ": " + e);
            send(exchange, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static <T> T read(byte[] json, Class<T> type) throws IOException {
        return JSON.readValue(json, type);
    }

    /** A refused call: the status and the error code of its ErrorRes body. */
    static final class Refused extends IOException {
        final int status;
        final String code;

        Refused(int status, String code) {
            super("refused " + status);
            this.status = status;
            this.code = code;
        }
    }
}
