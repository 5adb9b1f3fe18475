package com.lanravo.android.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.core.LanravoClientService;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;

/** Test setup for 002's screens: the client service the host binds, and a player signed up through USER_SIGN_UP. */
public final class Player002 {

    /** The server stand-in's request log (one line a request: method, path, request type, status), from the first sign-up on. */
    static final StringBuilder serverLog = new StringBuilder();

    private Player002() {
    }

    /** The log lines of the server stand-in since the mark, e.g. "POST /api/android/1/clientserve CONTACT_US 200". */
    public static String serverLogSince(int mark) {
        synchronized (serverLog) {
            return serverLog.substring(mark);
        }
    }

    public static int serverLogMark() {
        synchronized (serverLog) {
            return serverLog.length();
        }
    }

    /** Registers the client service for binding and signs a new player up; returns the player's email (also the password). */
    public static String signUp(String name) {
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
        TestSupport.server();
        // A new test is a new app process: no animations left running on the main thread by an earlier test
        // (nineoldandroids keeps them in statics, whose frame messages Robolectric dropped with the looper's queue).
        ValueAnimator.clearAllAnimations();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanravoClientService.class),
                Robolectric.setupService(LanravoClientService.class).onBind(null));
        String email = name + System.nanoTime() + "@example.com";
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        TestSupport.await(() -> create.findViewById(create.getResourceResolver().getViewId("lanravoEmail")) != null);
        ((EditText) create.findViewByName("lanravoEmail")).setText(email);
        ((EditText) create.findViewByName("lanravoPassword")).setText(email);
        create.findViewByName("lanravoCreateAccount").performClick();
        TestSupport.await(() -> Analytics.loadObject(app, "CURRENT_USER") != null
                && email.equals(((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).username));
        shadowOf(app).clearNextStartedActivities();
        return email;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.await(() -> ((LanravoBaseActivity) activity).getTaskManager() != null);
        return activity;
    }

    /** Copies what is printed (the server stand-in logs each request on System.out) into serverLog. */
    private static final class Tee extends java.io.PrintStream {
        Tee(java.io.PrintStream out) {
            super(out, true);
        }

        @Override
        public void println(String line) {
            super.println(line);
            synchronized (serverLog) {
                serverLog.append(line).append('\n');
            }
        }
    }
}
