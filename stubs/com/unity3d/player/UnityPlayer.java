// Stand-in for the Unity engine: a game brings the real UnityPlayer. Messages that the engine
// would deliver to a scene object are logged under the tag "Unity" instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
