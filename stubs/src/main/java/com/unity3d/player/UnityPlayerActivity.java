/*
 * Stand-in for the Unity engine's host activity (com.unity3d.player, shipped only inside Unity
 * builds): a plain platform Activity with no Unity scene in it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
