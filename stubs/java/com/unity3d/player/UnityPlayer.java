// Stand-in for Unity's UnityPlayer (the engine that loads this plug-in is not served): it only logs
// each message that the plug-in sends to Unity, under the tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
