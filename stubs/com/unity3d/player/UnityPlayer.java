// Stand-in for the Unity engine's UnityPlayer (not the engine): holds the game's activity and
// logs each message that would reach a game object, under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs here; Unity delivers the message to the game object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
