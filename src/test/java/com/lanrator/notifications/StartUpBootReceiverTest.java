/*
 * Tests the repeating 15-minute timer alarm and the boot receiver that re-arms it. Each firing
 * adds the elapsed time to the global timer, kept in milliseconds, and posts the stored timeouts
 * that came due. quantum simulates one firing: it clears notifications, advances the clock, sends
 * the next scheduled alarm's pending intent, lets the main looper deliver it and reads
 * notification 0, which is null when nothing was posted. localHour moves the default time zone to
 * set the local hour that the daily notification's sound depends on.
 */
package com.lanrator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StartUpBootReceiverTest {
    static final long QUANTUM = 15 * 60 * 1000;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = StartUpBootReceiver.Prefs(app);

    ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Lets 15 minutes pass and fires the timer alarm as AlarmManager would; returns what it posted. */
    Notification quantum() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first means a notification left from an earlier quantum cannot be mistaken for
        // this one's.
        manager.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QUANTUM));
        // The earliest scheduled alarm is taken, so this relies on the timer being the next alarm.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(0);
    }

    /** Sets the default time zone so that the local time is now at the given hour. */
    static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Example: at 09 UTC, hour 12 gives an offset of +3 h (10800000 ms), and hour 3 at 23 UTC
        // gives -20 h.
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600 * 1000, "test"));
    }

    /** Each quantum adds the elapsed time and posts the timeouts that fall inside it. */
    @Test
    public void timerQuantum() throws Exception {
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        AlarmService.SetGlobalTime(0);
        AlarmService.ForceUpdateGlobalTime();
        // The start is read back rather than taken as 0, because the forced update may already
        // have moved the timer.
        long start = prefs.getLong(Values.globalTimer, 0);
        AlarmService.AddTimeoutNotification("comeback", "Come back", "Race", "push_icon_1", 600, false, true);
        // The 600-second timeout is due within this quantum, but with the game activity running
        // nothing is posted; it stays pending and posts on the next quantum after the stop.
        assertNull(quantum());
        assertEquals(start + QUANTUM, prefs.getLong(Values.globalTimer, 0));

        game.pause().stop();
        AlarmService.ClearLastEvent();
        Notification comeback = quantum();
        assertEquals("Come back", comeback.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Race", comeback.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("push_icon_1", "drawable", app.getPackageName()),
                comeback.getSmallIcon().getResId());
        assertNull(comeback.sound);
        assertEquals("comeback", AlarmService.LastEvent());

        TimeZone zone = TimeZone.getDefault();
        AlarmService.ClearLastEvent();
        AlarmService.SetSound(true);
        AlarmService.AddTimeoutNotification("daily", "Daily", "Gift", "app_icon", 600, true, true);
        localHour(12);
        Notification daily = quantum();
        assertEquals("Daily", daily.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(daily.sound != null);
        // A posted daily notification leaves LastEvent empty, unlike comeback.
        assertEquals("", AlarmService.LastEvent());
        AlarmService.AddTimeoutNotification("daily", "Daily", "Gift", "app_icon", 600, true, true);
        localHour(3);
        // At local 3 o'clock the same notification comes without sound, though SetSound(true)
        // still holds.
        assertNull(quantum().sound);
        TimeZone.setDefault(zone);

        // A forced update partway through a quantum checks the timeouts that it passes.
        AlarmService.AddNotification();
        AlarmService.ClearLastEvent();
        // Eleven minutes pass the 600-second delay by one minute but fall short of a quantum, so
        // only the forced update can find the timeout due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AlarmService.ForceUpdateGlobalTime();
        assertEquals("comeback", AlarmService.LastEvent());
    }

    /** After a reboot the timer is re-armed and the time the device was off is not counted. */
    @Test
    public void boot() {
        prefs.edit().putLong(Values.globalTimer, 5000).putLong(Values.lastQuantum, 0).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, prefs.getLong(Values.globalTimer, 0));
        // lastQuantum restarts at the boot's elapsed realtime, so the next firing measures only
        // the time since the boot.
        assertEquals(SystemClock.elapsedRealtime(), prefs.getLong(Values.lastQuantum, 0));
        assertEquals(QUANTUM, alarms().peekNextScheduledAlarm().getIntervalMs());
    }
}
