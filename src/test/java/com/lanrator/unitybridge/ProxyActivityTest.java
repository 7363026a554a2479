/*
 * Tests ProxyActivity, the bridge that the game activity forwards its lifecycle to and that the
 * game's scripts query through static calls. A start runs the bridge's setup. The setup gathers
 * country, language, data directory and device id, sets landscape and keep-screen-on, arms the
 * 15-minute timer alarm, hands a vibrator to Proxy and adds to the active count, while the
 * gathered values are taken only once per process. A stop records lastPlay from the global timer
 * and takes the count back. This state lives in static fields shared by every test in the process,
 * so each test resets the fields it depends on.
 */
package com.lanrator.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrator.notifications.StartUpBootReceiver;
import com.lanrator.notifications.Values;
import com.lanrator.vibra.Proxy;
import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** The main activity's start runs the bridge's one-time setup and counts the game active. */
    @Test
    public void gameStart() {
        // Setting firstTime to true makes this start run the once-per-process setup, even if an
        // earlier test already ran it.
        ProxyActivity.firstTime = true;
        ProxyActivity.runOnTv = false;
        // The count is read, not assumed to be 0, since activities from other tests may still be
        // counted.
        int active = ProxyActivity.isActive;
        // The id is written before the start so that the setup reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        Activity activity = game.get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(Locale.getDefault().getISO3Country(), ProxyActivity.GetCountry());
        assertEquals(Locale.getDefault().getISO3Language(), ProxyActivity.GetLang());
        assertEquals(activity.getApplicationInfo().dataDir, ProxyActivity.DataDir());
        assertEquals("device-1", ProxyActivity.DeviceId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(keepsScreenOn(activity));
        assertEquals(15 * 60 * 1000, shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getIntervalMs());
        List<ShadowLog.LogItem> cuebiq = ShadowLog.getLogsForTag("CuebiqSDK");
        assertEquals("CuebiqSDK initialized!", cuebiq.get(cuebiq.size() - 1).msg);
        // Proxy reports 2 once it holds a vibrator; without one it reports 0.
        assertEquals(2, Proxy.getVibraState());
        assertEquals(active + 1, ProxyActivity.isActive);
        assertFalse(ProxyActivity.IsOnTv());

        StartUpBootReceiver.Prefs(activity).edit().putLong(Values.globalTimer, 7000).apply();
        game.pause().stop();
        // The stop copies the global timer, 7000, into lastPlay.
        assertEquals(7000, StartUpBootReceiver.Prefs(activity).getLong(Values.lastPlay, 0));
        assertEquals(active, ProxyActivity.isActive);

        // Once per process: a second start gathers nothing again.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().pause().stop();
        Locale.setDefault(locale);
        // firstTime is now false, so the second start under a Japanese locale leaves the country
        // gathered by the first start.
        assertEquals(locale.getISO3Country(), ProxyActivity.GetCountry());
    }

    /** The TV launcher tells the bridge that it runs on a TV. */
    @Test
    public void tvStart() {
        ProxyActivity.runOnTv = false;
        Robolectric.buildActivity(TvBridge.class).setup().pause().stop();
        assertTrue(ProxyActivity.IsOnTv());
    }

    /** The device queries that the game's scripts make while it runs. */
    @Test
    public void deviceQueries() {
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        Activity activity = game.get();
        ProxyActivity.adId = "";
        AdvertisingIdClient.id = null;
        // A null id makes the client throw, which yields an empty string; that empty result is not
        // kept, so the next call asks again.
        assertEquals("", ProxyActivity.AdvertisingId());
        AdvertisingIdClient.id = "ad-1";
        assertEquals("ad-1", ProxyActivity.AdvertisingId());
        AdvertisingIdClient.id = "ad-2";
        // The first id obtained is cached, so a later change is not seen.
        assertEquals("ad-1", ProxyActivity.AdvertisingId());

        shadowOf(activity.getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(ProxyActivity.IsBackgroundMusic());

        ProxyActivity.SetScreenOnState(true);
        assertTrue(keepsScreenOn(activity));
        ProxyActivity.SetScreenOnStateFalse();
        // Clearing the flag goes through the main looper, so the looper is idled before the check,
        // while setting it took effect at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keepsScreenOn(activity));
        game.pause().stop();
    }
}
