package com.lanravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.facebook.react.bridge.Promise;
import com.lanravo.MatchJobTest;
import com.lanravo.TestSupport;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.react.ReactVersusManagerModule;

import net.ixvaza.streaming.rtsp.RtspClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ReplayRecordingJobTest {

    @After
    public void tearDown() {
        MatchJobTest.closeHomes();
    }

    @Test
    public void aRecordedMatchStreamsWithTheServersReplaySettingsUntilTheScoreIsReported() throws Exception {
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        // JS asks for the screen-capture permission on its own thread, which waits for the player's answer
        ReactVersusManagerModule versus = home.getReactInstanceManager().getCurrentReactContext().getNativeModule(ReactVersusManagerModule.class);
        String[] answer = new String[1];
        Thread js = new Thread(() -> versus.activateReplayForJoinIfNeeded(true, new Promise() {
            @Override
            public void resolve(Object value) {
                answer[0] = "granted";
            }

            @Override
            public void reject(String code, String message) {
                answer[0] = message;
            }
        }));
        js.start();
        TestSupport.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        js.join(5000);
        assertEquals("granted", answer[0]);
        // the server's tournament 4 records its matches
        JsonObject match = MatchJobTest.joinMatch("4");
        ExampleGameActivity game = MatchJobTest.playGame(home, match);
        RtspClient client = client();
        assertTrue(client.isStreaming());
        String playerId = match.getAsJsonArray("players").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("rtsp://127.0.0.1:1935/live/" + playerId, client.getStreamUrl());

        game.findViewById(R.id.example_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(client());
    }

    private static RtspClient client() throws Exception {
        Field field = ReplayUtil.class.getDeclaredField("mClient");
        field.setAccessible(true);
        return (RtspClient) field.get(null);
    }
}
