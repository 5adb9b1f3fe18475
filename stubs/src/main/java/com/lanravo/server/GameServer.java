/*
 * Stand-in for the Lanravo game server (the host both parts of the program talk to, which can't be
 * had here). A small HTTP server on 127.0.0.1, on the port it is given, that answers the paths the
 * clients call with the plainest JSON their models parse (data files under server/ on the
 * classpath), keeps in memory what the clients send so that a later read shows it, and logs each
 * request on one line: method, path (and, for clientserve, the request type), status.
 * It holds no game logic beyond keeping and handing back what it is sent: a match's result is the
 * scores reported to it, a leaderboard lists the players' reported scores (highest first), a claimed
 * promo credits what it grants, a tournament's data says whether its matches are recorded. It takes
 * no card payments (001's card deposits and ticket purchases are refused) unless a test's own call
 * (setCardsChargedForTest) says otherwise, and so for 002's card deposits (PAYMENT_DEPOSIT); a charged 001 card
 * that asks to be kept is served as the player's stored card and pays later payments that use it. A 001
 * deposit that carries a PayPal proof of payment (which the PayPal stand-in hands out only when a
 * test says so), a 001 entries purchase with a PayPal payment id, or a 002 PayPal deposit with a pay key, is kept, and a kept deposit or withdrawal moves the player's balance by its
 * amount. The 001 payment host (payment.<host>, no port) is served on port 80 as well, when that
 * port can be had.
 * 001 (Retrofit, com.lanravo.api) is served under /oauth and /v1; 002 (NetworkTaskManager) under
 * /api/android/1 (see ClientServe) and /scorereport/submit.
 */
package com.lanravo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

public class GameServer {

    /** The running servers by port; kept in the system properties so that every class loader finds them. */
    private static final String RUNNING_KEY = "com.lanravo.server.GameServer.";

    private final HttpServer server;
    private final int port;

    private GameServer(HttpServer server) {
        this.server = server;
        this.port = server.getAddress().getPort();
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0: any free port), or returns the one
     * already running there.
     */
    public static synchronized GameServer start(int port) {
        Object running = port == 0 ? null : System.getProperties().get(RUNNING_KEY + port);
        if (running instanceof HttpServer) {
            return new GameServer((HttpServer) running);
        }
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "game-server");
                thread.setDaemon(true);
                return thread;
            }));
            int boundPort = httpServer.getAddress().getPort();
            Host host = new Host("http://127.0.0.1:" + boundPort);
            httpServer.createContext("/", host::handle);
            httpServer.start();
            System.getProperties().put(RUNNING_KEY + boundPort, httpServer);
            System.out.println("GameServer listening on 127.0.0.1:" + boundPort);
            if (boundPort != 80 && !System.getProperties().containsKey(RUNNING_KEY + 80)) {
                try {
                    HttpServer payments = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
                    payments.setExecutor(httpServer.getExecutor());
                    payments.createContext("/", host::handle);
                    payments.start();
                    System.getProperties().put(RUNNING_KEY + 80, payments);
                    System.out.println("GameServer listening on 127.0.0.1:80 (the payment host)");
                } catch (IOException e) {
                    System.out.println("GameServer: port 80 for the payment host can't be had: " + e);
                }
            }
            return new GameServer(httpServer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void stop() {
        if (System.getProperties().remove(RUNNING_KEY + port) != null) {
            server.stop(0);
        }
        Object payments = port != 80 ? System.getProperties().remove(RUNNING_KEY + 80) : null;
        if (payments instanceof HttpServer) {
            ((HttpServer) payments).stop(0);
        }
    }

    public int getPort() {
        return port;
    }

    /** For tests only: whether the payment host charges the cards it is sent (false: it refuses them). */
    public static void setCardsChargedForTest(boolean charged) {
        System.setProperty(RUNNING_KEY + "cardsCharged", String.valueOf(charged));
    }

    static boolean cardsCharged() {
        return Boolean.getBoolean(RUNNING_KEY + "cardsCharged");
    }

    /** Runs the server until the process ends; the one argument is the port (8089 if none). */
    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    //
    // The host: kept state and the answers
    //

    /** One answer: HTTP status, content type, body, and the note logged after the path. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String note;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A player's account, shared by both parts; everything the clients send about it is kept here. */
    static final class Account {
        final String id;
        String username;
        String password;
        String email;
        final String joined;
        String avatarUrl;
        byte[] avatar;
        String avatarType;
        Boolean emailOptIn;
        boolean emailVerified;
        /** The shipping address is an object even before one is sent (001's withdrawal screen reads its fields). */
        JsonObject personal = JsonParser.parseString("{\"shipping_address\": {}}").getAsJsonObject();
        final List<JsonObject> transactions = new ArrayList<>();
        final List<JsonObject> withdrawals = new ArrayList<>();
        final List<JsonObject> tickets = new ArrayList<>();
        final Map<String, List<JsonObject>> ticketComments = new HashMap<>();
        final List<JsonObject> pushTokens = new ArrayList<>();
        final Map<String, String> trophyStates = new HashMap<>();
        final Set<String> ownedShoutouts = new HashSet<>();
        String activeShoutout;
        double cashBalance;
        double bonusBalance;
        int zBalance;
        final Map<String, Integer> liveEventEntries = new HashMap<>();
        /** The card kept by a charged card payment that asked for it (store_payment_info): last_four, zip. */
        JsonObject storedCard;
        final Set<String> subscriptions = new HashSet<>();
        final List<JsonObject> sent = new ArrayList<>();
        // 002
        String pin;
        String firstName;
        String lastName;
        String billingZip;
        JsonObject shippingAddress;
        final List<String> gamers = new ArrayList<>();
        final List<JsonObject> invites = new ArrayList<>();
        final Set<Integer> unlockedTaunts = new HashSet<>();
        Integer activeTaunt;
        int points;
        /** The results prompts (002) already carried, each answered once. */
        final Set<String> prompts = new HashSet<>();

        Account(String id, String joined) {
            this.id = id;
            this.joined = joined;
        }
    }

    static final class Host {
        final String base;
        final SecureRandom random = new SecureRandom();
        final Map<String, Account> accounts = new LinkedHashMap<>();
        final Map<String, Account> accessTokens = new HashMap<>();
        final Map<String, Account> refreshTokens = new HashMap<>();
        final Map<String, Account> sessionTokens = new HashMap<>();
        final Map<String, JsonObject> matches = new LinkedHashMap<>();
        /** What is sent with no account to keep it on (password resets, stats, pulses, anonymous messages...). */
        final List<JsonObject> received = new ArrayList<>();
        final ClientServe clientServe = new ClientServe(this);
        private long lastId = 1000;

        Host(String base) {
            this.base = base;
        }

        void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Reply reply;
            try {
                byte[] body = readAll(exchange.getRequestBody());
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                synchronized (this) {
                    reply = route(method, path, query, exchange, body);
                }
            } catch (RuntimeException e) {
                reply = error(500, "SERVER_ERROR", String.valueOf(e), null);
            }
            // logged before the answer goes out, so that the log holds every request a client has had answered
            System.out.println(method + " " + path + (reply.note != null ? " " + reply.note : "") + " " + reply.status);
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                exchange.getResponseBody().write(reply.body);
            }
            exchange.close();
        }

        Reply route(String method, String path, Map<String, String> query, HttpExchange exchange, byte[] body) {
            List<String> s = new ArrayList<>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    s.add(part);
                }
            }
            String p = String.join("/", s);
            // 002
            if (p.equals("api/android/1/clientserve") && method.equals("POST")) {
                return clientServe.serve(form(new String(body, StandardCharsets.UTF_8)));
            }
            if (p.equals("api/android/1/terms") && method.equals("GET")) {
                return new Reply(200, "text/html; charset=utf-8", resource("terms.html").getBytes(StandardCharsets.UTF_8));
            }
            if (p.equals("api/android/1/avatar") && method.equals("POST")) {
                // 002's avatar upload: the JPEG body is the picture, served where 001 reads avatars
                Account account = sessionTokens.get(query.get("authToken"));
                if (account == null) {
                    return error(401, "UNAUTHORIZED", "Please log in.", null);
                }
                account.avatar = body;
                account.avatarType = "image/jpeg";
                account.avatarUrl = base + "/v1/users/" + account.id + "/avatar";
                return new Reply(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
            if (p.equals("scorereport/submit") && method.equals("POST")) {
                received.add(keep("scorereport", toJson(form(new String(body, StandardCharsets.UTF_8)))));
                return new Reply(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
            // 001
            // a game the server has disabled (data file disabled_games.json) is refused on every request
            String game = exchange.getRequestHeaders().getFirst("X-Lanravo-Game");
            if (game != null && data("disabled_games.json").getAsJsonArray().contains(new JsonPrimitive(game))) {
                return error(403, "PERMISSION_DENIED", "This game has been disabled.", null);
            }
            if (p.equals("oauth/token") && method.equals("POST")) {
                return token(form(new String(body, StandardCharsets.UTF_8)));
            }
            if (s.size() < 2 || !s.get(0).equals("v1")) {
                return notFound();
            }
            JsonElement sent = body.length > 0 && isJson(exchange) ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)) : JsonNull.INSTANCE;
            String what = s.get(1);
            int n = s.size();
            switch (what) {
                case "user":
                    if (n == 2 && method.equals("GET")) {
                        Account account = bearer(exchange);
                        return account == null ? error(401, "UNAUTHORIZED", "Please sign in.", null) : json(200, user(account));
                    }
                    break;
                case "users":
                    if (n == 2 && method.equals("POST")) {
                        return createUser(object(sent));
                    }
                    if (n == 4 && s.get(2).equals("password") && s.get(3).equals("reset_tokens") && method.equals("POST")) {
                        String name = string(object(sent), "email_or_username");
                        Account account = byName(name);
                        if (account == null) {
                            return error(404, "NOT_FOUND", "No player goes by that name or email.", "email_or_username");
                        }
                        account.sent.add(keep("password_reset", object(sent)));
                        return json(200, new JsonObject());
                    }
                    if (n >= 3) {
                        Account account = accounts.get(s.get(2));
                        if (account == null) {
                            return error(404, "NOT_FOUND", "No such user.", "id");
                        }
                        return userPath(method, s.subList(3, n), query, exchange, body, sent, account);
                    }
                    break;
                case "tournament_categories":
                    if (n == 2 && method.equals("GET")) {
                        JsonElement categories = data("tournament_categories.json");
                        Account asking = bearer(exchange);
                        for (JsonElement category : categories.getAsJsonArray()) {
                            JsonArray listed = category.getAsJsonObject().getAsJsonArray("tournaments");
                            for (JsonElement tournament : listed != null ? listed : new JsonArray()) {
                                withEntries(tournament.getAsJsonObject(), asking);
                            }
                        }
                        return json(200, categories);
                    }
                    break;
                case "tournaments":
                    if (n == 2 && method.equals("GET")) {
                        JsonArray found = new JsonArray();
                        for (JsonObject tournament : tournaments()) {
                            JsonObject liveEvent = tournament.has("live_event") && tournament.get("live_event").isJsonObject()
                                    ? tournament.getAsJsonObject("live_event") : null;
                            if (liveEvent != null && query.get("match_code") != null && query.get("match_code").equals(string(liveEvent, "match_code"))) {
                                found.add(withEntries(tournament, bearer(exchange)));
                            }
                        }
                        return json(200, found);
                    }
                    if (n == 3 && method.equals("GET")) {
                        JsonObject tournament = tournament(s.get(2));
                        return tournament == null ? error(404, "NOT_FOUND", "No such tournament.", "id") : json(200, withEntries(tournament, bearer(exchange)));
                    }
                    if (n == 4 && s.get(3).equals("notification_subscriptions")) {
                        Account account = bearer(exchange);
                        if (account == null) {
                            return error(401, "UNAUTHORIZED", "Please sign in.", null);
                        }
                        if (method.equals("POST")) {
                            account.subscriptions.add(s.get(2));
                            return json(200, new JsonObject());
                        }
                        if (method.equals("DELETE")) {
                            account.subscriptions.remove(s.get(2));
                            return json(200, new JsonObject());
                        }
                    }
                    break;
                case "leaderboards":
                    if (n == 2 && method.equals("GET")) {
                        return json(200, leaderboards(bearer(exchange)));
                    }
                    if (n == 4 && s.get(3).equals("players") && method.equals("GET")) {
                        return json(200, leaderboardPage(query));
                    }
                    break;
                case "store":
                    if (n == 2 && method.equals("GET")) {
                        // the asking player's stored card, if a card payment kept one
                        JsonObject store = data("store.json").getAsJsonObject();
                        Account asking = bearer(exchange);
                        store.add("stored_card", asking != null && asking.storedCard != null ? asking.storedCard : JsonNull.INSTANCE);
                        return json(200, store);
                    }
                    break;
                case "promos":
                    if (n == 3) {
                        JsonObject promo = findById(data("promos.json").getAsJsonArray(), "code", s.get(2));
                        if (promo == null) {
                            return error(404, "NOT_FOUND", "No such promo code.", "code");
                        }
                        if (method.equals("GET")) {
                            return json(200, promo);
                        }
                        if (method.equals("PATCH")) {
                            Account account = bearer(exchange);
                            if (account == null) {
                                return error(401, "UNAUTHORIZED", "Please sign in.", null);
                            }
                            account.sent.add(keep("promo_claim", object(sent)));
                            account.cashBalance += promo.get("cash_amount").getAsDouble();
                            account.zBalance += promo.get("z_amount").getAsInt();
                            return json(200, promo);
                        }
                    }
                    break;
                case "support":
                    if (n == 2 && method.equals("GET")) {
                        return json(200, data("support.json"));
                    }
                    if (n == 3 && s.get(2).equals("faq") && method.equals("GET")) {
                        return json(200, data("faq.json"));
                    }
                    if (n == 4 && s.get(2).equals("faq") && method.equals("GET")) {
                        JsonElement articles = data("faq_articles.json").getAsJsonObject().get(s.get(3));
                        return articles == null ? error(404, "NOT_FOUND", "No such help subject.", "id") : json(200, articles);
                    }
                    break;
                case "ticketz_prizes":
                    if (n == 2 && method.equals("GET")) {
                        return json(200, data("ticketz_prizes.json"));
                    }
                    break;
                case "ticketz":
                    if (n == 2 && method.equals("GET")) {
                        return json(200, data("ticketz.json"));
                    }
                    break;
                case "ads":
                    if (n == 3 && s.get(2).equals("mopub") && method.equals("GET")) {
                        return json(200, data("mopub.json"));
                    }
                    break;
                case "settings":
                    if (n == 2 && method.equals("GET")) {
                        // a game that virtual_currency_games.json names is served virtual-currency only
                        JsonArray settings = data("settings.json").getAsJsonArray();
                        if (game != null && data("virtual_currency_games.json").getAsJsonArray().contains(new JsonPrimitive(game))) {
                            settings.add(JsonParser.parseString("{\"key\": \"virtual_currency_only\", \"value\": \"true\"}"));
                        }
                        return json(200, settings);
                    }
                    if (n == 3 && s.get(2).equals("replay") && method.equals("GET")) {
                        return json(200, data("replay_settings.json"));
                    }
                    break;
                case "transaction_categories":
                    if (n == 2 && method.equals("GET")) {
                        return json(200, data("transaction_categories.json"));
                    }
                    break;
                default:
                    break;
            }
            return notFound();
        }

        /** Everything under /v1/users/{id}. */
        Reply userPath(String method, List<String> s, Map<String, String> query, HttpExchange exchange, byte[] body,
                       JsonElement sent, Account account) {
            int n = s.size();
            String what = n == 0 ? "" : s.get(0);
            switch (what) {
                case "":
                    if (method.equals("GET")) {
                        return json(200, user(account));
                    }
                    if (method.equals("PATCH")) {
                        return updateUser(account, object(sent));
                    }
                    break;
                case "cognito_identities":
                    if (n == 1 && method.equals("GET")) {
                        JsonObject identity = new JsonObject();
                        identity.addProperty("id", account.id);
                        identity.addProperty("game", exchange.getRequestHeaders().getFirst("X-Lanravo-Game"));
                        identity.addProperty("token", newToken());
                        JsonArray identities = new JsonArray();
                        identities.add(identity);
                        return json(200, identities);
                    }
                    break;
                case "email":
                    if (n == 2 && s.get(1).equals("verification_tokens") && method.equals("POST")) {
                        account.sent.add(keep("email_verification", object(sent)));
                        // no mail is sent here: the address counts as verified as if its link were followed
                        account.emailVerified = account.email != null;
                        return json(200, new JsonObject());
                    }
                    break;
                case "matches":
                    return matchPath(method, s.subList(1, n), sent, account);
                case "profile":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, profile(account));
                    }
                    break;
                case "avatar":
                    if (n == 1 && method.equals("POST")) {
                        storeAvatar(account, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                        return json(200, user(account));
                    }
                    if (n == 1 && method.equals("GET") && account.avatar != null) {
                        return new Reply(200, account.avatarType, account.avatar);
                    }
                    break;
                case "transactions":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, page(account.transactions, query));
                    }
                    if (n == 1 && method.equals("POST")) {
                        return createTransaction(account, object(sent), query.get("transactionId"));
                    }
                    break;
                case "live_event_tickets":
                    // entries paid with PayPal carry the payment id (payment_info); a card is charged only when a test says so
                    if (n == 1 && method.equals("POST") && string(object(sent), "payment_info") == null && !cardsCharged()) {
                        account.sent.add(keep("live_event_tickets_refused", withoutCard(object(sent))));
                        return error(402, "PAYMENT_DECLINED", "No payment was taken: this server takes no payments.", null);
                    }
                    if (n == 1 && method.equals("POST")) {
                        return buyEntries(account, object(sent));
                    }
                    break;
                case "personal":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, account.personal);
                    }
                    if (n == 1 && method.equals("PATCH")) {
                        // the server's age rule: a birth date (yyyy-MM-dd) less than 18 years ago is refused
                        String birthDate = string(object(sent), "birth_date");
                        if (birthDate != null && birthDate.compareTo(java.time.LocalDate.now().minusYears(18).toString()) > 0) {
                            return error(422, "UNDER_AGE", "You must be 18 or older to play.", "birth_date");
                        }
                        for (Map.Entry<String, JsonElement> field : object(sent).entrySet()) {
                            account.personal.add(field.getKey(), field.getValue());
                        }
                        return json(200, account.personal);
                    }
                    break;
                case "support_tickets":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, list(account.tickets));
                    }
                    if (n == 1 && method.equals("POST")) {
                        JsonObject ticket = object(sent).deepCopy();
                        ticket.addProperty("id", nextId());
                        ticket.addProperty("created_at", now());
                        ticket.addProperty("last_updated", now());
                        ticket.addProperty("has_unread_comments", false);
                        ticket.addProperty("has_user_comments", false);
                        account.tickets.add(ticket);
                        return json(200, ticket);
                    }
                    if (n == 3 && s.get(2).equals("comments")) {
                        JsonObject ticket = findById(account.tickets, "id", s.get(1));
                        if (ticket == null) {
                            return error(404, "NOT_FOUND", "No such support ticket.", "ticketId");
                        }
                        List<JsonObject> comments = account.ticketComments.computeIfAbsent(s.get(1), key -> new ArrayList<>());
                        if (method.equals("GET")) {
                            return json(200, list(comments));
                        }
                        if (method.equals("POST")) {
                            JsonObject comment = new JsonObject();
                            comment.addProperty("id", nextId());
                            comment.addProperty("created_at", now());
                            comment.addProperty("last_updated", now());
                            comment.addProperty("subject", string(ticket, "subject"));
                            comment.addProperty("message", string(object(sent), "message"));
                            comments.add(comment);
                            ticket.addProperty("last_updated", now());
                            ticket.addProperty("has_user_comments", true);
                            return json(200, comment);
                        }
                    }
                    break;
                case "shoutouts":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, shoutouts(account));
                    }
                    if (n == 2 && method.equals("PATCH")) {
                        JsonObject shoutout = findById(shoutouts(account), "id", s.get(1));
                        if (shoutout == null) {
                            return error(404, "NOT_FOUND", "No such shoutout.", "shoutoutId");
                        }
                        JsonObject change = object(sent);
                        if (change.has("owned") && change.get("owned").getAsBoolean()) {
                            account.ownedShoutouts.add(s.get(1));
                        }
                        if (change.has("active") && change.get("active").getAsBoolean()) {
                            account.activeShoutout = s.get(1);
                        }
                        return json(200, findById(shoutouts(account), "id", s.get(1)));
                    }
                    break;
                case "trophies":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, trophies(account));
                    }
                    if (n == 2 && method.equals("PATCH")) {
                        if (findById(trophies(account), "id", s.get(1)) == null) {
                            return error(404, "NOT_FOUND", "No such trophy.", "trophyId");
                        }
                        String state = string(object(sent), "state");
                        if (state != null) {
                            account.trophyStates.put(s.get(1), state);
                        }
                        return json(200, findById(trophies(account), "id", s.get(1)));
                    }
                    break;
                case "incentives":
                    if (n == 2 && s.get(1).equals("download_tokens") && method.equals("POST")) {
                        account.sent.add(keep("download_token", object(sent)));
                        return json(200, new JsonObject());
                    }
                    break;
                case "notification_tokens":
                    if (n == 1 && method.equals("POST")) {
                        JsonObject token = new JsonObject();
                        token.addProperty("id", nextId());
                        token.addProperty("token", string(object(sent), "token"));
                        token.addProperty("created_at", now());
                        account.pushTokens.add(token);
                        return json(200, token);
                    }
                    if (n == 1 && method.equals("GET")) {
                        return json(200, list(account.pushTokens));
                    }
                    if (n == 2 && method.equals("DELETE")) {
                        JsonObject token = findById(account.pushTokens, "id", s.get(1));
                        if (token == null) {
                            return error(404, "NOT_FOUND", "No such notification token.", "token_id");
                        }
                        account.pushTokens.remove(token);
                        return new Reply(204, null, null);
                    }
                    break;
                case "friend_invitation":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, data("friend_invitation.json"));
                    }
                    break;
                case "checkin":
                    if (n == 1 && method.equals("POST")) {
                        account.sent.add(keep("checkin", new JsonObject()));
                        return json(200, new JsonObject());
                    }
                    break;
                case "withdrawal_requests":
                    if (n == 1 && method.equals("GET")) {
                        return json(200, list(account.withdrawals));
                    }
                    if (n == 2 && method.equals("DELETE")) {
                        JsonObject request = findById(account.withdrawals, "id", s.get(1));
                        if (request == null) {
                            return error(404, "NOT_FOUND", "No such withdrawal request.", "id");
                        }
                        account.withdrawals.remove(request);
                        request.addProperty("state", "CANCELLED");
                        account.cashBalance += request.get("amount").getAsDouble();
                        return new Reply(204, null, null);
                    }
                    break;
                default:
                    break;
            }
            return notFound();
        }

        /** Everything under /v1/users/{id}/matches. */
        Reply matchPath(String method, List<String> s, JsonElement sent, Account account) {
            int n = s.size();
            if (n == 0 && method.equals("GET")) {
                JsonArray mine = new JsonArray();
                for (JsonObject match : matches.values()) {
                    if (player(match, account) != null) {
                        mine.add(match);
                    }
                }
                return json(200, mine);
            }
            if (n == 0 && method.equals("POST")) {
                JsonObject join = object(sent);
                JsonObject tournament = tournament(string(join, "tournament"));
                if (tournament == null) {
                    return error(404, "NOT_FOUND", "No such tournament.", "tournament");
                }
                JsonObject match = new JsonObject();
                match.addProperty("id", nextId());
                match.addProperty("name", string(tournament, "name"));
                match.addProperty("tournament_id", Long.parseLong(string(tournament, "id")));
                match.addProperty("started_at", now());
                match.add("finished_at", JsonNull.INSTANCE);
                match.addProperty("category", "PENDING");
                match.addProperty("type", string(tournament, "type"));
                match.addProperty("can_challenge_rematch", false);
                match.addProperty("is_rematch", join.has("is_rematch") && join.get("is_rematch").getAsBoolean());
                if (join.has("previous_match_id")) {
                    match.add("previous_match_id", join.get("previous_match_id"));
                }
                match.add("rules", tournament.has("rules") ? tournament.get("rules") : new JsonArray());
                // the client reads the seed as an int
                match.addProperty("random_number_seed", random.nextInt());
                match.add("random_number_strategy", JsonNull.INSTANCE);
                match.addProperty("record_replay", tournament.has("record_replay") && tournament.get("record_replay").getAsBoolean());
                match.add("players", new JsonArray());
                addPlayer(match, account);
                matches.put(string(match, "id"), match);
                account.sent.add(keep("join_match", join));
                return json(200, match);
            }
            JsonObject match = n > 0 ? matches.get(s.get(0)) : null;
            if (match == null) {
                return error(404, "NOT_FOUND", "No such match.", "match_id");
            }
            if (n == 1 && method.equals("GET")) {
                return json(200, match);
            }
            if (n == 1 && method.equals("DELETE")) {
                JsonObject player = player(match, account);
                if (player != null) {
                    player.addProperty("state", "DECLINED");
                }
                return new Reply(204, null, null);
            }
            if (n == 2 && s.get(1).equals("players") && method.equals("POST")) {
                if (player(match, account) == null) {
                    addPlayer(match, account);
                }
                return json(200, match);
            }
            if (n >= 3 && s.get(1).equals("players")) {
                JsonObject player = findById(match.getAsJsonArray("players"), "id", s.get(2));
                if (player == null) {
                    return error(404, "NOT_FOUND", "No such player in this match.", "player");
                }
                if (n == 3 && method.equals("PATCH")) {
                    JsonObject patch = object(sent);
                    if (patch.has("state")) {
                        player.add("state", patch.get("state"));
                    }
                    if (patch.has("score") && !patch.get("score").isJsonNull()) {
                        player.add("score", patch.get("score"));
                    }
                    player.addProperty("updated_at", now());
                    settle(match);
                    return json(200, match);
                }
                if (n == 4 && s.get(3).equals("heartbeats") && method.equals("POST")) {
                    JsonObject heartbeat = object(sent).deepCopy();
                    if (heartbeat.has("score")) {
                        player.add("current_score", heartbeat.get("score"));
                    }
                    account.sent.add(keep("heartbeat", heartbeat));
                    return json(200, new JsonObject());
                }
            }
            return notFound();
        }

        void addPlayer(JsonObject match, Account account) {
            JsonObject player = new JsonObject();
            player.addProperty("id", nextId());
            player.addProperty("user_id", account.id);
            player.addProperty("name", account.username);
            player.addProperty("avatar_url", account.avatarUrl);
            player.add("flag_url", JsonNull.INSTANCE);
            player.add("best_score", JsonNull.INSTANCE);
            player.addProperty("cash_prize", 0);
            player.addProperty("z_prize", 0);
            player.addProperty("ticketz_prize", 0);
            player.add("replay_url", JsonNull.INSTANCE);
            player.add("outcome", JsonNull.INSTANCE);
            player.add("thumbnail_url", JsonNull.INSTANCE);
            player.addProperty("match_remote_id", string(match, "id"));
            player.addProperty("entry_id", nextId());
            player.addProperty("state", "STARTED");
            player.addProperty("score", 0);
            player.addProperty("position", 0);
            player.addProperty("shoutout", shoutoutText(account));
            match.getAsJsonArray("players").add(player);
        }

        /**
         * Places the players that reported a score by it (highest first), and marks the match
         * completed once every player has reported or left.
         */
        void settle(JsonObject match) {
            List<JsonObject> finished = new ArrayList<>();
            boolean open = false;
            for (JsonElement element : match.getAsJsonArray("players")) {
                JsonObject player = element.getAsJsonObject();
                String state = string(player, "state");
                if ("FINISHED".equals(state)) {
                    finished.add(player);
                } else if (!"ABORTED".equals(state) && !"DECLINED".equals(state)) {
                    open = true;
                }
            }
            finished.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
            for (int i = 0; i < finished.size(); i++) {
                finished.get(i).addProperty("position", i + 1);
            }
            if (!open) {
                match.addProperty("category", "COMPLETED");
                match.addProperty("finished_at", now());
            }
        }

        JsonObject player(JsonObject match, Account account) {
            return findById(match.getAsJsonArray("players"), "user_id", account.id);
        }

        //
        // Accounts and tokens
        //

        Reply createUser(JsonObject patch) {
            String username = string(patch, "username");
            if (username != null && byName(username) != null) {
                return error(422, "USERNAME_TAKEN", "That username is taken.", "username");
            }
            String email = string(patch, "email");
            if (email != null && byName(email) != null) {
                return error(422, "EMAIL_TAKEN", "That email is already in use.", "email");
            }
            Account account = newAccount(username, string(patch, "password"), email);
            if (patch.has("email_opt_in")) {
                account.emailOptIn = patch.get("email_opt_in").getAsBoolean();
            }
            return json(200, user(account));
        }

        Account newAccount(String username, String password, String email) {
            Account account = new Account(nextId(), now());
            account.username = username != null ? username : "player" + account.id;
            account.password = password;
            account.email = email;
            accounts.put(account.id, account);
            return account;
        }

        Reply updateUser(Account account, JsonObject patch) {
            String username = string(patch, "username");
            if (username != null) {
                Account other = byName(username);
                if (other != null && other != account) {
                    return error(422, "USERNAME_TAKEN", "That username is taken.", "username");
                }
            }
            String password = string(patch, "password");
            if (password != null && account.password != null && !account.password.equals(string(patch, "old_password"))) {
                return error(422, "INVALID_PASSWORD", "Your current password is wrong.", "old_password");
            }
            if (username != null) {
                account.username = username;
            }
            if (password != null) {
                account.password = password;
            }
            if (string(patch, "email") != null) {
                account.emailVerified &= string(patch, "email").equalsIgnoreCase(account.email);
                account.email = string(patch, "email");
            }
            if (string(patch, "avatar_url") != null) {
                account.avatarUrl = string(patch, "avatar_url");
            }
            if (patch.has("email_opt_in")) {
                account.emailOptIn = patch.get("email_opt_in").getAsBoolean();
            }
            return json(200, user(account));
        }

        /** POST /oauth/token: the password grant and the refresh grant. */
        Reply token(Map<String, String> form) {
            Account account = null;
            if ("password".equals(form.get("grant_type"))) {
                Account named = byName(form.get("username"));
                if (named != null && named.password != null && named.password.equals(form.get("password"))) {
                    account = named;
                }
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                account = refreshTokens.remove(form.get("refresh_token"));
            }
            if (account == null) {
                return error(401, "INVALID_GRANT", "Your username or password is wrong.", "password");
            }
            JsonObject grant = new JsonObject();
            String accessToken = newToken();
            String refreshToken = newToken();
            accessTokens.put(accessToken, account);
            refreshTokens.put(refreshToken, account);
            grant.addProperty("access_token", accessToken);
            grant.addProperty("token_type", "bearer");
            grant.addProperty("refresh_token", refreshToken);
            grant.addProperty("expires_in", 86400);
            grant.addProperty("scope", form.get("scope"));
            return json(200, grant);
        }

        Account bearer(HttpExchange exchange) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                return null;
            }
            return accessTokens.get(authorization.substring("Bearer ".length()));
        }

        /** By username or email, ignoring case. */
        Account byName(String name) {
            if (name == null) {
                return null;
            }
            for (Account account : accounts.values()) {
                if (name.equalsIgnoreCase(account.username) || name.equalsIgnoreCase(account.email)) {
                    return account;
                }
            }
            return null;
        }

        String newToken() {
            return UUID.randomUUID().toString().replace("-", "");
        }

        synchronized String nextId() {
            return String.valueOf(++lastId);
        }

        JsonObject user(Account account) {
            JsonObject user = new JsonObject();
            user.addProperty("id", account.id);
            user.addProperty("username", account.username);
            user.addProperty("can_update_username", true);
            user.addProperty("cash_balance", account.cashBalance);
            user.addProperty("bonus_balance", account.bonusBalance);
            user.addProperty("z_balance", account.zBalance);
            user.addProperty("avatar_url", account.avatarUrl);
            user.addProperty("email", account.email);
            user.addProperty("email_verified", account.emailVerified);
            user.addProperty("show_support_messages", true);
            user.addProperty("unread_support_message_count", 0);
            JsonObject ticketz = new JsonObject();
            ticketz.addProperty("balance", 0);
            ticketz.addProperty("multiplier", 1);
            ticketz.addProperty("next_multiplier", 1);
            ticketz.addProperty("progress", 0);
            ticketz.addProperty("goal", 0);
            user.add("ticketz", ticketz);
            user.add("leaderboards", leaderboardInfo(account));
            return user;
        }

        JsonObject profile(Account account) {
            int played = 0;
            JsonArray history = new JsonArray();
            for (JsonObject match : matches.values()) {
                JsonObject player = player(match, account);
                if (player != null && "FINISHED".equals(string(player, "state"))) {
                    played++;
                    history.add(string(match, "id"));
                }
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("id", account.id);
            profile.addProperty("username", account.username);
            profile.addProperty("joined", account.joined);
            profile.addProperty("avatar_url", account.avatarUrl);
            profile.addProperty("shoutout", shoutoutText(account));
            profile.addProperty("total_games_played", played);
            profile.addProperty("recent_match_history", history.toString());
            profile.add("leaderboards", leaderboardInfo(account));
            // trophies: awarded (ready to claim), earned (awarded or claimed) and the earned ones' pictures
            JsonArray trophies = trophies(account);
            JsonArray trophyCase = new JsonArray();
            int awarded = 0;
            for (JsonElement element : trophies) {
                String state = string(element.getAsJsonObject(), "state");
                if ("AWARDED".equals(state) || "CLAIMED".equals(state)) {
                    awarded += "AWARDED".equals(state) ? 1 : 0;
                    trophyCase.add(element.getAsJsonObject().get("picture_url"));
                }
            }
            profile.addProperty("trophies_awarded", awarded);
            profile.addProperty("trophies_earned", trophyCase.size());
            profile.addProperty("trophies_total", trophies.size());
            profile.add("trophy_case", trophyCase);
            return profile;
        }

        /** The account's place on the leaderboard of reported scores, as the user's leaderboards info. */
        JsonObject leaderboardInfo(Account account) {
            JsonObject info = new JsonObject();
            int rank = 0;
            List<JsonObject> standings = standings();
            for (int i = 0; i < standings.size(); i++) {
                if (account.id.equals(string(standings.get(i), "user_id"))) {
                    rank = i + 1;
                }
            }
            info.addProperty("cash_rank", rank);
            info.addProperty("cash_winnings", 0.0);
            info.addProperty("z_rank", rank);
            info.addProperty("z_winnings", 0);
            return info;
        }

        void storeAvatar(Account account, String contentType, byte[] body) {
            // multipart/form-data: the one part "avatar" is kept as the picture
            String boundary = contentType != null && contentType.contains("boundary=")
                    ? "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "") : null;
            byte[] picture = body;
            String type = "application/octet-stream";
            if (boundary != null) {
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int headersEnd = text.indexOf("\r\n\r\n");
                int end = text.indexOf("\r\n" + boundary, headersEnd);
                if (headersEnd >= 0 && end > headersEnd) {
                    for (String header : text.substring(0, headersEnd).split("\r\n")) {
                        if (header.toLowerCase(Locale.US).startsWith("content-type:")) {
                            type = header.substring("content-type:".length()).trim();
                        }
                    }
                    picture = Arrays.copyOfRange(body, headersEnd + 4, end);
                }
            }
            account.avatar = picture;
            account.avatarType = type;
            account.avatarUrl = base + "/v1/users/" + account.id + "/avatar";
        }

        //
        // Payments (none are taken) and transactions
        //

        Reply createTransaction(Account account, JsonObject sent, String requestTransactionId) {
            String type = string(sent, "type");
            if (type != null && type.startsWith("DEPOSIT") && string(sent, "payment_id") == null
                    && !Boolean.getBoolean(RUNNING_KEY + "cardsCharged")) {
                account.sent.add(keep("deposit_refused", withoutCard(sent)));
                return error(402, "PAYMENT_DECLINED", "No payment was taken: this server takes no payments.", "card_number");
            }
            if (type != null && type.startsWith("DEPOSIT") && string(sent, "payment_id") == null && !chargeCard(account, sent)) {
                return error(402, "PAYMENT_DECLINED", "No card is stored.", "card_number");
            }
            if (requestTransactionId != null) {
                for (JsonObject kept : account.transactions) {
                    if (requestTransactionId.equals(string(kept, "request_transaction_id"))) {
                        JsonArray again = new JsonArray();
                        again.add(kept);
                        return json(200, again);
                    }
                }
            }
            JsonObject transaction = withoutCard(sent);
            transaction.addProperty("id", nextId());
            transaction.addProperty("user_id", account.id);
            transaction.addProperty("created_at", now());
            transaction.addProperty("state", "PENDING");
            if (requestTransactionId != null) {
                transaction.addProperty("request_transaction_id", requestTransactionId);
            }
            account.transactions.add(0, transaction);
            JsonObject offer = findById(data("store.json").getAsJsonObject().getAsJsonArray("offers"), "id", string(sent, "offer_id"));
            if (type != null && type.startsWith("DEPOSIT") && offer != null) {
                account.cashBalance += offer.get("amount").getAsDouble() + offer.get("bonus").getAsDouble();
                account.bonusBalance += offer.get("bonus").getAsDouble();
                transaction.addProperty("type", "DEPOSIT");
                transaction.add("cash_amount", offer.get("amount"));
                transaction.add("bonus_cash_amount", offer.get("bonus"));
            }
            if ("WITHDRAWAL".equals(type)) {
                account.cashBalance -= sent.get("amount").getAsDouble();
                transaction.addProperty("cash_amount", -sent.get("amount").getAsDouble());
            }
            transaction.addProperty("cash_balance", account.cashBalance);
            if ("WITHDRAWAL".equals(type)) {
                JsonObject request = new JsonObject();
                request.addProperty("id", string(transaction, "id"));
                request.add("amount", sent.get("amount"));
                request.addProperty("created_at", now());
                request.addProperty("state", "PENDING");
                account.withdrawals.add(request);
            }
            JsonArray made = new JsonArray();
            made.add(transaction);
            return json(200, made);
        }

        /** POST /v1/users/{id}/live_event_tickets (cards charged): the offer's entries are added to the player's. */
        Reply buyEntries(Account account, JsonObject purchase) {
            if (string(purchase, "payment_info") == null && !chargeCard(account, purchase)) {
                return error(402, "PAYMENT_DECLINED", "No card is stored.", "card_number");
            }
            String offerId = string(purchase, "live_event_ticket_offer");
            for (JsonObject tournament : tournaments()) {
                JsonObject liveEvent = tournament.has("live_event") && tournament.get("live_event").isJsonObject()
                        ? tournament.getAsJsonObject("live_event") : null;
                JsonObject offer = liveEvent == null ? null : findById(liveEvent.getAsJsonArray("ticket_offers"), "id", offerId);
                if (offer != null) {
                    int entries = account.liveEventEntries.getOrDefault(string(liveEvent, "id"), 0) + offer.get("entries").getAsInt();
                    account.liveEventEntries.put(string(liveEvent, "id"), entries);
                    account.sent.add(keep("live_event_tickets", withoutCard(purchase)));
                    JsonObject bought = new JsonObject();
                    bought.addProperty("id", nextId());
                    bought.addProperty("entries_remaining", entries);
                    bought.addProperty("user_id", account.id);
                    bought.addProperty("live_event_ticket_offer", Integer.parseInt(offerId));
                    return json(200, bought);
                }
            }
            return error(404, "NOT_FOUND", "No such ticket offer.", "live_event_ticket_offer");
        }

        /**
         * A card payment (cards charged): one that uses the stored card needs one kept; one that asks to
         * keep its card (store_payment_info) keeps its last four digits and zip for the player.
         */
        boolean chargeCard(Account account, JsonObject sent) {
            if (sent.has("use_stored_payment_info") && sent.get("use_stored_payment_info").getAsBoolean()) {
                return account.storedCard != null;
            }
            String number = string(sent, "card_number");
            if (sent.has("store_payment_info") && sent.get("store_payment_info").getAsBoolean() && number != null) {
                account.storedCard = new JsonObject();
                account.storedCard.addProperty("last_four", Integer.parseInt(number.substring(number.length() - 4)));
                account.storedCard.add("zip", sent.get("zip"));
            }
            return true;
        }

        JsonObject withoutCard(JsonObject sent) {
            JsonObject kept = sent.deepCopy();
            kept.remove("card_number");
            kept.remove("security_code");
            kept.remove("exp_month");
            kept.remove("exp_year");
            return kept;
        }

        /** A page of a list kept newest first: limit, starting_after (an id). */
        JsonArray page(List<JsonObject> items, Map<String, String> query) {
            int from = 0;
            String after = query.get("starting_after");
            if (after != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (after.equals(string(items.get(i), "id"))) {
                        from = i + 1;
                    }
                }
            }
            int limit = query.get("limit") != null ? Integer.parseInt(query.get("limit")) : items.size();
            JsonArray result = new JsonArray();
            for (int i = from; i < items.size() && result.size() < limit; i++) {
                result.add(items.get(i));
            }
            return result;
        }

        //
        // Tournaments, leaderboards, trophies, shoutouts (data files plus what was kept)
        //

        List<JsonObject> tournaments() {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement category : data("tournament_categories.json").getAsJsonArray()) {
                JsonArray tournaments = category.getAsJsonObject().getAsJsonArray("tournaments");
                if (tournaments != null) {
                    for (JsonElement tournament : tournaments) {
                        all.add(tournament.getAsJsonObject());
                    }
                }
            }
            return all;
        }

        /** The tournament as the asking player sees it: its live event counts that player's bought entries. */
        JsonObject withEntries(JsonObject tournament, Account asking) {
            if (asking != null && tournament.has("live_event") && tournament.get("live_event").isJsonObject()) {
                JsonObject liveEvent = tournament.getAsJsonObject("live_event");
                liveEvent.addProperty("entries", asking.liveEventEntries.getOrDefault(string(liveEvent, "id"), 0));
            }
            return tournament;
        }

        JsonObject tournament(String id) {
            for (JsonObject tournament : tournaments()) {
                if (string(tournament, "id").equals(id)) {
                    return tournament;
                }
            }
            return null;
        }

        /** Every reported score, one row per player (their best), highest first, as leaderboard players. */
        List<JsonObject> standings() {
            Map<String, JsonObject> best = new LinkedHashMap<>();
            for (JsonObject match : matches.values()) {
                for (JsonElement element : match.getAsJsonArray("players")) {
                    JsonObject player = element.getAsJsonObject();
                    if (!"FINISHED".equals(string(player, "state"))) {
                        continue;
                    }
                    String userId = string(player, "user_id");
                    double score = player.get("score").getAsDouble();
                    JsonObject row = best.get(userId);
                    if (row == null || row.get("winnings").getAsDouble() < score) {
                        Account account = accounts.get(userId);
                        row = new JsonObject();
                        row.addProperty("id", userId);
                        row.addProperty("user_id", userId);
                        row.addProperty("name", account != null ? account.username : string(player, "name"));
                        row.addProperty("picture_url", account != null ? account.avatarUrl : null);
                        row.add("winnings", player.get("score"));
                        row.addProperty("updated_at", string(player, "updated_at"));
                        best.put(userId, row);
                    }
                }
            }
            List<JsonObject> rows = new ArrayList<>(best.values());
            rows.sort((a, b) -> Double.compare(b.get("winnings").getAsDouble(), a.get("winnings").getAsDouble()));
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).addProperty("place", i + 1);
            }
            return rows;
        }

        JsonArray leaderboards(Account account) {
            JsonArray leaderboards = data("leaderboards.json").getAsJsonArray();
            List<JsonObject> standings = standings();
            for (JsonElement element : leaderboards) {
                JsonObject leaderboard = element.getAsJsonObject();
                JsonArray top = new JsonArray();
                for (int i = 0; i < standings.size() && i < 3; i++) {
                    top.add(standings.get(i));
                }
                leaderboard.add("top_players", top);
                leaderboard.addProperty("num_players", standings.size());
                if (account != null) {
                    leaderboard.add("player", findById(standings, "user_id", account.id));
                }
            }
            return leaderboards;
        }

        /** GET /v1/leaderboards/{id}/players: limit, starting_after / ending_before (a player id). */
        JsonArray leaderboardPage(Map<String, String> query) {
            List<JsonObject> standings = standings();
            int from = 0;
            int to = standings.size();
            for (int i = 0; i < standings.size(); i++) {
                String id = string(standings.get(i), "id");
                if (id.equals(query.get("starting_after"))) {
                    from = i + 1;
                }
                if (id.equals(query.get("ending_before"))) {
                    to = i;
                }
            }
            int limit = query.get("limit") != null ? Integer.parseInt(query.get("limit")) : standings.size();
            if (query.get("ending_before") != null) {
                from = Math.max(from, to - limit);
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < to && page.size() < limit; i++) {
                page.add(standings.get(i));
            }
            return page;
        }

        JsonArray trophies(Account account) {
            JsonArray trophies = data("trophies.json").getAsJsonArray();
            for (JsonElement element : trophies) {
                JsonObject trophy = element.getAsJsonObject();
                String state = account.trophyStates.get(string(trophy, "id"));
                if (state != null) {
                    trophy.addProperty("state", state);
                }
            }
            return trophies;
        }

        JsonArray shoutouts(Account account) {
            JsonArray shoutouts = data("shoutouts.json").getAsJsonArray();
            for (JsonElement element : shoutouts) {
                JsonObject shoutout = element.getAsJsonObject();
                String id = string(shoutout, "id");
                if (account.ownedShoutouts.contains(id)) {
                    shoutout.addProperty("owned", true);
                }
                if (account.activeShoutout != null) {
                    shoutout.addProperty("active", id.equals(account.activeShoutout));
                }
            }
            // the owned ones first (the client counts the collected ones up to the first one not owned)
            JsonArray ordered = new JsonArray();
            for (boolean owned : new boolean[] {true, false}) {
                for (JsonElement element : shoutouts) {
                    if (element.getAsJsonObject().get("owned").getAsBoolean() == owned) {
                        ordered.add(element);
                    }
                }
            }
            return ordered;
        }

        String shoutoutText(Account account) {
            if (account.activeShoutout == null) {
                return null;
            }
            JsonObject shoutout = findById(data("shoutouts.json").getAsJsonArray(), "id", account.activeShoutout);
            return shoutout == null ? null : string(shoutout, "text");
        }

        //
        // Helpers
        //

        /** A data file from server/ on the classpath, parsed anew on every read; "{server}" stands for this server's address. */
        JsonElement data(String name) {
            return JsonParser.parseString(resource(name).replace("{server}", base));
        }

        String resource(String name) {
            try (InputStream in = GameServer.class.getResourceAsStream("/server/" + name)) {
                if (in == null) {
                    throw new IllegalStateException("missing data file server/" + name);
                }
                return new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        JsonObject keep(String kind, JsonObject sent) {
            JsonObject kept = sent.deepCopy();
            kept.addProperty("kind", kind);
            kept.addProperty("received_at", now());
            return kept;
        }

        static boolean isJson(HttpExchange exchange) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            return type == null || type.contains("json");
        }

        static JsonObject object(JsonElement element) {
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        static String string(JsonObject object, String key) {
            JsonElement value = object == null ? null : object.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        static JsonObject findById(Iterable<?> items, String key, String id) {
            if (id == null) {
                return null;
            }
            for (Object item : items) {
                JsonObject object = item instanceof JsonObject ? (JsonObject) item : null;
                if (object != null && id.equals(string(object, key))) {
                    return object;
                }
            }
            return null;
        }

        static JsonArray list(List<JsonObject> items) {
            JsonArray array = new JsonArray();
            for (JsonObject item : items) {
                array.add(item);
            }
            return array;
        }

        static JsonObject toJson(Map<String, String> form) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, String> field : form.entrySet()) {
                object.addProperty(field.getKey(), field.getValue());
            }
            return object;
        }

        static String now() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date());
        }

        static Map<String, String> form(String encoded) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return fields;
            }
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return fields;
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8",
                    (body == null ? JsonNull.INSTANCE : body).toString().getBytes(StandardCharsets.UTF_8));
        }

        /** 001's error body: a list of {name, message, param}, read by LanravoError and GeneralAlertDialog. */
        static Reply error(int status, String name, String message, String param) {
            JsonObject error = new JsonObject();
            error.addProperty("name", name);
            error.addProperty("message", message);
            error.addProperty("param", param);
            JsonArray errors = new JsonArray();
            errors.add(error);
            return json(status, errors);
        }

        static Reply notFound() {
            return error(404, "NOT_FOUND", "Nothing is served at this path.", null);
        }
    }
}
