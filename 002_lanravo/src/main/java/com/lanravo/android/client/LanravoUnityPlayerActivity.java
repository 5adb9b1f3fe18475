/*
 * Wraps Unity's player activity and adds four jobs. It forwards resume and pause to Lanravo. It
 * passes game rules from the launching intent to a Unity game object as an ampersand-joined
 * string. It watches volume-key presses for two hidden sequences: one shows a diagnostic dialog,
 * the other toggles a static reference to the running instance. It counts restarts and relaunches
 * itself past a limit. The tracking flag, tracked instance, Unity version and restart switch are
 * static, so every instance shares them, and setUnityVersion can turn the relaunch off for good.
 */
package com.lanravo.android.client;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanravo.LanravoPreferences;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class wraps the Unity-provided UnityPlayerActivity class and restarts the activity once
 * it has been restarted more than a set number of times.
 *
 */
public class LanravoUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * In each pattern, 1 means volume up and 0 means volume down. Each index counts how many
     * leading elements have matched so far.
     */
    private final int[] diagSequence = new int[]{1,1,0,0,1,0,1,0};
    private final int[] trackingSequence = new int[]{1,1,0,0,1,0,1,1,1};
    private int diagIndex;
    private int trackingIndex;

    /**
     * These are static, so the tracking choice outlives a single activity. onCreate registers a
     * new instance only while tracking is already on.
     */
    private static boolean trackingEnabled = false;
    private static LanravoUnityPlayerActivity instance = null;

    private static String unityVersion = null;
    private static boolean restartHackEnabled = true;

    /**
     * onRestart increments restartCount. With these defaults, the 15th restart is the first to
     * exceed maxRestarts and triggers the relaunch.
     */
    private int maxRestarts = 14;
    private int restartCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (trackingEnabled) instance = this;

        handleStartIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        Lanravo.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Lanravo.onPause(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because handleStartIntent reads getIntent(); without it the
        // activity would act on the intent it was created with.
        setIntent(intent);
        handleStartIntent();
    }

    /**
     * Acts only when both the startGame and isUnity extras are true. Rules are joined as k=v pairs
     * separated by '&', in HashMap iteration order, so the order is not fixed. For example,
     * {mode=fast, rounds=3} may give mode=fast&rounds=3. Missing or empty rules give an empty
     * string.
     */
    private void handleStartIntent() {
        if (getIntent().getBooleanExtra("startGame", false)) {
            if (getIntent().getBooleanExtra("isUnity", false)) {
                HashMap<String, String> gameRules = (HashMap<String, String>)getIntent().getSerializableExtra("gameRules");
                String unityGameObject = getIntent().getStringExtra("unityGameObject");

                StringBuilder sb = new StringBuilder();
                if (gameRules != null && gameRules.size() != 0) {
                    Iterator<String> it = gameRules.keySet().iterator();
                    while (it.hasNext()) {
                        String k = it.next();
                        String v = gameRules.get(k);
                        sb.append(k + "=" + v + "&");
                    }
                    sb.deleteCharAt(sb.length() - 1); // crop extra &
                }

                String gameRulesString = sb.toString();
                Lanravo.sendLanravoUnityMessage(unityGameObject, gameRulesString);
            }
        }
    }

    /**
     * Diagnostic button sequence detection. Once the respective sequence is detected, it is
     * reset and the requested action is performed.
     *
     * Diagnostic sequence -  volume UP, UP, DOWN, DOWN, UP, DOWN, UP, DOWN - brings up the
     * AlertDialog with some diagnostic information that can be copied to the clipboard.
     *
     * Tracking sequence - volume UP, UP, DOWN, DOWN, UP, DOWN, UP, UP, UP - enables or disables
     * the tracking of this Activity instance.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Keeps the array reads below in range before this event is matched.
        if (trackingIndex >= trackingSequence.length) trackingIndex = 0;
        if (diagIndex >= diagSequence.length) diagIndex = 0;

        if (action == KeyEvent.ACTION_DOWN) {
            // Only key-down events of the two volume keys move the indices. A wrong key resets
            // that sequence to 0 instead of retrying from the current key. For example, UP, UP, UP
            // leaves the diagnostic index at 0, because the third element expects DOWN.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (diagSequence[diagIndex] == 1) {
                    diagIndex++;
                }
                else {
                    diagIndex = 0;
                }
                if (trackingSequence[trackingIndex] == 1) {
                    trackingIndex++;
                }
                else {
                    trackingIndex = 0;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (diagSequence[diagIndex] == 0) {
                    diagIndex++;
                }
                else {
                    diagIndex = 0;
                }
                if (trackingSequence[trackingIndex] == 0) {
                    trackingIndex++;
                }
                else {
                    trackingIndex = 0;
                }
            }
        }

        // The two sequences share their first seven presses, so both advance together. Completing
        // either one resets both counters. If no device id is stored, the dialog shows "no value".
        if (diagIndex == diagSequence.length) {
            String lanravoId = LanravoPreferences.getInstance(this).getString("LANRAVO_DEVICE_ID", "no value");
            final String msg = "sdkVersion: 01.02.02 (1.2.1)\n" +
                    "lanravoId: " + lanravoId + "\n" +
                    "unityVersion: " + unityVersion + "\n" +
                    "unityPlayerRestarts: " + restartCount + "/" + maxRestarts +
                    (!restartHackEnabled ? "\nrestartHack: DISABLED" : "");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Lanravo");
            builder.setMessage(msg);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Copy To Clipboard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // On API 11 and later the content ClipboardManager with ClipData is used;
                    // older devices fall back to the text ClipboardManager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("diagMsg", msg);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(msg);
                    }
                    Toast.makeText(LanravoUnityPlayerActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            builder.show();
            diagIndex = 0;
            trackingIndex = 0;
        }

        // Flips the static flag and either points instance at this activity or clears it, so
        // getInstance reflects the new state at once.
        if (trackingIndex == trackingSequence.length) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Lanravo");
            if (!trackingEnabled) {
                trackingEnabled = true;
                instance = this;

                builder.setMessage("UnityPlayer instance tracking is now enabled");
            }
            else {
                trackingEnabled = false;
                instance = null;

                builder.setMessage("UnityPlayer instance tracking is now disabled");
            }
            builder.setNegativeButton("cool", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
            diagIndex = 0;
            trackingIndex = 0;
        }

        // The event is passed to the superclass whether or not a sequence matched.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        this.restartCount++;

        // Finishes this instance and starts a new one with the same intent. restartCount is an
        // instance field, so the new activity starts counting from 0.
        if (restartHackEnabled && restartCount > maxRestarts) {
            Intent startIntent = getIntent();
            finish();
            startActivity(startIntent);
        }
    }

    /** Exposes the boolean for whether instance tracking is enabled */
    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /** Exposes an instance of this class, if tracking is enabled */
    public static LanravoUnityPlayerActivity getInstance() {
        return instance;
    }

    public final int getRestartCount() {
        return restartCount;
    }

    public final int getMaxRestarts() {
        return maxRestarts;
    }

    /**
     * Lets callers reset or adjust the counter that onRestart compares against maxRestarts.
     */
    public final void setRestartCount(int newValue) {
        restartCount = newValue;
    }

    /** Sets the Unity version */
    public static void setUnityVersion(String newVersion) {
        // For example, "4.3.1" has '4' first and '3' third, so restartHackEnabled becomes false,
        // while "4.0.1" and "5.1" leave it unchanged. Once cleared, no later call sets it back to
        // true.
        unityVersion = newVersion;

        // Disable the restart hack for Unity 4.x versions whose minor digit is 1-9
        if (unityVersion != null && unityVersion.length() > 2
                && unityVersion.substring(0, 1).equals("4") && unityVersion.substring(2, 3).matches("[1-9]")) {

            restartHackEnabled = false;
        }
    }
}
