/*
 * Unity activity subclass that sets the TV flag after base creation, so ProxyActivity.IsOnTv
 * returns true.
 */
package com.lanrator.unitybridge;

import android.os.Bundle;

import com.prime31.UnityPlayerNativeActivity;

public class TvBridge extends UnityPlayerNativeActivity {
	protected void onCreate (Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);        
	    ProxyActivity.NotifyTv();
	}
}
