/*
 * Checks the notification that Receiver posts for a broadcast, built from what AlarmService stored
 * under the gas id. The translation set afterwards supplies the title and text in place of the
 * empty ones. The small icon is resolved from its drawable name, a large icon is added, and
 * tapping opens the game activity. The playSounds extra chooses the sound; without the extra, a
 * sound is attached.
 */
package com.lanrator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /** The gas broadcast posts the texts and icon that the game stored; playSound decides the sound. */
    @Test
    public void gasBroadcastPostsStoredNotification() {
        // The activity is set up and then stopped, so the bridge has started but the game is no
        // longer counted active.
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().stop();
        AlarmService.AddTimeoutNotification("gas", "", "", "push_icon_1", 60, false, false);
        AlarmService.SetNotificationTranslation("gas", "Gas", "Tank is full");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        app.sendBroadcast(new Intent(app, Receiver.class).putExtra(Values.playSounds, false));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        Notification quiet = shadowOf(manager).getNotification(0);
        assertEquals("Gas", quiet.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tank is full", quiet.extras.getString(Notification.EXTRA_TEXT));
        int icon = app.getResources().getIdentifier("push_icon_1", "drawable", app.getPackageName());
        assertEquals(icon, quiet.getSmallIcon().getResId());
        assertNotNull(quiet.getLargeIcon());
        assertNull(quiet.sound);
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(quiet.contentIntent).getSavedIntent().getComponent().getClassName());

        app.sendBroadcast(new Intent(app, Receiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        int sound = app.getResources().getIdentifier("ford_gt_start", "raw", app.getPackageName());
        // Both broadcasts post under id 0, so the second replaces the first and is read back from
        // the same id.
        assertEquals(Receiver.resIdToUri(app, sound), shadowOf(manager).getNotification(0).sound);
    }
}
