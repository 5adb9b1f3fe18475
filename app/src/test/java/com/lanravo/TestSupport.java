package com.lanravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.lanravo.android.core.LanravoClientService;
import com.lanravo.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** What the tests share: the game server stand-in, and waiting for work that ends on the main thread. */
public final class TestSupport {

    /** The port the program's settings (manifest meta-data, lanravo_local_port) point at. */
    public static final int PORT = 8089;

    private TestSupport() {
    }

    public static GameServer server() {
        return GameServer.start(PORT);
    }

    /**
     * What the device does for the program and Robolectric leaves to its host: binding 002's client
     * service, and handing out the app's icon.
     */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanravoClientService.class),
                Robolectric.setupService(LanravoClientService.class).onBind(null));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(R.drawable.example_icon, null));
    }

    /**
     * Each test is a new install: drops the program's singletons that an earlier test made for its
     * own application, and 002's integration audit (Robolectric gives each test a new application but
     * keeps static fields).
     */
    public static void freshInstall() {
        String[] singletons = {"util.LanravoPreferences", "util.LanravoUserPreferences", "util.LoginUtil",
                "util.FontManager", "util.ThemeManagerUtil", "api.ApiClient", "api.ApiTransactions",
                "db.LanravoDBHelper", "sso.AccountAuthController", "tracking.CognitoTrackManager",
                "react.LanravoModule", "activity.HomeActivity"};
        try {
            for (String name : singletons) {
                Class<?> type = Class.forName("com.lanravo." + name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field integration = com.lanravo.android.client.Lanravo.class.getDeclaredField("integration");
            integration.setAccessible(true);
            integration.set(null, new LanravoIntegration());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
