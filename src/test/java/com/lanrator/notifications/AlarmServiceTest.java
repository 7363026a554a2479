/*
 * Exercises AlarmService's static calls as the game's scripts make them, checking what each leaves
 * in the preferences that StartUpBootReceiver.Prefs returns. The calls take no context, so a game
 * activity is built first. Times go in as seconds and are stored as milliseconds. Each timeout
 * notification keeps entries keyed by its id, and its id is also kept in the Values.timeouts set.
 */
package com.lanrator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    /** The schedule that the game's scripts keep in the jcgprefs preferences. */
    @Test
    public void schedule() {
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        SharedPreferences prefs = StartUpBootReceiver.Prefs(game.get());
        AlarmService.SetGlobalTime(5);
        assertEquals(5000, prefs.getLong(Values.globalTimer, 0));
        assertEquals(5, AlarmService.GetGlobalTime());

        AlarmService.AddTimeoutNotification("daily", "Daily", "Gift", "app_icon", 60, true, false);
        AlarmService.AddTimeoutNotification("comeback", "Come back", "Race", "push_icon_1", 60, false, false);
        // The sixth argument adds the global time: daily (true) is stored as 5 s + 60 s = 65000
        // ms, while comeback (false) is stored as just 60000 ms.
        assertEquals(65000, prefs.getLong("daily_timeout", 0));
        assertEquals(60000, prefs.getLong("comeback_timeout", 0));
        // With the last argument false, an existing id is kept, so the title is still Come back;
        // with true it is overwritten and the timeout becomes 90000.
        AlarmService.AddTimeoutNotification("comeback", "Again", "Race", "push_icon_1", 90, false, false);
        assertEquals("Come back", prefs.getString("comeback_title", ""));
        AlarmService.AddTimeoutNotification("comeback", "Again", "Race", "push_icon_1", 90, false, true);
        assertEquals(90000, prefs.getLong("comeback_timeout", 0));

        AlarmService.ClearAllTimeoutNotification();
        // Only entries added with the sixth argument false are cleared here, so daily survives.
        assertEquals(Collections.singleton("daily"), prefs.getStringSet(Values.timeouts, null));
        AlarmService.RemoveNotification("daily");
        assertTrue(prefs.getStringSet(Values.timeouts, null).isEmpty());
        AlarmService.AddTimeoutNotification("daily", "Daily", "Gift", "app_icon", 60, true, false);
        AlarmService.ClearAllNotification();
        assertTrue(prefs.getStringSet(Values.timeouts, null).isEmpty());

        prefs.edit().putString(Values.lastEvent, "comeback").putLong(Values.globalTimer, 9000).apply();
        assertEquals("comeback", AlarmService.LastEvent());
        AlarmService.ClearLastEvent();
        assertEquals("", AlarmService.LastEvent());
        // lastPlay takes the global timer's value, 9000.
        AlarmService.LastPlayNotification();
        assertEquals(9000, prefs.getLong(Values.lastPlay, 0));

        AlarmService.ForceUpdateGlobalTime();
        long before = AlarmService.GetGlobalTime();
        // Idling the paused main looper advances the clock 60 seconds, which the second forced
        // update adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlarmService.ForceUpdateGlobalTime();
        assertEquals(before + 60, AlarmService.GetGlobalTime());
        game.pause().stop();
    }
}
