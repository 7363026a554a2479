// Stand-in for prime31's main activity of the game: it makes itself Unity's current activity and
// hands its lifecycle on to the plug-ins' bridge, and does nothing else.
package com.prime31;

import android.app.Activity;
import android.os.Bundle;

import com.lanrator.unitybridge.ProxyActivity;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        ProxyActivity.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ProxyActivity.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ProxyActivity.onStop();
    }
}
