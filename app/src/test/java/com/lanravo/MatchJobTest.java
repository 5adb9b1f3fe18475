package com.lanravo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.react.ReactVersusManagerModule;
import com.lanravo.util.LanravoPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.LanravoError;

@RunWith(RobolectricTestRunner.class)
public class MatchJobTest {

    @Test
    public void aMatchIsPlayedFromTheHomeScreenAndItsScoreReported() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        JsonObject match = joinMatch("2");
        startGame(home, match);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), intent.getComponent().getClassName());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        assertEquals("Highest score wins", Lanravo.getMatchRules().get("Score"));
        assertEquals(Lanravo.currentUserDisplayName(game), Lanravo.player(game).getName());
        assertEquals(Lanravo.player(game).getUserId(), Lanravo.getPlayerDetails(game).userId);

        // heartbeats are sent for cash tournaments only, unless the server's settings say otherwise
        LanravoPreferences.instance(game).updateSettings(Lanravo.GSON.fromJson("[{\"key\":\"heartbeat.status\",\"value\":\"ON\"}]", SettingCell[].class));
        game.findViewById(R.id.example_tap).performClick();
        TestSupport.await(() -> player(match).has("current_score"));
        game.findViewById(R.id.example_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openHome(shadowOf(game).getNextStartedActivity());
        TestSupport.await(() -> "FINISHED".equals(player(match).get("state").getAsString()));
        assertEquals(player(match).get("current_score").getAsDouble(), player(match).get("score").getAsDouble(), 0);
    }

    @Test
    public void aGivenUpMatchIsReportedAbortedAndEnds() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        JsonObject match = joinMatch("1");
        ExampleGameActivity game = playGame(home, match);
        game.findViewById(R.id.example_give_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Lanravo.isMatchInProgress());
        openHome(shadowOf(game).getNextStartedActivity());
        TestSupport.await(() -> "ABORTED".equals(player(match).get("state").getAsString()));
        assertEquals(0, player(match).get("score").getAsDouble(), 0);
    }

    @Test
    public void aScoreReportedTwiceKeepsTheFirst() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        JsonObject match = joinMatch("1");
        ExampleGameActivity game = playGame(home, match);
        Lanravo.reportScore(game, new BigDecimal(40));
        Lanravo.reportScore(game, new BigDecimal(90));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            openHome(next);
        }
        TestSupport.await(() -> "FINISHED".equals(player(match).get("state").getAsString()));
        assertEquals(40, player(match).get("score").getAsDouble(), 0);
    }

    @Test
    public void heartbeatsAreThrottledBySettings() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        JsonObject unsent = joinMatch("2");
        ExampleGameActivity game = playGame(home, unsent);
        // the default status (CASH) sends none for a tournament without a fee
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal(5));
        Lanravo.abortMatch(game);
        shadowOf(Looper.getMainLooper()).idle();
        LanravoPreferences.instance(game).updateSettings(Lanravo.GSON.fromJson("[{\"key\":\"heartbeat.status\",\"value\":\"ON\"}]", SettingCell[].class));
        JsonObject match = joinMatch("2");
        game = playGame(home, match);
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal(10));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal(20));
        TestSupport.await(() -> player(match).has("current_score"));
        Thread.sleep(500);
        assertEquals(10, player(match).get("current_score").getAsDouble(), 0);
        assertFalse(player(unsent).has("current_score"));
        Lanravo.abortMatch(game);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothPlayersOfAMatchDrawTheSameNumbers() {
        JsonObject record = JsonParser.parseString("{\"id\":\"7\",\"name\":\"m\",\"tournament_id\":1,\"started_at\":null,\"finished_at\":null,"
                + "\"category\":\"PENDING\",\"type\":\"HEAD_TO_HEAD\",\"can_challenge_rematch\":false,\"is_rematch\":false,"
                + "\"random_number_seed\":12345,\"random_number_strategy\":null,\"players\":[],\"rules\":[]}").getAsJsonObject();
        int[] mine = draw(Match.createFromReadableMap(toMap(record)));
        int[] theirs = draw(Match.createFromReadableMap(toMap(record)));
        assertArrayEquals(mine, theirs);
        record.addProperty("random_number_seed", 54321);
        assertFalse(Arrays.equals(mine, draw(Match.createFromReadableMap(toMap(record)))));
        // MERSENNE matches draw the MT19937 numbers of their seeds (init_by_array {0x123, 0x234, 0x345, 0x456})
        record.addProperty("random_number_strategy", "MERSENNE");
        record.add("random_number_seeds", JsonParser.parseString("[291, 564, 837, 1110]"));
        assertEquals(1067595299, draw(Match.createFromReadableMap(toMap(record)))[0]);
    }

    /** The server's seeds reach each match as drawn: three matches draw three sequences. */
    @Test
    public void matchesOfTheServerDrawDifferentNumbers() throws Exception {
        signUpAndOpenHome();
        int[] first = draw(Match.createFromReadableMap(toMap(joinMatch("1"))));
        int[] second = draw(Match.createFromReadableMap(toMap(joinMatch("1"))));
        int[] third = draw(Match.createFromReadableMap(toMap(joinMatch("1"))));
        assertFalse(Arrays.equals(first, second) || Arrays.equals(first, third) || Arrays.equals(second, third));
    }

    private static int[] draw(Match match) {
        LanravoContext.setCurrentMatch(null, match);
        int[] numbers = new int[5];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Lanravo.getRandom().nextInt();
        }
        return numbers;
    }

    @Test
    public void metadataKeepsAtMostTenStringEntriesOfAHashMap() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        EventClient events = MobileAnalyticsManager.getOrCreateInstance(home, "", null, null).getEventClient();
        HashMap<Object, Object> metadata = new HashMap<>();
        for (int i = 0; i < 12; i++) {
            metadata.put("key" + i, "value" + i);
        }
        metadata.put("number", 3);
        Lanravo.addMetadataForMatchInProgress(metadata, true);
        Lanravo.addMetadataForMatchInProgress(new TreeMap<>(Collections.singletonMap("key0", "value0")), true);
        Lanravo.addMetadataForUnityMatchInProgress("{\"key0\":\"a\",\"key1\":2}", true);
        List<AnalyticsEvent> recorded = new ArrayList<>();
        for (AnalyticsEvent event : events.getRecordedEvents()) {
            if (Lanravo.SKZ_PUBLISHER_ANALYTICS_EVENT.equals(event.getEventType())) {
                recorded.add(event);
            }
        }
        assertEquals(2, recorded.size());
        int kept = 0;
        for (int i = 0; i < 12; i++) {
            kept += recorded.get(0).getAttribute("key" + i) != null ? 1 : 0;
        }
        assertEquals(10, kept);
        assertNull(recorded.get(0).getAttribute("number"));
        assertEquals("2", recorded.get(1).getAttribute("key1"));
    }

    /** Starts the match from the home screen and opens the game it hands control to. */
    public static ExampleGameActivity playGame(HomeActivity home, JsonObject match) throws Exception {
        startGame(home, match);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
    }

    /** What JS does once the player has joined: hands the tournament and the match to native code. */
    public static void startGame(HomeActivity home, JsonObject match) throws Exception {
        ReactVersusManagerModule versus = home.getReactInstanceManager().getCurrentReactContext().getNativeModule(ReactVersusManagerModule.class);
        versus.seedRandomForJoin(toMap(match));
        versus.passControlToPublisherForJoin(toMap(request("GET", "/v1/tournaments/" + match.get("tournament_id").getAsString(), null)), toMap(match));
    }

    /** The user's player in the match, as the server keeps it. */
    public static JsonObject player(JsonObject match) throws Exception {
        String userId = LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getCurrentUserId();
        JsonObject kept = request("GET", "/v1/users/" + userId + "/matches/" + match.get("id").getAsString(), null).getAsJsonObject();
        for (JsonElement player : kept.getAsJsonArray("players")) {
            if (userId.equals(player.getAsJsonObject().get("user_id").getAsString())) {
                return player.getAsJsonObject();
            }
        }
        throw new AssertionError("no player");
    }

    // The JS part's own requests (JS calls the server itself with the token LanravoAPIManagerModule hands it)
    public static JsonElement request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + TestSupport.PORT + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getGrant().accessToken);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JsonObject joinMatch(String tournamentId) throws Exception {
        String userId = LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getCurrentUserId();
        return request("POST", "/v1/users/" + userId + "/matches", "{\"tournament\":\"" + tournamentId + "\"}").getAsJsonObject();
    }

    /** A JSON record as the bridge hands it to native code. */
    public static WritableNativeMap toMap(JsonElement json) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.putNull(entry.getKey());
            } else if (value.isJsonObject()) {
                map.putMap(entry.getKey(), toMap(value));
            } else if (value.isJsonArray()) {
                WritableNativeArray array = new WritableNativeArray();
                for (JsonElement item : value.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        array.pushMap(toMap(item));
                    } else if (item.getAsJsonPrimitive().isNumber()) {
                        array.pushDouble(item.getAsDouble());
                    } else {
                        array.pushString(item.getAsString());
                    }
                }
                map.putArray(entry.getKey(), array);
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                map.putBoolean(entry.getKey(), value.getAsBoolean());
            } else if (value.getAsJsonPrimitive().isNumber()) {
                map.putDouble(entry.getKey(), value.getAsDouble());
            } else {
                map.putString(entry.getKey(), value.getAsString());
            }
        }
        return map;
    }

    private static final List<ActivityController<HomeActivity>> HOMES = new ArrayList<>();

    /** Opens the home screen with the intent given; closeHomes ends it after the test. */
    public static HomeActivity openHome(Intent intent) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HOMES.add(home);
        return home.get();
    }

    @After
    public void tearDown() {
        closeHomes();
    }

    /** Ends the home screens a test opened, so they leave the program's buses before the next test. */
    public static void closeHomes() {
        List<ActivityController<HomeActivity>> homes = new ArrayList<>(HOMES);
        HOMES.clear();
        for (ActivityController<HomeActivity> home : homes) {
            home.pause().stop().destroy();
        }
    }

    /** Signs a new user up through the program's own sign-up path, then opens the home screen. */
    public static HomeActivity signUpAndOpenHome() {
        TestSupport.server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] done = {false};
        ApiClient.getInstance(host).createUserAndLogIn(new LanravoCallback<Object>(host) {
            @Override
            public void success(Object o) {
                done[0] = true;
            }

            @Override
            public void failure(LanravoError e) {
                throw new AssertionError("sign-up failed");
            }
        }, host);
        TestSupport.await(() -> done[0]);
        HomeActivity home = openHome(null);
        TestSupport.await(() -> home.getReactInstanceManager().getCurrentReactContext() != null);
        return home;
    }
}
