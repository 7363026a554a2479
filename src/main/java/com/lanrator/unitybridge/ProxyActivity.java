/*
 * Static bridge that Unity calls into for device info, screen and audio state, and lifecycle
 * hooks. onCreate, onStart and onStop forward the activity lifecycle to analytics, vibration and
 * notification helpers, and each member acts on UnityPlayer.currentActivity. Static fields hold
 * state shared across calls: country, language and data directory stay empty and deviceId stays
 * null until onCreate runs its one-time setup. The TV flag is set separately by TvBridge.
 */
package com.lanrator.unitybridge;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.WindowManager;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.cuebiq.cuebiqsdk.api.Environment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrator.notifications.AlarmService;
import com.lanrator.notifications.StartUpBootReceiver;
import com.lanrator.vibra.Proxy;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Bridge between Unity and native code.
 */
public final class ProxyActivity
{
    static String MY_FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";
    static String CUEBIQ_SDK_KEY = "YOUR_CUEBIQ_SDK_KEY";
    
    /**
     * Raised in onStart and lowered in onStop, so it counts started activities that have not
     * stopped yet.
     */
    public static int isActive = 0;

    /**
     * Cleared inside the setup block, so later onCreate calls, such as after recreation, skip the
     * setup.
     */
    static boolean firstTime = true;

    public static String GetCountry() {
        return country;
    }

    public static String GetLang() {
        return lang;
    }

    public static String DataDir() {
        return dataDir;
    }

    public static void NotifyTv() {
        runOnTv = true;
    }

    public static boolean IsOnTv() {
        return runOnTv;
    }

    static String country = "", lang = "", dataDir = ""; 

    static boolean runOnTv = false;

    static String adId = "";

    static String deviceId = null;

    public static void onCreate(Bundle savedInstanceState)
    {
        if(firstTime) {
            // get additional info
        	dataDir = UnityPlayer.currentActivity.getApplicationInfo().dataDir;

        	Locale l = Locale.getDefault();

        	// ISO3 three-letter codes, read once from the default locale at setup.
        	country = l.getISO3Country();
            lang = l.getISO3Language();

            // getting unique device id
            deviceId = Secure.getString(UnityPlayer.currentActivity.getContentResolver(), 
                    Secure.ANDROID_ID); 
            // Falls back to a fixed value so DeviceId never returns null once setup has run.
            if(null == deviceId) {
                deviceId = "SOOMFAKE";
            }

            // The user-landscape orientation constant exists only from API 18.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
            
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(UnityPlayer.currentActivity, MY_FLURRY_APIKEY);
            
            SetScreenOnState(true);
            
            firstTime=false;
            
            StartUpBootReceiver.Setup(UnityPlayer.currentActivity);
            
            // Add integration with CuebiqSDK.
            try {
            	// A failure is only logged, so the rest of startup is unaffected.
            	CuebiqSDK.initialize(UnityPlayer.currentActivity.getApplicationContext(), CUEBIQ_SDK_KEY, Environment.PRODUCTION);
            	Log.i("CuebiqSDK","CuebiqSDK initialized!");
            } catch (Exception e) {
            	Log.e("CuebiqSDK", "Failed to CuebiqSDK initialized: "+e.getMessage());
            }
        }
    }
    
    public static String AdvertisingId() {
        // A non-empty id is cached; after a caught failure adId stays empty, so the next call
        // queries again.
        if(adId.length() > 0) {
            return adId;
        }
        
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
            adId = info.getId();
        } catch(Exception e) {
            Log.e("JCG", "AdvertisingIdClient.Info", e);
        }
        
        return adId;
    }
    
    public static String DeviceId() {
        return deviceId;
    }
    
    public static void SetScreenOnStateFalse() {
    	// Posted to the UI thread, since window flags are changed there; the setter itself runs on
    	// the calling thread.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SetScreenOnState(false);
			}
		});
    }

    public static void SetScreenOnState(boolean state) {
        if (state)
            UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    public static void onStart()
    {
      FlurryAgent.onStartSession(UnityPlayer.currentActivity);
      // Refreshed on each start; Proxy.SetVibra cancels any vibration on the previous vibrator.
      Proxy.SetVibra((Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE));
      
      ++isActive;
    }

    public static void onStop()
    {
      FlurryAgent.onEndSession(UnityPlayer.currentActivity);
      // Queues a notification whenever the activity stops.
      AlarmService.AddNotification();
      
      --isActive;
    }

    
    public static boolean IsBackgroundMusic() {
        AudioManager am = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        return am.isMusicActive();
    }
}
