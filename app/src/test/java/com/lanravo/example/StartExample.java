package com.lanravo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -Pstart test): starts the game server stand-in, runs the example host game under
 * Robolectric, presses its two buttons as a player would and prints each screen's view tree with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        show(game);

        game.findViewById(R.id.example_play).performClick();
        follow(game);

        game.findViewById(R.id.example_classic).performClick();
        follow(game);
    }

    /** Opens the screens the activity asks for, one after another as Android would, and prints each. */
    static void follow(Activity from) throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            while (shadowOf(from).peekNextStartedActivity() != null) {
                next = shadowOf(from).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) return;
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            from = Robolectric.buildActivity(screen, next).setup().get();
            for (int wait = 0; wait < 20; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(from);
        }
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
