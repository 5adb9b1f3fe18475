/*
 * Stand-in for the Unity engine's player (com.unity3d.player, shipped only inside Unity builds):
 * UnitySendMessage records each message it is sent to a game object, in order, instead of
 * delivering it to a running Unity scene.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message as {gameObject, method, message}, in the order sent. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] { gameObject, methodName, message });
        }
    }
}
