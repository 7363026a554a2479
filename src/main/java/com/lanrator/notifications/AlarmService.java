/*
 * Static entry points, called with UnityPlayer.currentActivity, that edit the shared preferences
 * StartUpBootReceiver reads on each alarm tick. The global timer is kept in milliseconds. Each
 * timeout is a name in a set plus per-name keys for title, text, icon, timeout and periodic flag.
 * The last-play mark is the start point for non-periodic timeouts. Only ForceUpdateGlobalTime
 * triggers any scheduling.
 */
package com.lanrator.notifications;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AlarmService extends Service {

    private NotificationManager mManager;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

	static public void SetSound(boolean playSoundP)
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		prefs.edit().putBoolean(Values.playSounds, playSoundP).apply();
	}

	/**
	 * Non-periodic timeouts are measured from this mark, so a 600,000 ms timeout fires ten minutes
	 * of global time after this call.
	 */
	static public void LastPlayNotification()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		long globalTime = prefs.getLong(Values.globalTimer, 0);

		prefs.edit().putLong(Values.lastPlay, globalTime).apply();
	}

	/**
	 * Same effect as LastPlayNotification.
	 */
	static public void AddNotification()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		long globalTime = prefs.getLong(Values.globalTimer, 0);

		prefs.edit().putLong(Values.lastPlay, globalTime).apply();
	}

	static public long GetGlobalTime()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		// Stored in milliseconds and returned in whole seconds, truncated: 5,900,500 gives 5900.
		return prefs.getLong(Values.globalTimer, 0) / 1000;
	}
	
	static public String LastEvent()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		return prefs.getString(Values.lastEvent, "");
	}
	
	static public void ClearLastEvent()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		prefs.edit().putString(Values.lastEvent, "").apply();
	}
	
	static public void SetGlobalTime(long globalTimeInSecs)
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		// Also moves the last-play mark to the new time, so non-periodic timeouts start counting
		// again from zero.
		prefs.edit().putLong(Values.globalTimer, globalTimeInSecs * 1000).putLong(Values.lastPlay, globalTimeInSecs * 1000).apply();
	}

	/**
	 * Setup catches the timer up to now and restarts the fifteen-minute alarm from this moment.
	 */
	static public void ForceUpdateGlobalTime()
	{
		//Empty arm to bring main process to life and update time
		StartUpBootReceiver.Setup(UnityPlayer.currentActivity);
	}

	/**
	 * Changes only an entry's text; its timeout and set membership stay as they are.
	 */
	static public void SetNotificationTranslation(String name, String title, String text)
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		prefs.edit().putString(name + "_title", title).putString(name + "_text", text).apply();
	}
	
	static public void AddTimeoutNotification(String name, String title, String text, String icon, long timeout, boolean periodic, boolean forceSet)
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		long globalTime = prefs.getLong(Values.globalTimer, 0);
		// Copied because the set that getStringSet returns must not be modified in place.
		Set<String> timeouts = new HashSet<String>(prefs.getStringSet(Values.timeouts, new HashSet<String>()));
		
		timeout *= 1000;
		
		// An existing name is left as it is unless forceSet is true. A periodic timeout is stored
		// as an absolute timer value, any other as a delay after last play: 600 s at global
		// 5,000,000 ms stores 5,600,000 if periodic, else 600,000.
		if (forceSet || !timeouts.contains(name))
		{
			timeouts.add(name);
			prefs.edit().
				putString(name + "_title", title).
				putString(name + "_text", text).
				putString(name + "_icon", icon).
				putLong(name + "_timeout", periodic ? (timeout + globalTime) : timeout).
				putBoolean(name + "_periodic", periodic).
				putStringSet(Values.timeouts, timeouts).
				apply();
		}
	}
	
	static public void RemoveNotification(String name)
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		Set<String> timeouts = new HashSet<String>(prefs.getStringSet(Values.timeouts, new HashSet<String>()));
		
		// Only the name leaves the set; its per-name keys remain but are no longer checked.
		if (timeouts.contains(name))
		{
			timeouts.remove(name);
			prefs.edit().
				putStringSet(Values.timeouts, timeouts).
				apply();
		}
	}
	
	static public void ClearAllNotification()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		Set<String> timeouts = new HashSet<String>(prefs.getStringSet(Values.timeouts, new HashSet<String>()));

		if (timeouts.size() > 0)
		{
			timeouts.clear();
			prefs.edit().
				putStringSet(Values.timeouts, timeouts).
				apply();
		}
		
	}
	
	static public void ClearAllTimeoutNotification()
	{
		SharedPreferences prefs = StartUpBootReceiver.Prefs(UnityPlayer.currentActivity);
		Set<String> timeouts = new HashSet<String>(prefs.getStringSet(Values.timeouts, new HashSet<String>()));

		if (timeouts.size() > 0)
		{
			List<String> toDel = new LinkedList<String>();
			// Names are gathered into a list first because removing from the set while iterating
			// it would throw ConcurrentModificationException; an entry with no periodic flag
			// counts as non-periodic.
			for(String name : timeouts)
			{
				if (!prefs.getBoolean(name + "_periodic", false))
				{
					toDel.add(name);
				}
			}
			
			for(String name : toDel)
			{
				timeouts.remove(name);
			}
			
			prefs.edit().
				putStringSet(Values.timeouts, timeouts).
				apply();
		}
		
	}
}
