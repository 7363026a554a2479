/*
 * Posts the status-bar notification, unless ProxyActivity.isActive is above zero. onReceive posts
 * the fixed gas_ entry, while StartUpBootReceiver calls Notification with each due entry's own
 * text.
 */
package com.lanrator.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.lanrator.unitybridge.ProxyActivity;
import com.prime31.UnityPlayerNativeActivity;

public class Receiver extends BroadcastReceiver {
	/**
	 * Builds an android.resource URI from the package name and the numeric resource id, a form
	 * setSound accepts.
	 */
	public static Uri resIdToUri(Context context, int resourceId)
	{
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
				"://" + context.getPackageName() + "/" + resourceId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Sound defaults to on when the extra is absent; the gas_ keys fall back to built-in text.
		boolean playSound = intent.getBooleanExtra(Values.playSounds, true);
		SharedPreferences prefs = StartUpBootReceiver.Prefs(context);
		Notification(
				context,
				prefs.getString("gas_title", "Nitro Nation Stories"),
				prefs.getString("gas_text", "Tank full of gasoline. Let`s race!"),
				prefs.getString("gas_icon", "push_icon_1"),
				playSound
		);
	}

	public static void Notification(Context context, String title, String text, String icon, boolean playSound)
	{
		if (ProxyActivity.isActive <= 0)
		{
			Resources res = context.getResources();
			String packageStr = context.getPackageName();

			// Resources are looked up by name; getIdentifier returns 0 when a name is not found.
			int soundID = res.getIdentifier("ford_gt_start", "raw", packageStr);

			int icon_bar = res.getIdentifier(icon, "drawable", packageStr);
			int app_icon = res.getIdentifier("app_icon", "drawable", packageStr);

			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(context, UnityPlayerNativeActivity.class);
			// These flags bring an existing game activity to the front instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Below Jelly Bean nothing is posted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bitmap app_icon_bmp = BitmapFactory.decodeResource(res, app_icon);
				Notification.Builder builder = new Notification.Builder(context)
						.setContentTitle(title)
						.setContentText(text)
						.setSmallIcon(icon_bar)
						.setLargeIcon(app_icon_bmp)
						.setContentIntent(pendingNotificationIntent);

				if (playSound)
					builder = builder.setSound(resIdToUri(context, soundID));

				Notification notification = builder.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The fixed id 0 makes each notification replace the previous one; auto-cancel
				// removes it when tapped.
				mManager.notify(0, notification);
			}
		}
	}
}
