// Stand-in for the Unity engine's UnityPlayer: only the members that the plug-ins use. No engine
// runs here, so a message to a game object is written to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's main activity; it sets itself here in onCreate. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
