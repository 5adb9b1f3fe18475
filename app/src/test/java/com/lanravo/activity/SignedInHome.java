package com.lanravo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lanravo.TestSupport;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.util.LanravoUserPreferences;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import retrofit.LanravoError;

/** A player signed up through the program's own path, on the home screen (account and social jobs' tests). */
public final class SignedInHome {

    private SignedInHome() {
    }

    /** Signs a new player up and in (ApiCommon.createUserAndLogIn), then opens the home screen. */
    public static HomeActivity open() {
        signUp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        awaitDrawer(home);
        return home;
    }

    /** Waits until the drawer's user and profile fetch has set its badges, so that its answer lands in no later step or test. */
    public static void awaitDrawer(HomeActivity home) {
        TestSupport.await(() -> home.getSupportFragmentManager().findFragmentById(com.lanravo.R.id.navigation_drawer) != null);
        TestSupport.await(() -> {
            TextView help = home.findViewById(com.lanravo.R.id.help_badge_text);
            return help != null && (help.getVisibility() != View.VISIBLE || help.length() > 0);
        });
    }

    public static void signUp() {
        TestSupport.freshInstall();
        TestSupport.server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] done = {false};
        ApiClient.getInstance(host).createUserAndLogIn(new LanravoCallback<Object>(host) {
            @Override
            public void success(Object grant) {
                done[0] = true;
            }

            @Override
            public void failure(LanravoError error) {
                throw new AssertionError("sign-up refused: " + error);
            }
        }, host);
        TestSupport.await(() -> done[0] && LanravoUserPreferences.instance(host).getUser() != null);
    }

    /**
     * TestSupport.await that also moves the (paused) clock on, so that work delayed on background
     * loopers (Picasso's batches) comes due.
     */
    public static void await(Callable<Boolean> condition) {
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The text the view with this id shows on the screen (or in a dialog) once it says something. */
    public static String awaitText(View root, int id) {
        await(() -> root.findViewById(id) != null && ((TextView) root.findViewById(id)).getText().length() > 0);
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a fragment of this class to be shown (added and with its view, or its dialog). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T awaitFragment(FragmentManager fm, Class<T> type) {
        Fragment[] found = {null};
        await(() -> {
            for (Fragment fragment : fm.getFragments()) {
                if (type.isInstance(fragment) && fragment.isAdded()) {
                    found[0] = fragment;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** What the general alert dialog now on screen says (its message), or null. */
    public static String alertText(FragmentManager fm) {
        Fragment alert = fm.findFragmentByTag(GeneralAlertDialog.TAG);
        Dialog dialog = alert instanceof GeneralAlertDialog ? ((GeneralAlertDialog) alert).getDialog() : null;
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(com.lanravo.R.id.skz_error_text)).getText().toString() : null;
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }
}
