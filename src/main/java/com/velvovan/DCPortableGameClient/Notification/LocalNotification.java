/*
 * Schedules or immediately delivers a game notification by packing every field into an Intent
 * addressed to NotificationBroadcastReceiver, and cancels one by its id. init must first be given
 * a live activity, because every other method dereferences the weakly held activity for its
 * context and system services. A time later than now goes through AlarmManager with the
 * notification id as request code. A time that is now or already past is broadcast at once, so the
 * receiver builds it straight away.
 */
package com.velvovan.DCPortableGameClient.Notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class LocalNotification {
	// Weak reference to the host activity
	private static WeakReference<Activity> _activityRef = null;
	/**
	 * A null activity clears the reference. Otherwise the activity is held only weakly, so this
	 * class never keeps it alive after it is destroyed.
	 */
	public static void init(Activity activity) {
		if(activity == null)
			_activityRef = null;
		else
			_activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * lNotificationTime is wall-clock epoch milliseconds compared with System.currentTimeMillis().
	 * bIsLocalNoti decides whether the receiver builds a notification or treats the intent as a
	 * push.
	 */
	public static void postNotification(int nNotificationID, String sContentTitle, String sContentText, long lNotificationTime, String sTickerText, String sUserData, boolean bUseVibrate, boolean bUseSound, boolean bUseLights, boolean bIsLocalNoti)
	{
		// if time is in future
		if(lNotificationTime > System.currentTimeMillis()) {
			// create a new intent and queue this up
			Intent scheduleIntent = new Intent(_activityRef.get(), NotificationBroadcastReceiver.class);
			scheduleIntent.putExtra("nNotificationID", nNotificationID);
			scheduleIntent.putExtra("sContentTitle", sContentTitle);
			scheduleIntent.putExtra("sContentText", sContentText);
			scheduleIntent.putExtra("lNotificationTime", lNotificationTime);
			// The key is "sTicketText", not the parameter's name; the receiver reads this same
			// key, so the two must change together.
			scheduleIntent.putExtra("sTicketText", sTickerText);
			scheduleIntent.putExtra("sUserData", sUserData);
			scheduleIntent.putExtra("bUseVibrate", bUseVibrate);
			scheduleIntent.putExtra("bUseSound", bUseSound);
			scheduleIntent.putExtra("bUseLights", bUseLights);
			scheduleIntent.putExtra("bIsLocalNoti", bIsLocalNoti);

			// The notification ID is the request code, so scheduling the same ID again replaces
			// the earlier alarm, and FLAG_UPDATE_CURRENT gives it the new extras.
			PendingIntent sender = PendingIntent.getBroadcast(_activityRef.get(), nNotificationID, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) _activityRef.get().getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP reads the time as wall-clock time and wakes the device when it fires.
			am.set(AlarmManager.RTC_WAKEUP, lNotificationTime, sender);
		} else {
			// show notification right away
			Intent scheduleIntent = new Intent(_activityRef.get(), NotificationBroadcastReceiver.class);
			scheduleIntent.putExtra("nNotificationID", nNotificationID);
			scheduleIntent.putExtra("sContentTitle", sContentTitle);
			scheduleIntent.putExtra("sContentText", sContentText);
			scheduleIntent.putExtra("lNotificationTime", lNotificationTime);
			scheduleIntent.putExtra("sTicketText", sTickerText);
			scheduleIntent.putExtra("sUserData", sUserData);
			scheduleIntent.putExtra("bUseVibrate", bUseVibrate);
			scheduleIntent.putExtra("bUseSound", bUseSound);
			scheduleIntent.putExtra("bUseLights", bUseLights);
			scheduleIntent.putExtra("bIsLocalNoti", bIsLocalNoti);
			// Sent directly rather than through the notification manager.
			_activityRef.get().sendBroadcast(scheduleIntent);
		}
	}
	
	/**
	 * Removes any shown notification posted under this id, then cancels the alarm that
	 * postNotification queued for the same id.
	 */
	public static void cancelNotification(int nNotificationID)
	{
		NotificationManager nm = (NotificationManager) _activityRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(nNotificationID);
		
        Intent intent = new Intent(_activityRef.get(), NotificationBroadcastReceiver.class);
        // Intent matching ignores extras, so this bare intent with the same receiver class and
        // request code finds the PendingIntent that postNotification scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(_activityRef.get(), nNotificationID, intent, 0);
        
        AlarmManager alarmManager = (AlarmManager) _activityRef.get().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
	}
}
