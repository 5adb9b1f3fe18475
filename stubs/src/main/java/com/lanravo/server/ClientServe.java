/*
 * Stand-in for the game server's clientserve endpoint (part of the GameServer stand-in, see there):
 * answers 002's POST /api/android/1/clientserve. The one form field "req" is the standard Base64 of
 * the URL-encoded query (path=<RequestType>&p=...&gameId=...&authUsername=...&authToken=...&<fields>);
 * the answer is {"success":bool,"status":int,"message":str,"result":...}. It keeps what is sent
 * (accounts, session tokens, tournament entries and their reported metrics, gamers, invites,
 * taunts, pins, messages, pulses) and hands it back; no game logic beyond that, save that a join
 * takes the tournament's entry fee from the player's balance.
 */
package com.lanravo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

final class ClientServe {

    private final GameServer.Host host;
    /** Entries of each tournament (by tournament id), in the order they joined. */
    private final Map<Integer, List<JsonObject>> entries = new HashMap<>();
    private int lastEntryId = 0;
    /** 002's message queue: the broker and exchange that the program's LOCAL settings (lanravo_local_msg_*) name. */
    private Channel messages;

    ClientServe(GameServer.Host host) {
        this.host = host;
    }

    GameServer.Reply serve(Map<String, String> form) {
        String req = form.get("req");
        if (req == null) {
            return reply(false, 400, "The request has no req field.", null);
        }
        Map<String, String> fields = GameServer.Host.form(new String(Base64.getDecoder().decode(req.trim()), StandardCharsets.UTF_8));
        String path = fields.get("path");
        GameServer.Account account = fields.get("authToken") != null ? host.sessionTokens.get(fields.get("authToken")) : null;
        GameServer.Reply reply = answer(path, fields, account);
        // A refusal is logged with its status, e.g. "USER_LOGIN status=141".
        reply.note = path + (reply.note != null ? " " + reply.note : "");
        return reply;
    }

    private GameServer.Reply answer(String path, Map<String, String> fields, GameServer.Account account) {
        if (path == null) {
            return reply(false, 400, "The request has no path.", null);
        }
        switch (path) {
            case "USER_LOGIN": {
                GameServer.Account named = host.byName(fields.get("username"));
                if (named == null || named.password == null || !named.password.equals(fields.get("password"))) {
                    return reply(false, 141, "Your username or password is wrong.", null);
                }
                keepPushToken(named, fields);
                return session(named);
            }
            case "USER_SIGN_UP": {
                if (host.byName(fields.get("email")) != null) {
                    return reply(false, 42, "That email is already in use.", null);
                }
                GameServer.Account created = host.newAccount(fields.get("email"), fields.get("password"), fields.get("email"));
                keepPushToken(created, fields);
                return session(created);
            }
            case "USER_FORGOT_PASSWORD": {
                GameServer.Account named = host.byName(fields.get("emailOrUsername"));
                if (named == null) {
                    return reply(false, 404, "No player goes by that name or email.", null);
                }
                named.sent.add(host.keep("forgot_password", GameServer.Host.toJson(fields)));
                return ok(new JsonObject());
            }
            case "CHECK_ENABLED": {
                JsonObject result = new JsonObject();
                result.addProperty("lanravoEnabled", true);
                return ok(result);
            }
            case "HEARTBEAT":
            case "CONTACT_US_ANONYMOUS":
            case "USER_REFERRAL":
            case "FRIEND":
            case "FIRST_USE_GENERATE_TOURNAMENT":
                keep(account, path, fields);
                return ok(new JsonObject());
            case "TOURNAMENT_INFO": {
                JsonObject result = new JsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement tournament : host.data("tournaments_002.json").getAsJsonArray()) {
                    list.add(withPlayers(tournament.getAsJsonObject()));
                }
                result.add("tournamentList", list);
                if (account != null) {
                    result.add("user", user(account));
                    result.add("profile", profile(account));
                }
                result.addProperty("cashEnabled", cashEnabled());
                return ok(result);
            }
            case "TOURNAMENT_STATUS": {
                JsonObject tournament = tournament(fields.get("id"));
                if (tournament == null) {
                    return reply(false, 404, "No such tournament.", null);
                }
                JsonObject result = status(tournament, account);
                if (account != null) {
                    // The results screen's prompts, each once per account: a username that is still the email, and a deposit offer before the first deposit
                    result.addProperty("promptForUsernameChange", account.username.equalsIgnoreCase(account.email) && account.prompts.add("username"));
                    result.addProperty("promptForDepositOffer", cashEnabled() && !deposited(account) && account.prompts.add("deposit"));
                }
                return ok(result);
            }
            case "USER_GAME_HISTORY":
                return history(host.byName(fields.get("username")));
            case "USER_PROFILE": {
                GameServer.Account named = host.byName(fields.get("userId"));
                if (named == null) {
                    return reply(false, 404, "No such player.", null);
                }
                JsonObject result = new JsonObject();
                result.add("profile", profile(named));
                return ok(result);
            }
            case "DEVICE_NOTIFICATION_UNREGISTER": {
                for (GameServer.Account each : host.accounts.values()) {
                    each.pushTokens.removeIf(token -> fields.get("notificationToken") != null
                            && fields.get("notificationToken").equals(GameServer.Host.string(token, "token")));
                }
                return ok(new JsonObject());
            }
            default:
                break;
        }
        if (account == null) {
            return reply(false, 401, "Please log in.", null);
        }
        // The cash requests (the deposit and withdrawal screens turn 170 into the verification screen) need a verified email.
        if (path.startsWith("PAYMENT_") && !account.emailVerified) {
            return reply(false, 170, "Please verify your email address first.", null);
        }
        switch (path) {
            case "USER_INFO":
                return userResult(account);
            case "USER_UPDATE": {
                String username = fields.get("username");
                GameServer.Account other = username != null ? host.byName(username) : null;
                if (other != null && other != account) {
                    return reply(false, 409, "That username is taken.", null);
                }
                if (username != null) {
                    account.username = username;
                }
                if (fields.get("email") != null) {
                    account.email = fields.get("email");
                }
                if (fields.get("firstName") != null) {
                    account.firstName = fields.get("firstName");
                }
                if (fields.get("lastName") != null) {
                    account.lastName = fields.get("lastName");
                }
                if (fields.get("billingAddress_zip") != null) {
                    account.billingZip = fields.get("billingAddress_zip");
                }
                if (fields.get("shippingAddress_zip") != null) {
                    shipping(account).addProperty("zip", fields.get("shippingAddress_zip"));
                }
                keep(account, path, fields);
                return ok(user(account));
            }
            case "USER_CHANGE_PASSWORD":
                if (account.password == null || !account.password.equals(fields.get("currentPassword"))) {
                    return reply(false, 400, "Your current password is wrong.", null);
                }
                account.password = fields.get("newPassword");
                return ok(user(account));
            case "USER_SEND_EMAIL_VERIFICATION":
                keep(account, path, fields);
                // no mail is sent here: the address counts as verified as if its link were followed
                account.emailVerified = account.email != null;
                return ok(new JsonObject());
            case "CONTACT_US":
                keep(account, path, fields);
                return ok(new JsonObject());
            case "USER_SET_PIN":
                if (account.pin != null && !account.pin.equals(fields.get("oldPin"))) {
                    return reply(false, 400, "Your current PIN is wrong.", null);
                }
                account.pin = fields.get("newPin");
                return userResult(account);
            case "USER_REMOVE_PIN":
                if (!account.username.equalsIgnoreCase(String.valueOf(fields.get("username")))
                        || account.password == null || !account.password.equals(fields.get("password"))) {
                    return reply(false, 141, "Your username or password is wrong.", null);
                }
                account.pin = null;
                return userResult(account);
            case "TOURNAMENT_JOIN":
            case "TOURNAMENT_JOIN_BY_IP": {
                JsonObject tournament = tournament(fields.get("tournamentId"));
                if (tournament == null) {
                    return reply(false, 404, "No such tournament.", null);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("entryId", ++lastEntryId);
                entry.addProperty("playerId", account.id);
                entry.addProperty("username", account.username);
                entry.addProperty("status", 0);
                entry.addProperty("position", 0);
                entry.addProperty("started", GameServer.Host.now());
                entry.addProperty("lastUpdated", GameServer.Host.now());
                entry.add("metrics", new JsonArray());
                entries.computeIfAbsent(tournament.get("id").getAsInt(), id -> new ArrayList<>()).add(entry);
                account.cashBalance -= tournament.get("entryFee").getAsDouble();
                announceJoin(tournament);
                JsonObject result = new JsonObject();
                result.add("tournamentId", tournament.get("id"));
                result.addProperty("playerId", account.id);
                result.add("entryId", entry.get("entryId"));
                result.addProperty("status", 0);
                // the game's rules (name, value) and the tournament's ranking rules (metricName, sortOrder)
                result.add("gameRules", tournament.has("gameRules") ? tournament.get("gameRules") : new JsonArray());
                result.add("tournamentRules", tournament.has("rules") ? tournament.get("rules") : new JsonArray());
                return ok(result);
            }
            case "TOURNAMENT_LEAVE": {
                JsonObject entry = entry(fields.get("entryId"));
                if (entry == null) {
                    return reply(false, 404, "No such entry.", null);
                }
                for (List<JsonObject> list : entries.values()) {
                    list.remove(entry);
                }
                return ok(new JsonObject());
            }
            case "TOURNAMENT_UPDATE_PLAYER_STATUS": {
                JsonObject entry = entry(fields.get("entryId"));
                if (entry == null) {
                    return reply(false, 404, "No such entry.", null);
                }
                entry.addProperty("status", Integer.parseInt(fields.get("status")));
                entry.addProperty("lastUpdated", GameServer.Host.now());
                return ok(new JsonObject());
            }
            case "TOURNAMENT_POST_GAME_RESULT": {
                JsonObject request = JsonParser.parseString(fields.get("LanravoTournamentGameResultRequest")).getAsJsonObject();
                JsonObject tournament = tournament(request.get("tournamentId").getAsString());
                if (tournament == null) {
                    return reply(false, 404, "No such tournament.", null);
                }
                for (JsonElement element : request.getAsJsonArray("results")) {
                    JsonObject result = element.getAsJsonObject();
                    JsonObject entry = entry(result.get("entryId").getAsString());
                    if (entry == null) {
                        return reply(false, 404, "No such entry.", null);
                    }
                    entry.add("metrics", result.get("metrics"));
                    entry.add("gamestatus", result.get("gamestatus"));
                    entry.addProperty("status", 4);
                    entry.addProperty("lastUpdated", GameServer.Host.now());
                }
                place(tournament);
                return ok(status(tournament, account));
            }
            case "PAYMENT_DEPOSIT_INFO": {
                JsonObject result = host.data("deposit_info.json").getAsJsonObject();
                result.add("user", user(account));
                // Kount's device collector: its URL, the merchant and a session id for this deposit
                result.getAsJsonObject("env").addProperty("s", host.newToken());
                return ok(result);
            }
            case "PAYMENT_DEPOSIT":
            case "PAYMENT_DEPOSIT_PAYPAL": {
                Map<String, String> kept = new HashMap<>(fields);
                kept.remove("cardNumber");
                kept.remove("securityCode");
                kept.remove("expMonth");
                kept.remove("expYear");
                // A card is charged only when a test says so; a PayPal deposit needs the pay key its payment handed out.
                if (path.equals("PAYMENT_DEPOSIT") ? !GameServer.cardsCharged()
                        : fields.get("PaypalPayKey") == null || fields.get("PaypalPayKey").isEmpty()) {
                    keep(account, path + "_REFUSED", kept);
                    return reply(false, 402, "No payment was taken: this server takes no payments.", null);
                }
                keep(account, path, kept);
                JsonObject offer = GameServer.Host.findById(host.data("deposit_info.json").getAsJsonObject().getAsJsonArray("offers"), "id", fields.get("depositOfferId"));
                double amount = Double.parseDouble(fields.get("amount"));
                double bonus = offer != null ? offer.get("bonus").getAsDouble() : 0;
                int bonusPoints = offer != null ? offer.get("points").getAsInt() : 0;
                account.cashBalance += amount + bonus;
                // the bonus stays locked until a withdrawal forfeits it
                account.bonusBalance += bonus;
                account.points += bonusPoints;
                JsonObject result = new JsonObject();
                result.add("user", user(account));
                result.addProperty("amount", amount);
                result.addProperty("bonus", bonus);
                result.addProperty("bonusPoints", bonusPoints);
                return ok(result);
            }
            case "PAYMENT_WITHDRAW_INFO": {
                JsonObject result = host.data("withdraw_info.json").getAsJsonObject();
                result.add("user", user(account));
                return ok(result);
            }
            case "PAYMENT_WITHDRAW": {
                if (account.password == null || !account.password.equals(fields.get("password"))) {
                    return reply(false, 141, "Your username or password is wrong.", null);
                }
                JsonObject request = new JsonObject();
                request.addProperty("id", host.nextId());
                request.addProperty("amount", fields.get("amount"));
                request.addProperty("created_at", GameServer.Host.now());
                request.addProperty("state", "PENDING");
                for (String key : new String[] {"firstName", "lastName", "street", "street2", "zip", "phone"}) {
                    if (fields.get(key) != null) {
                        request.addProperty(key, fields.get(key));
                    }
                }
                account.withdrawals.add(request);
                // a withdrawal forfeits the locked bonus
                account.cashBalance -= Double.parseDouble(fields.get("amount")) + account.bonusBalance;
                account.bonusBalance = 0;
                return userResult(account);
            }
            case "GAMERS": {
                JsonObject result = new JsonObject();
                JsonArray all = new JsonArray();
                JsonArray recent = new JsonArray();
                int max = fields.get("max") != null ? Integer.parseInt(fields.get("max")) : account.gamers.size();
                for (int i = 0; i < account.gamers.size(); i++) {
                    JsonObject gamer = gamer(account, account.gamers.get(i));
                    all.add(gamer);
                    if (i >= account.gamers.size() - max) {
                        recent.add(gamer);
                    }
                }
                result.add("recentNotables", recent);
                result.add("notables", all);
                return ok(result);
            }
            case "GAMERS_SEARCH": {
                String sought = String.valueOf(fields.get("gamerId")).toLowerCase();
                JsonArray matched = new JsonArray();
                for (GameServer.Account each : host.accounts.values()) {
                    if (each.username.toLowerCase().contains(sought)) {
                        matched.add(gamer(account, each.username));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("matchedNotables", matched);
                return ok(result);
            }
            case "GAMERS_ADD":
                if (host.byName(fields.get("gamerId")) == null) {
                    return reply(false, 404, "No such player.", null);
                }
                if (!account.gamers.contains(fields.get("gamerId"))) {
                    account.gamers.add(fields.get("gamerId"));
                }
                return ok(gamer(account, fields.get("gamerId")));
            case "GAMERS_HIDE":
            case "GAMERS_REMOVE":
                account.gamers.remove(fields.get("gamerId"));
                return ok(gamer(account, fields.get("gamerId")));
            case "GAMERS_NOTED":
                return ok(gamer(account, fields.get("gamerId")));
            case "INVITE": {
                if ("add".equals(fields.get("cmd")) && fields.get("jsonreq") != null) {
                    JsonObject request = JsonParser.parseString(fields.get("jsonreq")).getAsJsonObject();
                    if (request.has("emails")) {
                        for (JsonElement email : request.getAsJsonArray("emails")) {
                            JsonObject coupon = new JsonObject();
                            coupon.addProperty("id", host.nextId());
                            coupon.addProperty("username", account.username);
                            coupon.addProperty("email", email.getAsString());
                            coupon.addProperty("invitee", email.getAsString());
                            coupon.addProperty("token", host.newToken());
                            coupon.addProperty("status", 0);
                            coupon.addProperty("cashBonus", 0);
                            coupon.addProperty("zBonus", 0);
                            // the invite's coupon is good for 30 days
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            coupon.addProperty("expiration", format.format(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000)));
                            account.invites.add(coupon);
                        }
                    }
                }
                JsonObject result = new JsonObject();
                result.add("invites", GameServer.Host.list(account.invites));
                return ok(result);
            }
            case "TAUNTS": {
                JsonObject result = new JsonObject();
                result.add("taunts", taunts(account));
                return ok(result);
            }
            case "TAUNTS_ACTIVATE":
            case "TAUNTS_PURCHASE": {
                int tauntId = Integer.parseInt(fields.get("tauntId"));
                if (taunt(tauntId) == null) {
                    return reply(false, 404, "No such taunt.", null);
                }
                if (path.equals("TAUNTS_PURCHASE")) {
                    int price = taunt(tauntId).get("pointsPrice").getAsInt();
                    if (account.points < price) {
                        return reply(false, 402, "Not enough points for this taunt.", null);
                    }
                    account.points -= price;
                    account.unlockedTaunts.add(tauntId);
                } else {
                    account.activeTaunt = tauntId;
                }
                return userResult(account);
            }
            default:
                return reply(false, 404, "No such request: " + path, null);
        }
    }

    //
    // Answers
    //

    private GameServer.Reply session(GameServer.Account account) {
        String authToken = host.newToken();
        host.sessionTokens.put(authToken, account);
        JsonObject result = new JsonObject();
        result.add("user", user(account));
        result.addProperty("authToken", authToken);
        result.addProperty("cashEnabled", cashEnabled());
        return ok(result);
    }

    private GameServer.Reply userResult(GameServer.Account account) {
        JsonObject result = new JsonObject();
        result.add("user", user(account));
        return ok(result);
    }

    private GameServer.Reply history(GameServer.Account account) {
        if (account == null) {
            return reply(false, 404, "No such player.", null);
        }
        JsonArray games = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject>> tournamentEntries : entries.entrySet()) {
            JsonObject tournament = tournament(String.valueOf(tournamentEntries.getKey()));
            for (JsonObject entry : tournamentEntries.getValue()) {
                if (account.id.equals(GameServer.Host.string(entry, "playerId"))) {
                    JsonObject game = new JsonObject();
                    game.addProperty("tournamentId", tournamentEntries.getKey());
                    game.addProperty("tournamentName", tournament != null ? GameServer.Host.string(tournament, "name") : null);
                    game.add("status", entry.get("status"));
                    game.add("position", entry.get("position"));
                    game.add("dateCreated", entry.get("started"));
                    game.add("lastUpdated", entry.get("lastUpdated"));
                    game.add("gameMetrics", entry.get("metrics"));
                    games.add(game);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("gameHistory", games);
        return ok(result);
    }

    /** TOURNAMENT_STATUS and the post-result answer: the tournament with its players and their metrics. */
    private JsonObject status(JsonObject tournament, GameServer.Account account) {
        JsonArray playerMetrics = new JsonArray();
        for (JsonObject entry : entries.getOrDefault(tournament.get("id").getAsInt(), new ArrayList<>())) {
            JsonObject row = new JsonObject();
            row.add("username", entry.get("username"));
            row.add("entryId", entry.get("entryId"));
            row.add("metrics", entry.get("metrics"));
            row.add("tournamentPlayer", player(entry));
            GameServer.Account player = host.accounts.get(GameServer.Host.string(entry, "playerId"));
            if (player != null) {
                row.addProperty("profilePictureUrl", player.avatarUrl);
                JsonObject taunt = player.activeTaunt != null ? taunt(player.activeTaunt) : null;
                row.addProperty("tauntText", taunt != null ? GameServer.Host.string(taunt, "text") : null);
            }
            playerMetrics.add(row);
        }
        JsonObject item = new JsonObject();
        item.add("tournament", withPlayers(tournament));
        item.add("playerMetrics", playerMetrics);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject result = new JsonObject();
        result.add("tournamentList", list);
        if (account != null) {
            result.add("user", user(account));
        }
        return result;
    }

    /**
     * A join of a synchronous tournament: each of its players is sent TOURNAMENT_PLAYER_JOINED with
     * the tournament as the status reply holds it, and once it is full TOURNAMENT_GAME_START, a
     * second after the last join's answer so that the last player holds its entry first.
     */
    private void announceJoin(JsonObject tournament) {
        if (!tournament.has("synchronous") || !tournament.get("synchronous").getAsBoolean()) {
            return;
        }
        List<JsonObject> joined = new ArrayList<>(entries.get(tournament.get("id").getAsInt()));
        JsonObject tournamentList = new JsonObject();
        tournamentList.add("tournament", withPlayers(tournament));
        JsonObject message = new JsonObject();
        message.add("tournamentList", tournamentList);
        for (JsonObject entry : joined) {
            publish(GameServer.Host.string(entry, "playerId"), "TOURNAMENT_PLAYER_JOINED", message);
        }
        if (joined.size() == tournament.get("maxNumOfPlayers").getAsInt()) {
            CompletableFuture.runAsync(() -> {
                for (JsonObject entry : joined) {
                    publish(GameServer.Host.string(entry, "playerId"), "TOURNAMENT_GAME_START", message);
                }
            }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
        }
    }

    /** Publishes a message of the type to the player's routing key (player.<id>); with no broker it is dropped. */
    private synchronized void publish(String playerId, String type, JsonObject data) {
        try {
            if (messages == null || !messages.isOpen()) {
                ConnectionFactory factory = new ConnectionFactory();
                factory.setHost("127.0.0.1");
                factory.setThreadFactory(runnable -> {
                    Thread thread = new Thread(runnable, "game-server-messages");
                    thread.setDaemon(true);
                    return thread;
                });
                messages = factory.newConnection().createChannel();
                messages.exchangeDeclare("lanravo", "topic");
            }
            messages.basicPublish("lanravo", "player." + playerId, new AMQP.BasicProperties.Builder().type(type).build(),
                    data.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("GameServer: message " + type + " to player." + playerId);
        } catch (Exception e) {
            System.out.println("GameServer: no message queue for " + type + ": " + e);
        }
    }

    private JsonObject withPlayers(JsonObject tournament) {
        JsonObject copy = tournament.deepCopy();
        JsonArray players = new JsonArray();
        for (JsonObject entry : entries.getOrDefault(tournament.get("id").getAsInt(), new ArrayList<>())) {
            players.add(player(entry));
        }
        copy.add("players", players);
        return copy;
    }

    private JsonObject player(JsonObject entry) {
        JsonObject player = new JsonObject();
        for (String key : new String[] {"username", "entryId", "status", "position", "started"}) {
            player.add(key, entry.get(key));
        }
        return player;
    }

    /**
     * Places the entries with a reported result by the tournament's first rule (metricName,
     * sortOrder "asc" or else highest first).
     */
    private void place(JsonObject tournament) {
        String metric = "score";
        boolean ascending = false;
        if (tournament.has("rules") && tournament.getAsJsonArray("rules").size() > 0) {
            JsonObject rule = tournament.getAsJsonArray("rules").get(0).getAsJsonObject();
            metric = GameServer.Host.string(rule, "metricName");
            ascending = "asc".equalsIgnoreCase(GameServer.Host.string(rule, "sortOrder"));
        }
        List<JsonObject> reported = new ArrayList<>();
        for (JsonObject entry : entries.getOrDefault(tournament.get("id").getAsInt(), new ArrayList<>())) {
            if (entry.get("status").getAsInt() == 4) {
                reported.add(entry);
            }
        }
        final String name = metric;
        final int sign = ascending ? 1 : -1;
        reported.sort((a, b) -> sign * Double.compare(metric(a, name), metric(b, name)));
        for (int i = 0; i < reported.size(); i++) {
            reported.get(i).addProperty("position", i + 1);
        }
    }

    private static double metric(JsonObject entry, String name) {
        for (JsonElement element : entry.getAsJsonArray("metrics")) {
            JsonObject metric = element.getAsJsonObject();
            if (name.equalsIgnoreCase(GameServer.Host.string(metric, "name"))) {
                try {
                    return Double.parseDouble(GameServer.Host.string(metric, "value"));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private JsonObject user(GameServer.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.id);
        user.addProperty("username", account.username);
        user.addProperty("balance", account.cashBalance);
        user.addProperty("lockedBalance", account.bonusBalance);
        user.addProperty("pointsBalance", account.points);
        user.addProperty("email", account.email);
        user.addProperty("pin", account.pin);
        user.addProperty("firstName", account.firstName);
        user.addProperty("lastName", account.lastName);
        user.addProperty("profilePictureUrl", account.avatarUrl);
        if (account.billingZip != null) {
            JsonObject billing = new JsonObject();
            billing.addProperty("zip", account.billingZip);
            user.add("billingAddress", billing);
        }
        if (account.shippingAddress != null) {
            user.add("shippingAddress", account.shippingAddress);
        }
        return user;
    }

    private JsonObject shipping(GameServer.Account account) {
        if (account.shippingAddress == null) {
            account.shippingAddress = new JsonObject();
        }
        return account.shippingAddress;
    }

    private JsonObject profile(GameServer.Account account) {
        int played = 0;
        int wins = 0;
        int streak = 0;
        int winStreak = 0;
        double scores = 0;
        double bestScore = 0;
        // The reported games in turn, "W" for a first place and "L" for any other (the profile's win/loss graph)
        StringBuilder recentGames = new StringBuilder();
        for (List<JsonObject> list : entries.values()) {
            for (JsonObject entry : list) {
                if (account.id.equals(GameServer.Host.string(entry, "playerId")) && entry.get("status").getAsInt() == 4) {
                    played++;
                    boolean won = entry.get("position").getAsInt() == 1;
                    wins += won ? 1 : 0;
                    recentGames.append(won ? 'W' : 'L');
                    streak = won ? streak + 1 : 0;
                    winStreak = Math.max(winStreak, streak);
                    double score = metric(entry, "score");
                    scores += score;
                    bestScore = played == 1 ? score : Math.max(bestScore, score);
                }
            }
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("username", account.username);
        profile.addProperty("profilePictureUrl", account.avatarUrl);
        profile.addProperty("dateJoined", account.joined);
        profile.addProperty("totalPlayed", played);
        profile.addProperty("wins", wins);
        profile.addProperty("recentGames", recentGames.toString());
        profile.addProperty("meanScore", played > 0 ? scores / played : 0);
        profile.addProperty("bestScore", bestScore);
        profile.addProperty("winStreak", winStreak);
        profile.addProperty("winRatio", played > 0 ? (double) wins / played : 0);
        JsonObject taunt = account.activeTaunt != null ? taunt(account.activeTaunt) : null;
        if (taunt != null) {
            profile.add("activeTaunt", taunt);
        }
        return profile;
    }

    private JsonObject gamer(GameServer.Account account, String username) {
        GameServer.Account named = host.byName(username);
        JsonObject gamer = new JsonObject();
        gamer.addProperty("username", named != null ? named.username : username);
        gamer.addProperty("avatarUrl", named != null ? named.avatarUrl : null);
        gamer.addProperty("noted", account.gamers.contains(username));
        return gamer;
    }

    private JsonObject taunts(GameServer.Account account) {
        JsonObject taunts = host.data("taunts.json").getAsJsonObject();
        JsonArray unlocked = taunts.getAsJsonArray("unlockedTaunts");
        JsonArray locked = new JsonArray();
        for (JsonElement element : taunts.getAsJsonArray("lockedTaunts")) {
            if (account.unlockedTaunts.contains(element.getAsJsonObject().get("id").getAsInt())) {
                unlocked.add(element);
            } else {
                locked.add(element);
            }
        }
        taunts.add("lockedTaunts", locked);
        return taunts;
    }

    private JsonObject taunt(int id) {
        JsonObject taunts = host.data("taunts.json").getAsJsonObject();
        for (String list : new String[] {"unlockedTaunts", "lockedTaunts"}) {
            for (JsonElement element : taunts.getAsJsonArray(list)) {
                if (element.getAsJsonObject().get("id").getAsInt() == id) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject tournament(String id) {
        for (JsonElement element : host.data("tournaments_002.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject entry(String entryId) {
        for (List<JsonObject> list : entries.values()) {
            for (JsonObject entry : list) {
                if (entry.get("entryId").getAsString().equals(entryId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private boolean cashEnabled() {
        for (JsonElement setting : host.data("settings.json").getAsJsonArray()) {
            if ("cash.enabled".equals(GameServer.Host.string(setting.getAsJsonObject(), "key"))) {
                return Boolean.parseBoolean(GameServer.Host.string(setting.getAsJsonObject(), "value"));
            }
        }
        return false;
    }

    /** Whether the player has made a deposit (kept as a sent PAYMENT_DEPOSIT or PAYMENT_DEPOSIT_PAYPAL). */
    private static boolean deposited(GameServer.Account account) {
        for (JsonObject sent : account.sent) {
            String kind = GameServer.Host.string(sent, "kind");
            if (kind.equals("PAYMENT_DEPOSIT") || kind.equals("PAYMENT_DEPOSIT_PAYPAL")) {
                return true;
            }
        }
        return false;
    }

    private void keepPushToken(GameServer.Account account, Map<String, String> fields) {
        String token = fields.get("notificationToken");
        if (token != null && !token.isEmpty()) {
            JsonObject kept = new JsonObject();
            kept.addProperty("id", host.nextId());
            kept.addProperty("token", token);
            kept.addProperty("service", fields.get("notificationService"));
            kept.addProperty("created_at", GameServer.Host.now());
            account.pushTokens.add(kept);
        }
    }

    private void keep(GameServer.Account account, String kind, Map<String, String> fields) {
        JsonObject kept = host.keep(kind, GameServer.Host.toJson(fields));
        kept.remove("authToken");
        kept.remove("password");
        if (account != null) {
            account.sent.add(kept);
        } else {
            host.received.add(kept);
        }
    }

    private static GameServer.Reply ok(JsonObject result) {
        return reply(true, 200, "OK", result);
    }

    private static GameServer.Reply reply(boolean success, int status, String message, JsonElement result) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("result", result);
        GameServer.Reply reply = GameServer.Host.json(200, body);
        reply.note = success ? null : "status=" + status;
        return reply;
    }
}
