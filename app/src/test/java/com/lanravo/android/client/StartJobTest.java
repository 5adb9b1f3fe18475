package com.lanravo.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.lanravo.LanravoPreferences;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.android.client.ui.FirstUseIntroActivity;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.example.ExampleActivity;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** 002 from the host game: init, the enabled check, the launch into 002, the integration audit. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanravoClientService.class),
                Robolectric.setupService(LanravoClientService.class).onBind(null));
    }

    @Test
    public void initFromTheHostGameInstallsTheRequestEncoder() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        TestSupport.await(() -> new File(app.getFilesDir(), "com.lanravo/libs/nat.so").exists());
        assertTrue(Lanravo.getIntegration().integrationFlags.initCalled);
    }

    @Test
    public void isLanravoEnabledKeepsTheServersAnswerOverTheConfiguredDefault() {
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        LanravoPreferences.getInstance(app).putBoolean("LANRAVO_ENABLED", false);
        final AtomicReference<Boolean> answer = new AtomicReference<>();
        assertFalse(Lanravo.isLanravoEnabled(host, answer::set)); // the stored flag, until the server answers
        TestSupport.await(() -> answer.get() != null);
        assertTrue(answer.get());
        assertTrue(Lanravo.isLanravoEnabled(host));
        LanravoPreferences.getInstance(app).editor.remove("LANRAVO_ENABLED").commit();
        assertTrue(Lanravo.isLanravoEnabled(host)); // lanravo_local_default_lanravo_enabled
    }

    @Test
    public void theHostsButtonLaunchesTheIntro() {
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        host.findViewById(R.id.example_classic).performClick();
        assertEquals(FirstUseIntroActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAuditPassesOnceTheHostHasCalledWhatTheFacadeAsks() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity host = controller.get();
        host.findViewById(R.id.example_classic).performClick();
        controller.pause();
        Lanravo.setGCMRegistered(host);
        Lanravo.getRandom();
        HashMap<String, Object> metrics = new HashMap<>();
        metrics.put("score", 5);
        Lanravo.reportFinalScore(host, metrics);
        assertTrue(ShadowLog.getLogsForTag("Lanravo Integration").stream()
                .anyMatch(log -> log.msg.contains("Lanravo Integration Audit PASSED with 0 errors")));
    }
}
