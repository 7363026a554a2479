/*
 * Keeps a global game timer in shared preferences by adding the elapsed real time between alarm
 * ticks, and fires the stored timeouts each advance passes. Setup cancels and reschedules a
 * repeating fifteen-minute alarm whose broadcast, marked timeQuantum, returns to onReceive and
 * runs ProcessQuantum. A boot broadcast clears the stored tick time and calls Setup again.
 */
package com.lanrator.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class StartUpBootReceiver extends BroadcastReceiver {

	public static SharedPreferences Prefs(Context context)
	{
		return context.getSharedPreferences("jcgprefs", Context.MODE_PRIVATE);
	}
	
	void ProcessQuantum(Context context)
	{
		SharedPreferences prefs = Prefs(context); 
		long time = SystemClock.elapsedRealtime();
		// With no stored tick, last equals now and nothing is added; max keeps a clock that
		// restarted lower from moving the timer back.
		long last = prefs.getLong(Values.lastQuantum, time);
		long globalTimerBefore = prefs.getLong(Values.globalTimer, 0);
		// Example: ticks at 1,000,000 and 1,900,000 ms with timer 5,000,000 give 5,900,000; with
		// last play at 4,000,000 the time since play goes from 1,000,000 to 1,900,000, so a
		// non-periodic 1,800,000 timeout fires.
		long globalTimer = globalTimerBefore + Math.max(time - last, 0);
		long lastPlay = prefs.getLong(Values.lastPlay, globalTimerBefore);
		long lastPlayValBefore = globalTimerBefore - lastPlay;
		long lastPlayVal = globalTimer - lastPlay;

		Set<String> timeouts = prefs.getStringSet(Values.timeouts, new HashSet<String>());
		for(String tname : timeouts)
		{
			long timeout = prefs.getLong(tname + "_timeout", Long.MAX_VALUE);
			boolean periodic = prefs.getBoolean(tname + "_periodic", false);
			boolean send = false;
			
			if (periodic)
			{
				// Both ends of the window are inclusive.
				send = (globalTimerBefore <= timeout && timeout <= globalTimer);
			}
			else
			{
				send = (lastPlayValBefore <= timeout && timeout <= lastPlayVal);
			}
			
			if (send)
			{
				String title = prefs.getString(tname + "_title", "");
				String text = prefs.getString(tname + "_text", "");
				String icon = prefs.getString(tname + "_icon", "");
				boolean playSound = prefs.getBoolean(Values.playSounds, false);

				if (playSound)
				{
					Calendar rightNow = Calendar.getInstance();
					int hour = rightNow.get(Calendar.HOUR_OF_DAY);
					// Sound plays only from 08:00 to 22:59 local time.
					playSound = (8 <= hour && hour < 23);
				}

				Receiver.Notification(context, title, text, icon, playSound);
				
				if (!periodic)
				{
					// Only non-periodic firings are recorded for LastEvent.
					prefs.edit().putString(Values.lastEvent, tname).apply();
				}
			}
		}
		
		prefs.edit().putLong(Values.globalTimer, globalTimer).putLong(Values.lastQuantum, time).apply();
        Log.d("startuptest", "StartUpBootReceiver globalTime = " + globalTimer);
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent.getBooleanExtra("timeQuantum", false))
    	{
    		ProcessQuantum(context);
    	}
    	else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) 
    	{
    		SharedPreferences prefs = Prefs(context); 
    		// Elapsed real time restarts at boot, so the old tick value no longer compares;
    		// removing it makes the next advance zero, and alarms do not survive a reboot.
    		prefs.edit().remove(Values.lastQuantum).apply();
    		Setup(context);
    	}
    }
    
    public static void Setup(Context context)
    {
        long timeQuantum = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        Intent myIntent = new Intent(context, StartUpBootReceiver.class);
        myIntent.putExtra("timeQuantum", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Removes any earlier schedule of this broadcast so one repeating alarm remains.
        alarmManager.cancel(pendingIntent);
        
        SharedPreferences prefs = Prefs(context); 
		long globalTimerBefore = prefs.getLong(Values.globalTimer, 0);
		
		// Advances the timer and fires the timeouts that the advance passes; then reads back the
		// time and timer that it stored.
		new StartUpBootReceiver().ProcessQuantum(context);
		long time = prefs.getLong(Values.lastQuantum, 0);
		long globalTimer = prefs.getLong(Values.globalTimer, 0);
        
        long firstTime = time + timeQuantum;
        // ELAPSED_REALTIME alarms do not wake the device; a tick due during sleep arrives on wake.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, timeQuantum, pendingIntent);
        
        Log.d("startuptest", "StartUpBootReceiver Setup, next run in " + (firstTime - time) + " time added " + (globalTimer - globalTimerBefore) + " globalTime = " + globalTimer);
    }
}
