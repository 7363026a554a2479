/*
 * Prints rather than asserts. For each launcher category, it resolves the activity that the
 * manifest declares and starts it through create, start and resume. It then scans the scheduled
 * alarms for the 15-minute interval and writes the bridge's values to standard output.
 */
package com.lanrator.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lanrator.notifications.AlarmService;
import com.lanrator.vibra.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: launches the manifest's launcher and TV launcher activities as Android does and
 * prints what the game reads from the bridge. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        launch(Intent.CATEGORY_LAUNCHER);
        // Both launches share one process, so values that the bridge gathers only once come from
        // the first launch.
        launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
    }

    static void launch(String category) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).create().start().resume();
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Any one alarm with the 15-minute interval marks the timer armed, including one left
            // scheduled by the first launch.
            armed |= alarm.getIntervalMs() == 15 * 60 * 1000;
        }
        System.out.println(category + ": " + name
                + "\n  GetCountry=" + ProxyActivity.GetCountry() + " GetLang=" + ProxyActivity.GetLang()
                + "\n  DataDir=" + ProxyActivity.DataDir() + "\n  DeviceId=" + ProxyActivity.DeviceId()
                + "\n  IsOnTv=" + ProxyActivity.IsOnTv() + " getVibraState=" + Proxy.getVibraState()
                + " GetGlobalTime=" + AlarmService.GetGlobalTime() + " 15-minute alarm armed=" + armed);
        // Stopping runs the bridge's stop hook before the next launch starts its activity.
        controller.pause().stop();
    }
}
